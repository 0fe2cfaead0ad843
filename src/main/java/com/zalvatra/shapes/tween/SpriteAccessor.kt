/*
 * Adapts a libGDX Sprite to the Universal Tween Engine, which reads a sprite's current values
 * through getValues and writes interpolated ones back through setValues. Each integer constant
 * names one group of properties, and both methods must handle that group in the same slot order,
 * so that slot 0 filled by getValues is slot 0 received by setValues. For codes that no branch
 * handles, getValues returns -1 and setValues does nothing.
 */
package com.zalvatra.shapes.tween

import com.badlogic.gdx.graphics.g2d.Sprite
import aurelienribon.tweenengine.TweenAccessor

class SpriteAccessor : TweenAccessor<Sprite> {

    /**
     * Tween type codes; each one selects a branch in both methods, so the values must stay
     * distinct.
     */
    companion object {
        const val POSITION_X = 1
        const val POSITION_Y = 2
        const val POSITION_XY = 3
        const val SCALE_Y = 4
        const val SCALE_XY = 5
        const val ROTATION = 6
        const val POSITION_XY_ROTATION = 7
        const val ALPHA = 8
        const val SCALE_XY_ROTATION = 9
        const val CENTER_XY = 10
        const val CENTER_XY_ROTATION = 11
        const val POSITION_XY_ROTATE = 12
        const val CENTER_XY_ROTATION_ALPHA = 13
    }

    /**
     * Fills returnValues from slot 0 upward and returns how many slots it filled, at most four.
     */
    override fun getValues(target: Sprite, tweenType: Int, returnValues: FloatArray): Int {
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
            SCALE_Y -> {
                returnValues[0] = target.scaleY
                return 1
            }
            SCALE_XY -> {
                returnValues[0] = target.scaleX
                returnValues[1] = target.scaleY
                return 2
            }
            ROTATION -> {
                returnValues[0] = target.rotation
                return 1
            }
            POSITION_XY_ROTATION -> {
                returnValues[0] = target.x
                returnValues[1] = target.y
                returnValues[2] = target.rotation
                return 3
            }
            ALPHA -> {
                returnValues[0] = target.color.a
                return 1
            }
            SCALE_XY_ROTATION -> {
                returnValues[0] = target.scaleX
                returnValues[1] = target.scaleY
                returnValues[2] = target.rotation
                return 3
            }
            CENTER_XY -> {
                // Reports the bounding-box center: a sprite at x 10 with width 40 gives 30, and
                // setCenter(30, …) in setValues turns that back into x 10.
                returnValues[0] = target.x + target.width / 2
                returnValues[1] = target.y + target.height / 2
                return 2
            }
            CENTER_XY_ROTATION -> {
                // Reports position plus the origin offset rather than half the size, with rotation
                // in slot 2.
                returnValues[0] = target.x + target.originX
                returnValues[1] = target.y + target.originY
                returnValues[2] = target.rotation
                return 3
            }
            CENTER_XY_ROTATION_ALPHA -> {
                returnValues[0] = target.x + target.originX
                returnValues[1] = target.y + target.originY
                returnValues[2] = target.rotation
                returnValues[3] = target.color.a
                return 4
            }
            POSITION_XY_ROTATE -> {
                // Uses the same slots and values as POSITION_XY_ROTATION.
                returnValues[0] = target.x
                returnValues[1] = target.y
                returnValues[2] = target.rotation
                return 3
            }
            else -> {
                // For an unknown code no slot is written.
                return -1
            }
        }
    }

    /**
     * Writes the slots back in the order getValues filled them; newValues must hold at least as
     * many entries as the chosen branch reads.
     */
    override fun setValues(target: Sprite, tweenType: Int, newValues: FloatArray) {
        when (tweenType) {
            POSITION_X -> {
                target.x = newValues[0]
            }
            POSITION_Y -> {
                target.y = newValues[0]
            }
            POSITION_XY -> {
                target.x = newValues[0]
                target.y = newValues[1]
            }
            SCALE_Y -> {
                // Only the vertical scale is animated; the current horizontal scale is passed
                // through unchanged.
                target.setScale(target.scaleX, newValues[0])
            }
            SCALE_XY -> {
                target.setScale(newValues[0], newValues[1])
            }
            ROTATION -> {
                target.rotation = newValues[0]
            }
            POSITION_XY_ROTATION -> {
                target.x = newValues[0]
                target.y = newValues[1]
                target.rotation = newValues[2]
            }
            ALPHA -> {
                // setAlpha changes only the color's alpha channel, the counterpart of reading
                // color.a above.
                target.setAlpha(newValues[0])
            }
            SCALE_XY_ROTATION -> {
                target.setScale(newValues[0], newValues[1])
                target.rotation = newValues[2]
            }
            CENTER_XY -> {
                // setCenter places the sprite so that its box center lands on the given point,
                // moving x and y by half the width and height.
                target.setCenter(newValues[0], newValues[1])
            }
            CENTER_XY_ROTATION -> {
                target.setCenter(newValues[0], newValues[1])
                target.rotation = newValues[2]
            }
            CENTER_XY_ROTATION_ALPHA -> {
                target.setCenter(newValues[0], newValues[1])
                target.rotation = newValues[2]
                target.setAlpha(newValues[3])
            }
            POSITION_XY_ROTATE -> {
                target.x = newValues[0]
                target.y = newValues[1]
                target.rotation = newValues[2]
            }
        }
    }
}
