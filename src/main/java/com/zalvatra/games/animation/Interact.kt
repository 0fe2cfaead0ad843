package com.zalvatra.games.animation

/**
 * The bug scene's states. Each state is a set of pairs, one per actor it animates; a pair steps
 * through its region endings (End.*) one finished animation at a time. An actor without a pair
 * keeps its idle loop; once every pair has ended, Animator goes back to IDLE.
 */
enum class Interact(vararg val pairs: Pair) {
    IDLE(Pair(Actor.KID, End.IDLE), Pair(Actor.FRUIT, End.IDLE), Pair(Actor.BUG, End.IDLE)),
    APPEAR(Pair(Actor.BUG, End.APPEAR), Pair(Actor.FRUIT, End.IN)),
    IN(Pair(Actor.BUG, End.IN), Pair(Actor.FRUIT, End.IN), Pair(Actor.KID, End.YES)),
    OUT(Pair(Actor.BUG, End.OUT), Pair(Actor.FRUIT, End.OUT)),
    YES(Pair(Actor.BUG, End.WALK), Pair(Actor.KID, End.YES)),
    NO(Pair(Actor.BUG, End.NO), Pair(Actor.KID, End.NO)),
    JUMP(Pair(Actor.BUG, End.JUMP)),
    WAIT(Pair(Actor.BUG, End.WAIT), Pair(Actor.KID, End.WAIT)),
    PRESSURE(Pair(Actor.BUG, End.PRESSURE_IN, End.PRESSURE_1, End.PRESSURE_2, End.PRESSURE_3, End.PRESSURE_OUT)),
    ATTENTION(Pair(Actor.KID, End.ATTENTION)),
    FINAL(Pair(Actor.BUG, End.FINAL), Pair(Actor.FRUIT, End.FINAL), Pair(Actor.KID, End.FINAL));

    enum class Actor { KID, FRUIT, BUG }

    /** One actor's endings in the order they play; the last one stays once the pair has ended. */
    class Pair(val actor: Actor, private vararg val endings: String) {
        private var step = 0
        var ended = false
            private set

        fun start() {
            step = 0
            ended = false
        }

        fun next() {
            if (step < endings.size - 1) step++ else ended = true
        }

        fun ending(): String = endings[step]
    }
}
