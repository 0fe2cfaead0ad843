/*
 * Routes screen events for a scratch scene to one of four static handlers, chosen by the action
 * code fixed at construction. The event int and callback are passed on unchanged, along with the
 * stored scene.
 */
package com.zalvatra.numbers.scene;

import e2.ScreenEventListener;
import e2.TweenCallback;

public final class ScratchSceneListener implements ScreenEventListener {
    public final int action;
    public final ScratchScene scene;

    public ScratchSceneListener(ScratchScene scene, int action) {
        this.action = action;
        this.scene = scene;
    }

    @Override
    public void onEvent(int i, TweenCallback callback) {

        // Codes 0 to 2 each map to their own handler. Any other value, such as 3 or -1, goes to
        // setTransitionSceneState.
        switch (action) {
            case 0:
                ScratchScene.onLetterTweenEnd(scene, i, callback);
                break;
            case 1:
                ScratchScene$setInputProcessor$1.endSceneAfterTween(scene, i, callback);
                break;
            case 2:
                ScratchScene$setInputProcessor$1.setMainSceneState(scene, i, callback);
                break;
            default:
                ScratchScene$setInputProcessor$1.setTransitionSceneState(scene, i, callback);
                break;
        }
    }
}
