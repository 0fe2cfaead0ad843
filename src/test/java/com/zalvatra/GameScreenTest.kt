package com.zalvatra

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.zalvatra.games.fragment.GameFragment
import com.zalvatra.letters.LettersGameActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Base of the tests that drive a game on the game screen (LettersGameActivity) by touches on its view. */
abstract class GameScreenTest : AppTest() {
    protected lateinit var controller: ActivityController<LettersGameActivity>
    protected val activity get() = controller.get()

    /** The game that the screen's game fragment runs. */
    protected fun fragmentGame() = GameFragment::class.java.getDeclaredField("game").apply { isAccessible = true }
        .get(activity.supportFragmentManager.findFragmentByTag("GAME")) as Game

    /** Lets the main looper, the game loop and the video players run. */
    protected fun runFor(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            DeviceMedia.composite(activity.window.decorView)
        }
    }

    protected fun until(what: String, seconds: Double = 10.0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (!condition()) {
            assertTrue("timed out waiting for $what (screen ${fragmentGame().screen})", System.currentTimeMillis() < end)
            runFor(0.05)
        }
    }

    /** Lets the game render at least n more frames: its own pace, however slow the host is meanwhile. */
    protected fun frames(n: Int) {
        val end = Gdx.graphics.frameId + n
        until("$n frames") { Gdx.graphics.frameId >= end }
    }

    protected fun touch(action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        activity.dispatchTouchEvent(event)
        event.recycle()
    }

    protected fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        runFor(0.1)
    }
}
