/*
 * Runs the scratch-card step for one number: the child rubs a mask off the number's picture, then
 * the scene fades out and moves on. Dragging draws a brush into an offscreen frame buffer that
 * clears the mask's alpha, and render draws that buffer over the picture every frame. On touch up
 * outside the buttons, random mask pixels are sampled, and once enough are transparent the letter,
 * image and outline fade and CountScene takes over. A home or next press, or the back key, changes
 * screenState; render then draws one frame into game.fb, keeps it as frameTexture, and
 * changeScreen hands it to the next scene before dispose releases this scene's assets.
 */
package com.zalvatra.numbers.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.Screen
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.BufferUtils
import com.zalvatra.core.event.VideoBackEvent
import com.zalvatra.core.event.VideoEvent
import com.zalvatra.numbers.NumbersGame
import com.zalvatra.numbers.tween.NumberPathAnimationHolder
import com.zalvatra.numbers.tween.SpriteAccessor
import com.zalvatra.numbers.ui.Number
import com.zalvatra.numbers.ui.World
import com.zalvatra.numbers.utils.Utils
import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Quad

/**
 * Owns its sprites, sounds and the mask frame buffer for one Number; every public-facing path ends
 * in dispose, called by changeScreen or next after the new screen is set.
 */
class ScratchScene(private val game: NumbersGame, private val number: Number) : Screen {
    /**
     * Once true, render, eraseMask and both touch handlers do nothing, so no further scratching,
     * drawing or navigation can start after leaving has begun.
     */
    @Volatile
    internal var done: Boolean = false
    /**
     * Set only by dispose; render and eraseMask check it so they never touch the released frame
     * buffer.
     */
    @Volatile
    private var disposed = false

    /**
     * Virtual layout size: every sprite, the camera and the touch math use these units rather than
     * device pixels.
     */
    private val screenWidth: Int
    private val screenHeight: Int

    internal val camera: OrthographicCamera
    internal val letter: Sprite
    internal val image: Sprite
    internal val line: Sprite
    /**
     * Stays null until scratching is complete; it then holds a screenshot that render draws first,
     * behind everything else.
     */
    internal var screen: Sprite? = null
    private val homeBtn: Sprite
    private val nextBtn: Sprite

    /**
     * One vector is reused by every touch; each handler overwrites it and unprojects it before
     * use.
     */
    internal val touchPosition: Vector3

    /**
     * Brush texture stamped into the mask; clearSize is its width divided by scale, so the stamp
     * is given in layout units.
     */
    private var clearBrush: TextureRegion? = null
    private var clearSize: Float = 0f

    private val scale: Float
    private var letterAnimating = false
    private var letterSound = 0

    private val triple1: Sound
    private val triple2: Sound
    private val triple3: Sound
    private val tapSnd: Sound

    /**
     * Captured copy of the last frame drawn into game.fb; changeScreen returns early while it is
     * null.
     */
    private var frameTexture: TextureRegion? = null
    private val letterPosition: Float
    private val letterPositionStep: Float

    /**
     * Holds the mask the child scratches: alpha stays opaque where the mask remains and drops to 0
     * where it has been rubbed off.
     */
    private var scratchFBO: FrameBuffer? = null
    private var scratchRegion: TextureRegion? = null
    internal val scratchSound: Music?
    internal var screenState = NumbersGame.CURRENT_SCREEN

