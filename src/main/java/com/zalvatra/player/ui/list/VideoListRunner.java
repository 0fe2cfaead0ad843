/*
 * Runnable that calls one of three static VideoListFragment actions on the stored fragment, chosen
 * by kind.
 */
package com.zalvatra.player.ui.list;

public final class VideoListRunner implements Runnable {
    public final int kind;
    public final VideoListFragment fragment;

    public VideoListRunner(VideoListFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Kind 0 hides the dialogs and leaves delete mode, kind 1 asks to confirm deletion, and
        // any other value shows the long-click dialog.
        switch (kind) {
            case 0: VideoListFragment.hideDialogsAndTurnOffDeleteMode(fragment); break;
            case 1: VideoListFragment.showDeleteConfirmDialog(fragment); break;
            default: VideoListFragment.showLongClickConfirmDialog(fragment); break;
        }
    }
}
