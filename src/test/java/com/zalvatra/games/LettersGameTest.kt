package com.zalvatra.games

import android.view.MotionEvent
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector2
import com.zalvatra.AppTest
import com.zalvatra.core.event.BuyPremiumEvent
import com.zalvatra.core.event.VideoBackEvent
import com.zalvatra.core.event.VideoEvent
import com.zalvatra.games.fragment.World
import com.zalvatra.games.scene.DrawScene
import com.zalvatra.games.scene.MainScene
import com.zalvatra.games.scene.ScratchScene
import com.zalvatra.games.scene.TransitionScene
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class LettersGameTest : AppTest() {
    private lateinit var host: LettersHost

    @After
    fun close() { host.close() }

    /** Screen point of a menu card: the 4x7 grid fills three quarters of the screen. */
    private fun card(column: Int, row: Int): Pair<Float, Float> {
        val w = (World.WIDTH * 0.75f).toInt() / World.COLUMNS / 0.75f
        val h = (World.HEIGHT * 0.75f).toInt() / World.ROWS / 0.75f
        return (column + 0.5f) * w to (row + 0.5f) * h
    }

    private fun tapCard(column: Int, row: Int) = card(column, row).let { (x, y) -> host.tap(x, y) }

    private fun drawScene() = host.game.screen as DrawScene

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

    private fun touch(action: Int, point: Pair<Float, Float>) = host.touch(action, point.first, point.second)

    /** Goes straight to a letter's tracing, as GameFragment does with a "name" argument. */
    private fun loadLevel(name: String) {
        host.game.startDrawScene()
        host.onGame { host.game.loadLevel(name) }
        host.waitUntil(what = "tracing input") { Gdx.input.inputProcessor?.javaClass?.name?.startsWith(DrawScene::class.java.name) == true }
        host.wait(0.3)
    }

    private fun tapNext() = host.tap(World.WIDTH - World.getBtnPos(World.HEIGHT).toFloat(), World.getBtnPos(World.HEIGHT).toFloat())

    @Test
    fun splashLeadsToMenuWhereDragsPlayJinglesAndLockedLettersAskForPremiumUntilBought() {
        host = LettersHost()
        host.waitUntil(what = "menu") { host.game.screen is MainScene }
        val (x0, y0) = card(1, 0)
        host.touch(MotionEvent.ACTION_DOWN, x0, y0)
        for (i in 1..6) host.touch(MotionEvent.ACTION_MOVE, x0 + i * 60f, y0)
        host.touch(MotionEvent.ACTION_UP, x0 + 360f, y0)
        host.waitUntil(what = "jingles") { host.sounds().containsAll(listOf("1.mp3", "2.mp3")) }

        tapCard(4, 0)
        host.waitUntil(what = "buy premium") { host.activity.events.any { it is BuyPremiumEvent } }
        assertFalse(host.sounds().contains("D.mp3"))

        host.game.setIsPremium(true)
        tapCard(4, 0)
        host.waitUntil(what = "letter D") { host.sounds().contains("D.mp3") }
        assertEquals(1, host.activity.events.count { it is BuyPremiumEvent })
    }

    @Test
    fun freeLetterGoesFromMenuThroughScratchVideoAndTracingToTheNextLetter() {
        host = LettersHost()
        host.waitUntil(what = "menu") { host.game.screen is MainScene }
        tapCard(1, 0)
        host.waitUntil(what = "scratch scene") { (host.game.screen as? ScratchScene)?.name == "A" }
        assertTrue(host.activity.events.contains(VideoBackEvent("a")))

        // tapping the letter says it; a scratch that leaves the picture covered hands over nothing
        host.tap(200f, 270f)
        host.waitUntil(what = "letter sound") { host.sounds().contains("aaa_1.mp3") }
        host.touch(MotionEvent.ACTION_DOWN, 700f, 270f)
        host.touch(MotionEvent.ACTION_MOVE, 740f, 270f)
        host.touch(MotionEvent.ACTION_UP, 740f, 270f)
        host.wait(1.5)
        assertFalse(host.activity.events.any { it is VideoEvent })

        // scratching the whole picture away hands over to the letter's video, then to tracing
        host.touch(MotionEvent.ACTION_DOWN, 430f, 0f)
        for (row in 0..12) for (i in 0..12) {
            host.touch(MotionEvent.ACTION_MOVE, if (row % 2 == 0) 430f + i * 45 else 970f - i * 45, row * 45f)
        }
        host.touch(MotionEvent.ACTION_UP, 700f, 270f)
        host.waitUntil(what = "letter video") { host.activity.events.contains(VideoEvent("a")) }
        assertTrue(host.sounds().contains("Erase_a3.mp3"))
        host.waitUntil(what = "tracing input") { Gdx.input.inputProcessor?.javaClass?.name?.startsWith(DrawScene::class.java.name) == true }

        // each stroke is traced by dragging the bug along it; the last ends in the final video
        val pc = drawScene().pathController
        for (path in 0 until pc.paths.size) {
            host.waitUntil(what = "path $path") { pc.currentPath == path }
            host.wait(0.3)
            var point = bug()
            touch(MotionEvent.ACTION_DOWN, point)
            var steps = 0
            while (host.game.screen is DrawScene && pc.currentPath == path && host.activity.played.isEmpty() && steps++ < 60) {
                point = ahead()
                touch(MotionEvent.ACTION_MOVE, point)
                host.wait(0.2)
            }
            touch(MotionEvent.ACTION_UP, point)
        }
        host.waitUntil(what = "final video") { host.activity.played.any { it.matches(Regex("video/n[1-5]\\.m4v")) } }
        host.waitUntil(what = "transition") { (host.game.screen as? TransitionScene)?.l == "B" }
        host.waitUntil(what = "next letter") { (host.game.screen as? ScratchScene)?.name == "B" }
    }

    @Test
    fun theBugFollowsDragsAlongItsPathAndAnswersTapsPressesWrongWaysAndIdling() {
        host = LettersHost()
        host.waitUntil(what = "menu") { host.game.screen is MainScene }
        loadLevel("A")
        val pc = drawScene().pathController
        val start = pc.current.x

        host.tap(bug().first, bug().second)
        host.waitUntil(what = "jump") { host.sounds().containsAll(listOf("Bug_On_Tch.mp3", "Bug_jump_b1.mp3")) }
        host.tap(100f, 400f)
        host.waitUntil(what = "attention") { host.sounds().contains("ava_corr.mp3") }
        touch(MotionEvent.ACTION_DOWN, bug())
        host.waitUntil(what = "pressure") { host.sounds().contains("Bug_Press_1.mp3") }
        touch(MotionEvent.ACTION_UP, bug())

        // the wrong way: the bug says no and stays
        touch(MotionEvent.ACTION_DOWN, bug())
        val (bx, by) = bug()
        touch(MotionEvent.ACTION_MOVE, ahead().let { (x, y) -> bx - (x - bx) * 80 / 35 to by - (y - by) * 80 / 35 })
        host.waitUntil(what = "no") { host.sounds().contains("Bug_No_1.mp3") }
        touch(MotionEvent.ACTION_UP, bug())
        assertEquals(start, pc.current.x)

        // along the path: it moves on
        touch(MotionEvent.ACTION_DOWN, bug())
        repeat(3) {
            touch(MotionEvent.ACTION_MOVE, ahead())
            host.wait(0.2)
        }
        touch(MotionEvent.ACTION_UP, bug())
        assertTrue(pc.current.x > start + 0.1f)
        assertEquals(0, pc.currentPath)

        host.waitUntil(9.0, "wait") { host.sounds().contains("Bug_Pause_b1.mp3") }
    }

    @Test
    fun nextLetterIsTheFollowingOneUnlessLockedForAFreeUserOrAfterZ() {
        host = LettersHost()
        host.waitUntil(what = "menu") { host.game.screen is MainScene }
        for ((premium, letter, next) in listOf(Triple(false, "C", "A"), Triple(true, "C", "D"), Triple(true, "Z", "A"))) {
            host.game.setIsPremium(premium)
            loadLevel(letter)
            tapNext()
            host.waitUntil(what = "transition to $next") { (host.game.screen as? TransitionScene)?.l == next }
            host.waitUntil(what = "scratch $next") { (host.game.screen as? ScratchScene)?.name == next }
        }
    }
}
