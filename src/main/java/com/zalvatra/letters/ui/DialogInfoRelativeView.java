/*
 * A RelativeLayout whose height is measured from the width spec and whose children are laid out
 * against a zero-height band at its vertical middle.
 */
package com.zalvatra.letters.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DialogInfoRelativeView extends RelativeLayout {

    public DialogInfoRelativeView(Context context) {
        super(context);
    }

    public DialogInfoRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogInfoRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height is measured with the width spec
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For t=100 and b=500, both top and bottom become 300.
        int realB = (int)((t + b) / 2.0);
        super.onLayout(changed, l, realB, r, realB);
    }
}
