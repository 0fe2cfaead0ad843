/*
 * Maps each tween type constant to a set of Sprite properties so the tween engine can read and
 * write them. getValues fills returnValues and returns how many floats it filled, and setValues
 * applies the same values in the same order. The two switches must stay in step, because the
 * engine interpolates exactly the values getValues reports and hands them back to setValues by
 * position.
 */
package com.zalvatra.letters.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteAccessor implements TweenAccessor<Sprite> {

    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int POSITION_XY = 3;
    public static final int SCALE_Y = 4;
    public static final int SCALE_XY = 5;
    public static final int POSITION_ROTATION = 6;
    public static final int POSITION_XY_ROTATION = 7;

    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION_X:
                returnValues[0] = target.getX();
                return 1;
            case POSITION_Y:
                returnValues[0] = target.getY();
                return 1;
            case POSITION_XY:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            // Only the y scale is tweened as one value.
            case SCALE_Y:
                returnValues[0] = target.getScaleY();
                return 1;
            case SCALE_XY:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            // This type reads and writes only the rotation.
            case POSITION_ROTATION:
                returnValues[0] = target.getRotation();
                return 1;
            // Values are ordered x, y, rotation, the order ScratchLetterAnimationHolder passes to
            // target.
            case POSITION_XY_ROTATION:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                returnValues[2] = target.getRotation();
                return 3;
            // Unknown types report -1 values, and setValues ignores them.
            default:
                return -1;
        }
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_X:
                target.setX(newValues[0]);
                break;
            case POSITION_Y:
                target.setY(newValues[0]);
                break;
            case POSITION_XY:
                target.setX(newValues[0]);
                target.setY(newValues[1]);
                break;
            // Keeps the current x scale and replaces only y.
            case SCALE_Y:
                target.setScale(target.getScaleX(), newValues[0]);
                break;
            case SCALE_XY:
                target.setScale(newValues[0], newValues[1]);
                break;
            case POSITION_ROTATION:
                target.setRotation(newValues[0]);
                break;
            case POSITION_XY_ROTATION:
                target.setX(newValues[0]);
                target.setY(newValues[1]);
                target.setRotation(newValues[2]);
                break;
        }
    }
}
