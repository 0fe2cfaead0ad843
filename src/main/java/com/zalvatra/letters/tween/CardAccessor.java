/*
 * Adapts a Card to the Universal Tween Engine. getValues reads one float (the card's angle, y
 * position or scale) for the engine to interpolate from, and setValues writes each interpolated
 * value back. Angle and y changes call update so the card's transform is rebuilt, while scale goes
 * through resize, which also recomputes z and the vertices.
 */
package com.zalvatra.letters.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.zalvatra.letters.ui.Card;

public class CardAccessor implements TweenAccessor<Card> {

    public static final int POS_Y = 2;
    public static final int ANGLE_X = 1;
    public static final int SCALE_XY = 3;

    @Override
    public int getValues(Card target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case ANGLE_X:
                returnValues[0] = target.angle;
                return 1;
            case POS_Y:
                returnValues[0] = target.position.y;
                return 1;
            case SCALE_XY:
                returnValues[0] = target.scale;
                return 1;
            // Tween types not listed here report -1 values.
            default:
                return -1;
        }
    }

    @Override
    public void setValues(Card target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case ANGLE_X:
                target.angle = newValues[0];
                target.update();
                break;
            case POS_Y:
                target.position.y = newValues[0];
                target.update();
                break;
            case SCALE_XY:
                target.resize(newValues[0]);
                break;
        }
    }
}
