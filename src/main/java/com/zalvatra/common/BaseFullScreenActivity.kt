/*
 * Builds a full-screen, immersive base activity that also manages Google Play Billing. onCreate
 * creates the BillingClient unless SubscriptionConfig.bypassSubscription is set. Each onStart
 * connects it, queries owned purchases and product details, and reports the results to subclasses
 * through onPurchaseUpdate and updateProductDetails. Entitlement lives in UserPreferences: the
 * subscribed flag, end date and last check time. Between onStart and onStop the activity is
 * registered on EventBus, and a BuySubscriptionEvent leads through a confirm dialog to
 * launchBillingFlow. Immersive mode is reapplied on resume, on focus change and, below API 30,
 * whenever the system UI becomes visible.
 */
package com.zalvatra.common

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.zalvatra.common.billing.BillingConfig
import com.zalvatra.common.billing.BillingHolder
import com.zalvatra.common.config.AppConfigHolder
import com.zalvatra.common.event.BuySubscriptionEvent
import com.zalvatra.common.ui.dialogs.ConfirmActionDialog
import com.zalvatra.common.ui.dialogs.DialogManager
import com.zalvatra.common.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseFullScreenActivity : AppCompatActivity() {

    private val TAG = "BaseFullScreenActivity"
    /**
     * Stays empty until a successful details query, and launchBillingFlow refuses to start while
     * it is empty. It is replaced only on the main thread.
     */
    private var productsDetails: List<ProductDetails> = emptyList()
    /**
     * Passed to the builder in onCreate, so every purchase result from Play, including those from
     * launchBillingFlow, enters through handlePurchasesUpdated.
     */
    private val purchasesUpdatedListener: PurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        handlePurchasesUpdated(this, billingResult, purchases)
    }
    /**
     * Lazy, so the open billingConfig is first read inside the billing setup callback rather than
     * during construction. It is computed once, so later config changes do not alter the query.
     */
    private val queryProductDetails: QueryProductDetailsParams by lazy {
        createQueryProductDetails(this)
    }
    private val queryPurchases: QueryPurchasesParams by lazy {
        createQueryPurchases(this)
    }
    /**
     * True only when the client builder succeeded. Every billing call checks it together with
     * isInitialized, so a failed or bypassed setup turns those calls into no-ops.
     */
    private var billingAvailable = false
    private lateinit var billingClient: BillingClient
    private var check = false
    /**
     * Set by the base updateProductDetails, so an override that skips super leaves it unchanged.
     */
    var subsDetailsAvailable = false

    private fun isInternetConnected(): Boolean {
        return NetworkUtils.isNetworkAvailable(this)
    }

    /**
     * Acts only when billing is not bypassed, the device is offline and the stored flag says
     * subscribed. It clears the flag and shows a toast only when both the grace end and the stored
     * last check time lie after the current time.
     */
    fun verifySubscription() {
        if (!SubscriptionConfig.bypassSubscription && !isInternetConnected()) {
            val subscribed = UserPreferences.isSubscribed(this)
            if (subscribed) {
                val currentDate = System.currentTimeMillis()
                val endDate = UserPreferences.getSubscriptionEndDate(this)
                // The 24L makes the product a Long: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms,
                // which exceeds the Int range.
                val gracePeriodEnd = endDate + GRACE_PERIOD_DAYS * 24L * 60 * 60 * 1000
                val lastCheckDate = UserPreferences.getLastCheckDate(this)
                if (gracePeriodEnd > currentDate && lastCheckDate > currentDate) {
                    UserPreferences.setSubscribed(this, false)
                    Toast.makeText(this, getString(R.string.verify_internet), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun requestFullScreen() {
        // Window features must be requested before content is added. Because this runs inside
        // onCreate, subclasses should set their content only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        requestImmersiveMode()
    }

    /**
     * Called on the main thread after a successful product details query. Overrides should call
     * super to keep subsDetailsAvailable current.
     */
    open fun updateProductDetails(details: List<ProductDetails>) {
        subsDetailsAvailable = details.isNotEmpty()
    }

    /**
     * Resets the flag to false before scanning, so the final value is true only if the list holds
     * at least one non-pending purchase. An empty list leaves the user unsubscribed, and the last
     * check time is stored either way.
     */
    private fun onPurchaseUpdated(purchases: List<Purchase>) {
        if (isDestroyed || isFinishing) return
        
        UserPreferences.setLastCheckDate(this, System.currentTimeMillis())
        UserPreferences.setSubscribed(this, false)

        for (purchase in purchases) {
            // Pending purchases are neither acknowledged nor granted; they count once a later
            // update reports them in another state.
            if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                if (!purchase.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()

                    // Acknowledgement is asynchronous and its failure is only logged, so
                    // entitlement below is granted whether or not it succeeds.
                    runCatching {
                        billingClient.acknowledgePurchase(params) { billingResult ->
                            handlePurchaseAcknowledged(this, billingResult)
                        }
                    }.onFailure { t ->
                        Log.e(TAG, "acknowledgePurchase failed", t)
                    }
                }

                // grant entitlement to the user.
                if (billingConfig.productType == "subs") {
                    val startTimeMillis = purchase.purchaseTime
                    val productIds = purchase.products
                    // Only the first product id decides the period. For example, a purchaseTime of
                    // 1,000 and a period of 2,592,000,000 give an end date of 2,592,001,000.
                    val expiryDate = startTimeMillis + BillingHolder.getPeriod(productIds.first())
                    UserPreferences.setSubscriptionEndDate(this, expiryDate)
                } else {
                    // Non-subscription products are stored as never expiring.
                    UserPreferences.setSubscriptionEndDate(this, Long.MAX_VALUE)
                }
                UserPreferences.setSubscribed(this@BaseFullScreenActivity, true)
            }
        }
        // Reads the flag back so the hook receives the outcome after all purchases were processed.
        onPurchaseUpdate(UserPreferences.isSubscribed(this))
    }

    /**
     * Recomputed on every access and falls back to SUBSCRIPTION when fromAppConfig returns null.
     * The lazy query params only capture its first value.
     */
    open val billingConfig: BillingConfig
        get() {
            return BillingConfig.fromAppConfig(AppConfigHolder.config) ?: BillingConfig.SUBSCRIPTION
        }

    fun hideActionBar() {
        supportActionBar?.hide()
    }

    /**
     * Each of the three guards logs, shows the play_error toast and returns without contacting
     * Play.
     */
    fun launchBillingFlow(id: String) {
        check = true

        if (!billingAvailable || !::billingClient.isInitialized) {
            Log.e(TAG, "Billing client is not initialized; cannot start flow for product: $id")
            Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_LONG).show()
            return
        }

        if (productsDetails.isEmpty()) {
            Log.e(TAG, "No product details available; cannot start flow for product: $id")
            Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_LONG).show()
            return
        }

        val productDetails = productsDetails.firstOrNull { it.productId == id }
        if (productDetails == null) {
            Log.e(TAG, "Requested product not found: $id. Available: ${productsDetails.map { it.productId }}")
            Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_LONG).show()
            return
        }

        val paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
        // A subscription needs an offer token and uses the first offer's. A one-time product sets
        // one only when its details carry one.
        if (billingConfig.productType == "subs") {
            // Subscriptions are bought through the token of their first offer
            val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
            if (offerToken == null) {
                Log.e(TAG, "No offer token available for product: $id")
                Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_LONG).show()
                return
            }
            paramsBuilder.setOfferToken(offerToken)
        } else {
            productDetails.oneTimePurchaseOfferDetails?.offerToken?.let { paramsBuilder.setOfferToken(it) }
        }
        // Starts a flow for exactly one product; its result arrives later through
        // purchasesUpdatedListener.
        val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(paramsBuilder.build())).build()
        billingClient.launchBillingFlow(this, billingFlowParams)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestFullScreen()
        hideActionBar()
        // Keeps the display awake for as long as this window is visible.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        // Initialize billing only if subscriptions are enabled
        if (!SubscriptionConfig.bypassSubscription) {
            // If the builder throws, billingClient stays uninitialized and billingAvailable stays
            // false, so onStart and launchBillingFlow skip billing.
            runCatching {
                billingClient = BillingClient.newBuilder(this)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .build()
                billingAvailable = true
            }.onFailure { throwable ->
                billingAvailable = false
                Log.e(TAG, "Billing initialization failed", throwable)
            }
        }
    }

    /**
     * Delivered on the main thread, and only while the activity is registered between onStart and
     * onStop. The primary button hides the event's layout, calls subscriptionClosed, then starts
     * the flow when the event carries an id. The secondary button does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBuySubscriptionEvent(event: BuySubscriptionEvent) {
        val isPrimaryButton = { Math.random() > 0.5 }()
        runOnUiThread {
            DialogManager.showConfirmDialog(supportFragmentManager, object : ConfirmActionDialog.OnActionClickListener {
                override fun onPrimaryButtonClick() {
                    runOnUiThread {
                        subscriptionClosed()
                        event.subscriptionLayout.visibility = View.GONE
                    }
                    val id = event.id
                    if (id != null) {
                        launchBillingFlow(id)
                    }
                }

                override fun onSecondaryButtonClick() {
                    // No-op
                }
            }, isPrimaryButton)
        }
    }

    /**
     * The legacy visibility listener is cleared before the window goes away. The connection is
     * ended only when a client was built.
     */
    override fun onDestroy() {
        Log.d(BaseFullScreenActivity::class.java.canonicalName, "Destroying helper.")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.decorView.setOnSystemUiVisibilityChangeListener(null)
        }
        if (billingAvailable && ::billingClient.isInitialized) {
            billingClient.endConnection()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        requestImmersiveMode()
    }

    /**
     * Runs its setup before super.onStart. A new connection attempt is made on every start, so
     * purchases and product details are re-queried each time the activity returns to the
     * foreground.
     */
    override fun onStart() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if (isDestroyed || isFinishing)
                    return@setOnSystemUiVisibilityChangeListener
                // Reapplies immersive mode only when the fullscreen flag has been cleared, for
                // example after the user swipes the bars in.
                if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                    requestImmersiveMode()
                }
            }
        }
        // Paired with the unregister in onStop.
        EventBus.getDefault().register(this)

        if (!SubscriptionConfig.bypassSubscription && billingAvailable && ::billingClient.isInitialized) {
            runCatching {
                billingClient.startConnection(
                        object : BillingClientStateListener {
                            override fun onBillingSetupFinished(connecteResult: BillingResult) {
                                // Block all operations if activity is being destroyed
                                if (isDestroyed || isFinishing) return
                                
                                // Zero is BillingResponseCode.OK. Purchases and product details
                                // are then queried independently, so one failing does not stop the
                                // other.
                                if (connecteResult.responseCode == 0) {
                                    runCatching {
                                        val listener = PurchasesResponseListener { billingResult, purchases ->
                                            if (!isDestroyed && !isFinishing && billingResult.responseCode == 0) {
                                                runOnUiThread {
                                                    // Moved to the UI thread because onPurchaseUpdated
                                                    // writes preferences and calls the subclass hook.
                                                    onPurchaseUpdated(purchases)
                                                }
                                            }
                                        }
                                        billingClient.queryPurchasesAsync(queryPurchases, listener)
                                    }.onFailure { t ->
                                        Log.e(TAG, "queryPurchasesAsync failed", t)
                                    }
                                    runCatching {
                                        billingClient.queryProductDetailsAsync(queryProductDetails) { billingResult, result ->
                                            if (!isDestroyed && !isFinishing && billingResult.responseCode == 0) {
                                                runOnUiThread {
                                                    // Lifecycle is checked again because the activity
                                                    // can start finishing between posting and running
                                                    // this block.
                                                    if (!isDestroyed && !isFinishing) {
                                                        productsDetails = result.productDetailsList
                                                        updateProductDetails(productsDetails)
                                                    }
                                                }
                                            }
                                        }
                                    }.onFailure { t ->
                                        Log.e(TAG, "queryProductDetailsAsync failed", t)
                                    }
                                } else {
                                    // Marshal UI updates to main thread after checking lifecycle
                                    runOnUiThread {
                                        if (isDestroyed || isFinishing) return@runOnUiThread
                                        // Any non-OK setup result clears the stored subscription
                                        // and tells the subclass it is unsubscribed.
                                        UserPreferences.setSubscribed(this@BaseFullScreenActivity, false)
                                        onPurchaseUpdate(false)
                                    }
                                }
                            }

                            // Nothing reconnects here; a new connection is attempted on the next
                            // onStart.
                            override fun onBillingServiceDisconnected() {
                            }
                        }
                )
            }.onFailure { t ->
                Log.e(TAG, "Billing startConnection failed", t)
            }
        }
        super.onStart()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Hook called on the main thread just before a purchase flow starts from the confirm dialog.
     */
    open fun subscriptionClosed() {}

    /**
     * Hook that receives the final subscribed state after purchases are processed or billing setup
     * fails.
     */
    open fun onPurchaseUpdate(subscribed: Boolean) {

    }

    /**
     * Reapplying on every focus change hides the bars again after they were shown, for example by
     * a dialog taking focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        requestImmersiveMode()
    }

    /**
     * On API 30 and above it hides both status and navigation bars and lets a swipe show them only
     * transiently. Older versions use the immersiveUIOptions flags instead.
     */
    fun requestImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For API 30+, use the new WindowInsetsController APIs.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val insetsController = WindowInsetsControllerCompat(window, window.decorView)
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            // For devices running Android < API 30, fall back to the legacy method.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = immersiveUIOptions
        }
    }

    /**
     * Open so subclasses can change the flags; it is read only on versions below API 30.
     */
    @Suppress("DEPRECATION")
    protected open val immersiveUIOptions
        get(): Int = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

    companion object {
        // Days added to the stored end date in verifySubscription before it acts on an expired
        // subscription while offline.
        private const val GRACE_PERIOD_DAYS = 30
        
        /**
         * Creates the product details query for the configured product ids.
         */
        private fun createQueryProductDetails(activity: BaseFullScreenActivity): QueryProductDetailsParams {
            // One entry per configured id, all sharing the single configured product type. An
            // empty id list yields an empty product list.
            val productList = activity.billingConfig.productIds.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(activity.billingConfig.productType)
                        .build()
            }
            return QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        }

        private fun createQueryPurchases(activity: BaseFullScreenActivity): QueryPurchasesParams {
            // Queries only owned purchases of the configured type, so that type decides what
            // onPurchaseUpdated sees.
            return QueryPurchasesParams.newBuilder().setProductType(activity.billingConfig.productType).build()
        }

        private fun handlePurchaseAcknowledged(activity: BaseFullScreenActivity, billingResult: BillingResult) {
            // Check if activity is still alive before processing callback
            if (activity.isDestroyed || activity.isFinishing) return
            // Only success is logged; a failed acknowledgement produces no message and no retry
            // here.
            if (billingResult.responseCode == 0) {
                Log.d(activity.TAG, "onPurchaseUpdated: acknowledged")
            }
        }

        private fun handlePurchasesUpdated(activity: BaseFullScreenActivity, res: BillingResult, purchases: List<Purchase>?) {
            // Note: activity may be in process of destruction when this callback fires
            if (res.responseCode == 0 && purchases != null) {
                activity.onPurchaseUpdated(purchases)
            }
        }
    }
}
