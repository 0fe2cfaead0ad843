/*
 * Runs one letter-tracing level as a libGDX Screen. It plays an intro animation, then lets the
 * player drag a bug along each of the letter's paths, erasing a mask as the drag advances. After
 * the last path it plays a video and moves on to another screen. The screen drives four
 * controllers. The path controller owns path progress (current, currentPath) and the mask. The
 * animation controller owns state times and the animator. The render controller draws, and the
 * sound controller plays sounds. screenState is changed by button tweens, the video listener and
 * the back key, and render acts on it on the next frame: it draws into game.fb, keeps the result
 * as frameTexture, then calls changeScreen.
 */
package com.zalvatra.games.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.Screen
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.zalvatra.core.video.VideoPlayer
import com.zalvatra.games.LettersGame
import com.zalvatra.games.animation.Interact
import com.zalvatra.games.fragment.Letter
import com.zalvatra.games.fragment.World
import com.zalvatra.games.scene.controller.DrawSceneAnimationController
import com.zalvatra.games.scene.controller.DrawScenePathController
import com.zalvatra.games.scene.controller.DrawSceneRenderController
import com.zalvatra.games.scene.controller.DrawSceneSoundController
import com.zalvatra.games.tween.Vector2Accessor
import com.zalvatra.games.utils.Utils
import com.zalvatra.numbers.tween.SpriteAccessor

import aurelienribon.tweenengine.BaseTween
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Quad

import java.io.FileNotFoundException
import java.util.Locale

import kotlin.math.abs
import kotlin.math.atan2

/**
 * name must match a Letter constant once uppercased, otherwise Letter.valueOf throws during
 * construction and no screen is built.
 */
class DrawScene(private val game: LettersGame, name: String) : Screen {
    private val letterType: Letter
    private val name: String
    /**
     * touchPosition is shared scratch space: touchDown stores the touch point in world
     * coordinates, and touchDragged overwrites it with the bug's centre.
     */
    private val touchPosition = Vector3()
    private val dragPosition = Vector3()
    private val drag = Vector2()
    private val WORLD_WIDTH = World.WIDTH
    private val WORLD_HEIGHT = World.HEIGHT
    private val camera: OrthographicCamera
    private val grassScale: Float
    private val green: Texture
    private val soundController: DrawSceneSoundController
    private val animationController: DrawSceneAnimationController
    internal val pathController: DrawScenePathController
    /**
     * Height that every letter sprite is scaled to; each width is then derived from its texture's
     * aspect ratio.
     */
    private var letterH: Float
    private val renderController: DrawSceneRenderController
    private val back: Sprite
    private var letter: Sprite
    /**
     * Stays null until render captures a frame from game.fb; changeScreen and nextLevel do nothing
     * while it is null.
     */
    private var frameTexture: TextureRegion? = null
    private lateinit var homeBtn: Sprite
    private lateinit var nextBtn: Sprite
    private val videoPlayerAndroid: VideoPlayer

    /**
     * Set first in dispose; render and drawStart check it so that no drawing happens after the
     * controllers are disposed.
     */
    @Volatile
    private var disposed = false
    /**
     * Starts at CURRENT_SCREEN; NEXT_SCREEN comes from the next button or the end of the video,
     * HOME_SCREEN from the home button or the back key.
     */
    private var screenState = LettersGame.CURRENT_SCREEN
    /**
     * Seconds the finger has stayed down, summed in render; touchDown and touchDragged reset it,
     * so only a still finger builds up to a PRESSURE or a short-tap decision.
     */
    private var pressedTime = 0f
    /**
     * Idle seconds since the last touchUp; touchDown sets it to -8000 so WAIT cannot fire while a
     * touch is in progress.
     */
    private var waitingTime = 0f
    private var started = false
    private var videoReady = false
    /**
     * True from the moment a path end is reached until pathCompleted runs; while true, isNoTouch
     * ignores all input and pressedTime stops growing.
     */
    private var showingAnimation = false
    /**
     * Whether the current gesture has hold of the bug; drag progress is only applied while it is
     * true.
     */
    private var bugTouch = false
    private var moveTween: Tween? = null

