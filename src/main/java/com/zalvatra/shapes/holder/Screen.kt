/*
 * Reads the window size once from Gdx.graphics, derives a 100-unit-wide world scale, and sets two
 * identical pixel rectangles inset 5% horizontally and 7.5% vertically.
 */
package com.zalvatra.shapes.holder

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Rectangle

object Screen {

    const val width = 100f
    var widthPx = Gdx.graphics.width.toFloat()

    var heightPx = Gdx.graphics.height.toFloat()
    /**
     * Evaluated once at object init, so later writes to widthPx or heightPx leave height,
     * pxPerUnit and ratio unchanged.
     */
    val height = heightPx / widthPx * width

    val pxPerUnit = widthPx / width
    val ratio = widthPx / heightPx


    val isSquare = ratio < 1.4
    val shapeBounds = Rectangle()
    val frameBounds = Rectangle()

    const val framePercentage = 0.05f
    const val panePercentage = 1f - 2 * framePercentage
    const val framePercentageH = 0.075f
    const val panePercentageH = 1f - 2 * framePercentageH

    init {
        shapeBounds.set(widthPx * framePercentage, heightPx * framePercentageH, widthPx * panePercentage, heightPx * panePercentageH)
        frameBounds.set(widthPx * framePercentage, heightPx * framePercentageH, widthPx * panePercentage, heightPx * panePercentageH)
    }
}
