/*
 * Tweens the angle of a group of cards as one value. The starting value is read from the first
 * card only, and each interpolated angle is written to every card, followed by its update so each
 * transform follows.
 */
package com.zalvatra.letters.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.utils.Array;
import com.zalvatra.letters.ui.Card;

public class CardsAccessor implements TweenAccessor<Array<Card>> {

    public static final int ANGLE_X = 1;

    @Override
    public int getValues(Array<Card> target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case ANGLE_X:
                // The array must hold at least one card, since get(0) is read unconditionally.
                returnValues[0] = target.get(0).angle;
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public void setValues(Array<Card> target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case ANGLE_X:
                for (int i = 0; i < target.size; i++) {
                    target.get(i).angle = newValues[0];
                    target.get(i).update();
                }
                break;
        }
    }
}
