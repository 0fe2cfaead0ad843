/*
 * Click listener that forwards the held VideoPlayerActivity and the clicked view to one of three
 * handlers, picked by the selector.
 */
package com.zalvatra.player.ui;

import android.view.View;

public final class VideoPlayerActivityClickListener implements View.OnClickListener {
    public final int selector;

    public final VideoPlayerActivity activity;

    public VideoPlayerActivityClickListener(VideoPlayerActivity videoPlayerActivity, int selector) {
        this.selector = selector;
        this.activity = videoPlayerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int selector = this.selector;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Any selector other than 0 or 1, not only 2, reaches onNextClick.
        switch (selector) {
            case 0:
                VideoPlayerActivity.onDoneClick(videoPlayerActivity, view);
                return;
            case 1:
                VideoPlayerActivity.onPrevClick(videoPlayerActivity, view);
                return;
            default:
                VideoPlayerActivity.onNextClick(videoPlayerActivity, view);
                return;
        }
    }
}
