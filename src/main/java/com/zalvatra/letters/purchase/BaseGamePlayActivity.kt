/*
 * Connects to Google Play Billing when the activity is created and handles one in-app product,
 * SKU_ID. On connection it restores premium if that product is already owned, and it caches the
 * product details. launchBillingFlow starts the purchase. The result reaches
 * purchasesUpdatedListener, which acknowledges the purchase, saves the premium flag in
 * UserPreferences and calls onPurchaseUpdate. billingClient and productDetail are shared by all
 * these paths. onCreate must run first, because every billing call uses a safe call on
 * billingClient and does nothing while it is null.
 */
package com.zalvatra.letters.purchase

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.zalvatra.letters.settings.UserPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseGamePlayActivity : FragmentActivity() {

    /**
     * Stays null until onCreate builds it, so any billing call made before then is skipped without
     * error.
     */
    private var billingClient: BillingClient? = null
    /**
     * Filled by the details query in onCreate or in launchBillingFlow; null means the details have
     * not been fetched yet.
     */
    private var productDetail: ProductDetails? = null

    /**
     * Gets the result of flows started by launchBillingFlow. Only the first purchase and its first
     * product are checked. Premium is granted only when that product equals SKU_ID and its state
     * is PURCHASED, so pending, cancelled or failed results change nothing.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                // A null purchases list makes item null, so the SKU_ID check fails and the
                // callback ends.
                val item = purchases?.first()?.products?.first()
                if(SKU_ID == item) {
                    val purchaseState = purchases!!.first().purchaseState == Purchase.PurchaseState.PURCHASED
                    if(purchaseState) {
                        // The acknowledgement runs in its own coroutine, so the flag is saved and
                        // the subclass is told before the acknowledgement finishes.
                        acknowledgePurchase(purchases.first())
                        UserPreferences.setPremiumEnabled(baseContext, true)
                        onPurchaseUpdate(true)
                    }
                }

            }
        }

    /**
     * Built once for each activity instance and reused by onCreate and launchBillingFlow; it asks
     * only for SKU_ID as an INAPP product.
     */
    private val queryProductDetails = QueryProductDetailsParams
        .newBuilder()
        .setProductList(
            listOf(
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(SKU_ID)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()))
        .build()

    /**
     * Asks for all owned in-app purchases and is used to restore premium at startup.
     */
    private val queryPurchases = QueryPurchasesParams
        .newBuilder()
        .setProductType(BillingClient.ProductType.INAPP)
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pending purchases are allowed; they reach the listener as PENDING and are not granted
        // there.
        billingClient = BillingClient
            .newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        // The queries run only after setup returns OK. With any other code, productDetail stays
        // null and launchBillingFlow fetches it when called.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(connecteResult: BillingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (connecteResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    billingClient?.queryPurchasesAsync(queryPurchases) { billingResult, purchaseList ->
                        // Restore premium if the user already owns it
                        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // firstOrNull turns an empty list into null, so nothing is granted.
                            // This path only ever sets premium to true and never clears it.
                            if(purchaseList.firstOrNull()?.products?.firstOrNull() ==  SKU_ID && purchaseList.first().purchaseState == Purchase.PurchaseState.PURCHASED) {
                                acknowledgePurchase(purchaseList.first())
                                UserPreferences.setPremiumEnabled(baseContext, true)
                                onPurchaseUpdate(true)
                            }
                        }
                    }
                    // Runs at the same time as the purchases query, so the order of the two
                    // callbacks is not fixed.
                    billingClient?.queryProductDetailsAsync(queryProductDetails) { billingResult, productDetailsList ->
                        // Cache the product details for launching the billing flow later
                        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            productDetail = productDetailsList.first()
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected")
            }
        })

    }

    /**
     * Subclasses react to a premium change here. This class only ever passes true, from the
     * listener or from the restore path.
     */
    abstract fun onPurchaseUpdate(mIsPremium: Boolean)

    /**
     * Uses the suspending queryPurchasesAsync extension and consumes the first owned purchase
     * whose products include sku.
     */
    private fun consumeInappPurchase(sku: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = billingClient?.queryPurchasesAsync(BillingClient.ProductType.INAPP)
            val billingResult = result?.billingResult
            val purchasesList: List<Purchase> = result?.purchasesList ?: emptyList()

            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchasesList) {
                    if (purchase.skus.contains(sku)) {
                        consumePurchase(purchase)
                        // Leaving the coroutine here skips the "not found" log. That log therefore
                        // appears when nothing matches and also after a failed query.
                        return@launch
                    }
                }
            } else {
                Log.e(TAG, "Problem getting purchases: ${billingResult?.debugMessage}")
            }

            Log.e(TAG, "Unable to consume SKU: $sku Sku not found.")
        }
    }

    /**
     * consumeParams is null only when billingClient is null, in which case nothing is consumed.
     * The consume result is not read.
     */
    private suspend fun consumePurchase(purchase: Purchase) {
        // Generates a request to consume by passing a purchase token.
        val consumeParams =
            billingClient?.let {
                ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            }
        //Consumes the purchase from Google Play so it becomes available to be repurchased.
        if (consumeParams != null) {
            billingClient?.consumePurchase(consumeParams)
        }
    }

    /**
     * With no cached details, it queries first and launches inside the callback; otherwise it
     * launches right away with the cached details.
     */
    fun launchBillingFlow() {
        if(productDetail == null) {
            billingClient?.queryProductDetailsAsync(queryProductDetails) { billingResult, productDetailsList ->
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Caching here lets the next call take the direct branch without a query.
                    productDetail = productDetailsList.first()

                    // An activity reference from which the billing flow will be launched.
                    val activity: Activity = this

                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetailsList.first())
                            .build()
                    )

                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                    // Launch the billing flow
                    billingClient?.launchBillingFlow(activity, billingFlowParams)
                }
            }
        } else {
            // An activity reference from which the billing flow will be launched.
            val activity: Activity = this

            val productDetailsParamsList = listOf(
                if (productDetail != null) {
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail!!)
                        .build()
                } else null
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // Launch the billing flow
            billingClient?.launchBillingFlow(activity, billingFlowParams)
        }
    }



    /**
     * Purchases already acknowledged are skipped. The response code is only logged, and the
     * coroutine scope is not tied to the activity's lifecycle.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        //   Purchase retrieved from BillingClient#queryPurchasesAsync or your PurchasesUpdatedListener.
        CoroutineScope(Dispatchers.Main).launch {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams.build()) {
                    Log.d(TAG, "acknowledgePurchase: ${it.responseCode}")
                }
            }
        }
    }

    companion object {
        private const val TAG = "BaseGamePlayActivity"
        /**
         * Every query, match and consume in this class uses this id.
         */
        const val  SKU_ID = "premium"
    }
}
