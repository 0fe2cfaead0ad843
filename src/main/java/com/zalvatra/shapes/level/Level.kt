package com.zalvatra.shapes.level

import com.zalvatra.shapes.struct.Size

/**
 * What a study level holds (see LevelFactory.levelToPairs): shapes pairs of shapeTypes figures in
 * sizes of sizeTypes; the first rotated shapes are turned, frameColors frames keep the shape's
 * colour (the others are white), and only frames of the pairs have a frame.
 */
enum class Level(
    var shapes: Int,
    val shapeTypes: Int,
    val sizeTypes: List<Size> = listOf(Size.M),
    val rotated: Int = 0,
    val frameColors: Int = shapes,
    val frames: Int = shapes
) {
    ONE_SHAPE(1, 1),
    ONE_SHAPE_ROTATED(1, 1, rotated = 1),
    TWO_SHAPES(2, 2),
    TWO_COLORS(2, 1),
    TWO_SHAPES_ROTATED(2, 2, rotated = 2),
    TWO_SHAPES_ONE_FRAME(2, 2, frames = 1),
    THREE_SHAPES(3, 3, frameColors = 0),
    THREE_SHAPES_ROTATED(3, 3, rotated = 3, frameColors = 0),
    THREE_SIZES(3, 1, listOf(Size.L, Size.M, Size.S)),
    THREE_SHAPES_TWO_FRAMES(3, 3, frames = 2),
    THREE_SHAPES_TWO_COLORS(3, 3, frameColors = 2),
    THREE_SHAPES_ANY(3, 3, listOf(Size.L, Size.M, Size.S), rotated = 2, frameColors = 1),
    PHYSICS_SHAPES(3, 7, listOf(Size.M, Size.S), frames = 0);

    val sizes: Int get() = sizeTypes.size
}
