/*
 * Tests the billing side of BaseFullScreenActivity through a subclass that records each purchase
 * update it receives. Each test starts the activity and idles the main looper before acting.
 * Purchases reach the activity's private PurchasesUpdatedListener through reflection, as JSON
 * shaped like the billing library's. The colour-check test posts a BuySubscriptionEvent on
 * EventBus and clicks the confirm dialog's buttons. The price test builds ProductDetails from JSON
 * and hands them to a SubscriptionLayout.
 */
package com.zalvatra.common

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.zalvatra.AppTest
import com.zalvatra.common.billing.BillingConfig
import com.zalvatra.common.billing.BillingHolder
import com.zalvatra.common.event.BuySubscriptionEvent
import com.zalvatra.common.ui.SubscriptionLayout
import com.zalvatra.common.ui.dialogs.ConfirmActionDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseFullScreenActivityTest : AppTest() {

    class SubsActivity : BaseFullScreenActivity() {
        override val billingConfig = BillingConfig.SUBSCRIPTION
        /**
         * Holds each flag passed to onPurchaseUpdate, in call order; earlier entries may come from
         * start-up, so tests read only the tail.
         */
        val updates = mutableListOf<Boolean>()
        override fun onPurchaseUpdate(subscribed: Boolean) {
            updates += subscribed
        }
    }

    /**
     * setup() drives create, start and resume; the idle then runs work posted to the main looper,
     * so callbacks queued during start-up finish before the first assertion.
     */
    private fun start(): SubsActivity = Robolectric.buildActivity(SubsActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /** Hands purchases in the way the billing library reports them; only tests do this. */
    private fun purchase(activity: BaseFullScreenActivity, state: Int, time: Long = 1000L) {
        // purchaseTime is in milliseconds and feeds the end date; with time = 1000 the expected
        // end is 1000 + 31 * DAY.
        val json = """{"productId":"${BillingHolder.SKU_MONTHLY}","purchaseTime":$time,"purchaseState":$state,
            "purchaseToken":"token","acknowledged":true}"""
        // The field is looked up on BaseFullScreenActivity, not on the subclass, because
        // getDeclaredField sees only fields that class itself declares.
        val field = BaseFullScreenActivity::class.java.getDeclaredField("purchasesUpdatedListener")
        field.isAccessible = true
        // An OK result, so the listener handles the list as a successful update rather than an
        // error.
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        (field.get(activity) as PurchasesUpdatedListener).onPurchasesUpdated(ok, listOf(Purchase(json, "")))
    }

    @Test
    fun purchasesDecidePremium() {
        val activity = start()
        // The real billing library finds no Play Store here and answers unpaid.
        assertFalse(UserPreferences.isSubscribed(activity))
        purchase(activity, state = 4) // the store's code for a pending purchase
        assertFalse(UserPreferences.isSubscribed(activity))
        purchase(activity, state = 0, time = 1000L) // purchased
        assertTrue(UserPreferences.isPremiumEnabled(activity))
        assertEquals(1000L + 31 * BillingHolder.DAY, UserPreferences.getSubscriptionEndDate(activity))
        // The pending purchase yields false and the completed one yields true, so the last two
        // updates must be exactly false, then true.
        assertEquals(listOf(false, true), activity.updates.takeLast(2))
    }

    @Test
    fun colourCheckGuardsTheBillingFlow() {
        val activity = start()
        val paywall = SubscriptionLayout(activity, Robolectric.buildAttributeSet().build())
        // The first round clicks the wrong colour and the second the named one; toast counts add
        // up across rounds.
        for (primary in listOf(false, true)) {
            EventBus.getDefault().post(BuySubscriptionEvent(BillingHolder.SKU_MONTHLY, paywall))
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.findFragmentByTag(ConfirmActionDialog.TAG) as ConfirmActionDialog
            val view = dialog.requireView()
            // A message containing the orange string means the orange background is the named one;
            // any other message means blue.
            val named = if (view.findViewById<TextView>(R.id.dlg_confirm_action_message)!!.text.contains(activity.getString(R.string.orange)))
                R.drawable.confirm_action_background_orange else R.drawable.confirm_action_background_blue
            val buttons = listOf(R.id.dlg_confirm_action_left_btn, R.id.dlg_confirm_action_right_btn).map { view.findViewById<View>(it)!! }
            // When primary is true this clicks the button whose background came from the named
            // drawable; when false, the other button.
            buttons.first { (shadowOf(it.background).createdFromResId == named) == primary }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Only the named colour goes on: the paywall closes and the flow finds no product details.
            assertEquals(primary, paywall.visibility == View.GONE)
            // Toasts add up across rounds, so the wrong-colour round must show none and the named
            // round exactly one.
            assertEquals(if (primary) 1 else 0, ShadowToast.shownToastCount())
        }
        assertEquals(activity.getString(R.string.play_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPriceInACurrencyThatNoLocaleUsesIsShown() {
        val activity = start()
        val paywall = SubscriptionLayout(activity, Robolectric.buildAttributeSet().build())
        val json = """{"productId":"${BillingHolder.SKU_MONTHLY}","type":"inapp","title":"Premium","name":"Premium",
            "description":"All","oneTimePurchaseOfferDetails":{"priceAmountMicros":3990000,"priceCurrencyCode":"MVR","formattedPrice":"MVR 3.99"}}"""
        // The constructor is not public, so reflection builds ProductDetails straight from the
        // JSON.
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)
        paywall.updateDetails(listOf(details))
        // The expected label is formattedPrice followed by "/month".
        assertEquals("MVR 3.99/month", paywall.findViewById<View>(R.id.ph_month)!!.findViewById<TextView>(R.id.tv_price)!!.text.toString())
    }
}
