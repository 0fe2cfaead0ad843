/*
 * Lets the tween engine animate a Card's angle, vertical position or scale, each as a single
 * value. After an angle or position write it calls update() on the card; a scale write goes
 * through resize().
 */
package com.zalvatra.numbers.tween

import com.zalvatra.numbers.ui.Card
import aurelienribon.tweenengine.TweenAccessor

class CardAccessor : TweenAccessor<Card> {

    companion object {
        val ANGLE_X = 1
        val POS_Y = 2
        val SCALE_XY = 3
    }

    /**
     * Returns how many values were written, which is always 1 here, or -1 for an unknown tween
     * type.
     */
    override fun getValues(target: Card, tweenType: Int, returnValues: FloatArray): Int {
        if (tweenType == ANGLE_X) {
            returnValues[0] = target.angle
            return 1
        }
        if (tweenType == POS_Y) {
            returnValues[0] = target.position.y
            return 1
        }
        if (tweenType != SCALE_XY) return -1
        returnValues[0] = target.scale
        return 1
    }

    override fun setValues(target: Card, tweenType: Int, newValues: FloatArray) {
        if (tweenType == ANGLE_X) {
            target.angle = newValues[0]
            target.update()
        } else if (tweenType == POS_Y) {
            target.position.y = newValues[0]
            target.update()
        } else {
            // Unknown tween types are ignored here and change nothing.
            if (tweenType != SCALE_XY) return
            target.resize(newValues[0])
        }
    }
}
