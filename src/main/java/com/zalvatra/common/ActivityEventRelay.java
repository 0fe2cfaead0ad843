/*
 * Adapts the l_2 callback interface to a BaseFullScreenActivity by passing each callback's
 * arguments, plus the stored activity, to a static handler on BaseFullScreenActivity or
 * BaseFullScreenActivity$onStart$2$1.
 */
package com.zalvatra.common;

import i2.f_2;
import i2.l_2;
import i2.o_2;

import java.util.List;

/**
 * Forwards the listener callbacks to BaseFullScreenActivity.
 */
public final class ActivityEventRelay implements l_2 {

    /**
     * Set once in the constructor and passed as the first argument to every handler, so callbacks
     * always reach this activity instance.
     */
    public final BaseFullScreenActivity activity;

    public ActivityEventRelay(BaseFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(f_2 result){
        BaseFullScreenActivity.handlePurchaseAcknowledged(this.activity, result);
    }

    @Override
    public void b(f_2 result, o_2 details){
        BaseFullScreenActivity$onStart$2$1.handleProductDetailsResult(this.activity, result, details);
    }

    @Override
    public void c(f_2 result, List items){
        BaseFullScreenActivity$onStart$2$1.handlePurchasesResult(this.activity, result, items);
    }
}
