package com.zalvatra.common

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import builders.FieldBuilder
import com.android.billingclient.api.Purchase
import com.zalvatra.common.billing.BillingConfig
import com.zalvatra.common.billing.BillingHolder
import com.zalvatra.common.config.AppConfigHolder
import com.zalvatra.common.event.BuySubscriptionEvent
import com.zalvatra.common.ui.dialogs.ConfirmActionDialog
import com.zalvatra.common.ui.dialogs.DialogManager
import com.zalvatra.common.utils.NetworkUtils
import com.google.android.gms.internal.play_billing.zzbf
import com.google.android.gms.internal.play_billing.zzbs
import com.google.android.gms.internal.play_billing.zzic
import compat.CompatActivity
import compat.ContextReadyListener
import compat.StateSaver
import events.EventDispatcher
import events.EventHandler
import insets.InsetsController
import insetscompat.DecorViewHolder
import insetscompat.InsetsControllerImpl
import insetscompat.InsetsControllerImpl26
import insetscompat.InsetsControllerImpl35
import options.DefaultOptions
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import playbilling.BillingApiClient
import playbilling.BillingApiClientImpl
import playbilling.BillingResponse
import playbilling.BillingStateListener
import playbilling.FlowParams
import playbilling.ProductDetailsQuery
import playbilling.ProductInfo
import playbilling.ProductParams
import playbilling.ProductQuery
import playbilling.PurchasesListener
import playbilling.PurchasesQuery
import playbilling.PurchasesResponseListener
import playbilling.QueryPurchasesTask
import querybuilders.ListBuilder
import setup.ClientBuilder
import setup.ValueBuilder
import tasks.TimeoutTask

open class BaseFullScreenActivity : CompatActivity() {

    init {
        savedStateRegistry.c("androidx:appcompat", StateSaver(this))
        addOnContextAvailableListener(ContextReadyListener(this))
    }

    private val TAG = "BaseFullScreenActivity"
    private var productsDetails: List<ProductInfo> = emptyList()
    private val purchasesUpdatedListener: PurchasesListener = PurchasesListener { billingResult, purchases ->
        handlePurchasesUpdated(this, billingResult, purchases)
    }
    private val queryProductDetails: ProductDetailsQuery by lazy {
        createQueryProductDetails(this)
    }
    private val queryPurchases: PurchasesQuery by lazy {
        createQueryPurchases(this)
    }
    private var billingAvailable = false
    private lateinit var billingClient: BillingApiClient
    private var check = false
    var subsDetailsAvailable = false

    private fun isInternetConnected(): Boolean {
        return NetworkUtils.isNetworkAvailable(this)
    }

