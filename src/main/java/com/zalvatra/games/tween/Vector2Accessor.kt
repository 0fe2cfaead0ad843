/*
 * Tween accessor that exposes a Vector2's x coordinate to the Tween Engine as a single float.
 */
package com.zalvatra.games.tween

import aurelienribon.tweenengine.TweenAccessor
import com.badlogic.gdx.math.Vector2

class Vector2Accessor : TweenAccessor<Vector2> {

    companion object {
        const val POSITION_X = 1
        const val POSITION_Y = 2
    }

    /**
     * Only POSITION_X is handled; any other type returns -1, and setValues leaves the vector
     * unchanged for it.
     */
    override fun getValues(target: Vector2, tweenType: Int, returnValues: FloatArray): Int {
        when (tweenType) {
            POSITION_X -> {
                returnValues.set(0, target.x)
                return 1
            }
            else -> return -1
        }
    }

    override fun setValues(target: Vector2, tweenType: Int, newValues: FloatArray) {
        when (tweenType) {
            // Replaces x and keeps the current y.
            POSITION_X -> target.set(newValues.get(0),target.y)
        }
    }
}
