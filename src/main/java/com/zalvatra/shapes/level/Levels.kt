package com.zalvatra.shapes.level

object Levels {

    /**
     * Every level is added TIMES + 1 times, that is 10 copies.
     */
    private const val TIMES = 9
    val first = listOf(Level.ONE_SHAPE, Level.ONE_SHAPE_ROTATED)
    val second = listOf(Level.TWO_SHAPES, Level.TWO_COLORS, Level.TWO_SHAPES_ROTATED, Level.TWO_SHAPES_ONE_FRAME)
    val third = listOf(Level.THREE_SHAPES, Level.THREE_SHAPES_ROTATED, Level.THREE_SIZES,
        Level.THREE_SHAPES_TWO_FRAMES, Level.THREE_SHAPES_TWO_COLORS, Level.THREE_SHAPES_ANY)

    /**
     * Yields 20 entries: 10 of each first-tier level.
     */
    fun getFree() : List<Level> = mutableListOf<Level>().apply {
        Levels.first.forEach { repeat(TIMES + 1) { this.add(it) } }
    }

    /**
     * Tiers stay in order, first then second then third, giving (2 + 4 + 6) * 10 = 120 entries.
     */
    fun getFromFirst() : List<Level> = mutableListOf<Level>().apply {
        first.forEach { repeat(TIMES + 1) { this.add(it) } }
        second.forEach { repeat(TIMES + 1) { this.add(it) } }
        third.forEach { repeat(TIMES + 1) { this.add(it) } }
    }

    fun getFromSecond() : List<Level> = mutableListOf<Level>().apply {
        second.forEach { repeat(TIMES + 1) { this.add(it) } }
        third.forEach { repeat(TIMES + 1) { this.add(it) } }
    }

    fun getFromThird() : List<Level> = mutableListOf<Level>().apply {
        third.forEach { repeat(TIMES + 1) { this.add(it) } }
    }

}
