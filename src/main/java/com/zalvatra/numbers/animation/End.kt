/*
 * Suffixes that Animator appends to actor names to form atlas region names; BLINK and APPEAR share
 * the WAIT and WALK strings, so they select the same regions.
 */
package com.zalvatra.numbers.animation

object End {

        const val IDLE = "_idle"
        const val WALK = "_walk"
        const val WAIT = "_wait"
        const val IN = "_in"
        const val OUT = "_out"
        const val YES = "_yes"
        const val NO = "_no"
        const val ATTENTION = "_attention"
        const val JUMP = "_jump"
        const val FINAL = "_final"
        const val BLINK = "_wait"
        const val APPEAR = "_walk"

        const val PRESSURE_1 = "_pressure1"
        const val PRESSURE_2 = "_pressure2"
        const val PRESSURE_3 = "_pressure3"
        const val PRESSURE_IN = "_pressure_in"
        const val PRESSURE_OUT = "_pressure_out"
}
