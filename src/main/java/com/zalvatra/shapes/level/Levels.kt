/*
 * Builds play sequences for the level tiers: each getter returns a new list in which every level
 * of the chosen tiers appears ten consecutive times, with tiers in the order first, second, third.
 */
package com.zalvatra.shapes.level

object Levels {

    /**
     * Each level is added TIMES + 1 = 10 times, so fromFirst holds (2 + 4 + 6) × 10 = 120 entries.
     */
    private const val TIMES = 9
    val first = listOf(Level.ONE_SHAPE, Level.ONE_SHAPE_ROTATED)
    val second = listOf(Level.TWO_SHAPES, Level.TWO_COLORS, Level.TWO_SHAPES_ROTATED, Level.TWO_SHAPES_ONE_FRAME)
    val third = listOf(Level.THREE_SHAPES, Level.THREE_SHAPES_ROTATED, Level.THREE_SIZES,
        Level.THREE_SHAPES_TWO_FRAMES, Level.THREE_SHAPES_TWO_COLORS, Level.THREE_SHAPES_ANY)

    /**
     * Rebuilt on each access; covers only the first tier, giving 20 entries.
     */
    val free : List<Level> get() = mutableListOf<Level>().apply {
        Levels.first.forEach { level -> repeat(TIMES + 1) { this.add(level) } }
    }

    val fromFirst : List<Level> get() = mutableListOf<Level>().apply {
        first.forEach { level -> repeat(TIMES + 1) { this.add(level) } }
        second.forEach { level -> repeat(TIMES + 1) { this.add(level) } }
        third.forEach { level -> repeat(TIMES + 1) { this.add(level) } }
    }

    val fromSecond : List<Level> get() = mutableListOf<Level>().apply {
        second.forEach { level -> repeat(TIMES + 1) { this.add(level) } }
        third.forEach { level -> repeat(TIMES + 1) { this.add(level) } }
    }

    val fromThird : List<Level> get() = mutableListOf<Level>().apply {
        third.forEach { level -> repeat(TIMES + 1) { this.add(level) } }
    }

}
