/*
 * Dispatches a RateDialog click to close, rate, later or never handling, chosen by kind.
 */
package com.zalvatra.common.ui.dialogs;

import android.view.View;

/**
 * A simple OnClickListener.
 */
public final class RateDialogClickListener implements View.OnClickListener {
    public final RateDialog dialog;
    public final int kind;

    public RateDialogClickListener(RateDialog dialog, int kind) {
        this.kind   = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only 0, 1 and 2 are matched explicitly; 3 and any other value, negative too, call
        // onNeverClick.
        switch (kind) {
            case 0:
                RateDialog.onCloseClick(dialog, v);
                break;
            case 1:
                RateDialog.onRateClick(dialog, v);
                break;
            case 2:
                RateDialog.onLaterClick(dialog, v);
                break;
            default:
                RateDialog.onNeverClick(dialog, v);
                break;
        }
    }
}
