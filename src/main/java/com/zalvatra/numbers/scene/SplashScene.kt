/*
 * Shows the splash image fitted to screen width and centered vertically on white, while starting
 * menu atlas and sound loading. The image is drawn once in the constructor into the game's frame
 * buffer when one exists; otherwise a region of the splash texture is used directly. Each render
 * draws that prepared region full screen and switches to MainScene once the assets report ready
 * and the game has started.
 */
package com.zalvatra.numbers.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.zalvatra.numbers.NumbersGame
import com.zalvatra.numbers.ui.World
import com.zalvatra.numbers.ui.Number

class SplashScene(private val game: NumbersGame) : Screen {

    private val SCREEN_WIDTH = World.WIDTH.toFloat()
    private val SCREEN_HEIGHT = World.HEIGHT.toFloat()

    private val camera = OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT)
    private val splash: Texture
    private val bufferTexture: TextureRegion

    init {
        camera.setToOrtho(false, SCREEN_WIDTH, SCREEN_HEIGHT)
        splash = game.assets.getTexture("splash.jpg", true)

        // default music
        game.music = game.assets.getMusic("Start_music_L.mp3")

        // Scale the image to the screen width and center it: a 1080×1920 splash on a 540-wide
        // screen gives h = 960, and with screen height 1280, y = (1280 − 960) / 2 = 160.
        val y = ((SCREEN_HEIGHT - (splash.height / (splash.width / SCREEN_WIDTH)).toInt().toFloat()) / 2).toInt()
        val h = (splash.height / (splash.width / SCREEN_WIDTH)).toInt()

        game.createFrameBuffer()

        // render splash to frame buffer
        val fb = game.fb
        if (fb != null) {
            fb.begin()
            game.batch.begin()
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            game.batch.draw(
                splash,
                0f, y.toFloat(), SCREEN_WIDTH,
                h.toFloat()
            )
            game.batch.end()
            fb.end()
            // Frame-buffer textures are stored bottom-up, so the region is flipped vertically to
            // draw upright.
            bufferTexture = TextureRegion(fb.colorBufferTexture).apply {
                flip(false, true)
            }
        } else {
            // Without a frame buffer, a region of the splash itself is taken in texture pixels,
            // offset by y converted to texture scale and tall enough for the full screen height,
            // to mimic the same centering.
            bufferTexture = TextureRegion(
                splash, 0, (-y * splash.width / SCREEN_WIDTH).toInt(),
                splash.width, (SCREEN_HEIGHT * splash.width / SCREEN_WIDTH).toInt()
            )
        }

        if (game.isPremium) {
            game.assets.loadAtlas(game.assets.menuPack, true)

        } else {
            game.assets.loadAtlas(game.assets.menuPackFree, true)
        }

        // preload sounds
        game.assets.preloadSound("Box_Letter.mp3")

        // preload number sounds 1 to 15
        for (i in 1..15)
            game.assets.preloadSound("$i.mp3")

        // preload main menu number sounds
        for (i in Number.values().indices) {
            val letter = Number.values()[i]
            // EMPTY_* entries have no main-menu sound.
            if (isEmpty(letter)) {
                continue
            }
            game.assets.preloadSound("main_menu/${letter.number}_main.mp3")
        }
    }

    private fun isEmpty(letter: Number): Boolean {
        return letter == Number.EMPTY_TOP || letter == Number.EMPTY_BTM_LEFT || letter == Number.EMPTY_BTM_RIGHT
    }

    override fun show() {
    }

    override fun render(delta: Float) {
        camera.update()

        game.batch.projectionMatrix = camera.combined

        game.batch.begin()

        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        game.batch.draw(
            bufferTexture,
            0f,
            0f,
            SCREEN_WIDTH,
            SCREEN_HEIGHT
        )
        game.batch.end()

        // Switch only when both hold; the splash texture is released right after.
        if (game.assets.mainScreenReady() && game.started) {
            game.screen = MainScene(game, true)
            dispose()
        }
    }

    override fun resize(width: Int, height: Int) {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun hide() {
    }

    override fun dispose() {
        game.assets.unloadTexture("splash.jpg", true)
        splash.dispose()
    }
}
