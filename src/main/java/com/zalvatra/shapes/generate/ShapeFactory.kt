/*
 * Builds frame/shape pairs whose two members share type, paint, size and rotation.
 * generateRandomShapePair draws a random type, a random paint from PaintFactory and a tilt, then
 * delegates to generateShapePair.
 */
package com.zalvatra.shapes.generate

import com.badlogic.gdx.math.MathUtils
import com.zalvatra.shapes.struct.Paint
import com.zalvatra.shapes.struct.Role
import com.zalvatra.shapes.struct.Shape
import com.zalvatra.shapes.struct.ShapePair
import com.zalvatra.shapes.struct.Size
import com.zalvatra.shapes.struct.Type

object ShapeFactory {

    private fun generateDragShape(type: Type, paint: Paint, rotate: Float, size: Size) : Shape {
        return Shape(type, paint, size, rotate, Role.SHAPE)
    }

    private fun generateFrameShape(type: Type, paint: Paint, rotate: Float, size: Size) : Shape {
        return Shape(type, paint, size, rotate, Role.FRAME)
    }

    fun generateRandomShapePair() : ShapePair {
        val type = getRandomTypeShape()
        val paint = PaintFactory.getRandomPaint()
        // Both members get this same tilt, between -30 and 30 degrees, and size M.
        val rotate = MathUtils.random(-30f, 30f)
        return generateShapePair(type, paint, Size.M, rotate)
    }

    fun generateShapePair(type: Type, paint: Paint, size: Size, rotate: Float) : ShapePair {
        return ShapePair(
            generateFrameShape(type, paint, rotate, size),
            generateDragShape(type, paint, rotate, size)
        )
    }

    fun getRandomTypeShape(): Type {
        val types = Type.values()
        // The upper bound is inclusive, so every type can be drawn.
        val index = MathUtils.random(types.size-1)
        return types[index]
    }

}
