package com.zalvatra.games

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector2
import com.zalvatra.DeviceMedia
import com.zalvatra.GameScreenTest
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.billing.BillingHolder
import com.zalvatra.games.fragment.MovieFragment
import com.zalvatra.games.fragment.World
import com.zalvatra.games.scene.DrawScene
import com.zalvatra.games.scene.MainScene
import com.zalvatra.games.scene.ScratchScene
import com.zalvatra.games.scene.TransitionScene
import com.zalvatra.letters.LettersGameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.util.Locale

/** The letters game on the game screen (LettersGameActivity with GAME=LETTERS), driven by touches. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = [DeviceMedia::class])
class LettersGameTest : GameScreenTest() {
    private val game get() = fragmentGame() as LettersGame

    /** Stops the game loop, which would otherwise share libGDX's statics with the next test's. */
    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    private fun start() {
        val app = RuntimeEnvironment.getApplication()
        ShadowLog.clear()
        DeviceMedia.setUp(app)
        controller = Robolectric.buildActivity(LettersGameActivity::class.java, Intent(app, LettersGameActivity::class.java).putExtra("GAME", "LETTERS")).setup()
        until("menu") { game.screen is MainScene }
        // the menu posted the screen's buttons' show from the game's thread before it was set: run it, loadLevel hides them again
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun touch(action: Int, point: Pair<Float, Float>) = touch(action, point.first, point.second)

    private fun sounds() = ShadowLog.getLogsForTag("GdxAudio").map { it.msg.removePrefix("play snd/") }

    /** Hands over a purchase of the letters the way the billing library reports one; only tests do this. */
    private fun purchase() {
        val json = """{"productId":"${BillingHolder.SKU_LETTERS_PREMIUM}","purchaseTime":1000,"purchaseState":0,
            "purchaseToken":"token","acknowledged":true}"""
        val field = BaseFullScreenActivity::class.java.getDeclaredField("purchasesUpdatedListener").apply { isAccessible = true }
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        (field.get(activity) as PurchasesUpdatedListener).onPurchasesUpdated(ok, listOf(Purchase(json, "")))
    }

    /** Taps a menu card: the 4x7 grid fills three quarters of the screen. */
    private fun tapCard(column: Int, row: Int) {
        val w = (World.WIDTH * 0.75f).toInt() / World.COLUMNS / 0.75f
        val h = (World.HEIGHT * 0.75f).toInt() / World.ROWS / 0.75f
        tap((column + 0.5f) * w, (row + 0.5f) * h)
    }

    private fun drawScene() = game.screen as DrawScene

    /** Screen point of the current path at t (the scene's world is the screen, y up). */
    private fun pathPoint(t: Float): Pair<Float, Float> {
        val pc = drawScene().pathController
        val p = pc.toScreenCoords(pc.getPathValue(pc.currentPath, t, Vector2()))
        return p.x to World.HEIGHT - p.y
    }

    /** The bug's point, and a point about 35 pixels ahead of it along the path (straight on past its end). */
    private fun bug() = pathPoint(drawScene().pathController.current.x + 0.00225f)
    private fun ahead(): Pair<Float, Float> {
        val (bx, by) = bug()
        var t = drawScene().pathController.current.x
        while (t < 1f) {
            t += 0.005f
            val (px, py) = pathPoint(t)
            if (Vector2.dst(bx, by, px, py) > 35f) return px to py
        }
        val (ex, ey) = pathPoint(1f)
        val (qx, qy) = pathPoint(0.98f)
        val d = Vector2.dst(ex, ey, qx, qy)
        return bx + (ex - qx) / d * 35 to by + (ey - qy) / d * 35
    }

    private fun tracing() = Gdx.input.inputProcessor?.javaClass?.name?.startsWith(DrawScene::class.java.name) == true

    /**
     * Goes straight to a letter's tracing, as the game screen does when its game fragment has a "name";
     * the screen's buttons are hidden as when a letter is opened from the menu.
     */
    private fun loadLevel(name: String) {
        activity.onShowBtns(false)
        game.startDrawScene()
        Gdx.app.postRunnable { game.loadLevel(name) }
        until("tracing $name") { tracing() }
        frames(18)
    }

    /** The next buttons: the scratch scene draws on three quarters of the screen, tracing on all of it. */
    private fun tapTracingNext() = tap(World.WIDTH - World.getBtnPos(World.HEIGHT).toFloat(), World.getBtnPos(World.HEIGHT).toFloat())
    private fun tapScratchNext() {
        val height = (World.HEIGHT * 0.75f).toInt()
        tap(((World.WIDTH * 0.75f).toInt() - World.getBtnPos(height)) / 0.75f, World.getBtnPos(height) / 0.75f)
    }

    private fun next(letter: String) {
        until("transition to $letter") { (game.screen as? TransitionScene)?.l == letter }
        until("scratch $letter") { (game.screen as? ScratchScene)?.name == letter }
        frames(12)
    }

    @Test
    fun menuDragsPlayJinglesAndLockedLettersOfferPremiumUntilBought() {
        start()
        touch(MotionEvent.ACTION_DOWN, 200f, 67f)
        for (i in 1..6) touch(MotionEvent.ACTION_MOVE, 200f + i * 60, 67f)
        touch(MotionEvent.ACTION_UP, 560f, 67f)
        until("jingles") { sounds().containsAll(listOf("1.mp3", "2.mp3")) }

        tapCard(4, 0)
        until("the offer") { ShadowToast.getTextOfLatestToast() == activity.getString(com.zalvatra.common.R.string.play_error) }
        assertFalse(sounds().contains("D.mp3"))

        purchase()
        ShadowToast.reset()
        tapCard(4, 0)
        until("letter D") { sounds().contains("D.mp3") }
        assertEquals(null, ShadowToast.getLatestToast())
    }

    @Test
    fun aDragAcrossMoreThanFourteenLettersReachesTheLastJingle() {
        start()
        touch(MotionEvent.ACTION_DOWN, 70f, 67f)
        for (row in 0..2) for (i in 0..6) touch(MotionEvent.ACTION_MOVE, if (row % 2 == 0) 70f + i * 137 else 892f - i * 137, 67f + row * 135)
        touch(MotionEvent.ACTION_UP, 70f, 337f)
        until("the last jingle") { sounds().contains("15.mp3") }
    }

    @Test
    fun theZClipSaysZedInBritain() {
        start()
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.UK)
        try {
            activity.showVideo("z")
            fun voice() = activity.supportFragmentManager.findFragmentByTag("VIDEO")?.let { field<MediaPlayer?>(it, "mediaPlayer") }
            until("the voice") { voice()?.isPlaying == true }
            assertEquals(DataSource.toDataSource("android.resource://${activity.packageName}/${R.raw.zed_voice}"), shadowOf(voice()).dataSource)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun freeLetterGoesFromMenuThroughScratchVideoAndTracingToTheNextLetter() {
        start()
        tapCard(1, 0)
        until("scratch scene") { (game.screen as? ScratchScene)?.name == "A" }

        // tapping the letter says it; a scratch that leaves the picture covered hands over nothing
        frames(18)
        tap(200f, 270f)
        until("letter sound") { sounds().contains("aaa_1.mp3") }
        touch(MotionEvent.ACTION_DOWN, 700f, 270f)
        touch(MotionEvent.ACTION_MOVE, 740f, 270f)
        touch(MotionEvent.ACTION_UP, 740f, 270f)
        runFor(1.5)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("VIDEO"))

        // scratching the whole picture away hands over to the letter's video, then to tracing
        touch(MotionEvent.ACTION_DOWN, 430f, 0f)
        for (row in 0..12) for (i in 0..12) touch(MotionEvent.ACTION_MOVE, if (row % 2 == 0) 430f + i * 45 else 970f - i * 45, row * 45f)
        touch(MotionEvent.ACTION_UP, 700f, 270f)
        until("letter video") { activity.supportFragmentManager.findFragmentByTag("VIDEO")?.arguments?.getString("name") == "a" }
        assertTrue(sounds().contains("Erase_a3.mp3"))

        // the video shows over the game with the letter's voice and the looping music; touches don't reach the game
        touch(MotionEvent.ACTION_DOWN, 200f, 270f)
        val container = activity.findViewById<View>(R.id.video_fragment)!!
        assertEquals(View.VISIBLE, container.visibility)
        val movie = activity.supportFragmentManager.findFragmentByTag("VIDEO")!!
        fun player(name: String) = MovieFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(movie) as MediaPlayer?
        until("voice and music") { player("mediaPlayer")?.isPlaying == true && player("mediaPlayerMusic")?.isPlaying == true }
        assertEquals(listOf(R.raw.a_voice, R.raw.letters_music).map { DataSource.toDataSource("android.resource://${activity.packageName}/$it") },
            listOf("mediaPlayer", "mediaPlayerMusic").map { shadowOf(player(it)).dataSource })
        assertTrue(player("mediaPlayerMusic")!!.isLooping)
        frames(3)
        assertFalse(Gdx.input.isTouched)

        // at its end the game shows again and tracing starts
        until("tracing after the video") { tracing() }
        assertEquals(View.GONE, container.visibility)

        // each stroke is traced by dragging the bug along it; the last one ends in the final video
        val pc = drawScene().pathController
        for (path in 0 until pc.paths.size) {
            until("path $path") { pc.currentPath == path }
            frames(18)
            var point = bug()
            touch(MotionEvent.ACTION_DOWN, point)
            var steps = 0
            while (tracing() && pc.currentPath == path && steps++ < 60) {
                point = ahead()
                touch(MotionEvent.ACTION_MOVE, point)
                runFor(0.2)
            }
            touch(MotionEvent.ACTION_UP, point)
        }
        assertTrue(sounds().contains("win_balloon.mp3"))
        next("B")
    }

    @Test
    fun theBugFollowsDragsAlongItsPathAndAnswersTapsPressesWrongWaysAndIdling() {
        start()
        loadLevel("A")
        val pc = drawScene().pathController
        val start = pc.current.x

        tap(bug().first, bug().second)
        until("jump") { sounds().containsAll(listOf("Bug_On_Tch.mp3", "Bug_jump_b1.mp3")) }
        tap(100f, 400f)
        until("attention") { sounds().contains("ava_corr.mp3") }
        touch(MotionEvent.ACTION_DOWN, bug())
        until("pressure") { sounds().contains("Bug_Press_1.mp3") }
        touch(MotionEvent.ACTION_UP, bug())

        // the wrong way: the bug says no and stays
        touch(MotionEvent.ACTION_DOWN, bug())
        val (bx, by) = bug()
        touch(MotionEvent.ACTION_MOVE, ahead().let { (x, y) -> bx - (x - bx) * 80 / 35 to by - (y - by) * 80 / 35 })
        until("no") { sounds().contains("Bug_No_1.mp3") }
        touch(MotionEvent.ACTION_UP, bug())
        assertEquals(start, pc.current.x)

        // along the path: it moves on
        touch(MotionEvent.ACTION_DOWN, bug())
        repeat(3) {
            touch(MotionEvent.ACTION_MOVE, ahead())
            runFor(0.2)
        }
        until("moved on") { pc.current.x > start + 0.1f }
        touch(MotionEvent.ACTION_UP, bug())
        assertEquals(0, pc.currentPath)

        until("wait", 9.0) { sounds().contains("Bug_Pause_b1.mp3") }
        tap(World.getBtnPos(World.HEIGHT).toFloat(), World.getBtnPos(World.HEIGHT).toFloat())
        until("menu") { game.screen is MainScene }
    }

    @Test
    fun nextLetterIsTheFollowingOneUnlessLockedForAFreeUserOrAfterZ() {
        start()
        loadLevel("C")
        tapTracingNext()
        next("A")
        tapScratchNext()
        next("B")
        tapScratchNext()
        next("C")
        tapScratchNext()
        next("A")

        purchase()
        loadLevel("C")
        tapTracingNext()
        next("D")
        loadLevel("Z")
        tapTracingNext()
        next("A")
        assertNotEquals(0, sounds().count { it == "A.mp3" })
    }
}
