/*
 * Touch listener whose kind decides what target is. Kind 0 passes the event to
 * VideoListFragment.handleRecyclerTouch. Any other kind treats target as a TapTracker and, on each
 * finger lift, reports a tap while marking whether it came soon after the previous one.
 */
package com.zalvatra.player.ui.list;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import controls.TapTracker;

final public class VideoListTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public VideoListTouchListener(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            default:
                TapTracker _this = (TapTracker) target;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Time since the previous lift; the negative check guards against a
                    // lastTapTime later than the current clock.
                    long currentTime = SystemClock.uptimeMillis() - _this.lastTapTime;
                    // Example: lifts at 1000 and 1200 ms give 200, so quickTap stays true; a gap
                    // of 400 ms clears it before handleTap runs.
                    if (currentTime < 0 || currentTime > 300L) {
                        _this.quickTap = false;
                    }

                    _this.handleTap();
                    // quickTap and lastTapTime are set after handleTap, so the next lift is
                    // measured against this one.
                    _this.quickTap = true;
                    _this.lastTapTime = SystemClock.uptimeMillis();
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            case 0:
                return VideoListFragment.handleRecyclerTouch((VideoListFragment) target, v, event);
        }
    }
}
