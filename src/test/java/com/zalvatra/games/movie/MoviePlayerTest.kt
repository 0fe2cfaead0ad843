/*
 * Plays a short asset clip through MoviePlayer on a PlayTask and checks three things: how long it
 * takes, how many frames MediaDecoders counts as decoded, and when playbackStopped arrives.
 * playbackStopped only arrives once the main looper is idled. Each test builds a fresh player
 * through task(): one test lets the clip play out and the other stops it part way.
 */
package com.zalvatra.games.movie

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import com.zalvatra.AppTest
import com.zalvatra.DeviceMedia
import com.zalvatra.MediaDecoders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceMedia::class])
class MoviePlayerTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by the feedback callback, and stays false until the main looper is idled, as both tests
     * show.
     */
    private var stopped = false
    private val feedback = object : MoviePlayer.PlayerFeedback {
        override fun playbackStopped() {
            stopped = true
        }
    }

    private fun task(): MoviePlayer.PlayTask {
        DeviceMedia.setUp(app)
        val player = MoviePlayer(Surface(SurfaceTexture(0)), SpeedControlCallback(), null, app.assets.openFd("numbers/video/01.m4v"))
        // The size is known as soon as the player is built: 160 by 90.
        assertEquals(160 to 90, player.videoWidth to player.videoHeight)
        return MoviePlayer.PlayTask(player, feedback)
    }

    @Test
    fun playsTheClipAtItsFrameRateThenReportsStoppedOnTheMainThread() {
        val start = System.nanoTime()
        task().apply { execute(); waitForStop() }
        // The placeholder clip: 10 frames at 10 fps, so the last one is due 0.9 s after the first.
        assertTrue(System.nanoTime() - start >= 880_000_000)
        assertEquals(10, MediaDecoders.decoded.get())
        assertFalse(stopped)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stopped)
    }

    @Test
    fun requestStopEndsPlaybackEarly() {
        val task = task()
        task.execute()
        // Stopping 300 ms into a clip that lasts about a second leaves frames undecoded, so the
        // count stays under 10.
        Thread.sleep(300)
        task.requestStop()
        task.waitForStop()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stopped)
        assertTrue(MediaDecoders.decoded.get() < 10)
    }
}
