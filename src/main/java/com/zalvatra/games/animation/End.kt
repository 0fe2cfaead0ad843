/*
 * Holds the suffixes Animator appends to actor names to pick atlas regions. BLINK has the same
 * value as WAIT, and APPEAR the same as WALK, so each pair finds the same regions.
 */
package com.zalvatra.games.animation

object End {
    const val WALK = "_walk"
    const val IN = "_in"
    const val PRESSURE_IN = "_pressure_in"
    const val WAIT = "_wait"
    const val BLINK = "_wait"
    const val OUT = "_out"
    const val PRESSURE_OUT = "_pressure_out"
    const val PRESSURE_1 = "_pressure1"
    const val PRESSURE_2 = "_pressure2"
    const val PRESSURE_3 = "_pressure3"
    const val IDLE = "_idle"
    const val APPEAR = "_walk"
    const val YES = "_yes"
    const val NO = "_no"
    const val JUMP = "_jump"
    const val FINAL = "_final"
    const val ATTENTION = "_attention"
}