    init {
        // The layout is 0.75 of the world size, truncated to Int; for example, a world width of
        // 1920 gives 1440.
        screenWidth = (World.WIDTH * SCREEN_SCALE).toInt()
        screenHeight = (World.HEIGHT * SCREEN_SCALE).toInt()
        letter = Sprite(
            game.assets.getTexture(
                "${number.number}.png",
                Utils.isFreeLetter(number)
            )
        )
        touchPosition = Vector3()
        // Needs screenWidth already set; createMask uses it to size the brush.
        scale = World.VIDEO_WIDTH.toFloat() / screenWidth
        World.scale(letter, screenWidth)
        // The letter sits at the left edge, centred vertically, and its origin is its bottom
        // centre, so the tap animation scales and rotates it about its base.
        letter.setPosition(
            0f, (screenHeight - letter.height) / 2f
        )
        letter.setOrigin(letter.width / 2f, 0f)
        letterPosition = letter.y
        // The step scales with the letter's height: a 540-unit letter gives 540 / 1080 * 160 = 80.
        letterPositionStep = (letter.height / LETTER_STEP_DIVISOR) * LETTER_STEP_MULTIPLIER

        homeBtn = Sprite(game.assets.getTexture("home_btn.png", true))
        homeBtn.setSize(World.getBtnSize(screenHeight), World.getBtnSize(screenHeight))
        homeBtn.setOriginCenter()
        homeBtn.setCenter(World.getBtnPos(screenHeight), screenHeight - World.getBtnPos(screenHeight))

        nextBtn = Sprite(game.assets.getTexture("next_btn.png", true))
        nextBtn.setSize(
            World.getBtnSize(screenHeight),
            World.getBtnSize(screenHeight)
        )
        nextBtn.setOriginCenter()
        nextBtn.setCenter(screenWidth - World.getBtnPos(screenHeight), screenHeight - World.getBtnPos(screenHeight))

        camera = OrthographicCamera(screenWidth.toFloat(), screenHeight.toFloat())
        camera.setToOrtho(false, screenWidth.toFloat(), screenHeight.toFloat())

        image = Sprite(
            game.assets.getTexture(
                "${number.number}_image.png",
                Utils.isFreeLetter(number)
            )
        )
        World.scale(image, screenWidth)
        // The image is right-aligned and centred vertically.
        image.setPosition(screenWidth - image.width, (screenHeight - image.height) / 2f)

        line = Sprite(
            game.assets.getTexture(
                "${number.number}_line.png",
                Utils.isFreeLetter(number)
            )
        )
        World.scale(line, screenWidth)

        // The outline takes the image's size for its position, so it lies on the image's
        // rectangle; the mask is later drawn at this same spot.
        line.setPosition(screenWidth - image.width, (screenHeight - image.height) / 2f)

        // Must run after the outline is scaled and the camera is built, because the frame buffer
        // is sized from line and the mask is drawn with camera.combined.
        createMask()

        scratchSound = game.assets.getMusic("Erase_a3.mp3")
        game.music = game.assets.getMusic("Level_1_music_L.mp3")
        game.playMusic()
        triple1 = game.assets.getSound("three_times/" + number.number + "_" +
                number.name.lowercase() + "_1.mp3")
        triple2 = game.assets.getSound("three_times/" + number.number + "_" +
                number.name.lowercase() + "_2.mp3")
        triple3 = game.assets.getSound("three_times/" + number.number + "_" +
                number.name.lowercase() + "_3.mp3")
        tapSnd = game.assets.getSound("Taping.mp3")

        game.assets.loadAtlas("${number.bush}.atlas",
            Utils.isFreeLetter(number))
        game.assets.loadAtlas("grass_back_idle.atlas", true)
        game.assets.loadAtlas("grass_front_idle.atlas", true)
        game.assets.loadAtlas("grass_back_in.atlas", true)
        game.assets.loadAtlas("grass_front_in.atlas", true)
        setInputProcessor(game)
        // Reports the two-digit screen name, the same one getScreenName gives the screenshot file.
        game.listener.onPlayBack(VideoBackEvent(getScreenName()))
    }

    override fun show() {
    }

    /**
     * Sets done first so nothing else runs; with no captured frame yet it leaves the state
     * unchanged, and render calls it again only after a new capture.
     */
    private fun changeScreen() {
        done = true
        if (frameTexture == null) return
        if (screenState == NumbersGame.NEXT_SCREEN) {
            var number: Number
            if (this.number == Number.TWENTY) {
                number = Number.ONE
            } else {
                // Indexing entries by the current number's value gives the following entry when
                // values run one above their ordinals; TWENTY wraps to ONE above.
                number = Number.entries[this.number.number]
            }
            // When the game is not premium and the next number is not free, the target falls back
            // to ONE.
            if (!game.isPremium && !Utils.isFreeLetter(number)) {
                number = Number.ONE
            }
            // The captured frame is passed on so the next scene can start from the picture that
            // was last on screen; dispose runs only after the switch.
            game.setScreen(TransitionScene(
                game, number, frameTexture!!, screenWidth, screenHeight))
            dispose()
        } else if (screenState == NumbersGame.HOME_SCREEN) {
            game.setScreen(MainScene(game, frameTexture!!, number))
            dispose()
        }
    }

