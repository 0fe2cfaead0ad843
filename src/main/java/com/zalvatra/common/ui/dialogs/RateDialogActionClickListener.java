/*
 * Routes a click to one of four static RateDialog handlers, each receiving the confirm flag, the
 * action listener and the dialog.
 */
package com.zalvatra.common.ui.dialogs;

import android.view.View;

/**
 * A simple {@link View.OnClickListener}.
 */
public final class RateDialogActionClickListener implements View.OnClickListener {
    public final RateDialog dialog;

    public final boolean confirm;
    public final RateDialog.OnActionClickListener onActionClickListener;

    /**
     * Never changes after construction, so one instance always calls the same handler.
     */
    public final int kind;

    /**
     * Takes kind explicitly; dialog precedes the action listener in this signature, the reverse of
     * the three-argument constructor.
     */
    public RateDialogActionClickListener(boolean confirm, RateDialog dialog,
                                         RateDialog.OnActionClickListener onActionClickListener,
                                         int kind) {
        this.kind                  = kind;
        this.dialog                = dialog;
        this.confirm               = confirm;
        this.onActionClickListener = onActionClickListener;
    }

    /**
     * Fixes kind at 0, so this form always dispatches to onConfirmLeftInvertedClick.
     */
    public RateDialogActionClickListener(boolean confirm, RateDialog.OnActionClickListener onActionClickListener,
                                         RateDialog dialog) {
        this.kind                  = 0;
        this.dialog                = dialog;
        this.confirm               = confirm;
        this.onActionClickListener = onActionClickListener;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 1 and 2 give the plain left and right handlers; every value outside 0 to 2 ends in
        // onConfirmRightInvertedClick.
        switch (kind) {
            case 0:
                RateDialog.onConfirmLeftInvertedClick(confirm, onActionClickListener, dialog, v);
                break;
            case 1:
                RateDialog.onConfirmLeftClick(confirm, onActionClickListener, dialog, v);
                break;
            case 2:
                RateDialog.onConfirmRightClick(confirm, onActionClickListener, dialog, v);
                break;
            default:
                RateDialog.onConfirmRightInvertedClick(confirm, onActionClickListener, dialog, v);
                break;
        }
    }
}
