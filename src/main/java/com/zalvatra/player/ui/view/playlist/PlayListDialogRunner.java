/*
 * Runnable that dismisses the stored PlayListDialog by one of two paths: kind 0 after Done, any
 * other kind after Play.
 */
package com.zalvatra.player.ui.view.playlist;

public final class PlayListDialogRunner implements Runnable {
    public final int kind;
    public final PlayListDialog dialog;

    public PlayListDialogRunner(PlayListDialog fragment, int i) {
        this.kind = i;
        this.dialog = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: PlayListDialog.dismissAfterDone(dialog); break;
            default: PlayListDialog.dismissAfterPlay(dialog); break;
        }
    }
}
