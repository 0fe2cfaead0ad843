/*
 * Compound view that inflates price_holder into itself, binds the price text view and the two
 * period text views, and turns on uniform auto-sizing so their text scales to fit its bounds.
 */
package com.zalvatra.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.zalvatra.common.R

class PriceHolder : RelativeLayout {

    private val tvPrice: TextView
    private val tvPeriodBilled: TextView
    private val tvPeriodTotal: TextView

    /**
     * Only this constructor exists, so the view must be built with an AttributeSet, as when
     * inflated from XML; the lookups throw if the layout lacks any of the three ids.
     */
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        View.inflate(context, R.layout.price_holder, this)
        tvPrice = findViewById(R.id.tv_price)!!
        tvPeriodBilled = findViewById(R.id.tv_period_billed)!!
        tvPeriodTotal = findViewById(R.id.tv_period_total)!!
        autosize()
    }

    fun autosize() {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvPrice, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvPeriodBilled, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvPeriodTotal, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
    }
}
