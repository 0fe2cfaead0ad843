/*
 * Plays a sideways slide from the previous scene's last frame to the first frame of a ScratchScene
 * for letter l. The constructor renders that first frame into its own frame buffer and resolves
 * the letter's sound. It then starts a tween that moves posHolder's x from the screen width to
 * zero. Each render advances the game's shared tween manager and draws both frames offset by that
 * x. When the tween completes, its callback plays the sound, switches screens and schedules
 * dispose.
 */
package com.zalvatra.games.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer
import com.zalvatra.games.LettersGame
import com.zalvatra.games.fragment.Letter
import com.zalvatra.games.fragment.World
import com.zalvatra.games.utils.Utils
import com.zalvatra.numbers.tween.SpriteAccessor

import aurelienribon.tweenengine.BaseTween
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Back

class TransitionScene(
    private val game: LettersGame,
    val l: String,
    private val previousTexture: TextureRegion,
    w: Int,
    h: Int
) : Screen {
    /**
     * Written by dispose, which can run from a posted runnable, and read at the start of each
     * render so nothing is drawn after release.
     */
    @Volatile
    private var disposed = false
    /**
     * Holds no image; only its x is animated, as the tween's target.
     */
    private val posHolder: Sprite
    private val SCREEN_WIDTH: Int
    private val SCREEN_HEIGHT: Int
    private val camera: OrthographicCamera
    private val fb: FrameBuffer
    private var nextTexture: TextureRegion
    val soundLetter: Sound

    init {
        posHolder = Sprite()
        // The transition works in a space three quarters the size of World, truncated to whole
        // units.
        SCREEN_WIDTH = (World.WIDTH * .75f).toInt()
        SCREEN_HEIGHT = (World.HEIGHT * .75f).toInt()
        camera = OrthographicCamera(
            SCREEN_WIDTH.toFloat(),
            SCREEN_HEIGHT.toFloat()
        )
        camera.setToOrtho(false, SCREEN_WIDTH.toFloat(), SCREEN_HEIGHT.toFloat())

        // The buffer matches the previous frame's texture size, not w and h, which only govern the
        // layout drawn into it.
        val builder = GLFrameBuffer.FrameBufferBuilder(
            previousTexture.texture.width,
            previousTexture.texture.height
        )
        builder.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444)
        fb = builder.build()
        // Must come after fb is built, since createNextTexture draws into it; the result is
        // flipped because frame buffer textures are stored bottom-up.
        nextTexture = createNextTexture(w, h)
        nextTexture.flip(false, true)

        // l must name a Letter, in either case, or valueOf throws. British players hear "Zed" for Z.
        soundLetter = if (Utils.isBritish() && Letter.Z == Letter.valueOf(l.uppercase())) {
            game.assets.getSound("Zed.mp3")
        } else {
            game.assets.getSound("${l.uppercase()}.mp3")
        }

        // Starting at the right edge keeps the next frame off screen at first.
        posHolder.x = SCREEN_WIDTH.toFloat()
        val tween = Tween.to(posHolder, SpriteAccessor.POSITION_X, 1.1f)
        tween.target(0f)
        // Back easing overshoots, so x briefly passes beyond its start and end values before
        // settling at 0.
        tween.ease(Back.INOUT)
        tween.setCallback(object : TweenCallback {
            override fun onEvent(type: Int, source: BaseTween<*>?) {
                if (type == TweenCallback.COMPLETE) {
                    soundLetter.play(1f)
                    game.screen = ScratchScene(game, l)
                    // The callback fires from game.tween.update inside render, which still draws
                    // nextTexture afterwards; posting dispose defers it until that frame has
                    // finished.
                    Gdx.app.postRunnable { this@TransitionScene.dispose() }
                }
            }
        })
        tween.start(game.tween)
    }

    /**
     * Places the letter image flush left and vertically centred, and its mask flush right. The
     * home and next buttons go in the top corners, sized and placed from height. Returns the frame
     * buffer's colour texture holding that picture. The flag passed to getTexture for the letter
     * and mask comes from whether the letter is free.
     */
    private fun createNextTexture(width: Int, height: Int): TextureRegion {
        val texture = game.assets.getTexture(
            "${l.lowercase()}_letter.png",
            Utils.isFreeLetter(Letter.valueOf(l.uppercase()))
        )
        val letter = Sprite(texture)
        World.scale(letter, width)
        letter.setPosition(0f, (height - letter.height) / 2f)

        val mask: Sprite = Sprite(
            game.assets.getTexture(
                "${l.lowercase()}_mask.png",
                Utils.isFreeLetter(Letter.valueOf(l.uppercase()))
            )
        )
        World.scale(mask, width)
        mask.setPosition((width - mask.width), (height - mask.height) / 2f)

        val homeTexture = game.assets.getTexture(("home_btn.png"), true)
        val home = Sprite(homeTexture)
        home.setSize(World.getBtnSize(height).toFloat(), World.getBtnSize(height).toFloat())
        home.setOriginCenter()
        home.setCenter(World.getBtnPos(height).toFloat(), height - World.getBtnPos(height).toFloat())

        val nextTexture = game.assets.getTexture(("next_btn.png"), true)
        val next = Sprite(nextTexture)
        next.setSize(World.getBtnSize(height).toFloat(), World.getBtnSize(height).toFloat())
        next.setOriginCenter()
        next.setCenter(width - World.getBtnPos(height).toFloat(), height - World.getBtnPos(height).toFloat())

        // Render the incoming scene's first frame into the frame buffer
        fb.begin()
        game.batch.begin()
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        letter.draw(game.batch)
        mask.draw(game.batch)

        home.draw(game.batch)
        next.draw(game.batch)

        game.batch.end()
        fb.end()
        return TextureRegion(fb.colorBufferTexture)
    }

    override fun show() {}
    override fun hide() {}
    override fun pause() {}
    override fun resume() {}
    override fun render(delta: Float) {
        if (!disposed) {
            camera.update()
            game.batch.projectionMatrix = camera.combined
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            game.tween.update(delta)

            game.batch.begin()
            try {
                // The previous frame sits one screen left of x and the next frame at x: at x equal
                // to the width only the previous one shows, at 0 only the next.
                game.batch.draw(previousTexture, posHolder.x - SCREEN_WIDTH, 0f, SCREEN_WIDTH.toFloat(), SCREEN_HEIGHT.toFloat())
                game.batch.draw(nextTexture, posHolder.x, 0f, SCREEN_WIDTH.toFloat(), SCREEN_HEIGHT.toFloat())
            } finally {
                if (game.batch.isDrawing) {
                    game.batch.end()
                }
            }
        }
    }

    override fun resize(width: Int, height: Int) {}

    override fun dispose() {
        disposed = true
        if (game.batch.isDrawing) {
            game.batch.end()
        }
        // nextTexture's texture is the frame buffer's colour texture; any exception raised during
        // this cleanup is ignored.
        try {
            fb.end()
            fb.dispose()
            nextTexture.texture.dispose()
        } catch (e: Exception) {
        }
    }
}
