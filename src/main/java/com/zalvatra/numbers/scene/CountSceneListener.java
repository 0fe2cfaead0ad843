/*
 * Adapts the ScreenEventListener interface to six static handlers. Each instance is built with a
 * fixed action code and a scene. onEvent passes its event int and callback, together with that
 * scene, to the handler the code selects.
 */
package com.zalvatra.numbers.scene;

import e2.ScreenEventListener;
import e2.TweenCallback;

public final class CountSceneListener implements ScreenEventListener {
    public final int action;
    public final CountScene scene;

    /**
     * The action is never checked here; it is used only to pick a branch in onEvent.
     */
    public CountSceneListener(CountScene scene, int action) {
        this.action = action;
        this.scene = scene;
    }

    @Override
    public void onEvent(int i, TweenCallback callback) {
        // Codes 0 to 4 each have their own branch. Any other value, such as 5 or -1, falls to the
        // default branch and reaches nextButtonFinished.
        switch (action) {
            case 0:
                CountScene.markSceneReady(scene, i, callback);
                break;
            case 1:
                CountScene.startEndVideo(scene, i, callback);
                break;
            case 2:
                CountScene.resetNoTouchTime(scene, i, callback);
                break;
            case 3:
                CountScene.endAnimationStep(scene, i, callback);
                break;
            case 4:
                CountScene$setInputProcessor$1.homeButtonFinished(scene, i, callback);
                break;
            default:
                CountScene$setInputProcessor$1.nextButtonFinished(scene, i, callback);
                break;
        }
    }
}
