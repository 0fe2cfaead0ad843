/*
 * Function0 that runs one of two VideoPlayerActivity controls-timer actions on the held activity
 * and returns that action's result.
 */
package com.zalvatra.player.ui;

import kotlin.jvm.functions.Function0;

public final class VideoPlayerActivityCallback implements Function0 {
    public final int selector;

    public final VideoPlayerActivity activity;

    public VideoPlayerActivityCallback(VideoPlayerActivity videoPlayerActivity, int selector) {
        this.selector = selector;
        this.activity = videoPlayerActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int selector = this.selector;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Selector 0 cancels the timer for onPause; any other value restarts it for onResume, so
        // an unexpected selector restarts the timer rather than throwing.
        switch (selector) {
            case 0:
                return VideoPlayerActivity.onPause$cancelControlsTimer(videoPlayerActivity);
            default:
                return VideoPlayerActivity.onResume$restartControlsTimer(videoPlayerActivity);
        }
    }
}
