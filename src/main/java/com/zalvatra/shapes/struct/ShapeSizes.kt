/*
 * Eight lookup tables, one per shape kind, each mapping every Size to a Float factor; within every
 * table L is the largest and S the smallest.
 */
package com.zalvatra.shapes.struct

object ShapeSizes {

    /**
     * Across all tables L is about 1.25 times M and about 1.95 times S, for example 0.27 / 0.215 ≈
     * 1.26 and 0.27 / 0.138 ≈ 1.96 here.
     */
    val square = mapOf(
        Size.L to 0.27F,
        Size.M to 0.215F,
        Size.S to 0.138F
    )

    val circle = mapOf(
        Size.L to 0.305F,
        Size.M to 0.243F,
        Size.S to 0.157F
    )

    val triangle = mapOf(
        Size.L to 0.296F,
        Size.M to 0.236F,
        Size.S to 0.151F
    )

    val star = mapOf(
        Size.L to 0.347F,
        Size.M to 0.276F,
        Size.S to 0.177F
    )

    val heart = mapOf(
        Size.L to 0.286F,
        Size.M to 0.229F,
        Size.S to 0.150F
    )

    val diamond = mapOf(
        Size.L to 0.424F,
        Size.M to 0.338F,
        Size.S to 0.216F
    )

    val rectangle = mapOf(
        Size.L to 0.205F,
        Size.M to 0.162F,
        Size.S to 0.105F
    )

    val ellipse = mapOf(
        Size.L to 0.407F,
        Size.M to 0.324F,
        Size.S to 0.208F
    )
}
