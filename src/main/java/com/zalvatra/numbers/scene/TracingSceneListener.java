/*
 * Implements the tween engine's TweenCallback so that a tween event can start a tracing-scene
 * action. The action code fixed at construction selects one of four static methods, and each
 * receives the scene, the event type and the source tween.
 */
package com.zalvatra.numbers.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

public final class TracingSceneListener implements TweenCallback {
    public final int action;
    public final TracingScene scene;

    public TracingSceneListener(TracingScene scene, int action) {
        this.action = action;
        this.scene = scene;
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        // Only 0, 1 and 2 are matched; any other code runs startOnTween.
        switch (action) {
            case 0:
                TracingScene.goHomeOnTween(scene, type, source);
                break;
            case 1:
                TracingScene.goNextOnTween(scene, type, source);
                break;
            case 2:
                TracingScene.playOutSoundOnTween(scene, type, source);
                break;
            default:
                TracingScene.startOnTween(scene, type, source);
                break;
        }
    }
}
