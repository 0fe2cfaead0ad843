/*
 * Shows a splash image while the main-menu assets load, then hands over to MainScene. The
 * constructor renders the splash once into the game's frame buffer on a white background, scaled
 * to the screen width and centred vertically. It keeps that frame buffer's color texture as a
 * region, then queues the menu atlas and sounds. Each render just redraws the cached region full
 * screen until the assets report ready and game.started is set. The same region is then passed to
 * MainScene.
 */
package com.zalvatra.letters.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.zalvatra.letters.LettersGame
import com.zalvatra.letters.ui.Letter
import com.zalvatra.letters.ui.World

class SplashScene(private val game: LettersGame) : Screen {
    private val SCREEN_WIDTH: Float = World.WIDTH
    private val SCREEN_HEIGHT: Float = World.HEIGHT

    private val camera: OrthographicCamera = OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT)
    private val splash: Texture
    private var bufferTexture: TextureRegion

    init {
        camera.setToOrtho(false, SCREEN_WIDTH, SCREEN_HEIGHT)

        splash = game.assets.getTexture("splash.jpg", true)
        game.music = game.assets.getMusic("Start_music_L.mp3")
        // Keeps the image's aspect ratio at full screen width, truncated to whole pixels: a
        // 1024x768 image on a 480-wide screen gives 768 / (1024 / 480) = 360.
        val scaledHeight: Float = (splash.height / (splash.width / SCREEN_WIDTH)).toInt().toFloat()

        // The frame buffer is created first, and drawing between fb.begin and fb.end lands in it
        // rather than on screen.
        game.createFrameBuffer()
        game.fb.begin()
        game.batch.begin()
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        // The y offset centres the image: with a 360-high image on an 800-high screen it is (800 -
        // 360) / 2 = 220.
        game.batch.draw(
            splash,
            0f,
            ((SCREEN_HEIGHT - scaledHeight) / 2).toInt().toFloat(),
            SCREEN_WIDTH,
            scaledHeight
        )
        game.batch.end()
        game.fb.end()

        bufferTexture = TextureRegion(game.fb.colorBufferTexture)
        // OpenGL stores frame buffer images bottom-up, so the region is flipped vertically to draw
        // upright with the batch.
        bufferTexture.flip(false, true)

        // Premium and free builds queue different main-menu atlases.
        if (game.isPremium) {
            game.assets.loadAtlas("main_menu.txt", true)
        } else {
            game.assets.loadAtlas("main_menu_free.txt", true)
        }

        loadSounds()
    }

    private fun loadSounds() {
        game.assets.preloadSound("Box_Letter.mp3")

        // Preloads sounds 1.mp3 through 15.mp3, then one sound per Letter constant (named after
        // the constant), skipping EMPTY.
        var i = 1
        while (i < 16) {
            game.assets.preloadSound(i.toString() + ".mp3")
            i++
        }
        for (i in 0 until Letter.values().size) {
            if (Letter.values()[i] != Letter.EMPTY) {
                game.assets.preloadSound(
                    Letter.values()[i].name + ".mp3"
                )
            }
        }
    }

    override fun render(delta: Float) {
        camera.update()
        game.batch.projectionMatrix = camera.combined

        game.batch.begin()
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.batch.draw(bufferTexture, 0f, 0f, SCREEN_WIDTH, SCREEN_HEIGHT)
        game.batch.end()
        // dispose() is empty, so the region handed on still points at game.fb's color texture.
        if (game.assets.mainScreenReady() && game.started) {
            game.screen = MainScene(game, bufferTexture, "P")
            dispose()
        }
    }

    override fun dispose() {}

    override fun resize(width: Int, height: Int) {}

    override fun show() {}

    override fun hide() {}

    override fun pause() {}

    override fun resume() {}
}
