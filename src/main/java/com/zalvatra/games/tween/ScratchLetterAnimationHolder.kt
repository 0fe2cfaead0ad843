/*
 * Builds a Tween Engine timeline that jerks a sprite through a fixed list of scaled offsets and
 * brings it back to its start position.
 */
package com.zalvatra.games.tween

import com.badlogic.gdx.graphics.g2d.Sprite
import com.zalvatra.numbers.tween.SpriteAccessor
import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween

class ScratchLetterAnimationHolder {

    /**
     * After a 0.15 s pause, each control point adds a 0.07 s tween, so 14 points last 0.15 + 14 ×
     * 0.07 = 1.13 s. Example with x=20, y=10, r=100: point (.62, -.5, -.005) targets (startX-10,
     * startY+6.2, rotation -0.5). Rotation is measured from 0, not from the sprite's current
     * rotation. The timeline is returned unstarted.
     */
    fun createSequence(s: Sprite, y: Float, x: Float, r: Float): Timeline {
        val startX = s.x
        val startY = s.y
        val startRotation = 0.0f
        val timeline = Timeline.createSequence()
            .beginSequence()
            .pushPause(0.15f)
        // Each control point is (y factor, x factor, rotation factor) relative to the start position
        for (i in controlPoints) {
            val duration = 0.07f
            val tween = Tween.to(s, SpriteAccessor.POSITION_XY_ROTATION, duration).target(startX + i[1] * x, startY + i[0] * y, startRotation + i[2] * r)
            timeline.push(tween)
        }
        timeline.end()

        return timeline
    }

    /**
     * This is an instance property set at construction, so it is ready before any createSequence
     * call; the final (0, 0, 0) point returns the sprite to its start position with rotation 0.
     */
    private val controlPoints = arrayOf(floatArrayOf(.62f, -.5f, -.005f), floatArrayOf(.7f, -1.5f, -.001f),
            floatArrayOf(.51f, -2.7f, -.015f), floatArrayOf(.0f, -3.2f, -.02f), floatArrayOf(.75f, -2.5f, -.01f),
            floatArrayOf(.81f, -1.0f, -.001f),  floatArrayOf(.71f, 1.0f, .007f),
            floatArrayOf(.0f, 1.7f, -.02f), floatArrayOf(.58f, 0.0f, 0.0f), floatArrayOf(.76f, -.5f, 0.011f),
            floatArrayOf(.58f, -1.0f, 0.002f),floatArrayOf(.0f, -1.1f, 0.0f),
            floatArrayOf(.15f, -.5f, 0.0f),
        floatArrayOf(.0f, 0.0f, 0.0f)
    )
}