    init {
        letterType = Letter.valueOf(name.uppercase(Locale.ROOT))
        this.name = name

        camera = OrthographicCamera(WORLD_WIDTH.toFloat(), WORLD_HEIGHT.toFloat())
        camera.setToOrtho(false, WORLD_WIDTH.toFloat(), WORLD_HEIGHT.toFloat())

        // Scale of the world against the 960-wide grass art, for example 2 for a world width of
        // 1920; the drag dead zone is multiplied by it.
        grassScale = WORLD_WIDTH / GRASS_WIDTH.toFloat()

        green = this.game.assets.getTexture("green.png", true)
        // Repeat wrapping lets the green texture tile when it is drawn over an area larger than
        // itself.
        green.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat)

        soundController = DrawSceneSoundController(this.game.assets, this.game.tween, letterType)
        soundController.init()

        animationController = DrawSceneAnimationController(this.game.assets, letterType)
        animationController.init()

        pathController = DrawScenePathController(letterType, name, grassScale, WORLD_WIDTH, WORLD_HEIGHT)
        // Only the first element of the computed size is used, as the letter height.
        letterH = pathController.calculateLetterSize()[0]

        renderController = DrawSceneRenderController(letterType, grassScale, WORLD_WIDTH, WORLD_HEIGHT)

        //Letter
        back = Sprite(this.game.assets.getTexture(name.uppercase(Locale.ROOT) + "_filled." + "png",
            Utils.isFreeLetter(letterType)))
        // Keeps the texture's aspect ratio: a 200x400 texture with letterH 300 becomes 150x300.
        back.setSize(back.width / back.height * letterH, letterH)
        setPositionForLetter(back)
        // The path controller needs back's final size before createPath and createMask below, so
        // this call must come first.
        pathController.setLetterDimensions(back.width, back.height)

        // Outline sprite drawn above the filled back; drawStart replaces it during the intro and
        // reloads it afterwards.
        letter = Sprite(this.game.assets.getTexture(name.uppercase(Locale.ROOT) + "." + "png",
            Utils.isFreeLetter(letterType)))
        letter.setSize(letter.width / letter.height * letterH, letterH)
        setPositionForLetter(letter)

        // The path is built from the dimensions set above, and the mask covers exactly the back
        // sprite's size.
        pathController.createPath()
        pathController.createMask(back.width, back.height)

        createBtns()

