/*
 * Serves several click actions from one listener class: kind picks the action and target is cast
 * to the type that action expects. Kind 0 closes a ConfirmActionDialog, kind 2 empties an input
 * field, kind 3 records a tap, and any value outside 0 to 3 toggles password masking on a text
 * field.
 */
package com.zalvatra.common.ui.dialogs;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.o_2;

import inputfield.ClearTextHandler;
import inputfield.PasswordVisibilityHandler;
import inputfield.TapTracker;

/**
 * A simple {@link android.view.View.OnClickListener}.
 */
public final class DialogClickListener implements View.OnClickListener {
    /**
     * Typed as Object because its real type depends on kind; a mismatched pair fails with
     * ClassCastException in onClick.
     */
    public final Object target;
    public final int kind;

    public DialogClickListener(Object target, int kind) {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ConfirmActionDialog.dismissOnCloseClick((ConfirmActionDialog) target, v);
                break;
            case 1:
                ((o_2) target).g();
                throw null;
            case 2: {
                ClearTextHandler handler = (ClearTextHandler) target;
                EditText editText = handler.editText;
                // With no field attached nothing happens, and refreshState is skipped too.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        // Empties the existing Editable rather than setting new text.
                        text.clear();
                    }
                    handler.refreshState();
                }
                break;
            }
            case 3:
                ((TapTracker) target).onTap();
                break;
            default: {
                // Toggles between hidden and visible password text, keeping the cursor position
                PasswordVisibilityHandler handler = (PasswordVisibilityHandler) target;
                TextView editText = handler.editText;
                if (editText != null) {
                    // Read before the transformation changes, because replacing it can move the
                    // cursor; -1 means there is no selection and is left alone.
                    int selectionEnd = editText.getSelectionEnd();
                    TextView current = handler.editText;
                    if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        handler.editText.setTransformationMethod(null);
                    } else {
                        handler.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        ((EditText) handler.editText).setSelection(selectionEnd);
                    }
                    handler.refreshState();
                }
                break;
            }
        }
    }

} /* End of class DialogClickListener */
