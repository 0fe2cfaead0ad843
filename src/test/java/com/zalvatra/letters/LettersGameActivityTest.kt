/*
 * Drives the game screen through its real activity lifecycle. It checks jobs outside the game
 * itself: the sound toggle and its saved state, back handling and button sizing, the rate dialog
 * after videos, and the paywall and billing path for locked letters. Each test opens the screen
 * with start(), which first closes any earlier one. Time moves forward in waitFor, which
 * composites the views and idles the main looper in 20 ms steps until a condition holds.
 * Reflection reaches the game object and the billing fields the activity keeps private.
 */
package com.zalvatra.letters

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.FunFoxStudios.animatedbutton.CheckButton
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.zalvatra.AppTest
import com.zalvatra.DeviceMedia
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.billing.BillingHolder
import com.zalvatra.common.ui.dialogs.ConfirmActionDialog
import com.zalvatra.common.ui.dialogs.RateDialog
import com.zalvatra.common.ui.dialogs.clickColour
import com.zalvatra.core.event.VideoEvent
import com.zalvatra.games.LettersGame
import com.zalvatra.games.fragment.World
import com.zalvatra.games.scene.MainScene
import com.zalvatra.games.scene.ScratchScene
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The game screen's jobs, from LettersGameActivity with GAME=LETTERS as the splash opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = [DeviceMedia::class])
class LettersGameActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null until the first start(), so reading activity before then throws.
     */
    private var controller: ActivityController<LettersGameActivity>? = null
    private val activity get() = controller!!.get()
    /**
     * Reads the private game field of the fragment tagged GAME, so it fails if that fragment has
     * not been added yet.
     */
    private val game get() = field<LettersGame>(activity.supportFragmentManager.findFragmentByTag("GAME")!!, "game")
    private val soundBtn get() = activity.findViewById<CheckButton>(R.id.activity_main_btn_sound)!!

    /** Starts the game screen (closing the last one) and waits for the game's menu. */
    private fun start() {
        // Closing first lets a second start in one test build a fresh activity while the old one
        // is paused, stopped and destroyed.
        close()
        val intent = Intent(app, LettersGameActivity::class.java).putExtra("GAME", "LETTERS")
        controller = Robolectric.buildActivity(LettersGameActivity::class.java, intent).setup()
        waitFor { game.screen is MainScene }
    }

    @After
    fun close() {
        // With no screen started, the null controller skips the whole chain.
        controller?.pause()?.stop()?.destroy()
    }

    private fun waitFor(seconds: Double = 10.0, what: () -> Boolean) {
        // Real time is counted as well as looper time, because Thread.sleep lets work outside the
        // main looper make progress.
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (!what()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Each pass composites the decor view through DeviceMedia and sleeps 20 ms, so the
            // default 10 s allows at most about 500 passes.
            DeviceMedia.composite(activity.window.decorView)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Taps a card of the letters menu (a 4x7 grid over three quarters of the screen). */
    private fun tapCard(column: Int, row: Int) {
        // The grid width is cut to whole pixels at three quarters scale and split into
        // World.COLUMNS cells, then divided by 0.75 to get back to screen pixels. Column 4
        // therefore lands 4.5 cell widths across.
        val x = (column + 0.5f) * ((World.WIDTH * 0.75f).toInt() / World.COLUMNS / 0.75f)
        val y = (row + 0.5f) * ((World.HEIGHT * 0.75f).toInt() / World.ROWS / 0.75f)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same point and time make a tap; each pooled event is
            // recycled after dispatch.
            val event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
            activity.dispatchTouchEvent(event)
            event.recycle()
        }
        // The short sleep gives work off the main looper time to handle the tap before the looper
        // is drained.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun soundButtonStopsTheGameMusicAndItStaysOffOnTheNextStart() {
        start()
        waitFor { game.music?.isPlaying == true }
        soundBtn.performClick()
        // Checked straight after the click, so turning sound off has to stop the music at once.
        assertFalse(game.music!!.isPlaying)
        start()
        // The second start reads the saved off state: the button comes up unchecked, and a second
        // later the music still has not started.
        assertFalse(soundBtn.isChecked)
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(game.music!!.isPlaying)
        soundBtn.performClick()
        assertTrue(game.music!!.isPlaying)
    }

    @Test
    fun backStaysInTheGameWhichShowsSizesAndHidesTheButtons() {
        start()
        // Buttons are sized from 1.1 times the world height, and the wait covers the layout pass
        // that applies the size.
        val size = World.getBtnSize((World.HEIGHT * 1.1f).toInt())
        waitFor { soundBtn.layoutParams.width == size }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.activity_main_btn_home)!!.visibility)
        // Back is sent as a full press, down then up.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        tapCard(1, 0)
        // Opening a letter hides the sound and info buttons before its scratch scene appears.
        waitFor { soundBtn.visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.activity_main_btn_info)!!.visibility)
        waitFor { (game.screen as? ScratchScene)?.name == "A" }
    }

    @Test
    fun rateDialogShowsWhenTheFirstVideoOfTheThirdStartEnds() {
        DeviceMedia.setUp(app)
        // From this stored value, no dialog shows after the videos of the first two starts, and
        // one does after the third's.
        UserPreferences.setShowRate(app, 2)
        for (n in 1..3) {
            start()
            activity.onPlay(VideoEvent("a"))
            waitFor { activity.findViewById<View>(R.id.video_fragment)!!.visibility == View.VISIBLE }
            waitFor { activity.findViewById<View>(R.id.video_fragment)!!.visibility == View.GONE }
            assertEquals(n == 3, activity.supportFragmentManager.findFragmentByTag(RateDialog.TAG) != null)
        }
        val view = (activity.supportFragmentManager.findFragmentByTag(RateDialog.TAG) as RateDialog).requireView()
        // Five stars followed by the colour click open the rate URL and close the dialog.
        view.findViewById<View>(com.zalvatra.common.R.id.btn_five)!!.performClick()
        clickColour(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(com.zalvatra.common.R.string.url_rateus), shadowOf(app).nextStartedActivity.dataString)
        assertNull(activity.supportFragmentManager.findFragmentByTag(RateDialog.TAG))
    }

    @Test
    fun lockedLetterLeadsThroughThePaywallToTheBillingFlowAndAPurchaseUnlocksIt() {
        start()
        val paywall = activity.findViewById<View>(R.id.subscription_letters)!!
        tapCard(4, 0) // D: locked for a free user; the store here gives no product details
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(com.zalvatra.common.R.string.play_error) }
        assertEquals(View.GONE, paywall.visibility)

        // The store's product details, handed in as its query answers (only tests do this).
        val json = """{"productId":"${BillingHolder.SKU_LETTERS_PREMIUM}","type":"inapp","title":"Premium","name":"Premium",
            "description":"All letters","oneTimePurchaseOfferDetails":{"priceAmountMicros":3990000,"priceCurrencyCode":"EUR","formattedPrice":"€3.99"}}"""
        // ProductDetails has no public String constructor, so reflection builds it from the JSON.
        // The same list goes into the activity's private field and through updateProductDetails.
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)
        BaseFullScreenActivity::class.java.getDeclaredField("productsDetails").apply { isAccessible = true }.set(activity, listOf(details))
        activity.updateProductDetails(listOf(details))
        tapCard(4, 0)
        waitFor { paywall.visibility == View.VISIBLE }
        val month = paywall.findViewById<View>(com.zalvatra.common.R.id.ph_month)!!
        // 3990000 micros is 3.99, shown with the currency symbol and a per-month suffix.
        assertEquals("3.99 €/month", month.findViewById<TextView>(com.zalvatra.common.R.id.tv_price)!!.text.toString())

        month.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The log is cleared and BillingClient logging raised before confirming, so any
        // BillingClient line comes from this flow.
        ShadowLog.clear()
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE)
        clickColour((activity.supportFragmentManager.findFragmentByTag(ConfirmActionDialog.TAG) as ConfirmActionDialog).requireView())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, paywall.visibility)
        // The billing library got the flow (and finds no Play Store here); no play_error came.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").isNotEmpty())
        // The one toast so far is the earlier play_error.
        assertEquals(1, ShadowToast.shownToastCount())

        // A purchase as the store reports it (only tests do this) unlocks the letter.
        val purchase = """{"productId":"${BillingHolder.SKU_LETTERS_PREMIUM}","purchaseTime":1,"purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // The owner class is passed because the listener is declared in BaseFullScreenActivity,
        // not in LettersGameActivity.
        field<PurchasesUpdatedListener>(activity, "purchasesUpdatedListener", BaseFullScreenActivity::class.java)
            .onPurchasesUpdated(ok, listOf(Purchase(purchase, "")))
        assertTrue(game.isPremium)
        Thread.sleep(200)
        tapCard(4, 0)
        waitFor { (game.screen as? ScratchScene)?.name == "D" }
        // Opening D after the purchase adds no toast.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
