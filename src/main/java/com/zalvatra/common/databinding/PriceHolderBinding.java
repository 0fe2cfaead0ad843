/*
 * Binds the price_holder layout, whose root is a CardView holding three text views and an image
 * view. inflate produces the tree and bind resolves the children in a fixed order, failing on the
 * first absent one. The root card is stored twice, as rootView and cvTop.
 */
package com.zalvatra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zalvatra.common.R;

import androidx.viewbinding.ViewBindings;

public final class PriceHolderBinding {

    private final CardView rootView;

    private PriceHolderBinding(CardView rootView, CardView cvTop, TextView tvPeriodBilled,
                               TextView tvPeriodTotal, TextView tvPrice, ImageView tvTrial) {
        this.rootView = rootView;
        this.cvTop = cvTop;
        this.tvPeriodBilled = tvPeriodBilled;
        this.tvPeriodTotal = tvPeriodTotal;
        this.tvPrice = tvPrice;
        this.tvTrial = tvTrial;
    }

    public final CardView cvTop;
    public final TextView tvPeriodBilled;
    public final TextView tvPeriodTotal;
    public final TextView tvPrice;
    /**
     * Bound as an ImageView despite the tv prefix; the lookup in bind casts to ImageView.
     */
    public final ImageView tvTrial;

    public static PriceHolderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Parent may be null only when attachToParent is false, because the view is added to the
     * parent after inflation.
     */
    public static PriceHolderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.price_holder, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    public static PriceHolderBinding bind(View view) {
        CardView cardView = (CardView) view;
        // Lookups run billed, total, price, then tv_trial; id always holds the one being tried, so
        // the thrown message names the first missing view.
        int id = R.id.tv_period_billed;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = R.id.tv_period_total;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView2 != null) {
                id = R.id.tv_price;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView3 != null) {
                    id = R.id.tv_trial;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (imageView != null) {
                        return new PriceHolderBinding(cardView, cardView, textView,
                                textView2, textView3, imageView);
                    }
                }
            }
        }
        // Each nested null check falls through to here, so one exception covers all four required
        // views.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public CardView getRootView() {
        return rootView;
    }

    public View getRoot() {
        return getRootView();
    }
}
