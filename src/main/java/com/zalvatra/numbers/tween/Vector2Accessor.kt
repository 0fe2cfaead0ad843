/*
 * Lets the tween engine read and write a Vector2's x coordinate: getValues copies x into the
 * buffer and reports one value, and setValues writes it back without changing y.
 */
package com.zalvatra.numbers.tween

import com.badlogic.gdx.math.Vector2
import aurelienribon.tweenengine.TweenAccessor

class Vector2Accessor : TweenAccessor<Vector2> {
    companion object {
        val POSITION_X = 1
        val POSITION_Y = 2
    }

    override fun getValues(target: Vector2, tweenType: Int, returnValues: FloatArray): Int {
        if (tweenType == POSITION_X) {
            returnValues[0] = target.x
            return 1
        }
        return -1
    }

    override fun setValues(target: Vector2, tweenType: Int, newValues: FloatArray) {
        if (tweenType == POSITION_X) {
            target.set(newValues[0], target.y)
        }
    }
}
