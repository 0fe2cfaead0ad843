/*
 * Fixed table of board entries. Each of the numbers one to twenty carries a tile index and five
 * name strings, and three EMPTY entries fill grid cells that have no number.
 */
package com.zalvatra.numbers.ui

/**
 * tile ranges from 1 to 8 and number holds the numeric value. kid, fruit, bug and dot are empty
 * only for the EMPTY entries, while bush is set for every entry.
 */
enum class Number(val tile: Int, val number: Int, val kid: String, val fruit: String,
                  val bug: String, val dot: String,
                  val bush: String) {
    ONE(6, 1, "ava", "strawberry", "bug_violet", "pin_orange", "garnet"),
    TWO(2, 2, "ava", "blueberry", "bug_blue", "pin_green", "liana"),
    THREE(8, 3, "dave", "raspberry", "bug_ladybug", "pin_orange", "garnet"),
    FOUR(3, 4, "ava", "orange", "bug_green", "pin_blue", "clover"),
    FIVE(6, 5, "ava", "raspberry", "bug_orange", "pin_red", "flowers"),
    SIX(3, 6, "ava", "blueberry", "bug_green", "pin_blue", "garnet"),
    SEVEN(8, 7, "dave", "apple", "bug_blue", "pin_red", "liana"),
    EIGHT(5, 8, "dave", "strawberry", "bug_violet", "pin_green", "garnet"),
    NINE(7, 9, "ava", "orange", "bug_green", "pin_blue", "liana"),
    TEN(6, 10, "dave", "raspberry", "bug_orange", "pin_orange", "berry"),
    ELEVEN(2, 11, "ava", "blueberry", "bug_ladybug", "pin_blue", "liana"),
    TWELVE(5, 12, "dave", "strawberry", "bug_blue", "pin_green", "berry"),
    THIRTEEN(5, 13, "dave", "orange", "bug_orange", "pin_red", "flowers"),
    FOURTEEN(6, 14, "dave", "blueberry", "bug_green", "pin_blue", "berry"),
    FIFTEEN(2, 15, "ava", "apple", "bug_ladybug", "pin_orange", "liana"),
    SIXTEEN(3, 16, "ava", "strawberry", "bug_green", "pin_blue", "flowers"),
    SEVENTEEN(8, 17, "dave", "orange", "bug_violet", "pin_green", "garnet"),
    EIGHTEEN(7, 18, "dave", "raspberry", "bug_blue", "pin_orange", "clover"),
    NINETEEN(8, 19, "ava", "blueberry", "bug_green", "pin_green", "flowers"),
    TWENTY(8, 20, "dave", "apple", "bug_violet", "pin_red", "clover"),
    /**
     * Empty cells use number codes 0, 101 and 102, with tile 1 and bush garnet. EMPTY_TOP fills
     * both empty top cells in World's grid.
     */
    EMPTY_TOP(1, 0, "", "", "", "", "garnet"),
    EMPTY_BTM_LEFT(1, 101, "", "", "", "", "garnet"),
    EMPTY_BTM_RIGHT(1, 102, "", "", "", "", "garnet");
}
