/*
 * Routes a view click to one of four static handlers on ConfirmActionDialog, chosen by kind and
 * passed the dialog, the confirm flag and the clicked view.
 */
package com.zalvatra.common.ui.dialogs;

import android.view.View;

/**
 * A simple {@link View.OnClickListener}.
 */
public final class ConfirmActionClickListener implements View.OnClickListener {
    public final ConfirmActionDialog dialog;
    /**
     * Fixed at construction; selects the handler in onClick.
     */
    public final int kind;

    public final boolean confirm;

    public ConfirmActionClickListener(ConfirmActionDialog dialog, boolean confirm, int kind) {
        this.kind    = kind;
        this.dialog  = dialog;
        this.confirm = confirm;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0, 1 and 2 pick their own handler; every other value, negative included, goes to
        // handleInvertedButtonClickAlt.
        switch (kind) {
            case 0:
                ConfirmActionDialog.handleButtonClick(dialog, confirm, v);
                break;
            case 1:
                ConfirmActionDialog.handleInvertedButtonClick(dialog, confirm, v);
                break;
            case 2:
                ConfirmActionDialog.handleButtonClickAlt(dialog, confirm, v);
                break;
            default:
                ConfirmActionDialog.handleInvertedButtonClickAlt(dialog, confirm, v);
                break;
        }
    }

} /* End of class ConfirmActionClickListener */
