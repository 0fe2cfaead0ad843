/*
 * Binds the subscription_layout screen: a NestedScrollView root containing image views, two
 * PriceHolder views, a RelativeLayout and a text view. inflate builds the tree and passes it to
 * bind, which resolves eight required children by id in a fixed order and only then builds the
 * binding. The root appears only as rootView; rootSubscription is a distinct child found by id.
 */
package com.zalvatra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.zalvatra.common.R;
import com.zalvatra.common.ui.PriceHolder;

import androidx.viewbinding.ViewBindings;

public final class SubscriptionLayoutBinding {

    private final NestedScrollView rootView;
    public final ImageView bestValue;
    public final ImageView btnEsc;
    /**
     * PriceHolder is a custom view class; the lookups for ph_annual and ph_month cast to it, so
     * the layout must declare that type at those ids.
     */
    public final PriceHolder phAnnual;
    public final PriceHolder phMonth;

    private SubscriptionLayoutBinding(NestedScrollView rootView, ImageView bestValue,
                                      ImageView btnEsc, PriceHolder phAnnual, PriceHolder phMonth,
                                      RelativeLayout rootSubscription, ImageView subs,
                                      TextView subsText, ImageView title) {
        this.rootView = rootView;
        this.bestValue = bestValue;
        this.btnEsc = btnEsc;
        this.phAnnual = phAnnual;
        this.phMonth = phMonth;
        this.rootSubscription = rootSubscription;
        this.subs = subs;
        this.subsText = subsText;
        this.title = title;
    }

    public final RelativeLayout rootSubscription;
    public final ImageView subs;
    public final TextView subsText;
    public final ImageView title;

    public static SubscriptionLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true a null parent cannot work, because addView is called on it after an
     * unattached inflation.
     */
    public static SubscriptionLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.subscription_layout, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The root cast to NestedScrollView happens only after all eight children are found, so a
     * wrong root type surfaces as ClassCastException at construction rather than before the
     * lookups.
     */
    public static SubscriptionLayoutBinding bind(View view) {
        // Lookup order is bestValue, btn_esc, ph_annual, ph_month, rootSubscription, subs,
        // subs_text, title; id tracks the current one, so if for example ph_month is absent the
        // message names ph_month and the later ids are never tried.
        int id = R.id.bestValue;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.btn_esc;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView2 != null) {
                id = R.id.ph_annual;
                PriceHolder phAnnual = (PriceHolder) ViewBindings.findChildViewById(view, id);
                if (phAnnual != null) {
                    id = R.id.ph_month;
                    PriceHolder phMonth = (PriceHolder) ViewBindings.findChildViewById(view, id);
                    if (phMonth != null) {
                        id = R.id.rootSubscription;
                        RelativeLayout rootSubscription = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                        if (rootSubscription != null) {
                            id = R.id.subs;
                            ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (imageView3 != null) {
                                id = R.id.subs_text;
                                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                if (textView != null) {
                                    id = R.id.title;
                                    ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, id);
                                    if (imageView4 != null) {
                                        return new SubscriptionLayoutBinding((NestedScrollView) view,
                                                imageView, imageView2, phAnnual, phMonth, rootSubscription,
                                                imageView3, textView, imageView4);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id back into its package-qualified name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public NestedScrollView getRootView() {
        return rootView;
    }

    public View getRoot() {
        return getRootView();
    }
}
