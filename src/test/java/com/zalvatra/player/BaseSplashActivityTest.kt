package com.zalvatra.player

import android.app.Activity
import android.os.Looper
import androidx.media3.ui.PlayerView
import com.zalvatra.AppTest
import com.zalvatra.MediaDecoders
import com.zalvatra.letters.LettersGameActivity
import com.zalvatra.letters.LettersSplashActivity
import com.zalvatra.player.ui.view.VideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseSplashActivityTest : AppTest() {

    /** The letters splash's video and layout, opening a plain activity, with an error switch. */
    open class TestSplashActivity : BaseSplashActivity() {
        var completed = false
        override fun getMainActivityClass(): Class<*> = Activity::class.java
        override fun getSplashVideoRes() = com.zalvatra.letters.R.raw.splash
        override fun getSplashLayoutRes() = com.zalvatra.letters.R.layout.activity_splash_letters
        override fun onComplete() {
            completed = true
            super.onComplete()
        }
    }

    /** A splash whose "video" is no video at all; it may ignore the failure reports. */
    class BrokenSplashActivity : TestSplashActivity() {
        var ignoreErrors = false
        override fun getSplashVideoRes() = com.zalvatra.letters.R.layout.activity_splash_letters
        override fun onException() {
            if (!ignoreErrors) super.onException()
        }
        override fun onIOException() {
            if (!ignoreErrors) super.onIOException()
        }
    }

    /** Runs the splash until it opens the next activity, for at most the given time. */
    private fun run(splash: BaseSplashActivity, millis: Long, next: Class<*> = Activity::class.java): android.content.Intent {
        var waited = 0L
        while (shadowOf(splash.application).peekNextStartedActivity() == null && waited < millis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            waited += 100
        }
        val intent = shadowOf(splash.application).nextStartedActivity
        assertEquals(next.name, intent.component!!.className)
        assertTrue(splash.isFinishing)
        return intent
    }

    @Test
    fun splashPlaysItsVideoThenOpensTheMainActivity() {
        MediaDecoders.setUp()
        val splash = Robolectric.buildActivity(LettersSplashActivity::class.java).setup().get()
        val fragment = splash.supportFragmentManager.findFragmentById(R.id.fragment_video_player) as VideoFragment
        assertTrue(fragment.videoView is PlayerView)
        val intent = run(splash, BaseSplashActivity.SPLASH_TIMEOUT_MS / 2, LettersGameActivity::class.java)
        assertEquals("LETTERS", intent.getStringExtra("GAME"))
        // The clip was decoded and played to its end, well before the timeout.
        assertTrue(MediaDecoders.decoded.get() > 0)
    }

    @Test
    fun aFailedOrSilentVideoStillOpensTheMainActivity() {
        MediaDecoders.setUp()
        // A failure leads on at once; when no report comes, the timeout does.
        for (ignoreErrors in listOf(false, true)) {
            val splash = Robolectric.buildActivity(BrokenSplashActivity::class.java).setup().get()
            splash.ignoreErrors = ignoreErrors
            run(splash, BaseSplashActivity.SPLASH_TIMEOUT_MS / (if (ignoreErrors) 1 else 2) + 1000)
            assertFalse(splash.completed)
        }
    }
}
