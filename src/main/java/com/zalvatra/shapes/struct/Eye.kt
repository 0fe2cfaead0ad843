/*
 * Six eye variants, each holding a number plus left and right centers and radii.
 */
package com.zalvatra.shapes.struct

/**
 * All six entries share identical geometry values.
 */
enum class Eye(val number: Int, val leftCenter: Float, val rightCenter: Float, val leftRadius: Float, val rightRadius: Float){
    ONE(1, -0.25f, 0.25f, 0.4f, 0.50f),
    TWO(2, -0.25f, 0.25f, 0.4f, 0.50f),
    THREE(3, -0.25f, 0.25f, 0.4f, 0.50f),
    FOUR(4, -0.25f, 0.25f, 0.4f, 0.50f),
    FIVE(5, -0.25f, 0.25f, 0.4f, 0.50f),
    SIX(6, -0.25f, 0.25f, 0.4f, 0.50f)
}
