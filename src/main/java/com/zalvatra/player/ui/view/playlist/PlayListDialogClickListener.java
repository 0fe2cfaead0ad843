/*
 * Click listener that sends a click to one of three static PlayListDialog handlers, chosen by
 * kind.
 */
package com.zalvatra.player.ui.view.playlist;

import android.view.View;

public final class PlayListDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final PlayListDialog dialog;

    public PlayListDialogClickListener(PlayListDialog fragment, int i) {
        this.kind = i;
        this.dialog = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 is Done, kind 1 is Shuffle, and any other value is Play.
        switch (kind) {
            case 0: PlayListDialog.onDoneClicked(dialog, view); break;
            case 1: PlayListDialog.onShuffleClicked(dialog, view); break;
            default: PlayListDialog.onPlayClicked(dialog, view); break;
        }
    }
}
