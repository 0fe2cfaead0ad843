package com.zalvatra.player.ui

import android.content.Context
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.sun.net.httpserver.HttpServer
import com.zalvatra.DeviceMedia
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.ui.dialogs.InfoDialog
import com.zalvatra.player.DataManager
import com.zalvatra.player.PlayerScreenTest
import com.zalvatra.player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest : PlayerScreenTest() {

    private fun item(position: Int): View {
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1f, 1f, 0))
        }
        idle(0.5)
    }

    private val offerShown get() = activity.findViewById<View>(R.id.subscription)!!.visibility == View.VISIBLE

    @Test
    fun listShowsEveryTitle() {
        start()
        val titles = app.resources.getStringArray(R.array.video_files)
        assertTrue(titles.size >= 10)
        assertEquals(titles.size, list.adapter!!.itemCount)
        titles.forEachIndexed { i, title ->
            assertEquals(title.uppercase(), item(i).findViewById<TextView>(R.id.video_item_title)!!.text)
        }
    }

    @Test
    fun freeUserPlaysTheFreeEpisodeAfterTheOfferAndGetsOnlyTheOfferForAnother() {
        start()
        tap(item(1))
        assertTrue(offerShown)
        activity.findViewById<View>(com.zalvatra.common.R.id.btn_esc)!!.performClick()
        idle(0.5)
        assertNull(shadowOf(app).nextStartedActivity)

        tap(item(0))
        assertTrue(offerShown)
        activity.findViewById<View>(com.zalvatra.common.R.id.btn_esc)!!.performClick()
        idle(0.5)
        assertFalse(offerShown)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra(Parameters.KEY_INT_IMAGE_URL, 0))
    }

    @Test
    fun subscriberDownloadsAnEpisodeThenPlaysIt() {
        val episode = ByteArray(50_000) { it.toByte() }
        val answer = CountDownLatch(1)
        val url = Uri.parse(app.getString(app.resources.getIdentifier("video_server_url", "string", app.packageName)))
        val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0).apply {
            createContext("/v2/episodes/2") { exchange ->
                answer.await()
                exchange.sendResponseHeaders(200, episode.size.toLong())
                exchange.responseBody.use { it.write(episode) }
            }
            start()
        }
        try {
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 200_000, 200_000, 200_000)
            val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val internet = ShadowNetworkCapabilities.newInstance()
            shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
            start()
            buyPremium()
            assertTrue(UserPreferences.isSubscribed(activity))

            tap(item(1))
            assertFalse(offerShown)
            // While it runs, the download is the second episode's, not its neighbour's.
            val states = DataManager.getInstance(app).getVideoList().first
            assertEquals(listOf(1, 0), (1..2).map { states[it].state.state })
            answer.countDown()
            val file = File(app.filesDir, "2.mp4")
            idleUntil(10.0) { file.exists() }
            assertTrue(episode.contentEquals(file.readBytes()))
            idle(0.5)
            tap(item(1))
            val started = shadowOf(app).nextStartedActivity
            assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
            assertEquals(2, started.getIntExtra(Parameters.KEY_INT_IMAGE_URL, 0))
        } finally {
            answer.countDown()
            server.stop(0)
        }
    }

    @Test
    fun zoomSwitchesBetweenOneAndTwoRows() {
        start()
        val layout = list.layoutManager as GridLayoutManager
        assertEquals(1, layout.spanCount)
        activity.findViewById<View>(R.id.activity_main_btn_zoom)!!.performClick()
        idle(1.0)
        assertEquals(2, layout.spanCount)
        activity.findViewById<View>(R.id.activity_main_btn_zoom)!!.performClick()
        idle(1.0)
        assertEquals(1, layout.spanCount)
    }

    @Test
    fun soundTogglesTheMusic() {
        DeviceMedia.setUp(app)
        start()
        val field = PlayerActivity::class.java.getDeclaredField("music").apply { isAccessible = true }
        val music = { (field.get(activity) as MediaPlayer?)?.isPlaying == true }
        assertTrue(music())
        activity.findViewById<View>(R.id.activity_main_btn_sound)!!.performClick()
        assertFalse(music())
        assertFalse(UserPreferences.isMusicEnabled(activity))
        activity.findViewById<View>(R.id.activity_main_btn_sound)!!.performClick()
        assertTrue(music())
    }

    @Test
    fun infoOpensTheInfoDialog() {
        start()
        activity.findViewById<View>(R.id.activity_main_btn_info)!!.performClick()
        idle(0.5)
        val dialog = activity.supportFragmentManager.findFragmentByTag(InfoDialog.TAG) as InfoDialog
        assertTrue(dialog.dialog!!.isShowing)
    }
}
