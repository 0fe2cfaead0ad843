/*
 * Sends a click on the InfoDialog to one of five static handlers chosen by kind.
 */
package com.zalvatra.common.ui.dialogs;

import android.view.View;

/**
 * A simple {@link View.OnClickListener}.
 */
public final class InfoDialogClickListener implements View.OnClickListener {
    public final InfoDialog dialog;
    /**
     * Stored once; onClick reads it on every click.
     */
    public final int kind;

    public InfoDialogClickListener(InfoDialog dialog, int kind) {
        this.kind   = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 closes, kinds 1 to 3 go to the three link handlers, and any other value,
        // including negatives, falls to onRateUsClick.
        switch (kind) {
            case 0:
                InfoDialog.onCloseClick(dialog, v);
                break;
            case 1:
                InfoDialog.onFacebookClick(dialog, v);
                break;
            case 2:
                InfoDialog.onTwitterClick(dialog, v);
                break;
            case 3:
                InfoDialog.onInstagramClick(dialog, v);
                break;
            default:
                InfoDialog.onRateUsClick(dialog, v);
                break;
        }
    }
}
