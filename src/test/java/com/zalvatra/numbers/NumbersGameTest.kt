package com.zalvatra.numbers

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.zalvatra.AppTest
import com.zalvatra.core.event.BuyPremiumEvent
import com.zalvatra.core.event.VideoBackEvent
import com.zalvatra.core.event.VideoEvent
import com.zalvatra.core.event.VideoEventListener
import com.zalvatra.core.video.VideoPlayer
import com.zalvatra.core.video.VideoPlayerDelegate
import com.zalvatra.numbers.scene.CountScene
import com.zalvatra.numbers.scene.MainScene
import com.zalvatra.numbers.scene.ScratchScene
import com.zalvatra.numbers.scene.TracingScene
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Collections

/**
 * Test-only host of the numbers game until the game screen (GameActivity) is integrated: it has the
 * callbacks GameActivity implements and hands NumbersGame to the libGDX backend stand-in as
 * GameFragment does. Videos end at once: the game is resumed as GameActivity does at a movie's end,
 * and the in-scene players complete as soon as they play. It records the videos asked for, the
 * numbers whose scratch scene opened (onPlayBack) and the premium offers.
 */
class NumbersHost : FragmentActivity(), AndroidFragmentApplication.Callbacks, VideoEventListener {
    val videos: MutableList<String> = Collections.synchronizedList(ArrayList())
    val shown: MutableList<String> = Collections.synchronizedList(ArrayList())
    @Volatile var buyPremium = 0
    val game = NumbersGame(this, premium, InstantVideos(), "numbers/")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = 1 })
        game.setStarted(true)
        game.startDrawScene()
        supportFragmentManager.beginTransaction().add(1, GameView()).commitNow()
    }

    /** The game screen plays the video, then resumes the game. */
    override fun onPlay(event: VideoEvent) {
        videos += event.name
        Handler(mainLooper).post { game.startDrawScene() }
    }

    override fun onPlayBack(event: VideoBackEvent) { shown += event.name }
    override fun onShowBtns(showBtns: Boolean) {}
    override fun onBackPressedEvent() {}
    override fun onBuyPremium(buyPremiumEvent: BuyPremiumEvent) { buyPremium++ }
    override fun exit() {}

    companion object {
        /** Only tests set a paid user. */
        var premium = false
    }

    class GameView : AndroidFragmentApplication() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            initializeForView((requireActivity() as NumbersHost).game, AndroidApplicationConfiguration())
    }

    /** Players whose video ends as soon as it starts. */
    class InstantVideos : VideoPlayerDelegate {
        override fun createPlayer(w: Float, h: Float) = object : VideoPlayer {
            private var listener: VideoPlayer.CompletionListener? = null
            override fun play(file: FileHandle) { listener?.onCompletionListener(file) }
            override fun render() {}
            override val isPlaying = false
            override val isBuffered = false
            override fun stop() {}
            override fun dispose() {}
            override fun setOnCompletionListener(listener: VideoPlayer.CompletionListener) { this.listener = listener }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class NumbersGameTest : AppTest() {
    private lateinit var controller: ActivityController<NumbersHost>
    private val host get() = controller.get()
    private val game get() = host.game

    /** Stops the game loop, which would otherwise share libGDX's statics with the next test's. */
    @After
    fun stop() {
        controller.pause().stop().destroy()
        runFor(0.2)
    }

    /** Starts the host; a level given before the game is created opens its counting scene. */
    private fun start(level: String? = null, premium: Boolean = false) {
        NumbersHost.premium = premium
        controller = Robolectric.buildActivity(NumbersHost::class.java).create()
        level?.let { game.loadLevel(it) }
        controller.start().resume().visible()
    }

    /** Lets the main looper and the game loop run. */
    private fun runFor(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun until(what: String, seconds: Double = 10.0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (!condition()) {
            assertTrue("timed out waiting for $what (screen ${game.screen})", System.currentTimeMillis() < end)
            runFor(0.05)
        }
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        host.window.decorView.dispatchTouchEvent(event)
        event.recycle()
    }

    private fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        runFor(0.1)
    }

    private fun played() = ShadowLog.getLogsForTag("GdxAudio").map { it.msg.removePrefix("play ") }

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
        assertEquals(1, host.buyPremium)
        assertTrue(game.screen is MainScene)
        openFromMenu(2)
        until("scratch scene of TWO") { game.screen is ScratchScene }
        assertEquals(listOf("02"), host.shown)
        assertEquals(1, host.buyPremium)
    }

    @Test
    fun scratchingOffThePicturePlaysTheNumbersVideo() {
        start()
        openFromMenu(1)
        until("scratch scene") { game.screen is ScratchScene }
        val scratch = { rows: Int ->
            touch(MotionEvent.ACTION_DOWN, 400f, 10f)
            for (y in 0 until rows) for (x in 400..960 step 30) touch(MotionEvent.ACTION_MOVE, x.toFloat(), 10f + y * 30)
            touch(MotionEvent.ACTION_UP, 700f, 300f)
            runFor(1.5)
        }
        scratch(3)
        assertTrue(host.videos.isEmpty())
        scratch(18)
        until("counting scene") { game.screen is CountScene }
        assertEquals(listOf("01"), host.videos)
    }

    @Test
    fun countingTapsCountEachPictureOnceInOrderThenTracingFollows() {
        start("THREE")
        until("counting") { "snd/Level_2_music_L.mp3" in played() }
        tap(640f, 165f)
        tap(640f, 165f)
        tap(480f, 165f)
        runFor(4.0)
        assertTrue(game.screen is CountScene)
        tap(320f, 165f)
        until("tracing scene", 15.0) { game.screen is TracingScene }
        assertEquals(listOf(1, 2, 3).map { "snd/count_scene/3/3_$it.mp3" }, played().filter { "count_scene/3/" in it })
        assertTrue(played().any { it.startsWith("snd/count_scene/video/count") })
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
        until("splash") { game.screen != null }
        game.loadLevel("THREE")
        until("tracing scene") { game.screen is TracingScene }
        val scene = game.screen as TracingScene
        trace(scene)
        // FOUR is locked for a free user, so the transition leads back to ONE
        until("next number", 15.0) { host.shown.isNotEmpty() }
        assertEquals(listOf("01"), host.shown)
    }

    @Test
    fun nextAfterTheLastFreeNumberGoesBackToOne() {
        start("THREE")
        until("counting") { "snd/Level_2_music_L.mp3" in played() }
        // from the counting scene: THREE is the last free number
        pressNext()
        until("ONE") { host.shown == listOf("01") }
        // from the scratch scenes: ONE to TWO to THREE, and THREE back to ONE
        for ((i, next) in listOf("02", "03", "01").withIndex()) {
            runFor(0.5)
            pressNext()
            until(next) { host.shown.size == i + 2 }
            assertEquals(next, host.shown.last())
        }
    }

    @Test
    fun twentyIsFollowedByOne() {
        start(premium = true)
        until("splash") { game.screen != null }
        game.loadLevel("TWENTY")
        until("tracing scene") { game.screen is TracingScene }
        val scene = game.screen as TracingScene
        until("tracing input") { !scene.isNoTouch }
        pressNext()
        until("next number") { host.shown.isNotEmpty() }
        assertEquals(listOf("01"), host.shown)
    }
}
