/*
 * Builds a tween sequence that moves a sprite through a fixed path of offsets from the spot where
 * it starts, one step every 0.07 seconds after a 0.15-second pause.
 */
package com.zalvatra.letters.tween;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class ScratchLetterAnimationHolder {

    /**
     * Position offsets are relative to the sprite's starting x and y, but rotation is absolute, so
     * the final row puts the sprite back at its start with rotation 0.
     */
    private float[][] controlPoints = {
            // y, x, rotation
            {0.62f, -0.5f, -0.005f}, {0.70f, -1.5f, -0.001f}, {0.51f, -2.7f, -0.015f}, {0f, -3.2f, -0.020f},
            {0.75f, -2.5f, -0.010f},
            {0.81f, -1.0f, -0.001f}, {0.71f, 1.0f, +0.007f}, {0f, 1.7f, -0.020f},
            {0.58f, 0f, 0f}, {0.76f, -0.5f, +0.011f}, {0.58f, -1.0f, +0.002f}, {0f, -1.1f, 0f},
            {0.15f, -0.5f, 0f},
            {0f, 0f, 0f}, // start
    };

    public Timeline createSequance(Sprite sprite, float yMul, float xMul, float zMul) {
        float xp = sprite.getX();
        float yp = sprite.getY();

        Timeline timeline = Timeline.createSequence();
        timeline.beginSequence();
        timeline.pushPause(0.15f);

        for (int i = 0; i < controlPoints.length; ++i) {

            // With 14 rows the path lasts 14 × 0.07 = 0.98 s plus the pause; with xMul 100, the
            // row {0.62, -0.5, -0.005} moves x to xp - 50.
            timeline.push(Tween.to(sprite, SpriteAccessor.POSITION_XY_ROTATION, 0.07f)
                    .target(xMul * controlPoints[i][1] + xp, yMul * controlPoints[i][0] + yp, zMul * controlPoints[i][2] + 0f));
        }

        timeline.end();

        return timeline;
    }
}
