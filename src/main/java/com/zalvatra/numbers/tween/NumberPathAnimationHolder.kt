/*
 * Builds a sequence that waits 0.15 s and then moves and rotates a sprite through 14 keyframes of
 * 0.07 s each, about 0.98 s. Each keyframe's offsets are scaled by the caller's sizes.
 */
package com.zalvatra.numbers.tween

import com.badlogic.gdx.graphics.g2d.Sprite
import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween

class NumberPathAnimationHolder {

    /**
     * Each row holds a Y factor, an X factor and a rotation factor, in that order. The last row is
     * all zeros, so the sprite ends at its starting position with rotation 0.
     */
    private val controlPoints = arrayOf(
            floatArrayOf(0.62f, -0.5f, -0.005f), floatArrayOf(0.7f, -1.5f, -0.001f),
            floatArrayOf(0.51f, -2.7f, -0.015f), floatArrayOf(0.0f, -3.2f, -0.02f),
            floatArrayOf(0.75f, -2.5f, -0.01f), floatArrayOf(0.81f, -1.0f, -0.001f),
            floatArrayOf(0.71f, 1.0f, 0.007f), floatArrayOf(0.0f, 1.7f, -0.02f),
            floatArrayOf(0.58f, 0.0f, 0.0f), floatArrayOf(0.76f, -0.5f, 0.011f),
            floatArrayOf(0.58f, -1.0f, 0.002f), floatArrayOf(0.0f, -1.1f, 0.0f),
            floatArrayOf(0.15f, -0.5f, 0.0f), floatArrayOf(0.0f, 0.0f, 0.0f)
    )

    /**
     * The parameters come in the order y, x, r. With the sprite at (10, 20), x=40, y=100 and
     * r=200, the first point gives X = -0.5*40+10 = -10, Y = 0.62*100+20 = 82 and rotation =
     * -0.005*200 = -1. Rotation is absolute, not relative to the sprite's current rotation.
     */
    fun createSequence(s: Sprite, y: Float, x: Float, r: Float): Timeline {
        // The start position is captured when the sequence is built, not when it starts playing,
        // so moving the sprite in between shifts nothing.
        val startX = s.x
        val startY = s.y
        val timeline = Timeline.createSequence()
        timeline.beginSequence()
        timeline.pushPause(0.15f)
        for (point in controlPoints) {
            val tween = Tween.to(s, SpriteAccessor.POSITION_XY_ROTATION, 0.07f)
            tween.target(
                    point[1] * x + startX, point[0] * y + startY,
                    point[2] * r + 0.0f
            )
            timeline.push(tween)
        }
        timeline.end()
        return timeline
    }
}
