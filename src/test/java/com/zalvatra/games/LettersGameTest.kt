package com.zalvatra.games

import android.view.MotionEvent
import com.zalvatra.AppTest
import com.zalvatra.core.event.BuyPremiumEvent
import com.zalvatra.games.fragment.World
import com.zalvatra.games.scene.MainScene
import com.zalvatra.games.scene.ScratchScene
import org.junit.After
import org.junit.Assert.assertEquals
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

    @Test
    fun splashLeadsToMenuWhereDragsPlayJinglesAndFreeLetterOpensScratch() {
        host = LettersHost()
        host.waitUntil(what = "menu") { host.game.screen is MainScene }
        val (x0, y0) = card(1, 0)
        host.touch(MotionEvent.ACTION_DOWN, x0, y0)
        for (i in 1..6) host.touch(MotionEvent.ACTION_MOVE, x0 + i * 60f, y0)
        host.touch(MotionEvent.ACTION_UP, x0 + 360f, y0)
        host.waitUntil(what = "jingles") { host.sounds().containsAll(listOf("1.mp3", "2.mp3")) }

        tapCard(1, 0)
        host.waitUntil(what = "scratch scene") { (host.game.screen as? ScratchScene)?.name == "A" }
        assertTrue(host.sounds().contains("A.mp3"))
    }
}
