/*
 * Tells the tween engine how to read and write a Sprite's position, scale, rotation and alpha,
 * alone or in combination, using integer tween-type codes. Combined types pack their values in a
 * fixed order: x, y, rotation or scaleX, scaleY, rotation. Callers must push exactly as many
 * target values as getValues returns for that type.
 */
package com.zalvatra.numbers.tween

import com.badlogic.gdx.graphics.g2d.Sprite
import aurelienribon.tweenengine.TweenAccessor

class SpriteAccessor : TweenAccessor<Sprite> {

    companion object {
        val ALPHA = 8
        val ROTATION = 6
        val POSITION_X = 1
        val POSITION_XY = 3
        val POSITION_XY_ROTATION = 7
        val POSITION_Y = 2
        val SCALE_XY = 5
        val SCALE_XY_ROTATION = 9
        val SCALE_Y = 4
    }

    /**
     * Returns how many slots were filled, from 1 to 3, or -1 for an unknown type, which the tween
     * engine treats as unsupported.
     */
    override fun getValues(target: Sprite, tweenType: Int, returnValues: FloatArray): Int {
        if (tweenType == POSITION_X) {
            returnValues[0] = target.x
            return 1
        }
        if (tweenType == POSITION_Y) {
            returnValues[0] = target.y
            return 1
        }
        if (tweenType == POSITION_XY) {
            returnValues[0] = target.x
            returnValues[1] = target.y
            return 2
        }
        if (tweenType == SCALE_Y) {
            returnValues[0] = target.scaleY
            return 1
        }
        if (tweenType == SCALE_XY) {
            returnValues[0] = target.scaleX
            returnValues[1] = target.scaleY
            return 2
        }
        if (tweenType == SCALE_XY_ROTATION) {
            returnValues[0] = target.scaleX
            returnValues[1] = target.scaleY
            returnValues[2] = target.rotation
            return 3
        }
        // Alpha is read from the sprite's color and written with setAlpha, so only the alpha
        // channel changes.
        if (tweenType == ALPHA) {
            returnValues[0] = target.color.a
            return 1
        }
        // ROTATION reads and writes rotation only.
        if (tweenType == ROTATION) {
            returnValues[0] = target.rotation
            return 1
        }
        if (tweenType != POSITION_XY_ROTATION) return -1
        returnValues[0] = target.x
        returnValues[1] = target.y
        returnValues[2] = target.rotation
        return 3
    }

    /**
     * Each branch returns right after writing, so exactly one type is applied; an unknown type
     * changes nothing.
     */
    override fun setValues(target: Sprite, tweenType: Int, newValues: FloatArray) {
        if (tweenType == POSITION_X) {
            target.x = newValues[0]
            return
        }
        if (tweenType == POSITION_Y) {
            target.y = newValues[0]
            return
        }
        if (tweenType == POSITION_XY) {
            target.x = newValues[0]
            target.y = newValues[1]
            return
        }
        if (tweenType == SCALE_Y) {
            // The current scaleX is passed back unchanged, so only the Y scale animates.
            target.setScale(target.scaleX, newValues[0])
            return
        }
        if (tweenType == SCALE_XY) {
            target.setScale(newValues[0], newValues[1])
            return
        }
        if (tweenType == ALPHA) {
            target.setAlpha(newValues[0])
            return
        }
        if (tweenType == ROTATION) {
            target.rotation = newValues[0]
            return
        }
        if (tweenType == POSITION_XY_ROTATION) {
            target.x = newValues[0]
            target.y = newValues[1]
            target.rotation = newValues[2]
            return
        }
        if (tweenType == SCALE_XY_ROTATION) {
            target.setScale(newValues[0], newValues[1])
            target.rotation = newValues[2]
        }
    }
}
