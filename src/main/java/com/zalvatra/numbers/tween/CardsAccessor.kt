/*
 * Lets the tween engine drive one angle shared by a whole array of cards, writing the same value
 * to every card.
 */
package com.zalvatra.numbers.tween

import com.badlogic.gdx.utils.Array
import com.zalvatra.numbers.ui.Card
import aurelienribon.tweenengine.TweenAccessor

class CardsAccessor : TweenAccessor<Array<Card>> {

    companion object {
        val ANGLE_X = 1
    }

    /**
     * Only the first card's angle is read as the start value, so the array must hold at least one
     * card.
     */
    override fun getValues(target: Array<Card>, tweenType: Int, returnValues: FloatArray): Int {
        if (tweenType != ANGLE_X) return -1
        returnValues[0] = target[0].angle
        return 1
    }

    override fun setValues(target: Array<Card>, tweenType: Int, newValues: FloatArray) {
        if (tweenType == ANGLE_X) {
            for (i in 0 until target.size) {
                target[i].angle = newValues[0]
                target[i].update()
            }
        }
    }
}
