/*
 * Slides from an image of the previous screen to a pre-rendered image of the next number screen,
 * then switches to ScratchScene. The constructor draws the letter, its mask and the home and next
 * buttons once into an offscreen framebuffer. It then starts a 1.10 s Back.INOUT tween moving
 * posHolder.x from SCREEN_WIDTH to 0. render advances game.tween and draws both images offset by
 * posHolder.x, so the old one leaves left as the new one enters. On completion the tween plays the
 * number's sound, sets game.screen to a ScratchScene and queues dispose, after which the disposed
 * flag makes render return at once.
 */
package com.zalvatra.numbers.scene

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
import com.zalvatra.numbers.NumbersGame
import com.zalvatra.numbers.tween.SpriteAccessor
import com.zalvatra.numbers.ui.Number
import com.zalvatra.numbers.ui.World
import com.zalvatra.numbers.utils.Utils

import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback

import aurelienribon.tweenengine.equations.Back

class TransitionScene(
    private val game: NumbersGame,
    private val n: Number,
    private val previousTexture: TextureRegion,
    w: Int,
    h: Int
) : Screen {
    @Volatile
    private var disposed = false

    /**
     * Never drawn; it only carries the x value that SpriteAccessor animates.
     */
    private val posHolder = Sprite()
    /**
     * Both images are stretched to 75% of the World size, whatever their pixel size.
     */
    private val SCREEN_WIDTH = (World.WIDTH * 0.75f).toInt()
    private val SCREEN_HEIGHT = (World.HEIGHT * 0.75f).toInt()
    private val camera: OrthographicCamera = OrthographicCamera(
        SCREEN_WIDTH.toFloat(),
        SCREEN_HEIGHT.toFloat()
    ).apply {
        setToOrtho(false, SCREEN_WIDTH.toFloat(), SCREEN_HEIGHT.toFloat())
    }
    private val fb: FrameBuffer
    private val nextTexture: TextureRegion
    private val soundLetter: Sound

    init {
        // Sized to the previous texture's pixels, not to w and h, with an RGBA4444 colour buffer.
        fb = GLFrameBuffer.FrameBufferBuilder(previousTexture.texture.width, previousTexture.texture.height)
            .addBasicColorTextureAttachment(Pixmap.Format.RGBA4444).build()

        nextTexture = createNextTexture(w, h)
        // Framebuffer colour textures come out upside down in libGDX, so the region is flipped
        // vertically.
        nextTexture.flip(false, true)
        soundLetter = game.assets.getSound("main_menu/${n.number}_main.mp3")
        posHolder.x = SCREEN_WIDTH.toFloat()

        Tween.to(posHolder, SpriteAccessor.POSITION_X, 1.10f).apply {
            target(0f)
            ease(Back.INOUT)
            setCallback(TweenCallback { type, _ ->
                if (type == TweenCallback.COMPLETE) {
                    soundLetter.play(1f)
                    val scene = ScratchScene(game, n)
                    game.screen = scene
                    // Runs dispose after the current render call instead of inside the tween
                    // update that is still running within it.
                    Gdx.app.postRunnable { dispose() }
                }
            })
        }.start(game.tween)
    }

    /**
     * Lays out the next screen in width by height coordinates: the letter at the left and its mask
     * at the right, both vertically centred, with the home button top-left and the next button
     * top-right. Everything is drawn with the projection game.batch currently holds.
     */
    private fun createNextTexture(width: Int, height: Int): TextureRegion {
        val letter = Sprite(
            game.assets.getTexture("${n.number}.png", Utils.isFreeLetter(n))
        ).apply {
            World.scale(this, width)
            setPosition(0f, (height - this.height) / 2)
        }

        val letterMask = Sprite(
            game.assets.getTexture("${n.number}_mask.png", Utils.isFreeLetter(n))
        ).apply {
            World.scale(this, width)
            setPosition(width - this.width, (height - this.height) / 2)
        }

        val homeBtn = Sprite(game.assets.getTexture("home_btn.png", true)).apply {
            setSize(
                World.getBtnSize(height),
                World.getBtnSize(height)
            )
            setOriginCenter()
            setCenter(
                World.getBtnPos(height),
                height - World.getBtnPos(height)
            )
        }

        val nextBtn = Sprite(game.assets.getTexture("next_btn.png", true)).apply {
            setSize(
                World.getBtnSize(height),
                World.getBtnSize(height)
            )
            setOriginCenter()
            setCenter(
                width - World.getBtnPos(height),
                height - World.getBtnPos(height)
            )
        }

        // The framebuffer wraps the whole batch pass so the batch flushes into it on end; it is
        // cleared to white first.
        fb.begin()
        game.batch.begin()
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        letter.draw(game.batch)
        letterMask.draw(game.batch)
        homeBtn.draw(game.batch)
        nextBtn.draw(game.batch)
        game.batch.end()
        fb.end()

        // The returned region shares the framebuffer's colour texture.
        return TextureRegion(fb.colorBufferTexture)
    }

    override fun dispose() {
        disposed = true

        // Closes the batch if dispose runs while a draw pass is open.
        if (game.batch.isDrawing) {
            game.batch.end()
        }

        try {
            fb.end()
            fb.dispose()
            nextTexture.texture.dispose()
        } catch (e: Exception) {
            // Resources may already be disposed
        }
    }

    override fun render(delta: Float) {
        if (disposed) return

        camera.update()
        game.batch.projectionMatrix = camera.combined

        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // The tween is advanced before drawing so posHolder.x holds this frame's value.
        game.tween.update(delta)

        try {
            if (!game.batch.isDrawing) {
                game.batch.begin()
            }

            // At the start (x = SCREEN_WIDTH) the previous image fills the view and the next one
            // sits off to the right; at x = 0 they have swapped, and Back easing briefly
            // overshoots both ends.
            game.batch.draw(
                previousTexture,
                posHolder.x - SCREEN_WIDTH,
                0f,
                SCREEN_WIDTH.toFloat(),
                SCREEN_HEIGHT.toFloat()
            )

            game.batch.draw(
                nextTexture,
                posHolder.x,
                0f,
                SCREEN_WIDTH.toFloat(),
                SCREEN_HEIGHT.toFloat()
            )
        } catch (e: IllegalStateException) {
            Gdx.app.error("TransitionScene", "SpriteBatch state error during transition: ${e.message}")
        } finally {
            // The batch is always closed here, even after an error, so the next screen starts with
            // it ended.
            if (game.batch.isDrawing) {
                game.batch.end()
            }
        }
    }

    /**
     * The remaining lifecycle hooks are empty; the constructor's tween and render drive the whole
     * transition.
     */
    override fun show() {}
    override fun resize(width: Int, height: Int) {}
    override fun pause() {}
    override fun resume() {}
    override fun hide() {}
}