    // Samples random pixels of the mask and reports whether enough of it has been scratched away
    private fun checkErased(): Boolean {
        // With no frame buffer there is nothing to measure, so it reports not erased.
        val buffer = scratchFBO ?: return false
        // Binding the buffer makes glReadPixels read the mask rather than the visible screen.
        buffer.begin()
        // Four bytes hold one RGBA pixel; the buffer is reused for every sample and read by
        // absolute index, so its position never needs resetting.
        val pixelBuffer = BufferUtils.newByteBuffer(PIXEL_BUFFER_SIZE)
        val pixelsToCheck = PIXELS_TO_CHECK
        var transparentPixels = 0
        for (i in 0 until pixelsToCheck) {
            // Samples are drawn with replacement, so the same pixel can be counted more than once.
            val x = MathUtils.random(0, buffer.width - 1)
            val y = MathUtils.random(0, buffer.height - 1)
            Gdx.gl.glReadPixels(x, y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixelBuffer)

            val alpha = pixelBuffer.get(ALPHA_CHANNEL_INDEX).toInt() and 0xFF
            if (alpha == 0) {
                transparentPixels++
            }
        }
        buffer.end()
        // For example, 480 transparent samples out of 500 give 96, which passes; exactly 475 gives
        // 95, which does not, since the test is strictly greater.
        val erasedPercentage = (transparentPixels.toFloat() / pixelsToCheck) * PERCENTAGE_MULTIPLIER
        Gdx.app.log("Cleared: ", erasedPercentage.toString() + " compared: " + pixelsToCheck)
        return erasedPercentage > ERASED_THRESHOLD
    }

    private fun createMask() {
        clearBrush = TextureRegion(
            game.assets.getTexture("clear.png", true)
        )
        clearSize = clearBrush!!.regionWidth / scale
        // The buffer has the outline's pixel size, so render can draw it at the outline's position
        // without scaling.
        val buffer = GLFrameBuffer.FrameBufferBuilder(line.width.toInt(), line.height.toInt())
        buffer.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444)
        scratchFBO = buffer.build()
        camera.update()
        game.batch.setProjectionMatrix(camera.combined)
        val mask =
            game.assets.getTexture(
                "${number.number}_mask.png",
                Utils.isFreeLetter(number)
            )
        scratchFBO!!.begin()
        game.batch.begin()
        // Clears to white with zero alpha, so any part the mask does not cover starts out fully
        // scratched.
        Gdx.gl.glClearColor(1f, 1f, 1f, 0f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        // The width and height reduce to screenWidth and screenHeight; with the camera's
        // projection spanning the same units, the mask fills the whole buffer viewport.
        game.batch.draw(
            mask,
            0f,
            0f,
            scratchFBO!!.width.toFloat() *  (screenWidth.toFloat() / scratchFBO!!.width),
            scratchFBO!!.height.toFloat() *  (screenHeight.toFloat() / scratchFBO!!.height)
        )
        game.batch.end()
        scratchFBO!!.end()
        scratchRegion = TextureRegion(
            scratchFBO!!.colorBufferTexture
        )
        // Frame buffer textures come out upside down relative to the batch, so the region is
        // flipped once here and reused every frame.
        scratchRegion!!.flip(false, true)
    }

