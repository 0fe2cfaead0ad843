/*
 * A no-argument Kotlin function that builds one of two objects from the stored activity each time
 * it is invoked. Kind 0 calls createQueryProductDetails, and any other kind calls
 * createQueryPurchases.
 */
package com.zalvatra.common;

import kotlin.jvm.functions.Function0;

/**
 * Calls one of two BaseFullScreenActivity factories, chosen by kind.
 */
public final class ActivityLookupFunction implements Function0<Object> {

    public final int kind;
    public final BaseFullScreenActivity activity;

    public ActivityLookupFunction(BaseFullScreenActivity activity, int kind){
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return BaseFullScreenActivity.createQueryProductDetails(this.activity);
            // Every kind other than 0, including negative and out-of-range values, ends up here.
            default:
                return BaseFullScreenActivity.createQueryPurchases(this.activity);
        }
    }
}