        // Only assigned here; drawStart starts it via playMusic once the intro ends, and nextLevel
        // and dispose stop it.
        this.game.music = this.game.assets.getMusic("Level_2_music_L.mp3")
        videoPlayerAndroid = this.game.playerDelegate.createPlayer(WORLD_WIDTH.toFloat(), WORLD_HEIGHT.toFloat())
        // When the video finishes, the listener sets screenState to NEXT_SCREEN. The next render
        // then captures a frame and changeScreen moves on to the next level.
        videoPlayerAndroid.setOnCompletionListener(object : VideoPlayer.CompletionListener {
            override fun onCompletionListener(file: FileHandle) {
                videoPlayerAndroid.stop()
                // Clearing videoReady stops render from drawing the video, restores the white
                // clear colour and shows the buttons again.
                videoReady = false
                screenState = LettersGame.NEXT_SCREEN
            }
        })
    }

    /**
     * Called once per frame after the intro, after any screen change has been handled; it advances
     * the idle timer and the controller's animation clocks.
     */
    private fun applyDelta(delta: Float) {
        waitingTime += delta
        animationController.applyDelta(delta)
    }

    // Direction from point a to point b in degrees, within [0, 360)
    private fun bearing(ax: Double, ay: Double, bx: Double, by: Double): Double {
        // The y difference is taken as ay - by. With b one unit right of a this gives 0 degrees;
        // with b one unit above a (larger y) atan2 returns -pi/2, which is shifted to 3pi/2, so
        // 270 degrees.
        var angle = atan2(ay - by, bx - ax)
        if (angle < 0) angle += Math.PI * 2
        return 180 / Math.PI * angle
    }

    /**
     * Acts only while the scene is playing and the animator is not yet in FINAL, so once FINAL is
     * set every later request is ignored. A request for the state already active is dropped, so
     * sounds do not restart.
     */
    private fun changeAnimation(newState: Interact) {
        if (game.playDrawScene && animationController.animator.interact != Interact.FINAL) {
            if (newState == Interact.FINAL) {
                // MathUtils.random(1, 5) includes both ends, so one of five video files is picked.
                // If play throws FileNotFoundException, the trace is printed and the state still
                // changes to FINAL below.
                val videoFile: FileHandle = game.assets.getVideoAsset("n" + MathUtils.random(1, 5) + ".m4v")
                try {
                    videoPlayerAndroid.play(videoFile)
                    soundController.playVictorySound()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
            if (animationController.animator.interact != newState) {
                animationController.changeState(newState)
                soundController.onStateChange(newState)
            }
        }
    }

    /**
     * Runs after render has captured frameTexture on the same frame. The new screen is set before
     * dispose, so the new scene receives the frame while this scene's assets are still loaded.
     */
    private fun changeScreen() {
        if (frameTexture != null && screenState == LettersGame.NEXT_SCREEN) {
            nextLevel()
            dispose()
        } else if (frameTexture != null && screenState == LettersGame.HOME_SCREEN) {
            game.screen = MainScene(game, frameTexture!!, name)
            dispose()
        }
    }

    /**
     * Both buttons get the same size. Home is centred near the top-left corner and next near the
     * top-right, each inset by getBtnPos from the side and top edges.
     */
    private fun createBtns() {
        homeBtn = Sprite(game.assets.getTexture("home_btn.png", true))
        homeBtn.setSize(World.getBtnSize(World.HEIGHT).toFloat(), World.getBtnSize(World.HEIGHT).toFloat())
        homeBtn.setCenter(World.getBtnPos(World.HEIGHT).toFloat(), WORLD_HEIGHT - World.getBtnPos(World.HEIGHT).toFloat())

        nextBtn = Sprite(game.assets.getTexture("next_btn.png", true))
        nextBtn.setSize(World.getBtnSize(World.HEIGHT).toFloat(), World.getBtnSize(World.HEIGHT).toFloat())
        nextBtn.setCenter(WORLD_WIDTH - World.getBtnPos(World.HEIGHT).toFloat(), WORLD_HEIGHT - World.getBtnPos(World.HEIGHT).toFloat())
    }

    /**
     * While the intro letter animation runs, each call draws one intro frame and advances
     * startStateTime. On the first call after it finishes, nothing is drawn: the atlas is
     * unloaded, input is installed, APPEAR starts, the outline sprite is reloaded and music
     * starts.
     */
    private fun drawStart(delta: Float) {
        if (disposed) return
        if (animationController.letterAnimation.isAnimationFinished(animationController.startStateTime)) {
            game.assets.unloadAtlas(letterType.name + ".txt", Utils.isFreeLetter(letterType))
            started = true
            setInputProcessor()
            changeAnimation(Interact.APPEAR)
            // drawStartLetter returned a new sprite on every intro frame, so the outline texture
            // is loaded into a fresh sprite and sized and placed as in init.
            letter = Sprite(
                game.assets.getTexture("${name.uppercase(Locale.ROOT)}.png", Utils.isFreeLetter(letterType))
            )
            letter.setSize(letter.width / letter.height * letterH, letterH)
            setPositionForLetter(letter)
            game.playMusic()
        } else {
            camera.update()
            game.batch.projectionMatrix = camera.combined
            game.batch.begin()
            try {
                Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
                letter = renderController.drawStartLetter(
                    game.batch,
                    animationController.letterAnimation,
                    animationController.grassBackAnimation,
                    animationController.grassFrontAnimation,
                    animationController.startStateTime, letterH
                )
            } finally {
                // Ending the batch in finally keeps a failed draw from leaving the batch open,
                // which would make the next begin call throw.
                if (game.batch.isDrawing) game.batch.end()
            }
            // Only drawStart advances startStateTime in this class; render later reads it to
            // decide whether the grass animations still need updating.
            animationController.startStateTime += delta
        }
    }

    /**
     * Scales the button up by 0.1 for 0.15 s and yoyos back once. The callback, and so the screen
     * change, only happens when game.tween is updated, which render does only after the intro.
     */
    private fun homeClick() {
        val tween = Tween.to(homeBtn, SpriteAccessor.SCALE_XY, 0.15f)
        tween.targetRelative(0.1f, 0.1f)
        tween.repeatYoyo(1, 0f)
        tween.ease(Quad.INOUT)
        tween.setCallback(object : TweenCallback {
            override fun onEvent(type: Int, source: BaseTween<*>) {
                // When the press tween finishes, HOME_SCREEN returns to MainScene on the next
                // render.
                screenState = LettersGame.HOME_SCREEN
            }
        })
        tween.start(game.tween)
    }

    /**
     * Touches count only while the scene is playing, the intro has finished, no path-end animation
     * is showing and the render controller has a bug sprite; otherwise handlers return true
     * without acting.
     */
    private fun isNoTouch(): Boolean {
        return !(game.playDrawScene && !showingAnimation && started && renderController.bug != null)
    }

    private fun nextClick() {
        val tween = Tween.to(nextBtn, SpriteAccessor.SCALE_XY, 0.15f)
        tween.targetRelative(0.1f, 0.1f)
        tween.repeatYoyo(1, 0f)
        tween.ease(Quad.INOUT)
        tween.setCallback(object : TweenCallback {
            override fun onEvent(type: Int, source: BaseTween<*>) {
                screenState = LettersGame.NEXT_SCREEN
            }
        })
        tween.start(game.tween)
    }

    /**
     * Input is removed before the null check, so even a call without a frame stops further
     * touches. Z wraps to A.
     */
    private fun nextLevel() {
        game.music?.stop()
        Gdx.input.setInputProcessor(null)
        if (frameTexture == null) return
        if (name.uppercase(Locale.ROOT) == "Z") {
            game.screen = TransitionScene(game, "A", frameTexture!!, WORLD_WIDTH, World.HEIGHT)
        } else {
            // Adding 1 to the first character keeps the name's case, for example "b" gives "c";
            // the enum lookup uppercases it. A player who is not premium is sent to A when the
            // next letter is not free.
            val letter = (name.get(0) + 1).toString()
            val newLetterType = Letter.valueOf(letter.uppercase(Locale.ROOT))
            val qua = if (game.isPremium || Utils.isFreeLetter(newLetterType)) letter else "A"
            game.screen = TransitionScene(game, qua, frameTexture!!, WORLD_WIDTH, World.HEIGHT)
        }
    }

    /**
     * nextPath reports whether all paths are done. The last path leads to FINAL with input
     * removed; otherwise IN starts for the next path. The buffer freed is at currentPath - 1, read
     * after nextPath has run.
     */
    private fun pathCompleted() {
        val pathsCompleted = pathController.nextPath()
        showingAnimation = false
        if (pathsCompleted) {
            changeAnimation(Interact.FINAL)
            Gdx.input.setInputProcessor(null)
        } else {
            changeAnimation(Interact.IN)
        }
        pathController.disposeCurrentPathBuffer(pathController.currentPath - 1)
    }

    private fun setInputProcessor() {
        // Every handler first checks isNoTouch, and positions come from Gdx.input and are
        // unprojected through the camera into world coordinates.
        Gdx.input.setInputProcessor(object : InputAdapter() {
            override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
                if (isNoTouch()) return true
                pressedTime = 0f
                waitingTime = -8000f
                touchPosition[Gdx.input.x.toFloat(), Gdx.input.y.toFloat()] = 0f
                camera.unproject(touchPosition)
                drag[touchPosition.x] = touchPosition.y
                // The gesture only grabs the bug when the press lands inside its bounding
                // rectangle; a missing bug counts as not touched.
                bugTouch = renderController.bug?.boundingRectangle?.contains(drag) ?: false
                if (bugTouch) soundController.playTouchSound()
                return super.touchDown(screenX, screenY, pointer, button)
            }

            override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
                if (isNoTouch()) return true
                pressedTime = 0f
                dragPosition[Gdx.input.x.toFloat(), Gdx.input.y.toFloat()] = 0f
                camera.unproject(dragPosition)
                drag[dragPosition.x] = dragPosition.y

                // Without a bug sprite there is nothing to move, so the drag position is still
                // recorded and nothing else happens.
                if (renderController.bug == null) return true

                touchPosition[renderController.bug!!.x + renderController.bug!!.width / 2,
                    renderController.bug!!.y + renderController.bug!!.height / 2] = 0f
                // Movements within 12 * grassScale of the bug's centre are ignored, for example 24
                // world units when grassScale is 2, so small jitter does not steer the bug.
                if (Vector2.dst(touchPosition.x, touchPosition.y, dragPosition.x, dragPosition.y) < 12 * grassScale)
                    return true

                val pathDerivative = Vector2()
                // Derivative of the current path at the current parameter current.x, used below as
                // the path's direction.
                pathController.getPathDerivative(pathController.currentPath, pathController.current.x, pathDerivative)
                val angle = bearing(touchPosition.x.toDouble(), touchPosition.y.toDouble(), drag.x.toDouble(), drag.y.toDouble())

                // A drag counts as following the path when its bearing is within 89 degrees of the
                // path direction. The > 271 test covers the wrap at 0/360. For example, a
                // derivative at 5 and a bearing at 350 differ by 345, so the drag is accepted.
                if (abs(pathDerivative.angleDeg() - angle) < 89 || abs(pathDerivative.angleDeg() - angle) > 271) {
                    if (bugTouch) {
                        // Samples the path one LINE_STEP behind the current parameter. speed is the
                        // finger's distance from that point, so a finger further ahead yields a
                        // larger speed.
                        pathController.getPathValue(pathController.currentPath, pathController.current.x - DrawScenePathController.LINE_STEP, pathDerivative)
                        val localVector2 = pathController.toScreenCoords(pathDerivative)
                        val speed = Vector2.dst(drag.x, drag.y, localVector2.x, localVector2.y)
                        // moveTo returns the target parameter in first and whether the move is
                        // accepted in second; a rejected move while holding the bug plays NO and
                        // drops the hold.
                        val result = pathController.moveTo(drag, pathController.current.x, speed)

                        if (result.second) {
                            // The mask is erased up to the new target before the bug itself is
                            // tweened there.
                            pathController.eraseMask(game.batch, back.x, back.y, back.width, back.height, result.first)
                            changeAnimation(Interact.YES)
                            // Tween duration is 100 / speed * 0.05 seconds, so a faster finger
                            // moves the bug faster: speed 50 gives 0.1 s and speed 10 gives 0.5 s.
                            val tween = Tween.to(pathController.current, Vector2Accessor.POSITION_X, 100f / speed * 0.05f)
                            tween.target(result.first)
                            tween.setCallback(object : TweenCallback {
                                override fun onEvent(type: Int, source: BaseTween<*>) {
                                    // On COMPLETE, current.x is snapped to the target if the
                                    // tween stopped short. This keeps progress from being lost.
                                    if (type == TweenCallback.COMPLETE && pathController.current.x < result.first)
                                        pathController.current.set(result.first, pathController.current.y)
                                }
                            })
                            tween.start(game.tween)
                            moveTween = tween

                            // current.x is read right after the tween starts and before game.tween
                            // advances it, so this checks progress made by earlier drags; above
                            // 0.85 the rest of the path is erased.
                            if (pathController.current.x > 0.85f) {
                                pathController.eraseEndOfCurrent(game.batch, back.x, back.y, back.width, back.height)
                                showingAnimation = true
                                // On every path but the last, OUT plays, and pathCompleted is
                                // reached later through updateAnimation when updateAnimations
                                // reports true. The last path completes at once.
                                if (pathController.currentPath != pathController.paths.size - 1) {
                                    changeAnimation(Interact.OUT)
                                    return true
                                }
                                else pathCompleted()
                            }
                        } else {
                            if (bugTouch) changeAnimation(Interact.NO)
                            bugTouch = false
                        }
                    }
                } else {
                    // A drag in the wrong direction only plays NO when the finger holding the bug
                    // has left the bug's rectangle.
                    val bugRect = renderController.bug?.boundingRectangle
                    if (bugRect != null && !bugRect.contains(drag) && bugTouch) changeAnimation(Interact.NO)
                }
                // A drag that began off the bug can pick it up once the finger slides onto it.
                if (!bugTouch) bugTouch = renderController.bug?.boundingRectangle?.contains(drag) ?: false
                return true
            }

            // Button hits start the button tween without returning, so the tap logic below still
            // runs for the same release.
            override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
                if (isNoTouch()) return true
                waitingTime = 0f
                touchPosition.set(Gdx.input.x.toFloat(), Gdx.input.y.toFloat(), 0f)
                camera.unproject(touchPosition)
                if (homeBtn.boundingRectangle.contains(touchPosition.x, touchPosition.y)) {
                    homeClick()
                } else if (nextBtn.boundingRectangle.contains(touchPosition.x, touchPosition.y)) {
                    nextClick()
                }
                // A release within 0.3 s counts as a tap: JUMP on the bug, ATTENTION elsewhere,
                // unless NO is playing. A longer hold ending during YES or PRESSURE settles to
                // IDLE on the bug or ATTENTION elsewhere.
                if (pressedTime < 0.3f && animationController.animator.interact != Interact.NO) {
                    changeAnimation(if (bugTouch) Interact.JUMP else Interact.ATTENTION)
                    return true
                }
                if (animationController.animator.interact == Interact.YES ||
                    animationController.animator.interact == Interact.PRESSURE) {
                    changeAnimation(if (bugTouch) Interact.IDLE else Interact.ATTENTION)
                }
                return super.touchUp(screenX, screenY, pointer, button)
            }
        })
    }

    private fun setPositionForLetter(letterSprite: Sprite) {
        // Centres the sprite horizontally and at 56% of the world height, for example y 604.8 for
        // a height of 1080.
        letterSprite.setCenter(WORLD_WIDTH / 2f, WORLD_HEIGHT * 0.56f)
    }

    /**
     * The pressure sound hook runs before the animations update, and pathCompleted is invoked here
     * for paths that ended with OUT.
     */
    private fun updateAnimation() {
        if (animationController.isPressureAnimationComplete) {
            soundController.onPressureAnimationComplete()
        }
        if (animationController.updateAnimations()) {
            pathCompleted()
        }
    }

    /**
     * disposed and playDrawScene are cleared first so any later render only clears the screen. An
     * open batch is ended and flushed before the controllers and the letter textures are released,
     * then the music and video player are stopped and released.
     */
    override fun dispose() {
        disposed = true
        game.playDrawScene = false
        if (game.batch.isDrawing) game.batch.end()
        game.batch.flush()
        animationController.dispose()
        soundController.dispose()
        pathController.dispose()
        game.assets.unloadTexture(name.uppercase(Locale.ROOT) + ".png", Utils.isFreeLetter(letterType))
        game.assets.unloadTexture("${name.uppercase(Locale.ROOT)}_filled.png", Utils.isFreeLetter(letterType))
        game.music?.stop()
        game.assets.unloadSound("Level_2_music_L.mp3")
        videoPlayerAndroid.dispose()
    }

    /**
     * Until the intro ends only drawStart runs. After it, each frame updates tweens and
     * animations, draws the scene, possibly into game.fb, captures the frame, handles screen
     * changes, and then updates timers, pressure and the back key.
     */
    override fun render(delta: Float) {
        if (game.playDrawScene && !disposed) {
            if (!started) {
                drawStart(delta)
                return
            }

            // startStateTime is not advanced after the intro, so this check depends on the value
            // it reached when the intro ended.
            if (animationController.startStateTime < 10f) animationController.updateGrassAnimations()

            // game.tween is updated only here, so button pulses, bug movement and their callbacks
            // pause whenever the scene is not playing.
            game.tween.update(delta)
            updateAnimation()

            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            if (videoReady) videoPlayerAndroid.render()
            // && binds tighter than ||, so the frame is redirected into game.fb when a screen
            // change is pending, or when the video is both playing and buffered.
            if (screenState != LettersGame.CURRENT_SCREEN || videoPlayerAndroid.isPlaying && videoPlayerAndroid.isBuffered) {
                if (game.fb != null) game.fb!!.begin()
                game.fbUse = true
            }
            if (disposed) return

            game.batch.begin()

            try {
                // While the video is shown the clear is transparent black instead of white.
                if (!videoReady) Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
                else Gdx.gl.glClearColor(0f, 0f, 0f, 0f)

                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

                // videoReady turns true only once the player is playing and buffered and
                // kidStateTime has passed 0.4 s; from then on the video is drawn and the buttons
                // are hidden.
                if (videoPlayerAndroid.isPlaying && videoPlayerAndroid.isBuffered && animationController.kidStateTime > 0.4f)
                    videoReady = true

                camera.update()
                game.batch.projectionMatrix = camera.combined
                game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
                game.batch.enableBlending()
                game.batch.color = Color.WHITE

                // Draw order sets layering: filled letter, scratch regions, grass and bush, dots,
                // outline, fruit, bug, then buttons on top.
                back.draw(game.batch)
                renderController.drawScratchRegions(game.batch, pathController.scratchRegions,
                    pathController.currentPath, back.x, back.y)
                renderController.drawBottom(
                    game.batch, green,
                    animationController.grassBackAnimation,
                    animationController.grassFrontAnimation,
                    animationController.bushAnimation,
                    animationController.kidAnimation,
                    animationController.startStateTime,
                    animationController.stateTime,
                    animationController.kidStateTime
                )
                renderController.drawDots(
                    game.batch, pathController,
                    animationController.dotAnimation,
                    animationController.defaultDot,
                    animationController.dotsTime,
                    animationController.currentDot,
                    animationController.animator.interact
                )
                letter.draw(game.batch)
                renderController.drawFruit(
                    game.batch, pathController,
                    animationController.fruitAnimation,
                    animationController.fruitStateTime,
                    animationController.animator.interact
                )
                renderController.drawBug(
                    game.batch, pathController,
                    animationController.bugAnimation,
                    animationController.bugStateTime,
                    animationController.animator.interact
                )

                if (!videoReady) {
                    homeBtn.draw(game.batch)
                    nextBtn.draw(game.batch)
                }
            } finally {
                if (game.batch.isDrawing) game.batch.end()
            }

            // framebuffer textures are stored upside down relative to the batch, hence the
            // vertical flip. The region is kept as frameTexture and drawn to the screen so the
            // frame is still visible.
            if (game.fbUse) {
                if (game.fb != null) game.fb!!.end()
                game.fbUse = false
                if (game.fb != null) {
                    val frameBufferTexture = TextureRegion(game.fb!!.colorBufferTexture)
                    frameBufferTexture.flip(false, true)
                    frameTexture = frameBufferTexture
                    game.batch.begin()
                    game.batch.draw(
                        frameBufferTexture, 0f, 0f,
                        WORLD_WIDTH.toFloat(), WORLD_HEIGHT.toFloat()
                    )
                    game.batch.end()
                }
            }

            // Runs after the capture above, so changeScreen finds frameTexture set on the frame
            // where screenState changed.
            if (screenState != LettersGame.CURRENT_SCREEN) changeScreen()

            applyDelta(delta)

            // After WAITING_TERM idle seconds WAIT plays and the timer drops to -7, so the next
            // WAIT needs 14 more idle seconds.
            if (waitingTime > WAITING_TERM && animationController.animator.interact !=
                Interact.FINAL) { changeAnimation(Interact.WAIT); waitingTime = -7f }

            // Holding the bug for more than 0.6 s without moving triggers PRESSURE, unless NO is
            // playing.
            if (Gdx.input.isTouched && !showingAnimation) {
                pressedTime += delta
                if (pressedTime > 0.6f && bugTouch && animationController.animator.interact != Interact.NO)
                    changeAnimation(Interact.PRESSURE)
            }
            if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
                screenState = LettersGame.HOME_SCREEN
            }
        } else {
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        }
    }

    override fun show() {}
    override fun resize(width: Int, height: Int) {}
    override fun pause() {}
    override fun resume() {}
    override fun hide() {}

    companion object {
        /**
         * Width of the grass art that grassScale is measured against.
         */
        private const val GRASS_WIDTH = 960
        /**
         * Idle seconds before the WAIT animation plays.
         */
        private const val WAITING_TERM = 7f
    }
}
