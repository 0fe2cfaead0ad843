/*
 * Builds a sequence that waits 0.15 s and then steps a sprite through fixed scale and rotation
 * keyframes. There are 29 steps of 0.022222223 s each, about 0.64 s, and the X and Y scale stay
 * equal. The last scale keyframe is near zero, so the sprite ends almost invisible.
 */
package com.zalvatra.numbers.tween

import com.badlogic.gdx.graphics.g2d.Sprite
import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween

class CountObjectPathAnimationHolder {

    /**
     * Should stay the same length as scalePoints. The loop runs over scalePoints indices, and
     * a step past the end of rotatePoints keeps its last rotation.
     */
    private val rotatePoints = arrayOf(
            -0.83597118, -1.6719401, 0.066862119, 1.8056597, -0.42425463, -2.654163,
            0.027043537, 2.7082428, -0.66317523, -4.0345843, 0.42524437, 4.885061,
            0.26594662, -4.353143, 0.74379715, 5.8407373, 0.46504382, -4.9106208,
            -0.012779903, 4.885061, 0.42522643, -4.0345843, -0.11896616, 3.7966519,
            0.59778247, -2.6010698, -0.15879255, 2.2834978
    )

    private val scalePoints = arrayOf(
            0.92379156, 0.84758333, 0.84916452, 0.85415243, 0.86291362, 0.87581458,
            0.89322188, 0.915502, 0.94302155, 0.97614695, 1.0172515, 1.0656384,
            1.1170696, 1.1673064, 1.2121107, 1.2472442, 1.2728981, 1.2925012,
            1.3066718, 1.3160282, 1.3211886, 1.3227714, 1.2509564, 1.0657493,
            0.81250587, 0.53658489, 0.2833423, 0.098134389, 0.026319405
    )

    /**
     * Each tween sets absolute scale and rotation values; it does not add to them. The tweens are
     * pushed in order inside one sequence, so each starts where the previous one ended.
     */
    fun createSequence(s: Sprite): Timeline {
        val timeline = Timeline.createSequence()
        timeline.beginSequence()
        timeline.pushPause(0.15f)
        for (i in scalePoints.indices) {
            val tween = Tween.to(s, SpriteAccessor.SCALE_XY_ROTATION, 0.022222223f)
            tween.target(scalePoints[i].toFloat(), scalePoints[i].toFloat(), rotatePoints.getOrElse(i) { rotatePoints.last() }.toFloat())
            timeline.push(tween)
        }
        timeline.end()
        return timeline
    }
}