    /**
     * Stamps the brush centred on the touch point; render later draws the result over the outline.
     */
    internal fun eraseMask(touchPosition: Vector3) {
        if (done || disposed) return
        val fbo = scratchFBO ?: return
        val brush = clearBrush ?: return
        try {
            fbo.begin()
            // With source factor zero and destination factor one minus source alpha, opaque brush
            // pixels set the mask's colour and alpha to 0, and soft brush edges only fade it.
            // Render restores normal blending every frame.
            game.batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA)
            game.batch.enableBlending()
            game.batch.begin()
            // Coordinates are made local to the outline, then scaled from buffer pixels to
            // projection units; with a 720-pixel buffer and screenWidth 1440, a touch 100 units
            // into the outline maps to 200, which lands on buffer pixel 100.
            game.batch.draw(
                brush,
                (touchPosition.x - line.x - clearSize / 2f) * screenWidth / fbo.width,
                (touchPosition.y - line.y - clearSize / 2) * screenHeight / fbo.height,
                clearSize * screenWidth / fbo.width,
                clearSize * screenHeight / fbo.height
            )
            if (game.batch.isDrawing) {
                game.batch.end()
            }
            fbo.end()
        } catch (ex: Exception) {
            // Silently ignore FBO/region errors
        }
    }

    override fun render(delta: Float) {
        if (done || disposed) return
        // Tweens advance first, so a button-press callback that changes screenState is acted on in
        // this same frame.
        game.tween.update(delta)
        // When leaving, this frame is drawn into game.fb instead of the screen so it can be
        // captured as frameTexture.
        if (screenState != NumbersGame.CURRENT_SCREEN) {
            if (game.fb != null) {
                game.fb!!.begin()
            }
            game.fbUse = true
        }
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        camera.update()
        game.batch.setProjectionMatrix(camera.combined)
        // Resets the blending that eraseMask leaves in its clearing mode.
        game.batch.setBlendFunction(
            GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        game.batch.enableBlending()
        if (!disposed) {
            // Safely draw sprites with exception handling to prevent crashes on disposed regions
            try {
                if (!game.batch.isDrawing) {
                    game.batch.begin()
                }
                game.batch.setColor(Color.WHITE)
                screen?.draw(game.batch)
                image.draw(game.batch)
                line.draw(game.batch)
                if (!disposed) {
                    // The mask is drawn at the outline's position at its own pixel size, covering
                    // the image until it is scratched away.
                    scratchRegion?.takeIf { it.texture != null }?.let { region ->
                        game.batch.draw(region, line.x, line.y)
                    }
                }
                letter.draw(game.batch)
                homeBtn.draw(game.batch)
                nextBtn.draw(game.batch)
            } catch (e: IllegalStateException) {
                // Batch is in an invalid state - skip this frame
                Gdx.app.debug("ScratchScene", "SpriteBatch state error during draw: ${e.message}")
                // Returning skips the frame capture and screen change for this frame; the finally
                // block still ends the batch.
                return
            } catch (e: NullPointerException) {
                // A drawable region is null/disposed - skip this frame
                Gdx.app.debug("ScratchScene", "SpriteBatch draw skipped due to disposed texture: ${e.message}")
                return
            } finally {
                if (game.batch.isDrawing) {
                    game.batch.end()
                }
            }
        } else {
            return
        }

        // Ends capture, keeps the buffer's texture flipped as frameTexture, draws it to the screen
        // so the frame stays visible, then switches scenes.
        if (game.fbUse) {
            game.fbUse = false
            val fb = game.fb ?: return
            fb.end()
            val region = TextureRegion(
                fb.colorBufferTexture)
            frameTexture = region
            region.flip(false, true)
            // Draw frame texture safely
            try {
                if (!game.batch.isDrawing) {
                    game.batch.begin()
                }
                game.batch.draw(region, 0f, 0f,
                    screenWidth.toFloat(), screenHeight.toFloat())
            } finally {
                if (game.batch.isDrawing) {
                    game.batch.end()
                }
            }
            changeScreen()
        }
        // The back key only sets the state; the next frame captures itself and goes home.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && !done) {
            screenState = NumbersGame.HOME_SCREEN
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

    /**
     * The flags are set first so any later render or touch call returns at once.
     */
    override fun dispose() {
        disposed = true
        done = true
        game.stopMusic()
        game.assets.unloadSound("Level_1_music_L.mp3")
        scratchSound?.stop()
        game.assets.unloadSound("Erase_a3.mp3")
        game.assets.unloadSound(
            "three_times/" + number.number + "_" +
                    number.name.lowercase() + "_1.mp3"
        )
        game.assets.unloadSound(
            "three_times/" + number.number + "_" +
                    number.name.lowercase() + "_2.mp3"
        )
        game.assets.unloadSound(
            "three_times/" + number.number + "_" +
                    number.name.lowercase() + "_3.mp3"
        )
        // Frame buffer clean-up errors are swallowed so the asset unloads below still run.
        try {
            scratchRegion?.texture?.dispose()
            scratchFBO?.run {
                end()
                dispose()
            }
        } catch (ignored: Exception) {}
        scratchRegion = null
        clearBrush = null
        // Ends a batch left drawing and flushes it before textures it may still refer to are
        // unloaded.
        if (game.batch.isDrawing) {
            game.batch.end()
        }
        game.batch.flush()
        game.assets.unloadTexture(
            "${number.number}_image.png",
            Utils.isFreeLetter(number)
        )
        game.assets.unloadTexture(
            "${number.number}_mask.png",
            Utils.isFreeLetter(number)
        )
        game.assets.unloadTexture(
            "${number.number}_line.png",
            Utils.isFreeLetter(number)
        )
        game.assets.unloadTexture(
            number.number.toString() + ".png", Utils.isFreeLetter(number)
        )
        game.assets.unloadSound( number.number.toString() + ".mp3")
    }

    private fun setInputProcessor(game: NumbersGame) {
        // All handlers read the current pointer from Gdx.input rather than their parameters, and
        // unproject turns y-down screen pixels into y-up layout units.
        Gdx.input.inputProcessor = object: InputAdapter() {

            override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
                if (!done) {
                    touchPosition.set(Gdx.input.x.toFloat(), Gdx.input.y.toFloat(), 0f)
                    camera.unproject(touchPosition)
                    eraseMask(touchPosition)
                    // The scratch sound plays only while the finger drags over the image's
                    // rectangle, and pauses outside it.
                    if (image.boundingRectangle
                            .contains(touchPosition.x, touchPosition.y)) {
                        if (scratchSound != null) {
                            if (!scratchSound.isPlaying) {
                                scratchSound.play()
                            }
                        }
                    } else {
                        if (scratchSound != null) {
                            if (scratchSound.isPlaying) {
                                scratchSound.pause()
                            }
                        }
                    }
                    return true
                }
                return super.touchDragged(screenX, screenY, pointer)
            }

            override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
                if (!done) {
                    if (scratchSound != null) {
                        if (scratchSound.isPlaying) {
                            scratchSound.pause()
                        }
                    }
                    touchPosition.set(Gdx.input.x.toFloat(), Gdx.input.y.toFloat(), 0f)
                    camera.unproject(touchPosition)
                    if (homeBtn.boundingRectangle.contains(touchPosition.x, touchPosition.y)) {
                        // Input is removed at once so no second tap can start; the press grows by
                        // 0.1 over 0.15 s, yoyos back once, and its callback sets the state that
                        // render acts on.
                        Gdx.input.inputProcessor = null
                        val press = Tween.to(homeBtn, SpriteAccessor.SCALE_XY, TWEEN_DURATION)
                        press.targetRelative(TWEEN_TARGET_RELATIVE, TWEEN_TARGET_RELATIVE)
                        press.repeatYoyo(1, 0f)
                        press.ease(Quad.INOUT)
                        press.setCallback { _, _ ->
                            screenState = NumbersGame.HOME_SCREEN
                        }
                        press.start(game.tween)
                        return super.touchUp(screenX, screenY, pointer, button)
                    } else if (nextBtn.boundingRectangle.contains(touchPosition.x, touchPosition.y)) {
                        Gdx.input.inputProcessor = null
                        val press = Tween.to(nextBtn, SpriteAccessor.SCALE_XY, TWEEN_DURATION)
                        press.targetRelative(TWEEN_TARGET_RELATIVE, TWEEN_TARGET_RELATIVE)
                        press.repeatYoyo(1, 0f)
                        press.ease(Quad.INOUT)
                        press.setCallback { _, _ ->
                            screenState = NumbersGame.NEXT_SCREEN
                        }
                        press.start(game.tween)
                        return true
                    } else if (letter.boundingRectangle.contains(touchPosition.x, touchPosition.y)) {
                        onLetterTouch()
                        return super.touchUp(screenX, screenY, pointer, button)
                    } else if (!done) {
                        // The check reads GL pixels, so it is posted to run on the render thread
                        // before the next frame.
                        Gdx.app.postRunnable {
                            if (!done && checkErased()) {
                                Gdx.input.inputProcessor = null
                                val screenshot = Sprite(game.assets
                                    .getTextureScreenshot("screen_" + getScreenName() + ".jpg", true))
                                screen = screenshot
                                // Float ratio that fits the screenshot to the layout width while
                                // keeping its aspect; the sprite is then centred.
                                val ratio = screenWidth / screenshot.width
                                screenshot.setSize(screenWidth.toFloat(), screenshot.height * ratio)
                                screenshot.setCenter(screenWidth / 2f, screenHeight / 2f)
                                // Fade out the letter, image and outline together, then move on
                                val timeline = Timeline.createSequence()
                                timeline.beginParallel()
                                val letterFade = Tween.to(letter, SpriteAccessor.ALPHA, 1f)
                                letterFade.target(0f)
                                timeline.push(letterFade)
                                val imageFade = Tween.to(image, SpriteAccessor.ALPHA, 1f)
                                imageFade.target(0f)
                                timeline.push(imageFade)
                                val lineFade = Tween.to(line, SpriteAccessor.ALPHA, 1f)
                                lineFade.target(0f)
                                timeline.push(lineFade)
                                timeline.end()
                                timeline.setCallback { _, _ ->
                                    done = true
                                    next()
                                }
                                timeline.start(game.tween)
                            }
                        }
                    }
                    return true
                }
                return true
            }
        }
    }

    /**
     * Pads numbers below 10 to two digits, so 7 gives "07" and 12 gives "12".
     */
    private fun getScreenName(): String {
        return if (number.number < DOUBLE_DIGIT_THRESHOLD) "0" + number.number
        else number.number.toString()
    }

    /**
     * Stops the music and scratch sound, reports the video name with the same padding, clears to
     * transparent white, then switches to CountScene before dispose.
     */
    private fun next() {
        game.music?.stop()
        scratchSound?.stop()
        done = true
        val name = (if (number.number < DOUBLE_DIGIT_THRESHOLD) {
            "0" + number.number
        } else {
            number.number.toString()
        })
        game.listener.onPlay(VideoEvent(name))
        Gdx.gl.glClearColor(1f, 1f, 1f, 0f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.resumed = false
        game.setScreen(CountScene(game, number))
        dispose()
    }

    /**
     * Ignored while the previous animation runs; letterAnimating is set after start and cleared by
     * the COMPLETE callback.
     */
    internal fun onLetterTouch() {
        if (letterAnimating) return
        // Cycles the three recordings: the 1st, 4th and 7th taps play triple1, the 2nd triple2,
        // and so on.
        when (letterSound % TRIPLE_SOUND_COUNT) {
            0 -> triple1.play(1f)
            1 -> triple2.play(1f)
            2 -> triple3.play(1f)
        }
        tapSnd.play(1f)
        letterSound++
        val letterAnimation = NumberPathAnimationHolder()
            .createSequence(letter, letterPositionStep / 2,
                -letterPositionStep / LETTER_STEP_DIVISOR_SMALL, ANIMATION_ROTATION)
        letterAnimation.setCallback { type, _ ->
            if (type == TweenCallback.COMPLETE) {
                letterAnimating = false
            }
        }
        letterAnimation.start(game.tween)
        letterAnimating = true
    }

    companion object {
        private const val TWEEN_TARGET_RELATIVE = 0.1f
        private const val TWEEN_DURATION = 0.15f
        private const val ANIMATION_ROTATION = 120f
        private const val SCREEN_SCALE = 0.75f
        private const val LETTER_STEP_DIVISOR = 1080
        private const val LETTER_STEP_DIVISOR_SMALL = 14
        private const val LETTER_STEP_MULTIPLIER = 160
        /**
         * Number of random samples checkErased takes; ERASED_THRESHOLD is a percentage, and
         * ALPHA_CHANNEL_INDEX is the fourth byte of an RGBA pixel.
         */
        private const val PIXELS_TO_CHECK = 500
        private const val PIXEL_BUFFER_SIZE = 4
        private const val ERASED_THRESHOLD = 95
        private const val PERCENTAGE_MULTIPLIER = 100
        private const val ALPHA_CHANNEL_INDEX = 3
        private const val DOUBLE_DIGIT_THRESHOLD = 10
        private const val TRIPLE_SOUND_COUNT = 3
    }

}
