package com.zalvatra.common.ui.dialogs;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} for confirm or cancel dialog click to dialog interface.
 */
public final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

    public final ConfirmDeleteActionDialog dialog;
    public final int kind;

    /**
     * Constructor
     *
     * @param kind Kind of ConfirmDeleteClickListener
     */
    public ConfirmDeleteClickListener(ConfirmDeleteActionDialog dialog, int kind) {
        this.kind    = kind;
        this.dialog  = dialog;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        // Only kind 0 reaches dispatchPrimaryClick. Every other value, negative ones too, goes to
        // dispatchSecondaryClick. The dialog interface and which are forwarded unchanged.
        switch (kind) {
            case 0:
                ConfirmDeleteActionDialog.dispatchPrimaryClick(dialog, d, which);
                break;
            default:
                ConfirmDeleteActionDialog.dispatchSecondaryClick(dialog, d, which);
                break;
        }
    }

} /* End of Class ConfirmDeleteClickListener */
