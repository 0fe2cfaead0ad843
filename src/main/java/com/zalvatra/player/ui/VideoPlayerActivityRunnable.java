/*
 * Runnable bound to a VideoPlayerActivity that, when run, calls the exit-animation-end handler,
 * the enter-animation-end handler or finishActivity, depending on the selector.
 */
package com.zalvatra.player.ui;

public final class VideoPlayerActivityRunnable implements Runnable {
    public final int selector;

    public final VideoPlayerActivity activity;

    public VideoPlayerActivityRunnable(VideoPlayerActivity videoPlayerActivity, int selector) {
        this.selector = selector;
        this.activity = videoPlayerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int selector = this.selector;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Selectors 0 and 1 pick the two animation-end handlers; every other value finishes the
        // activity.
        switch (selector) {
            case 0:
                VideoPlayerActivity.onExitAnimationEnd(videoPlayerActivity);
                return;
            case 1:
                VideoPlayerActivity.onEnterAnimationEnd(videoPlayerActivity);
                return;
            default:
                VideoPlayerActivity.finishActivity(videoPlayerActivity);
                return;
        }
    }
}
