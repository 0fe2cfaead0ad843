/*
 * Lets the tween engine animate a Vector2: getValues copies x, y or both into the buffer and
 * returns how many it wrote, and setValues writes interpolated values back through set.
 */
package com.zalvatra.shapes.tween

import com.badlogic.gdx.math.Vector2
import aurelienribon.tweenengine.TweenAccessor

class Vector2Accessor : TweenAccessor<Vector2> {

    companion object {
        const val POSITION_X = 1
        const val POSITION_Y = 2
        const val POSITION_XY = 3
    }

    override fun getValues(target: Vector2, tweenType: Int, returnValues: FloatArray): Int {
        when (tweenType) {
            POSITION_X -> {
                returnValues[0] = target.x
                return 1
            }
            POSITION_Y -> {
                returnValues[0] = target.y
                return 1
            }
            POSITION_XY -> {
                returnValues[0] = target.x
                returnValues[1] = target.y
                return 2
            }
            else -> {
                // An unknown code writes nothing and reports -1.
                return -1
            }
        }
    }

    override fun setValues(target: Vector2, tweenType: Int, newValues: FloatArray) {
        // Single-axis codes pass the other component through, so only one changes; an unknown code
        // leaves the vector as it is.
        if (tweenType == POSITION_X) {
            target.set(newValues[0], target.y)
        } else if (tweenType == POSITION_Y) {
            target.set(target.x, newValues[0])
        } else if (tweenType == POSITION_XY) {
            target.set(newValues[0], newValues[1])
        }
    }
}
