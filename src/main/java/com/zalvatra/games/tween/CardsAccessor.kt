/*
 * Tween accessor that animates the angle of a whole libGDX Array of cards in lockstep, as one
 * float value.
 */
package com.zalvatra.games.tween

import aurelienribon.tweenengine.TweenAccessor
import com.badlogic.gdx.utils.Array
import com.zalvatra.games.fragment.Card

class CardsAccessor : TweenAccessor<Array<Card>> {

    companion object {
        const val ANGLE_X = 1
    }

    override fun getValues(target: Array<Card>, tweenType: Int, returnValues: FloatArray): Int {
        when (tweenType) {
            ANGLE_X -> {
                // The start value is read from the first card only, so the array must not be
                // empty; other cards take the tweened angle on the first setValues.
                returnValues.set(0, target.get(0).angle)
                return 1
            }
            else -> return -1
        }
    }

    override fun setValues(target: Array<Card>, tweenType: Int, newValues: FloatArray) {
        when (tweenType) {
            ANGLE_X -> {
                val size = target.size
                // Every card receives the same angle and then update().
                for (i in 0 until size) {
                    target.get(i).angle = newValues.get(0)
                    target.get(i).update()
                }
            }
        }
    }
}
