/*
 * Keeps one shared BillingHolder that wraps a Checkout Billing object built with the app's public
 * key, plus the product id list. Callers reach it through getInstance, which creates it lazily
 * under a lock.
 */
package com.zalvatra.numbers.billing

import android.annotation.SuppressLint
import android.content.Context
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.Sku

class BillingHolder constructor(val ctx: Context) {
    val BASE_64_ENCODED_PUBLIC_KEY =  "YOUR_BASE64_ENCODED_PUBLIC_KEY"

    val billing: Billing

    class SkuDetails constructor(val skus: List<Sku>)

    init {
        /**
         * Only getPublicKey is overridden. The key field is declared above this init block, so it
         * is already set when this runs.
         */
        billing = Billing(ctx, object : Billing.DefaultConfiguration() {
            override fun getPublicKey(): String {
                return BASE_64_ENCODED_PUBLIC_KEY
            }
        })
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: BillingHolder? = null
        var SKU_ID = "premium"
            private set
        /**
         * 1000*60*60*24 = 86,400,000 ms, computed as Int and then widened to Long.
         */
        var DAY = (1000 * 60 * 60 * 24).toLong()
            private set

        /**
         * The volatile read skips the lock once an instance exists. The second read inside the
         * lock stops two racing threads from each creating a holder. Only the first caller's
         * Context is kept.
         */
        fun getInstance(ctx: Context): BillingHolder {
            val instance = INSTANCE
            if (instance != null) {
                return instance
            }

            return synchronized(this) {
                var instance2 = INSTANCE
                if (instance2 == null) {
                    instance2 = createManager(ctx)
                    INSTANCE = instance2
                }
                return instance2
            }
        }

        private fun createManager(context: Context): BillingHolder {
            return BillingHolder(context)
        }
        /**
         * This is built once from SKU_ID's value at companion init.
         */
        val skus = listOf(SKU_ID)
    }


}
