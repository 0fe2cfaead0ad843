package com.zalvatra.player.ui

import android.content.Intent
import android.media.AudioManager
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.FunFoxStudios.animatedbutton.DelayedCheckButton
import com.zalvatra.MediaDecoders
import com.zalvatra.SdCard
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.PlayerScreenTest
import com.zalvatra.player.R
import com.zalvatra.player.philip.GameManager
import com.zalvatra.player.ui.view.VideoFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest : PlayerScreenTest() {
    private val clip = File("src/main/assets/player/video/free.mp4")
    private var player: ActivityController<VideoPlayerActivity>? = null
    private val screen get() = player!!.get()
    private val exo get() = (screen.supportFragmentManager.findFragmentById(R.id.fragment_video_player) as VideoFragment).videoView!!.player!!
    /** The file playing: the free episode's asset copy free.mp4, a download 2.mp4, an SD copy 2. */
    private val shown get() = exo.currentMediaItem?.localConfiguration?.uri?.lastPathSegment
    private fun view(id: Int) = screen.findViewById<View>(id)!!
    private val controlsShown get() = view(R.id.video_player_controls).y < view(R.id.video_player_root).height

    @After
    fun closePlayer() {
        player?.pause()?.stop()?.destroy()
    }

    /** Episodes downloaded, as a finished download leaves them. */
    private fun download(vararg ids: Int) = ids.forEach { clip.copyTo(File(app.filesDir, "$it.mp4")) }

    private fun open(intent: Intent) {
        MediaDecoders.setUp()
        player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        idleUntil { exo.isPlaying && view(R.id.video_player_thumbnail).visibility == View.GONE }
    }

    /** The player on a list, as the playlist dialog starts it. */
    private fun play(vararg ids: Int) = open(VideoPlayerActivity.getIntentPlayList(app, ArrayList(ids.toList())))

    private fun next() = view(R.id.video_player_next_root).performClick()
    private fun prev() = view(R.id.video_player_prev_root).performClick()

    @Test
    fun theListPlaysTheFreeEpisodeThenTheDownloadsAndDoneReturnsToIt() {
        download(2)
        start()
        tap(item(0))
        activity.findViewById<View>(com.zalvatra.common.R.id.btn_esc)!!.performClick() // a free user sees the offer first
        idle(0.5)
        open(shadowOf(app).nextStartedActivity)
        assertEquals("free.mp4", shown)
        idleUntil(30.0) { shown == "2.mp4" && exo.isPlaying }
        assertEquals("2.mp4", shown)
        assertTrue(exo.isPlaying)
        view(R.id.video_player_done_root).performClick()
        idle(1.0)
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun nextAndPreviousStepThroughTheListWhichWrapsAround() {
        download(2)
        play(1, 2)
        next()
        idleUntil { shown == "2.mp4" && exo.isPlaying }
        assertEquals("2.mp4", shown)
        prev() // before 5 s: the entry before
        idleUntil { shown == "free.mp4" }
        assertEquals("free.mp4", shown)
        idleUntil(20.0) { exo.currentPosition > 5500 }
        prev() // past 5 s: the same episode from its start
        idleUntil { exo.currentPosition < 1000 }
        assertEquals("free.mp4", shown)
        assertTrue(exo.currentPosition < 1000)
        next()
        idleUntil { shown == "2.mp4" }
        next() // past the last entry: the first
        idleUntil { shown == "free.mp4" }
        assertEquals("free.mp4", shown)
    }

    @Test
    fun aBrokenDownloadIsDeletedAndSkipped() {
        download(2)
        val broken = File(app.filesDir, "3.mp4").apply { writeText("no video") }
        play(3, 2)
        assertEquals("2.mp4", shown)
        assertFalse(broken.exists())
    }

    @Test
    fun backWhileTheScreenOpensLeaves() {
        MediaDecoders.setUp()
        val intent = VideoPlayerActivity.getIntentPlayList(app, arrayListOf(1))
            .putExtra(Parameters.KEY_INT_WIDTH, 240).putExtra(Parameters.KEY_INT_HEIGHT, 135)
        player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).create().start().resume()
        screen.onBackPressedDispatcher.onBackPressed() // before the thumbnail has grown to the screen
        player!!.visible()
        idle(1.5)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theLockHidesTheControlsUntilItIsHeldAgain() {
        download(3) // an episode without an object, so that taps only show and hide the controls
        play(3)
        val root = screen.window.decorView // a finger on the screen
        val lock = view(R.id.video_player_lock) as DelayedCheckButton
        fun hold() {
            val locked = lock.checked
            lock.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            idleUntil { lock.checked != locked }
            lock.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1f, 1f, 0))
            // half a second of the screen's time, however slow the machine: the panels' slide ends, the 4 s hide timer doesn't
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        }
        tap(root, 480f, 300f)
        assertTrue(controlsShown)
        hold()
        assertFalse(controlsShown)
        assertEquals(View.VISIBLE, view(R.id.video_player_lock_message).visibility)
        tap(root, 480f, 300f)
        tap(root, 480f, 300f)
        assertFalse(controlsShown)
        screen.onBackPressedDispatcher.onBackPressed()
        idle(0.5)
        assertFalse(screen.isFinishing)
        hold()
        assertTrue(controlsShown)
        // Unlocked, back leaves; the list was not open, so it is started.
        screen.onBackPressedDispatcher.onBackPressed()
        idle(1.0)
        assertTrue(screen.isFinishing)
        assertEquals(PlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theVolumeBarSetsAndFollowsTheMusicVolume() {
        play(1)
        val audio = app.getSystemService(AudioManager::class.java)!!
        val bar = view(R.id.video_player_volume) as SeekBar
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.max)
        bar.progress = 7
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0) // the device's volume keys
        app.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
        idle(0.2)
        assertEquals(3, bar.progress)
    }

    @Test
    fun aTapInTheObjectsTimeCollectsItForTheListsStrip() {
        start()
        val strip = activity.findViewById<ImageView>(R.id.centerItem)!!
        val icon = strip.drawable
        play(1)
        val root = screen.window.decorView // a finger on the screen
        tap(root, 480f, 300f) // before its time, a tap only shows the controls
        assertFalse(GameManager.getInstance(app).isItemOpened(1))
        idleUntil { exo.currentPosition > 2500 }
        tap(root, 480f, 300f, then = 0.0)
        assertTrue(GameManager.getInstance(app).isItemOpened(1))
        assertNotNull(screen.findViewById(R.id.iv_image)) // it flies off over the video
        idle(0.5)
        assertNotSame(icon, strip.drawable)
    }

    @Test
    @Config(shadows = [SdCard::class])
    fun anEncryptedSdCopyPlaysLikeAPlainOne() {
        // A phone with an SD card, chosen for the episodes: a finished download is stored there encrypted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        app.getSharedPreferences("settings", 0).edit().putBoolean("STORE_EXTERNAL", true).commit()
        assertTrue(StorageUtils.canStoreSDCard(app))
        try {
            playTheSdCopy()
        } finally {
            SdCard.inserted = false
            StorageUtils.canStoreSDCard(app) // the app keeps the card's check for the process: forget it
            SdCard.inserted = true
        }
    }

    private fun playTheSdCopy() {
        val tmp = StorageUtils.getTmpMP4File(app, "2").apply { parentFile!!.mkdirs() }
        clip.copyTo(tmp)
        StorageUtils.moveFileToOrigin(app, tmp, "2")
        val copy = File(StorageUtils.getPathToVideoItem(app, "2")!!)
        assertNotEquals(app.filesDir, copy.parentFile)
        assertFalse(clip.readBytes().contentEquals(copy.readBytes()))

        play(2)
        assertEquals("2", shown)
        idleUntil(20.0) { exo.currentPosition > 7000 }
        assertTrue(exo.currentPosition > 7000)
    }
}
