/*
 * Shows a splash image while the main menu's assets load, then hands over to MainScene. The
 * constructor composes the splash once into a screen-sized region. It does this through the game's
 * frame buffer when one exists, or by cropping the texture when none does. It also queues the menu
 * atlas and the sounds. Each render draws that region and checks whether loading has finished and
 * the game has started.
 */
package com.zalvatra.games.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.zalvatra.games.LettersGame
import com.zalvatra.games.fragment.Letter
import com.zalvatra.games.fragment.World

class SplashScene(private val game: LettersGame) : Screen {
    private val SCREEN_WIDTH = World.WIDTH.toFloat()
    private val SCREEN_HEIGHT = World.HEIGHT.toFloat()
    private val camera: OrthographicCamera
    private val splash: Texture
    private val bufferTexture: TextureRegion


    init {
        camera = OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT)
        camera.setToOrtho(false, SCREEN_WIDTH, SCREEN_HEIGHT)
        splash = game.assets.getTexture("splash.jpg", true)
        game.music = game.assets.getMusic("Start_music_L.mp3")
        // Height of the splash when scaled to the screen width with its aspect kept: for a
        // 1000x2000 image and a width of 500, the scale is 2 and h is 1000.
        val h = (splash.height / (splash.width / SCREEN_WIDTH)).toInt()
        // Vertical offset that centres the scaled image; with a screen height of 800 and h of 1000
        // it is -100, so the image overflows top and bottom equally.
        val t = ((SCREEN_HEIGHT - h) / 2).toInt()

        game.createFrameBuffer()
        val fb = game.fb
        if (fb != null) {
            fb.begin()
            game.batch.begin()
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            game.batch.draw(splash, 0f, t.toFloat(), SCREEN_WIDTH, h.toFloat())
            game.batch.end()
            fb.end()
            bufferTexture = TextureRegion(fb.colorBufferTexture)
            // Frame buffer textures are stored bottom-up, so the region is flipped to draw
            // upright.
            bufferTexture.flip(false, true)
        } else {
            // Without a frame buffer, a screen-shaped window of the texture is cut out instead:
            // with t of -100 and a scale of 2 it starts 200 pixels down and is 1600 tall.
            bufferTexture = TextureRegion(splash, 0, (-t * splash.width / SCREEN_WIDTH).toInt(), splash.width, (SCREEN_HEIGHT * splash.width / SCREEN_WIDTH).toInt())
        }
        // The premium flag decides which menu atlas MainScene will find loaded.
        if (game.isPremium) {
            game.assets.loadAtlas("main_menu.txt", true)
        } else {
            game.assets.loadAtlas("main_menu_free.txt", true)
        }
        game.assets.preloadSound("Box_Letter.mp3")
        for (i in 1..15) {
            game.assets.preloadSound("$i.mp3")
        }

        // EMPTY has no sound; every other letter preloads a file named after its enum name.
        Letter.values().forEach {
            if (it !== Letter.EMPTY) {
                game.assets.preloadSound("${it.name}.mp3")
            }
        }
    }

    override fun show() {
    }

    override fun hide() {
    }

    override fun resize(width: Int, height: Int) {
    }

    override fun dispose() {
        game.assets.unloadTexture("splash.jpg", true)
        splash.dispose()
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun render(delta: Float) {
        camera.update()
        game.batch.projectionMatrix = camera.combined

        game.batch.begin()
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.batch.draw(bufferTexture, 0f, 0f, SCREEN_WIDTH, SCREEN_HEIGHT)
        game.batch.end()

        // Checked every frame, so the splash stays up until loading is done and the game has
        // started; dispose then releases the splash texture.
        if (game.assets.mainScreenReady() && game.started) {
            game.screen = MainScene(game, true)
            dispose()
        }
    }
}
