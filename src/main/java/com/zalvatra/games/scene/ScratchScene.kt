/*
 * Runs a scratch-card screen for one letter: a mask is painted into an offscreen frame buffer over
 * the letter's picture and line art, and dragging a finger erases the mask's alpha under a brush.
 * The constructor loads assets, paints the mask and installs the input processor, and render draws
 * everything each frame and advances the shared tween manager. Releasing a touch away from the
 * buttons and letter posts a check that samples the mask; once it is nearly clear, the art fades
 * and next() opens DrawScene. The home and next buttons, or Back, set screenState, so the
 * following render captures the frame into game.fb and hands it to TransitionScene or MainScene.
 */
package com.zalvatra.games.scene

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
import com.zalvatra.games.LettersGame
import com.zalvatra.games.fragment.Letter
import com.zalvatra.games.fragment.World
import com.zalvatra.games.tween.ScratchLetterAnimationHolder
import com.zalvatra.games.utils.Utils
import com.zalvatra.numbers.tween.SpriteAccessor
import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Quad
import java.nio.ByteBuffer

/**
 * Screen for the letter given by name, which must match a Letter constant once uppercased, or the
 * constructor throws from Letter.valueOf.
 */
class ScratchScene(
    private val game: LettersGame,
    val name: String
) : Screen {

    /**
     * Reused for every touch; after camera.unproject it holds camera coordinates with y pointing
     * up, which eraseMask and the bounds checks expect.
     */
    val touchPosition = Vector3()

    /**
     * The scene works in a viewport three quarters the world size, truncated to whole units; for
     * example, a world width of 1920 gives 1440.
     */
    private val SCREEN_WIDTH = (World.WIDTH * 0.75f).toInt()
    private val SCREEN_HEIGHT = (World.HEIGHT * 0.75f).toInt()

    private val letterPosition: Float
    private val letterPositionStep: Float
    private val homeBtn: Sprite
    private val nextBtn: Sprite

    private val triple1: Sound
    private val triple2: Sound
    private val triple3: Sound

    /**
     * Ratio of video width to scene width, used only to shrink the brush into scene units.
     */
    private val scale = World.VIDEO_WIDTH.toFloat() / SCREEN_WIDTH
    private val clearBrush: TextureRegion
    private val clearSize: Float

    /**
     * Any value other than CURRENT_SCREEN makes the next render capture the frame and leave the
     * scene.
     */
    var screenState = LettersGame.CURRENT_SCREEN
    /**
     * Stays null until finishErase loads the reveal picture, so render skips it until then.
     */
    var screen: Sprite? = null

    /**
     * Written from tween callbacks and input handlers and read by render and eraseMask to stop
     * drawing and erasing once the scene is leaving.
     */
    @Volatile var done = false
    @Volatile private var disposed = false

    private val camera: OrthographicCamera
    private val image: Sprite
    private val letter: Sprite
    private val line: Sprite

    private val scratchFBO: FrameBuffer
    private val scratchRegion: TextureRegion
    private val scratchSound: Music

    /**
     * Set by render from game.fb just before changeScreen, which passes it to the next scene.
     */
    private var frameTexture: TextureRegion? = null
    private var letterAnimating = false
    private var letterSound = 0

    companion object {
        private const val PIXELS_TO_CHECK = 500
    }

    init {
        val letter = Letter.valueOf(name.uppercase())
        this.letter = Sprite(game.assets.getTexture("${name.lowercase()}_letter.png", Utils.isFreeLetter(letter)))
        World.scale(this.letter, SCREEN_WIDTH)
        this.letter.setPosition(0f, (SCREEN_HEIGHT - this.letter.height) / 2)
        this.letter.setOrigin(this.letter.width / 2, 0f)
        letterPosition = this.letter.y
        // Bounce distance scaled from a 1080-high reference, so a 540-high letter gets a step of
        // 80.
        letterPositionStep = this.letter.height / 1080 * 160

        homeBtn = Sprite(game.assets.getTexture("home_btn.png", true))
        homeBtn.setSize(World.getBtnSize(SCREEN_HEIGHT).toFloat(), World.getBtnSize(SCREEN_HEIGHT).toFloat())
        homeBtn.setOriginCenter()
        homeBtn.setCenter(World.getBtnPos(SCREEN_HEIGHT).toFloat(), SCREEN_HEIGHT - World.getBtnPos(SCREEN_HEIGHT).toFloat())

        nextBtn = Sprite(game.assets.getTexture("next_btn.png", true))
        nextBtn.setSize(World.getBtnSize(SCREEN_HEIGHT).toFloat(), World.getBtnSize(SCREEN_HEIGHT).toFloat())
        nextBtn.setOriginCenter()
        nextBtn.setCenter(SCREEN_WIDTH - World.getBtnPos(SCREEN_HEIGHT).toFloat(), SCREEN_HEIGHT - World.getBtnPos(SCREEN_HEIGHT).toFloat())

        camera = OrthographicCamera(SCREEN_WIDTH.toFloat(), SCREEN_HEIGHT.toFloat())
        camera.setToOrtho(false, SCREEN_WIDTH.toFloat(), SCREEN_HEIGHT.toFloat())
        // The input processor is live from construction, before the first render.
        setInputProcessor(game)

        image = Sprite(game.assets.getTexture("${name.lowercase()}_image.png", Utils.isFreeLetter(letter)))
        World.scale(image, SCREEN_WIDTH)
        val imageX = SCREEN_WIDTH - image.width
        val imageY = (SCREEN_HEIGHT - image.height) / 2
        image.setPosition(imageX, imageY)

        line = Sprite(game.assets.getTexture("${name.lowercase()}_line.png", Utils.isFreeLetter(letter)))
        World.scale(line, SCREEN_WIDTH)
        line.setPosition(imageX, imageY)

        clearBrush = TextureRegion(game.assets.getTexture("clear.png", true))
        // Brush width in scene units; for example, a 128-pixel brush with scale 2 covers 64 units.
        clearSize = clearBrush.regionWidth / scale

        // The scratch buffer matches the line sprite's size, and render draws it at the line's
        // position, so the mask lies exactly over the line art.
        val builder = GLFrameBuffer.FrameBufferBuilder(line.width.toInt(), line.height.toInt())
        builder.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444)
        scratchFBO = builder.build()

        camera.update()
        // The projection must be set before the mask is drawn into the frame buffer, or the mask
        // would be placed in an unset coordinate space.
        game.batch.projectionMatrix = camera.combined

        // Paint the mask into the scratch buffer; erasing clears its alpha
        val mask = game.assets.getTexture("${name.lowercase()}_mask.png", Utils.isFreeLetter(letter))
        scratchFBO.begin()
        game.batch.begin()
        // Clearing to zero alpha leaves the area outside the mask transparent, so only the mask's
        // own pixels cover the art.
        Gdx.gl.glClearColor(1f, 1f, 1f, 0f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.batch.draw(
            mask,
            0f,
            0f,
            SCREEN_WIDTH.toFloat() / scratchFBO.width * scratchFBO.width,
            SCREEN_HEIGHT.toFloat()
        )
        game.batch.end()
        scratchFBO.end()

        scratchRegion = TextureRegion(scratchFBO.colorBufferTexture)
        // Frame buffer textures are stored upside down relative to TextureRegion, so the region is
        // flipped to draw upright.
        scratchRegion.flip(false, true)

        scratchSound = game.assets.getMusic("Erase_a3.mp3")
        game.music = game.assets.getMusic("Level_1_music_L.mp3")
        game.playMusic()

        // The letter name is repeated three times, so "b" gives "bbb_1.mp3" to "bbb_3.mp3".
        val soundBase = name.lowercase() + name.lowercase() + name.lowercase()
        triple1 = game.assets.getSound(soundBase + "_1.mp3")
        triple2 = game.assets.getSound(soundBase + "_2.mp3")
        triple3 = game.assets.getSound(soundBase + "_3.mp3")

        game.assets.loadAtlas(letter.bush + ".txt", Utils.isFreeLetter(letter.bush))
        game.assets.loadAtlas("grass_back_idle.txt", true)
        game.assets.loadAtlas("grass_front_idle.txt", true)
        game.assets.loadAtlas("grass_back_in.txt", true)
        game.assets.loadAtlas("grass_front_in.txt", true)
        // Fruit and letter atlases are loaded here; only changeScreen unloads them, and next()
        // leaves them loaded.
        prepareNextScene()

        game.listener.onPlayBack(VideoBackEvent(letter.toString().lowercase()))
    }

    /* --------------------------------------------------------------------- */
    /* Scratch handling                                                      */
    /* --------------------------------------------------------------------- */

    internal fun eraseMask(touchPosition: Vector3) {
        // Touches arriving after the scene has started leaving would otherwise draw into a buffer
        // that may already be disposed.
        if (done || disposed) return
        try {
            scratchFBO.begin()
            // With source factor zero and destination factor one minus source alpha, the brush
            // adds no colour and scales the mask's alpha by one minus the brush alpha, so opaque
            // brush pixels make the mask fully transparent.
            game.batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA)
            game.batch.enableBlending()
            game.batch.begin()
            // The brush is centred on the touch by subtracting half its size and made relative to
            // the line sprite's corner, which is also the buffer's origin. The blend function is
            // not restored here; render resets it before each frame.
            game.batch.draw(
                clearBrush,
                (touchPosition.x - line.x - clearSize / 2f) * SCREEN_WIDTH / scratchFBO.width,
                (touchPosition.y - line.y - clearSize / 2f) * SCREEN_HEIGHT / scratchFBO.height,
                clearSize * SCREEN_WIDTH / scratchFBO.width,
                clearSize * SCREEN_HEIGHT / scratchFBO.height
            )
            if (game.batch.isDrawing) {
                game.batch.end()
            }
            scratchFBO.end()
        } catch (_: Exception) {
        }
    }

    // Samples random pixels of the mask; true when more than 95% of them are transparent
    internal fun checkErased(): Boolean {
        // Binding the frame buffer makes glReadPixels read the mask instead of the screen.
        scratchFBO.begin()
        val buffer: ByteBuffer = BufferUtils.newByteBuffer(4)
        var cleared = 0
        repeat(PIXELS_TO_CHECK) {
            val x = MathUtils.random(0, scratchFBO.width - 1)
            val y = MathUtils.random(0, scratchFBO.height - 1)
            Gdx.gl.glReadPixels(x, y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, buffer)
            // Index 3 is the alpha byte of the RGBA read; only a fully erased pixel counts.
            if (buffer.get(3).toInt() == 0) cleared++
        }
        scratchFBO.end()
        val percent = cleared / PIXELS_TO_CHECK.toFloat() * 100
        Gdx.app.log("Cleared: ", "$percent compared: $PIXELS_TO_CHECK")
        // With 500 samples, 476 clear pixels give 95.2 and pass, while 475 give exactly 95 and
        // fail.
        return percent > 95f
    }

    internal fun onLetterTouch() {
        // Touches during a bounce are ignored and do not advance the sound counter.
        if (letterAnimating) return
        // The counter cycles through the three sounds, so the fourth touch plays triple1 again.
        when (letterSound % 3) {
            0 -> triple1.play(1f)
            1 -> triple2.play(1f)
            2 -> triple3.play(1f)
        }
        letterSound++
        val tween = ScratchLetterAnimationHolder()
            .createSequence(
                letter,
                letterPositionStep / 2,
                -letterPositionStep / 14f,
                90f
            )
        // COMPLETE is the only trigger that clears the flag, so the letter stays locked if the
        // tween never completes.
        tween.setCallback { type, _ ->
            // COMPLETE marks the end of the animation
            if (type == TweenCallback.COMPLETE) {
                letterAnimating = false
            }
        }
        tween.start(game.tween)
        // Set after start so the lock covers the whole sequence.
        letterAnimating = true
    }

    internal fun next() {
        game.music?.stop()
        scratchSound.stop()
        // Setting done first stops render and eraseMask before the scene is replaced and disposed.
        done = true
        game.listener.onPlay(VideoEvent(name.lowercase()))
        Gdx.gl.glClearColor(1f, 1f, 1f, 0f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        game.playDrawScene = false
        game.screen = DrawScene(game, name)
        dispose()
    }

    /* --------------------------------------------------------------------- */
    /* Private helpers                                                       */
    /* --------------------------------------------------------------------- */

    private fun changeScreen() {
        // Marking done makes render return early on any later frame of this scene.
        done = true
        when (screenState) {
            LettersGame.NEXT_SCREEN -> {
                // The next letter is the character after the first one: "c" gives "d", and "Z" or
                // "z" wraps to "A".
                var next = (name[0] + 1).toString()
                if (name.uppercase() == "Z") {
                    next = "A"
                }
                val free = game.isPremium || Utils.isFreeLetter(
                    Letter.valueOf(next.uppercase())
                )
                // Without premium, a letter that is not free falls back to "A".
                if (!free) {
                    next = "A"
                }
                // frameTexture is set by render immediately before this call, so the transition
                // gets the captured frame.
                frameTexture?.let {
                    game.setScreen(TransitionScene(game, next, it, SCREEN_WIDTH, SCREEN_HEIGHT))
                    disposeNextScene()
                    dispose()
                }
            }
            LettersGame.HOME_SCREEN -> {
                frameTexture?.let {
                    game.setScreen(MainScene(game, it, name))
                    disposeNextScene()
                    dispose()
                }
            }
        }
    }

    private fun prepareNextScene() {
        val letter = Letter.valueOf(name.uppercase())
        game.assets.loadAtlas(letter.fruit + ".txt", Utils.isFreeLetter(letter.fruit))
        game.assets.loadAtlas(letter.name + ".txt", Utils.isFreeLetter(letter))
    }

    private fun disposeNextScene() {
        val letter = Letter.valueOf(name.uppercase())
        game.assets.unloadAtlas(letter.fruit + ".txt", Utils.isFreeLetter(letter.fruit))
        game.assets.unloadAtlas(letter.name + ".txt", Utils.isFreeLetter(letter))
    }

    private fun finishErase(scene: ScratchScene, game: LettersGame) {
        // It stays silent until the mask is nearly erased; each later touch release posts another
        // check.
        if (scene.done || !scene.checkErased()) return
        scene.homeBtn.setAlpha(0f)
        scene.nextBtn.setAlpha(0f)
        // Input is removed so no taps or scratches interfere with the fade.
        Gdx.input.inputProcessor = null
        Letter.valueOf(scene.name.uppercase())
        scene.screen = Sprite(
            game.assets.getTexture(
                "${scene.name.lowercase()}_screen.jpg",
                true
            )
        )
        // Fits the reveal picture to the scene width and keeps its aspect ratio; a 720-wide
        // picture in a 1440-wide scene gets scale 2, so its height doubles.
        val scale = scene.SCREEN_WIDTH / scene.screen!!.width
        scene.screen!!.setSize(scene.SCREEN_WIDTH.toFloat(), scene.screen!!.height * scale)
        scene.screen!!.setCenter((scene.SCREEN_WIDTH / 2).toFloat(), (scene.SCREEN_HEIGHT / 2).toFloat())
        val seq = Timeline.createSequence()
        // The three one-second alpha fades run together, not one after another.
        seq.beginParallel()
        val animTime = 1f
        val t1 = Tween.to(scene.letter, SpriteAccessor.ALPHA, animTime)
        t1.target(0f)
        seq.push(t1)
        val t2 = Tween.to(scene.image, SpriteAccessor.ALPHA, animTime)
        t2.target(0f)
        seq.push(t2)
        val t3 = Tween.to(scene.line, SpriteAccessor.ALPHA, animTime)
        t3.target(0f)
        seq.push(t3)
        seq.end()
        // Without explicit triggers the Universal Tween Engine calls this only on COMPLETE, so
        // next() runs once the fade ends.
        seq.setCallback { _, _ ->
            scene.done = true
            scene.next()
        }
        seq.start(game.tween)
    }

    private fun setInputProcessor(game: LettersGame) {
        Gdx.input.inputProcessor = object : InputAdapter() {
            override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean =
                super.touchDown(screenX, screenY, pointer, button)

            override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
                if (!done) {
                    // Reads the current pointer position from Gdx.input rather than the handler's
                    // arguments.
                    touchPosition.set(Gdx.input.x.toFloat(), Gdx.input.y.toFloat(), 0f)
                    camera.unproject(touchPosition)
                    eraseMask(touchPosition)
                    // The erase sound plays only while the finger is over the picture and pauses
                    // when it leaves.
                    if (image.boundingRectangle.contains(touchPosition.x, touchPosition.y)) {
                        if (!scratchSound.isPlaying) scratchSound.play()
                    } else {
                        if (scratchSound.isPlaying) scratchSound.pause()
                    }
                    return true
                }
                return super.touchDragged(screenX, screenY, pointer)
            }

            override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
                if (!done) {
                    if (scratchSound.isPlaying) scratchSound.pause()
                    touchPosition.set(Gdx.input.x.toFloat(), Gdx.input.y.toFloat(), 0f)
                    camera.unproject(touchPosition)
                    when {
                        homeBtn.boundingRectangle.contains(touchPosition.x, touchPosition.y) -> {
                            // Input is removed so the button cannot be pressed twice while its
                            // pulse runs.
                            Gdx.input.inputProcessor = null
                            val tween = Tween.to(homeBtn, SpriteAccessor.SCALE_XY, 0.15f)
                            tween.targetRelative(0.1f, 0.1f)
                            // One yoyo repeat grows the button by 0.1 and shrinks it back; the
                            // callback then sets screenState when the tween completes, about 0.3
                            // seconds later.
                            tween.repeatYoyo(1, 0f)
                            tween.ease(Quad.INOUT)
                            tween.setCallback { _, _ ->
                                screenState = LettersGame.HOME_SCREEN
                            }
                            tween.start(game.tween)
                            return super.touchUp(screenX, screenY, pointer, button)
                        }
                        nextBtn.boundingRectangle.contains(touchPosition.x, touchPosition.y) -> {
                            Gdx.input.inputProcessor = null
                            val tween = Tween.to(nextBtn, SpriteAccessor.SCALE_XY, 0.15f)
                            tween.targetRelative(0.1f, 0.1f)
                            tween.repeatYoyo(1, 0f)
                            tween.ease(Quad.INOUT)
                            tween.setCallback { _, _ ->
                                screenState = LettersGame.NEXT_SCREEN
                            }
                            tween.start(game.tween)
                            return true
                        }
                        letter.boundingRectangle.contains(touchPosition.x, touchPosition.y) -> {
                            onLetterTouch()
                            return super.touchUp(screenX, screenY, pointer, button)
                        }
                        // The outer check already ensures !done, so every release that misses the
                        // buttons and the letter reaches here.
                        !done -> {
                            // Posting defers the pixel readback to the render thread and after the
                            // current input event.
                            Gdx.app.postRunnable { finishErase(this@ScratchScene, game) }
                            return true
                        }
                    }
                }
                return true
            }
        }
    }

    /* --------------------------------------------------------------------- */
    /* libGDX Screen overrides                                               */
    /* --------------------------------------------------------------------- */

    override fun show() {}
    override fun resize(width: Int, height: Int) {}
    override fun pause() {}
    override fun resume() {}
    override fun hide() {}

    override fun dispose() {
        // Both flags are set first so render and eraseMask stop touching resources that are about
        // to be released.
        disposed = true
        done = true
        game.stopMusic()
        game.assets.unloadSound("Level_1_music_L.mp3")
        scratchSound.stop()
        game.assets.unloadSound("Erase_a3.mp3")
        try {
            // The region's texture is the frame buffer's colour texture; any failure during
            // release is swallowed so the rest of the cleanup still runs.
            scratchRegion.texture.dispose()
            scratchFBO.end()
            scratchFBO.dispose()
        } catch (_: Exception) {
        }
        // A batch left open from an interrupted draw is closed before flushing.
        if (game.batch.isDrawing) {
            game.batch.end()
        }
        game.batch.flush()
        val letter = Letter.valueOf(name.uppercase())
        game.assets.unloadTexture("${name.lowercase()}_image.png", Utils.isFreeLetter(letter))
        game.assets.unloadTexture("${name.lowercase()}_mask.png", Utils.isFreeLetter(letter))
        game.assets.unloadSound("${name.uppercase()}.mp3")
    }

    override fun render(delta: Float) {
        if (done || disposed) return
        // Tweens advance before drawing so button callbacks can change screenState in the same
        // frame.
        game.tween.update(delta)

        // A screenState other than CURRENT_SCREEN, set when a button tween finishes, routes this
        // frame into game.fb so the finished frame can be handed to the next scene.
        if (screenState != LettersGame.CURRENT_SCREEN) {
            game.fb?.begin()
            game.fbUse = true
        }

        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        camera.update()
        game.batch.projectionMatrix = camera.combined
        // Restores normal alpha blending, undoing the erase blend that eraseMask leaves on the
        // shared batch.
        game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        game.batch.enableBlending()

        if (!disposed) {
            try {
                if (!game.batch.isDrawing) {
                    game.batch.begin()
                }
                game.batch.color = Color.WHITE
                // Draw order matters: the reveal picture, the picture and the line art go first,
                // the mask covers them, then the letter and buttons sit on top.
                screen?.draw(game.batch)
                image.draw(game.batch)
                line.draw(game.batch)

                if (!disposed) {
                    game.batch.draw(scratchRegion, line.x, line.y)
                }

                letter.draw(game.batch)
                homeBtn.draw(game.batch)
                nextBtn.draw(game.batch)

            } catch (_: IllegalStateException) {
            } finally {
                if (game.batch.isDrawing) {
                    game.batch.end()
                }
            }

            if (game.fbUse) {
                game.fbUse = false
                val fb = game.fb ?: return
                fb.end()
                // The captured texture is flipped upright and also drawn to the screen, so the
                // visible frame matches what the next scene receives.
                val region = TextureRegion(fb.colorBufferTexture).apply {
                    flip(false, true)
                }
                frameTexture = region
                try {
                    if (!game.batch.isDrawing) {
                        game.batch.begin()
                    }
                    game.batch.draw(region, 0f, 0f, SCREEN_WIDTH.toFloat(), SCREEN_HEIGHT.toFloat())
                } finally {
                    if (game.batch.isDrawing) {
                        game.batch.end()
                    }
                }
                // changeScreen disposes this scene, and the early return on done skips further
                // frames.
                changeScreen()
            }

            if (Gdx.input.isKeyPressed(Input.Keys.BACK) && !done) {
                // Back goes through the same capture path as the home button on the next frame.
                screenState = LettersGame.HOME_SCREEN
            }
        }
    }
}
