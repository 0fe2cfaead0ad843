package com.zalvatra.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.zalvatra.AppTest
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.player.philip.GameManager
import com.zalvatra.player.ui.PlayerActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import videoserver.VideoServer
import java.io.File
import java.time.Duration

/** Starts the episode list screen the way the start command does, in a fresh process. */
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
abstract class PlayerScreenTest : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<PlayerActivity>
    val activity: PlayerActivity get() = controller.get()
    val list: RecyclerView get() = activity.findViewById(R.id.video_list_recycler_view)!!

    /**
     * The process-wide holders of the player, and the view models' factory, forget the application of
     * the test before (a device has one per process).
     */
    @Before
    fun freshProcess() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        val data = DataManager.LazyHolder.INSTANCE
        DataManager::class.java.getDeclaredField("mApplicationContext").apply { isAccessible = true }.set(data, null)
        GameManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private var server: HttpServer? = null

    @After
    fun close() {
        if (::controller.isInitialized && !activity.isDestroyed) controller.pause().stop().destroy()
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /** Runs the video server stand-in in this process at the settings' address, serving [folder] with the header values of [settings]. */
    fun serve(folder: File = File(VideoServer.FOLDER), settings: File = File(VideoServer.SETTINGS)) {
        server = VideoServer.start(folder, settings)
    }

    /** The device is online and has room for downloads. */
    fun online() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200_000, 200_000, 200_000)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

    fun start(): PlayerActivity {
        controller = Robolectric.buildActivity(PlayerActivity::class.java).setup()
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    fun idleUntil(seconds: Double = 5.0, done: () -> Boolean) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    fun idle(seconds: Double) = idleUntil(seconds) { false }

    /** Hands the store's answer for a bought premium to the screen, the way the billing library does; only tests do this. */
    fun buyPremium() {
        val json = """{"productId":"com.zalvatra.letters.premium","purchaseTime":1000,"purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
        val field = BaseFullScreenActivity::class.java.getDeclaredField("purchasesUpdatedListener").apply { isAccessible = true }
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        (field.get(activity) as PurchasesUpdatedListener).onPurchasesUpdated(ok, listOf(Purchase(json, "")))
    }

    fun item(position: Int): View {
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A tap at (x, y) in the view, or at its top left corner; then the screen runs for a while. */
    fun tap(view: View, x: Float = 1f, y: Float = 1f, then: Double = 0.5) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        idle(then)
    }
}
