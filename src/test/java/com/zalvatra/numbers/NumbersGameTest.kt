package com.zalvatra.numbers

import android.content.Intent
import android.view.KeyEvent
import android.view.MotionEvent
import com.badlogic.gdx.math.Vector2
import com.zalvatra.DeviceMedia
import com.zalvatra.GameScreenTest
import com.zalvatra.letters.LettersGameActivity
import com.zalvatra.numbers.scene.CountScene
import com.zalvatra.numbers.scene.MainScene
import com.zalvatra.numbers.scene.ScratchScene
import com.zalvatra.numbers.scene.TracingScene
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The numbers game on the game screen (LettersGameActivity with GAME=NUMBERS), driven by touches on its view. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = [DeviceMedia::class])
class NumbersGameTest : GameScreenTest() {
    private val game get() = fragmentGame() as NumbersGame

    /** Stops the game loop, which would otherwise share libGDX's statics with the next test's. */
    @After
    fun stop() {
        controller.pause().stop().destroy()
        runFor(0.2)
    }

    /** Opens the game screen; a level named before the game is created opens its counting scene. */
    private fun start(level: String? = null) {
        val app = RuntimeEnvironment.getApplication()
        DeviceMedia.setUp(app)
        controller = Robolectric.buildActivity(LettersGameActivity::class.java, Intent(app, LettersGameActivity::class.java).putExtra("GAME", "NUMBERS"))
        controller.create().start()
        level?.let { game.loadLevel(it) }
        controller.resume().visible()
    }

    private fun played() = ShadowLog.getLogsForTag("GdxAudio").map { it.msg.removePrefix("play snd/") }

    /** The numbers whose name was said when they opened, from the menu or a transition. */
    private fun opened() = played().filter { it.startsWith("main_menu/") }.map { it.removePrefix("main_menu/").substringBefore('_') }

    /** The clip the game screen plays, or null. */
    private fun video() = activity.supportFragmentManager.findFragmentByTag("VIDEO")?.arguments?.getString("name")

    /** Opens a number from the menu: tiles are 160 x 135 pixels, six to a row, ONE..FOUR in the first row. */
    private fun openFromMenu(column: Int) {
        until("menu") { game.screen is MainScene }
        tap(column * 160f + 80, 67f)
    }

    private fun pressNext() = tap(921f, 38f)

    @Test
    fun menuOpensFreeNumbersAndOffersPremiumForLockedOnes() {
        start()
        openFromMenu(4)
        until("the offer") { ShadowToast.getTextOfLatestToast() == activity.getString(com.zalvatra.common.R.string.play_error) }
        assertTrue(game.screen is MainScene)
        openFromMenu(2)
        until("scratch scene of TWO") { game.screen is ScratchScene }
        assertEquals(listOf("2"), opened())
    }

    /** Scratches rows of the picture (right of the number), 30 pixels apart, then lifts the finger. */
    private fun scratch(rows: Int) {
        touch(MotionEvent.ACTION_DOWN, 400f, 10f)
        for (y in 0 until rows) for (x in 400..960 step 30) touch(MotionEvent.ACTION_MOVE, x.toFloat(), 10f + y * 30)
        touch(MotionEvent.ACTION_UP, 700f, 300f)
        runFor(1.5)
    }

    @Test
    fun scratchingOffThePicturePlaysTheNumbersVideo() {
        start()
        openFromMenu(1)
        until("scratch scene") { game.screen is ScratchScene }
        scratch(3)
        assertEquals(null, video())
        scratch(18)
        until("the number's video") { video() == "01" }
        until("counting after the video") { game.screen is CountScene && game.resumed }
    }

    @Test
    fun countingTapsCountEachPictureOnceInOrderThenTracingFollows() {
        start("THREE")
        until("counting") { "Level_2_music_L.mp3" in played() }
        tap(640f, 165f)
        tap(640f, 165f)
        tap(480f, 165f)
        runFor(4.0)
        assertTrue(game.screen is CountScene)
        tap(320f, 165f)
        until("tracing scene", 15.0) { game.screen is TracingScene }
        assertEquals(listOf(1, 2, 3).map { "count_scene/3/3_$it.mp3" }, played().filter { it.startsWith("count_scene/3/") })
        assertTrue(played().any { it.startsWith("count_scene/video/count") })
    }

    /** Drags the bug along each stroke, a little ahead of it each time, until the stroke is done. */
    private fun trace(scene: TracingScene) {
        val point = Vector2()
        fun at(t: Float): Vector2 {
            scene.paths!![scene.currentPath].valueAt(point, t.coerceAtMost(1.1f))
            return point.set(scene.startX + point.x * scene.scaleXY, 540f - (scene.startY + scene.WORLD_HEIGHT - point.y * scene.scaleXY))
        }
        for (stroke in 0 until scene.paths!!.size) {
            until("stroke $stroke") { scene.currentPath == stroke && !scene.isNoTouch }
            at(scene.current.x + scene.lineStep * 3).let { touch(MotionEvent.ACTION_DOWN, it.x, it.y) }
            repeat(40) {
                if (scene.currentPath != stroke || scene.showingAnimation || scene.current.x >= 1.05f) return@repeat
                at(scene.current.x + 0.12f).let { touch(MotionEvent.ACTION_MOVE, it.x, it.y) }
                runFor(0.2)
            }
            touch(MotionEvent.ACTION_UP, point.x, point.y)
        }
    }

    @Test
    fun tracingGoesStrokeByStrokeThenToTheNextFreeNumber() {
        start()
        until("menu") { game.screen is MainScene }
        game.loadLevel("THREE")
        until("tracing scene") { game.screen is TracingScene }
        trace(game.screen as TracingScene)
        // after the win video, FOUR is locked for a free user, so the transition leads back to ONE
        until("next number", 15.0) { game.screen is ScratchScene }
        assertEquals(listOf("1"), opened())
    }

    @Test
    fun backFromTracingStopsItsMusicAndPlaysTheMenus() {
        start()
        until("menu") { game.screen is MainScene }
        game.loadLevel("THREE")
        until("tracing music") { "Level_2_music_L.mp3" in played() }
        val tracingMusic = game.music!!
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        until("menu") { game.screen is MainScene }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        frames(2)
        assertTrue(game.music!!.isPlaying)
        assertFalse(tracingMusic.isPlaying)
    }

    @Test
    fun nextAfterTheLastFreeNumberGoesBackToOne() {
        start()
        openFromMenu(3)
        until("scratch scene") { game.screen is ScratchScene }
        scratch(18)
        until("counting") { game.screen is CountScene && "Level_2_music_L.mp3" in played() }
        // from the counting scene of THREE, the last free number
        pressNext()
        until("ONE") { opened().size == 2 }
        // from the scratch scenes: ONE to TWO to THREE, and THREE back to ONE
        for (i in 3..5) {
            until("scratch scene") { game.screen is ScratchScene }
            frames(18)
            pressNext()
            until("next number") { opened().size == i }
        }
        assertEquals(listOf("3", "1", "2", "3", "1"), opened())
    }

    @Test
    fun twentyIsFollowedByOne() {
        start()
        until("menu") { game.screen is MainScene }
        game.setIsPremium(true) // as the game screen does once a purchase is known
        frames(18)
        tap(720f, 472f)
        until("scratch scene of TWENTY") { game.screen is ScratchScene }
        pressNext()
        until("next number") { opened().size == 2 }
        assertEquals(listOf("20", "1"), opened())
    }
}
