/*
 * Lists the letters A to Z plus EMPTY. Each constant fixes a tile number and five name strings:
 * kid, fruit, bug, dot and bush. MovieFragment looks constants up with valueOf on an upper-cased
 * name, so any name that is not a constant's name throws IllegalArgumentException.
 */
package com.zalvatra.letters.ui;

public enum Letter {

    /**
     * EMPTY leaves four names empty and sets only the bush.
     */
    EMPTY(1, "", "", "", "", "garnet"),

    A(6, "ava", "apple",     "bug_violet", "pin_orange", "clover"),
    B(2, "dave", "pear",     "bug_orange", "pin_green",  "garnet"),
    C(8, "ava", "blueberry", "bug_green",  "pin_blue",   "flowers"),
    D(3, "dave", "pear",     "bug_blue",   "pin_green",  "garnet"),
    E(6, "dave", "orange",   "bug_ladybug","pin_blue",   "clover"),
    F(3, "ava", "strawberry","bug_green",  "pin_orange", "flowers"),
    G(8, "dave", "orange",   "bug_violet", "pin_red",    "flowers"),
    H(5, "dave", "apple",    "bug_blue",   "pin_green",  "garnet"),
    I(7, "ava", "pear",      "bug_ladybug","pin_blue",   "flowers"),
    J(6, "dave", "blueberry","bug_orange", "pin_green",  "garnet"),
    K(2, "dave", "orange",   "bug_violet", "pin_red",    "clover"),
    L(5, "ava", "apple",     "bug_blue",   "pin_orange", "garnet"),
    M(5, "dave", "strawberry","bug_ladybug","pin_darkblue","berry"),
    N(6, "ava", "pear",      "bug_green",  "pin_blue",   "flowers"),
    O(2, "ava", "blueberry", "bug_blue",   "pin_green",  "clover"),
    P(3, "dave", "orange",   "bug_violet", "pin_red",    "flowers"),
    Q(8, "ava", "apple",     "bug_ladybug","pin_blue",   "flowers"),
    R(7, "dave", "strawberry","bug_violet","pin_darkblue","garnet"),
    S(8, "ava", "blueberry", "bug_orange", "pin_green",  "garnet"),
    T(8, "ava", "strawberry","bug_green",  "pin_blue",   "flowers"),
    U(7, "dave", "pear",     "bug_ladybug","pin_orange", "flowers"),
    V(6, "ava", "orange",    "bug_blue",   "pin_green",  "clover"),
    W(5, "dave", "apple",    "bug_violet",   "pin_blue",   "berry"),
    X(3, "ava", "strawberry","bug_ladybug","pin_orange", "clover"),
    Y(6, "dave", "blueberry","bug_blue",   "pin_green",  "flowers"),
    Z(3, "ava", "blueberry", "bug_violet", "pin_red",    "garnet");

    /**
     * Tile values run from 1 to 8 and repeat across letters.
     */
    public final int tile;
    /**
     * The string fields hold plain names, and nothing here checks them against resources.
     */
    public final String kid;
    public final String fruit;
    public final String bug;
    public final String dot;
    public final String bush;

    Letter(int tile, String kid, String fruit, String bug, String dot, String bush) {
        this.tile = tile;
        this.kid = kid;
        this.fruit = fruit;
        this.bug = bug;
        this.dot = dot;
        this.bush = bush;
    }
}
