/*
 * Forwards a click to one of four static InfoDialog handlers, passing along the confirm flag, the
 * caller's action listener and the dialog.
 */
package com.zalvatra.common.ui.dialogs;

import android.view.View;

/**
 * A simple {@link View.OnClickListener}.
 */
public final class InfoDialogActionClickListener implements View.OnClickListener {
    public final InfoDialog dialog;

    public final boolean confirm;
    public final InfoDialog.OnActionClickListener onActionClickListener;

    public final int kind;

    /**
     * The three-argument form always uses kind 0, so its clicks go to onConfirmPrimaryFirstClick.
     */
    public InfoDialogActionClickListener(boolean confirm, InfoDialog.OnActionClickListener onActionClickListener,
                                         InfoDialog dialog) {
        this.kind                    = 0;
        this.dialog                  = dialog;
        this.confirm                 = confirm;
        this.onActionClickListener   = onActionClickListener;
    }

    /**
     * The argument order differs from the other constructor: dialog comes before the action
     * listener here.
     */
    public InfoDialogActionClickListener(boolean confirm, InfoDialog dialog, InfoDialog.OnActionClickListener onActionClickListener,
                                         int kind) {
        this.kind                    = kind;
        this.dialog                  = dialog;
        this.confirm                 = confirm;
        this.onActionClickListener   = onActionClickListener;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 1 and 2 map to the left and right handlers; any value other than 0, 1 or 2 reaches
        // onConfirmDismissFirstClick, so kind 3 and kind 99 behave alike.
        switch (kind) {
            case 0:
                InfoDialog.onConfirmPrimaryFirstClick(confirm, onActionClickListener, dialog, v);
                break;
            case 1:
                InfoDialog.onConfirmLeftClick(confirm, onActionClickListener, dialog, v);
                break;
            case 2:
                InfoDialog.onConfirmRightClick(confirm, onActionClickListener, dialog, v);
                break;
            default:
                InfoDialog.onConfirmDismissFirstClick(confirm, onActionClickListener, dialog, v);
                break;
        }
    }


} /* End of class InfoDialogActionClickListener */
