/*
 * Implements every GestureListener method by returning false, which tells GestureDetector the
 * gesture was not handled; pinchStop does nothing. Subclasses such as PictureScreen override only
 * the gestures they use and return true from those they consume.
 */
package com.zalvatra.shapes.utils

import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.Vector2

/**
 * A gesture listener that handles nothing; screens override the gestures they use.
 */
open class KtxGestureDetector : GestureDetector.GestureListener {
    override fun touchDown(x: Float, y: Float, pointer: Int, button: Int) = false
    override fun tap(x: Float, y: Float, count: Int, button: Int) = false
    override fun longPress(x: Float, y: Float) = false
    override fun fling(velocityX: Float, velocityY: Float, button: Int) = false
    override fun pan(x: Float, y: Float, deltaX: Float, deltaY: Float) = false
    override fun panStop(x: Float, y: Float, pointer: Int, button: Int) = false
    override fun zoom(initialDistance: Float, distance: Float) = false
    override fun pinch(initialPointer1: Vector2, initialPointer2: Vector2, pointer1: Vector2, pointer2: Vector2) = false
    override fun pinchStop() {}
}
