package com.zalvatra.shapes.struct

import com.badlogic.gdx.math.Circle as GdxCircle
import com.zalvatra.shapes.assets.Figure
import com.zalvatra.shapes.assets.Shadow

/**
 * The figures. h is the height in px of the figure's template (shapes/<figure>.png, its physics
 * body and its face); width is the template's width. The pupils sit in eye sockets at 55% (the
 * triangle's at 40%) of the height, a third of the width from each side.
 */
enum class Type(val sizes: Map<Size, Float>, val figure: Figure, val shadow: Shadow, width: Float, eyesAt: Float = 0.55f) {
    Circle(ShapeSizes.circle, Figure.circle, Shadow.circle, 200f),
    Diamond(ShapeSizes.diamond, Figure.diamond, Shadow.diamond, 140f),
    Ellipse(ShapeSizes.ellipse, Figure.ellipse, Shadow.ellipse, 140f),
    Heart(ShapeSizes.heart, Figure.heart, Shadow.heart, 220f),
    Rectangle(ShapeSizes.rectangle, Figure.rectangle, Shadow.rectangle, 300f),
    Square(ShapeSizes.square, Figure.square, Shadow.square, 200f),
    Star(ShapeSizes.star, Figure.star, Shadow.star, 210f),
    Triangle(ShapeSizes.triangle, Figure.triangle, Shadow.triangle, 230f, 0.4f);

    val h = 200f

    val face = FaceRect(4f, (1..5).associateWith {
        FaceRect.Pupils(
            FaceRect.PupilPositions(GdxCircle(width / 3, h * eyesAt, 16f)),
            FaceRect.PupilPositions(GdxCircle(width * 2 / 3, h * eyesAt, 16f))
        )
    })
}
