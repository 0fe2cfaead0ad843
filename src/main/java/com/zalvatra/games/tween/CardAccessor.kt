/*
 * Tween Engine accessor that lets tweens animate a Card's angle, vertical position or scale, each
 * as a single float value.
 */
package com.zalvatra.games.tween

import aurelienribon.tweenengine.TweenAccessor
import com.zalvatra.games.fragment.Card

class CardAccessor : TweenAccessor<Card> {

    companion object {
        const val POS_Y = 2
        const val ANGLE_X = 1
        const val SCALE_XY = 3
    }

    /**
     * Writes one value and returns the count 1; any unknown tween type returns -1.
     */
    override fun getValues(target: Card, tweenType: Int, returnValues: FloatArray): Int {
        when (tweenType) {
            ANGLE_X -> {
                returnValues.set(0, target.angle)
                return 1
            }
            POS_Y -> {
                returnValues.set(0, target.position.y)
                return 1
            }
            SCALE_XY -> {
                returnValues.set(0, target.scale)
                return 1
            }
            else -> return -1
        }
    }

    /**
     * Angle and y changes are followed by update() so the card recomputes from the new value,
     * while scale goes through resize; unknown types are ignored.
     */
    override fun setValues(target: Card, tweenType: Int, newValues: FloatArray) {
        when (tweenType) {
            ANGLE_X -> {
                target.angle = newValues.get(0)
                target.update()
            }
            POS_Y -> {
                target.position.y = newValues.get(0)
                target.update()
            }
            SCALE_XY -> target.resize(newValues.get(0))
        }
    }
}
