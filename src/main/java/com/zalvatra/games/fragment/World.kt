/*
 * Holds global layout and music settings for the letters game, exposed through JvmField and
 * JvmStatic so that Java code can reach them. init must run first: it stores the game, takes WIDTH
 * as the longer and HEIGHT as the shorter screen side, and lays out a 4x7 grid of 28 tiles. The
 * scale helpers turn sizes drawn for a 1920x1080 reference into screen sizes. setPlayMusic stores
 * the flag and forwards it to the game once init has set one.
 */
package com.zalvatra.games.fragment

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.zalvatra.games.LettersGame
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object World {

    @JvmField
    var TILES_NUM: Int = 0

    @JvmField
    var ROWS = 0

    @JvmField
    var COLUMNS = 0

    @JvmField
    var WIDTH: Int = 0

    @JvmField
    var HEIGHT: Int = 0

    @JvmField
    var playMusic = true
    const val volume: Float = 1.0f

    /**
     * 28 entries, one per cell of the 4x7 grid, with EMPTY slots at the first and seventh
     * positions.
     */
    private val HIGH_TILES = arrayOf(
            Letter.EMPTY, Letter.A, Letter.B, Letter.C, Letter.D, Letter.E, Letter.EMPTY,
            Letter.F, Letter.G, Letter.H, Letter.I, Letter.J, Letter.K, Letter.L, Letter.M,
            Letter.N, Letter.O, Letter.P, Letter.Q, Letter.R, Letter.S, Letter.T, Letter.U,
            Letter.V, Letter.W, Letter.X, Letter.Y, Letter.Z
    )

    @JvmField
    var tiles: Array<Letter> = arrayOf()

    const val VIDEO_WIDTH = 1920
    const val VIDEO_HEIGHT = 1080

    @JvmStatic
    fun scale (sprite: Sprite, width: Int): Sprite {
        // Shrinks the sprite by the ratio of the reference width to the target. For a width of
        // 1280 the ratio is 1.5, so a 300-pixel sprite becomes 200.
        val ratio = VIDEO_WIDTH.toFloat() / width
        sprite.setSize(sprite.width / ratio, sprite.height / ratio)
        return sprite
    }

    @JvmStatic
    fun scale(sprite: Sprite): Sprite{
        return scale(sprite, WIDTH)
    }

    @JvmStatic
    fun scale (size: Int, height: Int): Int {
        // Scales to the screen height and then to 80%. For 170 at a height of 720: 170*720/1080 =
        // 113.3, times 0.8 gives 90.
        return (size.toFloat() * height / VIDEO_HEIGHT * 0.8F).toInt()
    }

    @JvmStatic
    fun getBtnSize(height: Int): Int {
        return World.scale(170, height)
    }

    @JvmStatic
    fun getBtnPos(height: Int): Int {
        // The button position is 58% of the button size: at a height of 720 the size is 90 and the
        // position is 52.
        return (getBtnSize(height) * 0.58F).toInt()
    }

    private var game: LettersGame? = null

    @JvmStatic
    fun init(game: LettersGame) {
        this.game = game
        World.WIDTH = Math.max(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat()).toInt()
        World.HEIGHT = Math.min(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat()).toInt()
        ROWS = 4
        COLUMNS = 7
        tiles = HIGH_TILES
        TILES_NUM = ROWS * COLUMNS
    }

    @JvmStatic
    fun setPlayMusic(playing: Boolean) {
        playMusic = playing
        // Before init, only the flag is stored and no game is called.
        if (game != null) {
            if (!playing) {
                game!!.stopMusic()
            } else {
                game!!.playMusic()
            }
        }
    }

}
