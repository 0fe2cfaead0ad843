/*
 * Builds the frame/shape pairs for a level. levelToPairs filters the shape types and colors that
 * are allowed and draws distinct random picks with getRandomsInArray. createPair then cycles
 * through those picks by index, so short lists repeat. Rotation, white frames and missing frames
 * are all applied from index 0 upward, so they overlap on the first pairs.
 */
package com.zalvatra.shapes.generate

import com.badlogic.gdx.math.MathUtils
import com.zalvatra.shapes.assets.ShapeColor
import com.zalvatra.shapes.level.Level
import com.zalvatra.shapes.struct.Paint
import com.zalvatra.shapes.struct.Role
import com.zalvatra.shapes.struct.Shape
import com.zalvatra.shapes.struct.ShapePair
import com.zalvatra.shapes.struct.Size
import com.zalvatra.shapes.struct.Type
import com.zalvatra.shapes.utils.Randomizer
import kotlin.math.min

object LevelFactory {

    /**
     * Each list must be non-empty, since i % 0 throws. With 2 types and i = 3 the type is
     * shapeTypes[1]. Frame and shape get the same type, color and size, and rotation 0.
     */
    private fun createPair(shapeTypes: List<Type>, sizes: List<Size>, colors: List<ShapeColor>, i: Int): ShapePair {
        val type = shapeTypes[i % shapeTypes.size]
        val size = sizes[i % sizes.size]
        val color = colors[i % colors.size]

        return ShapePair(
            Shape(type, Paint(color), size, 0f, Role.FRAME),
            Shape(type, Paint(color), size, 0f, Role.SHAPE)
        )
    }

    /**
     * Retries until it draws a value not yet picked. The count is capped at values.size, so qty 5
     * over 3 values returns all 3 in random order.
     */
    private fun <T> getRandomsInArray(qty: Int, values: Array<T>): List<T> {
        val result = arrayListOf<T>()
        val managedQty = min(qty, values.size)
        repeat(managedQty) {
            var newRandom: T
            do {
                newRandom = Randomizer.oneOf(values)
            } while (result.contains(newRandom))
            result.add(newRandom)
        }
        return result
    }

    fun levelToPairs(level: Level, backName: String, previous: List<Shape>) : MutableList<ShapePair> {
        val result = arrayListOf<ShapePair>()

        val shapeTypes = arrayListOf<Type>()
        Type.values().forEach { type ->
            if (previous.any { it.type == type }) return@forEach
            shapeTypes.add(type)
        }
        val shapeTypesRnd = getRandomsInArray(level.shapeTypes, shapeTypes.toTypedArray())
        val sizeTypesRnd = getRandomsInArray(level.sizes, level.sizeTypes.toTypedArray())

        val colorTypes = arrayListOf<ShapeColor>()
        // Only the text before the first underscore is compared, so "blue_sky" gives "blue". A
        // yellow or orange background excludes color names containing either word; any other
        // background excludes names containing its own word.
        val backColor = backName.split("_")[0]
        ShapeColor.values().forEach {
            if (it == ShapeColor.white) return@forEach
            if (previous.size == 1 && previous[0].paint.pattern == it) return@forEach
            if (backColor == "yellow" || backColor == "orange") {
                if (it.name.contains("orange") || it.name.contains("yellow")) return@forEach
                colorTypes.add(it)
                return@forEach
            }
            if (it.name.contains(backColor)) return@forEach
            colorTypes.add(it)
        }

        val colorTypesRnd = getRandomsInArray(level.shapes, colorTypes.toTypedArray())

        repeat(level.shapes) {
            result.add(createPair(shapeTypesRnd, sizeTypesRnd, colorTypesRnd, it))
        }

        // level.rotated must not exceed the pair count. Only the shape is tilted, by 25 to 75
        // degrees either way, while its frame keeps 0.
        repeat(level.rotated) {
            result[it].shape.rotation = Randomizer.oneOf(arrayOf(
                MathUtils.random(25f, 75f), MathUtils.random(-75f, -25f)))
        }

        // A negative difference makes repeat do nothing, so no frame turns white.
        val whiteQty = level.shapes-level.frameColors
        repeat(whiteQty) {
            result[it].frame.paint = Paint(ShapeColor.white)
        }

        // With 4 shapes and 2 frames, pairs 0 and 1 lose their frames.
        if (level.shapes > level.frames) {
            result.first().noFrame = true
            val noFrameQty = level.shapes-level.frames
            repeat(noFrameQty) { index ->
                result[index].noFrame = true
            }
        }

        return result
    }

}