    fun verifySubscription() {
        if (!SubscriptionConfig.bypassSubscription && !isInternetConnected()) {
            val subscribed = UserPreferences.isSubscribed(this)
            if (subscribed) {
                val currentDate = System.currentTimeMillis()
                val endDate = UserPreferences.getSubscriptionEndDate(this)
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
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        requestImmersiveMode()
    }

    open fun updateProductDetails(details: List<ProductInfo>) {
        subsDetailsAvailable = details.isNotEmpty()
    }

    private fun onPurchaseUpdated(purchases: List<Purchase>) {
        if (isDestroyed || isFinishing) return
        
        UserPreferences.setLastCheckDate(this, System.currentTimeMillis())
        UserPreferences.setSubscribed(this, false)

        for (purchase in purchases) {
            val obj = purchase.c
            if (obj.optInt("purchaseState", 1) != 4) {
                if (!obj.optBoolean("acknowledged", true)) {
                    val purchaseToken = obj.optString("token", obj.optString("purchaseToken"))
                            ?: throw IllegalArgumentException("Purchase token must be set")
                    val params = ValueBuilder(2)
                    params.value = purchaseToken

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
                    val startTimeMillis = obj.optLong("purchaseTime")
                    val productIds = ArrayList<String>()
                    if (obj.has("productIds")) {
                        val array: JSONArray? = obj.optJSONArray("productIds")
                        if (array != null) {
                            for (index in 0 until array.length()) {
                                productIds.add(array.optString(index))
                            }
                        }
                    } else if (obj.has("productId")) {
                        productIds.add(obj.optString("productId"))
                    }
                    val expiryDate = startTimeMillis + BillingHolder.getPeriod(productIds.first())
                    UserPreferences.setSubscriptionEndDate(this, expiryDate)
                } else {
                    UserPreferences.setSubscriptionEndDate(this, Long.MAX_VALUE)
                }
                UserPreferences.setSubscribed(this@BaseFullScreenActivity, true)
            }
        }
        onPurchaseUpdate(UserPreferences.isSubscribed(this))
    }

    open val billingConfig: BillingConfig
        get() {
            return BillingConfig.fromAppConfig(AppConfigHolder.config) ?: BillingConfig.SUBSCRIPTION
        }

    fun hideActionBar() {
        supportActionBar?.hide()
    }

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

        val productDetailsParams: ProductParams
        if (billingConfig.productType == "subs") {
            // Subscriptions are bought through the token of their first offer
            val offerToken = productDetails.subscriptionOffers?.firstOrNull()?.offerToken
            if (offerToken == null) {
                Log.e(TAG, "No offer token available for product: $id")
                Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_LONG).show()
                return
            }
            val paramsBuilder = FieldBuilder(18, false)
            paramsBuilder.first = productDetails
            if (productDetails.oneTimeOffer() != null) {
                val defaultToken = productDetails.oneTimeOffer()!!.offerToken
                if (defaultToken != null) {
                    paramsBuilder.second = defaultToken
                }
            }
            if (TextUtils.isEmpty(offerToken)) {
                throw IllegalArgumentException("offerToken can not be empty")
            }
            paramsBuilder.second = offerToken
            zzbf.zzc(paramsBuilder.first as ProductInfo, "ProductDetails is required for constructing ProductDetailsParams.")
            productDetailsParams = ProductParams(paramsBuilder)
        } else {
            val paramsBuilder = FieldBuilder(18, false)
            paramsBuilder.first = productDetails
            if (productDetails.oneTimeOffer() != null) {
                val defaultToken = productDetails.oneTimeOffer()!!.offerToken
                if (defaultToken != null) {
                    paramsBuilder.second = defaultToken
                }
            }
            zzbf.zzc(paramsBuilder.first as ProductInfo, "ProductDetails is required for constructing ProductDetailsParams.")
            productDetailsParams = ProductParams(paramsBuilder)
        }

        val productDetailsParamsList = ArrayList<ProductParams?>(listOf(productDetailsParams))
        val empty = productDetailsParamsList.isEmpty()
        if (empty) {
            throw IllegalArgumentException("Details of the products must be provided.")
        }
        for (params in productDetailsParamsList) {
            if (params == null) {
                throw IllegalArgumentException("ProductDetailsParams cannot be null.")
            }
        }
        val billingFlowParams = FlowParams()
        billingFlowParams.hasPackageName = !empty &&
                productDetailsParamsList[0]!!.productDetails.json.optString("packageName").isNotEmpty()
        val hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null))
        val noExternalTransaction = TextUtils.isEmpty(null)
        if (hasOldPurchase && !noExternalTransaction) {
            throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
        }
        billingFlowParams.updateOptions = DefaultOptions(12)
        billingFlowParams.extraParams = ArrayList()
        billingFlowParams.productParamsList = zzbs.zzj(productDetailsParamsList)
        billingClient.launchBillingFlow(this, billingFlowParams)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestFullScreen()
        hideActionBar()
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        // Initialize billing only if subscriptions are enabled
        if (!SubscriptionConfig.bypassSubscription) {
            runCatching {
                val clientBuilder = ClientBuilder(this)
                clientBuilder.listener = purchasesUpdatedListener
                clientBuilder.pendingPurchases = DefaultOptions(13)
                billingClient = clientBuilder.build()
                billingAvailable = true
            }.onFailure { throwable ->
                billingAvailable = false
                Log.e(TAG, "Billing initialization failed", throwable)
            }
        }
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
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

    override fun onStart() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if (isDestroyed || isFinishing)
                    return@setOnSystemUiVisibilityChangeListener
                if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                    requestImmersiveMode()
                }
            }
        }
        EventDispatcher.getDefault().register(this)

        if (!SubscriptionConfig.bypassSubscription && billingAvailable && ::billingClient.isInitialized) {
            runCatching {
                billingClient.startConnection(
                        object : BillingStateListener {
                            override fun onBillingSetupFinished(connecteResult: BillingResponse) {
                                // Block all operations if activity is being destroyed
                                if (isDestroyed || isFinishing) return
                                
                                if (connecteResult.responseCode == 0) {
                                    runCatching {
                                        val client = billingClient
                                        val params = queryPurchases
                                        val listener = PurchasesResponseListener { billingResult, purchases ->
                                            if (!isDestroyed && !isFinishing && billingResult.responseCode == 0) {
                                                runOnUiThread {
                                                    onPurchaseUpdated(purchases)
                                                }
                                            }
                                        }
                                        val clientImpl = client as BillingApiClientImpl
                                        val productType = params.productType
                                        if (BillingApiClientImpl.submitWithTimeout(
                                                        QueryPurchasesTask(clientImpl, listener, productType),
                                                        30000L,
                                                        TimeoutTask(13, clientImpl, listener),
                                                        clientImpl.handler(),
                                                        clientImpl.executorService()
                                                ) == null
                                        ) {
                                            val failure = clientImpl.disconnectedResult()
                                            clientImpl.logFailure(9, zzic.MISSING_RESULT_FROM_EXECUTE_ASYNC, failure)
                                            listener.onQueryPurchasesResponse(failure, zzbs.zzk())
                                        }
                                    }.onFailure { t ->
                                        Log.e(TAG, "queryPurchasesAsync failed", t)
                                    }
                                    runCatching {
                                        billingClient.queryProductDetailsAsync(queryProductDetails) { billingResult, result ->
                                            if (!isDestroyed && !isFinishing && billingResult.responseCode == 0) {
                                                runOnUiThread {
                                                    if (!isDestroyed && !isFinishing) {
                                                        productsDetails = result.products ?: emptyList()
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
                                        UserPreferences.setSubscribed(this@BaseFullScreenActivity, false)
                                        onPurchaseUpdate(false)
                                    }
                                }
                            }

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
        EventDispatcher.getDefault().unregister(this)
        super.onStop()
    }

    open fun subscriptionClosed() {}

    open fun onPurchaseUpdate(subscribed: Boolean) {

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        requestImmersiveMode()
    }

    fun requestImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For API 30+, use the new WindowInsetsController APIs.
            com.bumptech.glide.e_2.s(window, false)
            val currentWindow = window
            val decorViewHolder = DecorViewHolder(window.decorView)
            val sdkInt = Build.VERSION.SDK_INT
            val insetsController: InsetsController = if (sdkInt >= 35) {
                InsetsControllerImpl35(currentWindow, decorViewHolder, 1)
            } else if (sdkInt >= 30) {
                InsetsControllerImpl(currentWindow, decorViewHolder, 1)
            } else if (sdkInt >= 26) {
                InsetsControllerImpl26(currentWindow, decorViewHolder, 0)
            } else {
                InsetsControllerImpl(currentWindow, decorViewHolder, 0)
            }
            insetsController.hideSystemBars()
            insetsController.applyImmersiveBehavior()
        } else {
            // For devices running Android < API 30, fall back to the legacy method.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = immersiveUIOptions
        }
    }

    @Suppress("DEPRECATION")
    private val immersiveUIOptions
        get(): Int = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

    companion object {
        private const val GRACE_PERIOD_DAYS = 30
        
        /**
         * Creates the product details query for the configured product ids.
         */
        private fun createQueryProductDetails(activity: BaseFullScreenActivity): ProductDetailsQuery {

            val queryBuilder = ListBuilder(17, false)
            val productList = activity.billingConfig.productIds.map { productId ->
                val productBuilder = FieldBuilder(19, false)
                productBuilder.first = productId
                val productType = activity.billingConfig.productType
                productBuilder.second = productType
                if ("first_party" == productType) {
                    throw IllegalArgumentException("Serialized doc id must be provided for first party products.")
                }
                if (productBuilder.first == null) {
                    throw IllegalArgumentException("Product id must be provided.")
                }
                if (productType == null) {
                    throw IllegalArgumentException("Product type must be provided.")
                }
                ProductQuery(productBuilder)
            }
            if (productList.isEmpty()) {
                throw IllegalArgumentException("Product list cannot be empty.")
            }
            val productTypes = HashSet<String?>()
            for (product in productList) {
                if ("play_pass_subs" != product.productType) {
                    productTypes.add(product.productType)
                }
            }
            if (productTypes.size > 1) {
                throw IllegalArgumentException("All products should be of the same product type.")
            }
            queryBuilder.items = zzbs.zzj(productList)
            if (queryBuilder.items == null) {
                throw IllegalArgumentException("Product list must be set to a non empty list.")
            }

            return ProductDetailsQuery(queryBuilder)
        }

        private fun createQueryPurchases(activity: BaseFullScreenActivity): PurchasesQuery {

            val queryBuilder = ValueBuilder(3)
            queryBuilder.value = activity.billingConfig.productType
            if (queryBuilder.value == null) {
                throw IllegalArgumentException("Product type must be set")
            }
            return PurchasesQuery(queryBuilder)
        }

        private fun handlePurchaseAcknowledged(activity: BaseFullScreenActivity, billingResult: BillingResponse) {
            // Check if activity is still alive before processing callback
            if (activity.isDestroyed || activity.isFinishing) return
            if (billingResult.responseCode == 0) {
                Log.d(activity.TAG, "onPurchaseUpdated: acknowledged")
            }
        }

        private fun handlePurchasesUpdated(activity: BaseFullScreenActivity, res: BillingResponse, purchases: List<Purchase>?) {
            // Note: activity may be in process of destruction when this callback fires
            if (res.responseCode == 0 && purchases != null) {
                activity.onPurchaseUpdated(purchases)
            }
        }
    }
}
