/*
 * Drives the shapes game inside its host activity. start builds the activity with GAME=SHAPES, can
 * hand in a premium purchase, and takes the game object from the fragment's "game" field. touch,
 * drag and tapIcon send MotionEvents and wait until frames have passed on the game's thread.
 * waitFor polls game state and counts a concurrent change as not yet. The tests tap menu icons,
 * then check screens, drags, sounds logged under GdxAudio, and level changes.
 */
package com.zalvatra.shapes

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import aurelienribon.tweenengine.Tween
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector2
import com.zalvatra.AppTest
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.billing.BillingHolder
import com.zalvatra.games.fragment.GameFragment
import com.zalvatra.letters.LettersGameActivity
import com.zalvatra.shapes.physics.Box2dManager
import com.zalvatra.shapes.screen.MenuScreen
import com.zalvatra.shapes.screen.PhysicsScreen
import com.zalvatra.shapes.screen.PictureScreen
import com.zalvatra.shapes.screen.Pictures
import com.zalvatra.shapes.screen.StudyScreen
import com.zalvatra.shapes.struct.PairHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

/**
 * The shapes game's jobs, run from the game screen with GAME=SHAPES by touches on the game's view
 * (960×540; points given y-up as the game draws).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class ShapesGameTest : AppTest() {
    /**
     * Set by start, which every test calls first; close assumes it is set.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<LettersGameActivity>
    private val host get() = controller.get()
    private lateinit var game: ShapesGame

    /** Starts the game screen; a premium user gets a purchase handed in the way the billing library reports one (only tests do this). */
    private fun start(premium: Boolean = false) {
        val intent = Intent(RuntimeEnvironment.getApplication(), LettersGameActivity::class.java).putExtra("GAME", "SHAPES")
        controller = Robolectric.buildActivity(LettersGameActivity::class.java, intent).setup()
        // Idling lets the fragment attach before it is looked up by its "GAME" tag.
        shadowOf(Looper.getMainLooper()).idle()
        if (premium) {
            // The purchase uses the monthly SKU and the current time, and is handed in before
            // isSubscribed is checked.
            val json = """{"productId":"${BillingHolder.SKU_MONTHLY}","purchaseTime":${System.currentTimeMillis()},"purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
            val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
            field<PurchasesUpdatedListener>(host, "purchasesUpdatedListener", BaseFullScreenActivity::class.java).onPurchasesUpdated(ok, listOf(Purchase(json, "")))
            assertTrue(UserPreferences.isSubscribed(host))
        }
        val fragment = host.supportFragmentManager.findFragmentByTag("GAME") as GameFragment
        game = field(fragment, "game")
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    /** Waits for a state of the game, read while the game's thread may be changing its maps. */
    private fun waitFor(seconds: Double = 10.0, what: () -> Boolean) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        // A ConcurrentModificationException counts as false. The loop fails with "timed out" once
        // the deadline passes, and each round gives 20 ms of looper time and 20 ms of real time.
        while (!try { what() } catch (e: ConcurrentModificationException) { false }) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Hands a touch to the game and lets it run until it has handled it and a drag's tween (0.05 s) has played. */
    private fun touch(action: Int, x: Float, y: Float) {
        // The current frame id; the touch counts as handled once at least six more frames have
        // passed.
        val frame = Gdx.graphics.frameId
        val time = SystemClock.uptimeMillis()
        // Converts y-up points to Android's y-down: y 100 becomes 440.
        val event = MotionEvent.obtain(time, time, action, x, 540 - y, 0)
        host.dispatchTouchEvent(event)
        event.recycle()
        waitFor { Gdx.graphics.frameId > frame + 5 }
    }

    private fun drag(x1: Float, y1: Float, x2: Float, y2: Float, up: Boolean = true) {
        touch(MotionEvent.ACTION_DOWN, x1, y1)
        // Eight evenly spaced moves, for example from x 100 to 900 in steps of 100.
        for (i in 1..8) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8)
        // With up false the finger stays down, so the caller can inspect the drag in progress.
        if (up) touch(MotionEvent.ACTION_UP, x2, y2)
    }

    /** Taps menu icon n (the menu lays out a 1920×1080 design at 0.45 here). */
    private fun tapIcon(n: Int) {
        waitFor { game.shownScreen is MenuScreen }
        Thread.sleep(300)
        // Design coordinates are scaled by 0.45 and centred. 1920×0.45 is 864, which leaves 48 on
        // each side of 960, and 1080×0.45 is 486, which leaves 27 of 540. Icon 1 at (400, 780)
        // therefore lands at (228, 378).
        val (x, y) = listOf(400f to 780f, 980f to 780f, 1555f to 780f, 676f to 270f, 1250f to 270f)[n - 1]
        touch(MotionEvent.ACTION_DOWN, 48 + x * 0.45f, 27 + y * 0.45f)
        touch(MotionEvent.ACTION_UP, 48 + x * 0.45f, 27 + y * 0.45f)
    }

    @Test
    fun lockedIconAsksToBuyPremium() {
        start()
        // Icon 2 is locked for a free user: a toast shows play_error and the menu stays.
        tapIcon(2)
        val playError = host.getString(com.zalvatra.common.R.string.play_error)
        waitFor { ShadowToast.getTextOfLatestToast() == playError }
        assertTrue(game.shownScreen is MenuScreen)
    }

    @Test
    fun studyMatchesEveryShapeThenNextLevelThenBackToMenu() {
        start()
        tapIcon(1)
        waitFor { game.shownScreen is StudyScreen }
        val study = game.shownScreen as StudyScreen
        // The live map of the level's pairs, which the screen replaces when a level changes.
        val holders = field<Map<Int, PairHolder>>(study, "holders")
        // Waits for the change to begin and then to end, so the pairs have settled before any
        // drag.
        waitFor { field(study, "changing") }
        waitFor { !field<Boolean>(study, "changing") }
        val first = holders.values.toList()
        // a drag to the corner of the screen farthest from the shape and its frame misses
        val away = first.first().shapeSprite
        val (sx, sy) = away.x + away.width / 2 to away.y + away.height / 2
        val (fx, fy) = first.first().frameSprite.let { it.x + it.width / 2 to it.y + it.height / 2 }
        // Of the four corners, picks the one whose distance to the nearer of shape and frame is
        // largest.
        val (tx, ty) = listOf(100f to 100f, 860f to 100f, 100f to 440f, 860f to 440f)
            .maxBy { (x, y) -> minOf(Vector2.dst(x, y, sx, sy), Vector2.dst(x, y, fx, fy)) }
        drag(sx, sy, tx, ty)
        // A miss plays the Missing sound, and the game's audio logs that.
        waitFor { ShadowLog.getLogsForTag("GdxAudio").any { it.msg == "play gdx/shapes/snd/Missing.mp3" } }
        // The sprite is back within 1 unit of its holder's position.
        waitFor { Vector2.dst(away.x, away.y, first.first().position.x, first.first().position.y) < 1 }
        // the end of its way back starts its bounce again, which would fight the next drag
        waitFor { !field<Tween>(first.first(), "bounceAnimation").isPaused }
        // Pairs marked noFrame have no frame to drop onto and are skipped.
        for (h in first.filter { !it.pair.noFrame }) {
            val s = h.shapeSprite
            val f = h.frameSprite
            drag(s.x + s.width / 2, s.y + s.height / 2, f.x + f.width / 2, f.y + f.height / 2)
            waitFor { h.pair.done }
            // Each match also plays a sound named after the shape's pattern and figure.
            val sound = "${h.pair.shape.paint.pattern.name}_${h.pair.shape.type.figure.name}"
            waitFor { ShadowLog.getLogsForTag("GdxAudio").map { it.msg }.containsAll(listOf("play gdx/shapes/snd/Match.mp3", "play gdx/shapes/snd/$sound.mp3")) }
        }
        // Up to 15 s for level 1, with no holder kept from level 0 and the screen ready.
        waitFor(15.0) { field<Int>(study, "currentLevel") == 1 && holders.values.none { it in first } && field<Boolean>(study, "ready") }
        // Back down returns to the menu without finishing the activity; up is sent afterwards.
        host.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        waitFor { game.shownScreen is MenuScreen }
        host.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(host.isFinishing)
        assertTrue(game.isOnMenu())
    }

    @Test
    fun pictureIsAssembledThenNextPicture() {
        // Icons 4 and 5 are only used with premium here.
        start(premium = true)
        tapIcon(4)
        waitFor { game.shownScreen is PictureScreen }
        val screen = game.shownScreen as PictureScreen
        waitFor { screen.level != null }
        val picture = screen.level!!
        for (p in picture.pairs) {
            val s = p.shapeSprite
            // Drags from the sprite's origin point to the frame's centre.
            drag(s.x + s.originX, s.y + s.originY, p.frame.centerX, p.frame.centerY)
            // busy must clear before the next pair is dragged.
            waitFor { p.done && !field<Boolean>(screen, "busy") }
        }
        // A new level object means the picture changed. It must be the second entry of the
        // screen's list, with no pair done.
        waitFor { screen.level != null && screen.level !== picture }
        assertEquals(Pictures.values()[1], field<List<Pictures>>(screen, "pictures")[field(screen, "current")])
        assertTrue(screen.level!!.pairs.none { it.done })
    }

    @Test
    fun physicsAnswersADragAndALongPressMakesANewSet() {
        start(premium = true)
        tapIcon(5)
        waitFor { game.shownScreen is PhysicsScreen }
        val screen = game.shownScreen as PhysicsScreen
        val holders = field<Map<Int, PairHolder>>(screen, "holders")
        val box2D = field<Box2dManager>(screen, "box2D")
        waitFor { !box2D.isBodiesEmpty() }
        val shape = holders.values.first().shapeSprite
        val x = shape.x + shape.width / 2
        val y = shape.y + shape.height / 2
        // Drags toward the far side: from the left half to x 900, otherwise to x 60.
        val to = if (x < 480) 900f else 60f
        drag(x, y, to, y, up = false)
        // read once, on the game thread between two frames, not while a frame is moving the sprite
        val moved = java.util.concurrent.CompletableFuture<Float>().also { read -> Gdx.app.postRunnable { read.complete(shape.x + shape.width / 2) } }.get(5, java.util.concurrent.TimeUnit.SECONDS)
        // The sprite moved toward the target, by more than 50 units.
        assertTrue("x $moved from $x", (moved - x) * (to - x) > 0 && Vector2.dst(moved, 0f, x, 0f) > 50)
        touch(MotionEvent.ACTION_UP, to, y)
        val keys = holders.keys.toSet()
        // A press held at the centre: the wait ends once every holder key is new, and only then
        // does the finger lift.
        touch(MotionEvent.ACTION_DOWN, 480f, 270f)
        waitFor { holders.isNotEmpty() && holders.keys.none { it in keys } }
        touch(MotionEvent.ACTION_UP, 480f, 270f)
    }
}
