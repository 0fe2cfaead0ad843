/*
 * Binds the views of the dialog_rate_message layout: inflate builds the view tree and hands it to
 * bind, which looks up the one required label child and wraps the root. The root LinearLayout is
 * reachable both through getRootView and the dlgInfoText field, so both refer to one view object.
 */
package com.zalvatra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvatra.common.R;

import androidx.viewbinding.ViewBindings;

public final class DialogRateMessageBinding {

    private final LinearLayout rootView;
    public final TextView copyrightInfoLabel;

    /**
     * Private, so instances come only from bind, which has already checked that every field is
     * non-null.
     */
    private DialogRateMessageBinding(LinearLayout rootView, TextView copyrightInfoLabel, LinearLayout dlgInfoText) {
        this.rootView = rootView;
        this.copyrightInfoLabel = copyrightInfoLabel;
        this.dlgInfoText = dlgInfoText;
    }

    public final LinearLayout dlgInfoText;

    public static DialogRateMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates unattached and adds the view afterwards, so a true flag needs a non-null parent; in
     * both cases the inflated root, not the parent, is bound.
     */
    public static DialogRateMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.dialog_rate_message, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    public static DialogRateMessageBinding bind(View view) {
        int id = R.id.copyrightInfoLabel;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            // The root layout doubles as the info text container
            LinearLayout linearLayout = (LinearLayout) view;
            return new DialogRateMessageBinding(linearLayout, textView, linearLayout);
        }
        // Reached only when the label is missing; the message carries the full resource name of
        // that id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    public View getRoot() {
        return getRootView();
    }
}
