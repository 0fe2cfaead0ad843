/*
 * Global state for the screen size, the board grid and layout scaling, plus a music flag forwarded
 * to the game. init must run first, because it records the screen size and the game and sets a 4
 * by 6 grid over HIGH_TILES. Until then WIDTH and HEIGHT are 0 and the scaling helpers work from
 * those zeros.
 */
package com.zalvatra.numbers.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.zalvatra.numbers.NumbersGame
import kotlin.math.min

object World {
    @JvmField
    var HEIGHT = 0
    @JvmField
    var WIDTH = 0
    @JvmField
    var ROWS = 0
    @JvmField
    var COLUMNS = 0
    @JvmField
    var TILES_NUM = 0
    @JvmField
    var tiles = arrayOf<Number>()

    /**
     * Holds 24 entries, one per cell of ROWS * COLUMNS. Read in groups of six, empty cells sit at
     * both ends of the first group and of the last.
     */
    private val HIGH_TILES =
        arrayOf(
            Number.EMPTY_TOP, Number.ONE, Number.TWO, Number.THREE, Number.FOUR, Number.EMPTY_TOP,
            Number.FIVE, Number.SIX, Number.SEVEN, Number.EIGHT, Number.NINE, Number.TEN,
            Number.ELEVEN, Number.TWELVE, Number.THIRTEEN, Number.FOURTEEN, Number.FIFTEEN,
            Number.SIXTEEN,
            Number.EMPTY_BTM_LEFT, Number.SEVENTEEN, Number.EIGHTEEN, Number.NINETEEN, Number.TWENTY,
            Number.EMPTY_BTM_RIGHT
        )
    const val VIDEO_WIDTH = 1920
    const val VIDEO_HEIGHT = 1080
    const val BIG_HEIGHT = 1440
    private var game: NumbersGame? = null

    const val volume = 1.0f
    @JvmField
    var playMusic = true

    @JvmStatic
    fun getCountScale(w: Float, h: Float): Float {
        return min(w / VIDEO_WIDTH, h / if (!isLong()) BIG_HEIGHT else VIDEO_HEIGHT)
    }

    @JvmStatic
    fun init(game: NumbersGame) {
        World.game = game
        val w = Gdx.graphics.width.toFloat()
        val h = Gdx.graphics.height.toFloat()
        WIDTH = w.toInt()
        HEIGHT = h.toInt()
        ROWS = 4
        COLUMNS = 6
        tiles = HIGH_TILES
        TILES_NUM = ROWS * COLUMNS
    }

    @JvmStatic
    fun isLong(): Boolean {
        return WIDTH.toFloat() / HEIGHT > 1.5f
    }

    @JvmStatic
    fun scale(width: Int, h: Int): Int {
        return (width.toFloat() * h / VIDEO_HEIGHT * 0.8f).toInt()
    }

    @JvmStatic
    fun getBtnSize(h: kotlin.Number): Float {
        return scale(170, h.toInt()).toFloat()
    }

    @JvmStatic
    fun getBtnPos(h: kotlin.Number): Float {
        return (getBtnSize(h) * 0.58f).toInt().toFloat()
    }

    @JvmStatic
    fun setPlayMusic(playMusic: Boolean) {
        World.playMusic = playMusic
        // Before init, game is null and only the flag is stored.
        game?.apply {
            if (!playMusic) stopMusic()
            else this.playMusic()
        }
    }

    @JvmStatic
    fun scale(sprite: Sprite, width: Int): Sprite {
        val factor = VIDEO_WIDTH.toFloat() / width
        sprite.setSize(sprite.width / factor, sprite.height / factor)
        return sprite
    }

    @JvmStatic
    fun scale(sprite: Sprite): Sprite {
        return scale(sprite, WIDTH)
    }
}
