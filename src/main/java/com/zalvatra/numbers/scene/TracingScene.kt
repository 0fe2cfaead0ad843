/*
 * Runs one number-tracing level. The number's filled picture is hidden under one white framebuffer
 * mask per stroke. Dragging along the current Catmull-Rom stroke path erases that mask with a
 * rotated brush, while a bug sprite follows the trace and dots mark the way to a fruit.
 * Construction loads the assets, builds the paths and masks, and starts a bounce timeline on the
 * outline sprite; rendering stays in drawStart until startOnTween sets started and installs the
 * input processor. Each render advances tweens, animations and timers, draws the layers (into
 * game.fb when a frame must be captured), then acts on screenState.
 */
package com.zalvatra.numbers.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Screen
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.PolygonRegion
import com.badlogic.gdx.graphics.g2d.PolygonSprite
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer
import com.badlogic.gdx.math.CatmullRomSpline
import com.badlogic.gdx.math.EarClippingTriangulator
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array
import com.zalvatra.core.video.VideoPlayer
import com.zalvatra.numbers.NumbersGame
import com.zalvatra.games.animation.Interact
import com.zalvatra.numbers.animation.Animator
import com.zalvatra.numbers.tween.SpriteAccessor
import com.zalvatra.numbers.ui.Number
import com.zalvatra.numbers.ui.World
import com.zalvatra.games.utils.Fruit
import com.zalvatra.games.utils.LetterPath
import com.zalvatra.numbers.utils.Utils
import aurelienribon.tweenengine.BaseTween
import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Bounce
import aurelienribon.tweenengine.equations.Quad
import java.io.FileNotFoundException
import java.util.Locale

/**
 * Internal members can be reached from other classes in the module, such as the
 * TracingSceneInputProcessor installed by setInputProcessor and the TracingSceneListener
 * callbacks. Path coordinates become world coordinates as x = startX + px * scaleXY and y = startY
 * + WORLD_HEIGHT - py * scaleXY, so path y grows downward.
 */
class TracingScene(internal val game: NumbersGame, private val n: Number) : Screen {

    internal val animator = Animator()
    internal val touchPosition = Vector3()
    internal val dragPosition = Vector3()
    /**
     * Only x is read here. It is the bug's traced progress as a spline parameter of
     * paths[currentPath]. It starts at PATH_START_POINT, is overwritten by the per-path offsets in
     * calculatePathPositions, and is set to 1 after the last path.
     */
    internal val current = Vector2(PATH_START_POINT, 0f)
    /**
     * Progress value at the start of the current path, after calculatePathPositions has applied
     * its offsets. drawDots spaces the dots from here toward the fruit.
     */
    private var currentStartPos = PATH_START_POINT
    /**
     * Shared scratch vector for spline samples. Many methods overwrite it, sometimes with path
     * coordinates and sometimes with world coordinates, so it holds nothing across calls.
     */
    internal var temp = Vector2()
    /**
     * Shared scratch vector for spline derivatives. Its angleDeg() gives the brush and bug
     * rotation.
     */
    private var tempAngle = Vector2()
    internal val drag = Vector2()
    /**
     * Spline parameter where the fruit sits on the current path. calculatePathPositions recomputes
     * it for each path from the fruit's radius.
     */
    private var fruitPathPosition = 0.9f
    /**
     * Divisor for the fruit size, replaced in init by a value derived from the world aspect ratio.
     */
    private var fruitScale = 3.4f
    private val WORLD_WIDTH = World.WIDTH

    internal val WORLD_HEIGHT = World.HEIGHT
    /**
     * Camera in fixed world units, so drawing does not depend on the window size.
     */
    internal val camera = OrthographicCamera(WORLD_WIDTH.toFloat(), WORLD_HEIGHT.toFloat())
    /**
     * Texture tiled behind the grass strip; the repeat wrap is set in init.
     */
    private val green = game.assets.getTexture(GREEN_FILE, true)
    private val fruitAtlas: TextureAtlas
    private val bugAtlas: TextureAtlas
    private val kidAtlas: TextureAtlas
    private val grassBackAtlasIdle: TextureAtlas
    private val grassFrontAtlasIdle: TextureAtlas
    private val bushAtlas: TextureAtlas

    /**
     * These nullable animations are replaced whenever the Animator state changes or a clip
     * finishes. Their state-time fields restart from zero at each swap.
     */
    private var kidAnimation: Animation<TextureAtlas.AtlasRegion>? = null
    private var fruitAnimation: Animation<TextureAtlas.AtlasRegion>? = null
    private var bugAnimation: Animation<TextureAtlas.AtlasRegion>? = null
    /**
     * First dot frame, used for every dot except the one that animates.
     */
    private val defaultDot: TextureAtlas.AtlasRegion
    /**
     * Length of one loop of the dot animation, used to count whole loops into currentDot.
     */
    private val dotAnimationTotalDuration: Float
    private val dotAnimation: Animation<TextureAtlas.AtlasRegion>

    private var grassFrontAnimation: Animation<TextureAtlas.AtlasRegion>? = null
    private var grassBackAnimation: Animation<TextureAtlas.AtlasRegion>? = null
    private var bushAnimation: Animation<TextureAtlas.AtlasRegion>? = null

    /**
     * Factor from the 960-wide art space to world units; all atlas art is scaled by it. A world
     * 1920 wide gives 2.
     */
    internal val grassScale: Float
    /**
     * Spline-parameter increment used when walking a path in moveTo, and as the look-ahead unit
     * for the bug.
     */
    internal val lineStep: Float
    /**
     * Filled picture of the number, drawn first and revealed as the masks are erased.
     */
    private val back: Sprite
    /**
     * Outline picture of the number, drawn above the dots and animated by tweens at the start.
     */
    private val letter: Sprite
    /**
     * Ratio of the outline texture's raw height to letterH. It converts the brush sizes into mask
     * pixels.
     */
    private var maskScale = 0f
    /**
     * Brush size in mask pixels. changeAngle can widen eraseWidth for TEN and TWENTY.
     */
    private var eraseWidth = 0
    private var eraseHeight = 0

    /**
     * One spline per stroke of the number, built from the LetterPath in createPath.
     */
    internal var paths: Array<CatmullRomSpline<Vector2>>? = null
    /**
     * Brush texture whose opaque pixels clear mask pixels in drawErase.
     */
    private var clearBrush: TextureRegion? = null
    /**
     * One framebuffer per mask polygon. A mask's index matches the path that erases it, apart from
     * the extra masks used in drawExtraErase.
     */
    private var scratchFBOs: MutableList<FrameBuffer>? = null
    /**
     * Regions over the color textures of scratchFBOs, flipped vertically so they draw upright.
     */
    private var scratchRegions: MutableList<TextureRegion>? = null
    /**
     * A new sprite is built each frame in drawBug; isNoTouch treats null as not ready.
     */
    internal var bug: Sprite? = null
    /**
     * Whether the current touch grabbed the bug. moveTo plays NO and clears it when the finger
     * strays too far.
     */
    internal var bugTouch = false
    private var dot: Sprite? = null
    /**
     * Index into paths of the stroke being traced; only this class changes it.
     */
    internal var currentPath = 0
        private set
    /**
     * Whole loops of the dot animation since the scene began. Taken modulo the dot count, it picks
     * which dot plays the animation. For example, dotsTime 1.0 with a 0.33 s loop gives 3.
     */
    private var currentDot = 0
    private var kidStateTime: Float = 0f
    private var bugStateTime: Float = 0f
    private var fruitStateTime: Float = 0f
    private var startStateTime: Float = 0f
    /**
     * Drives the bush animation and restarts when the bush switches to its idle clip.
     */
    private var stateTime: Float = 0f
    /**
     * Seconds the screen has been held; updateInteraction raises PRESSURE past 0.6 s.
     */
    internal var pressedTime: Float = 0f
    /**
     * Idle timer; above WAITING_TERM it triggers WAIT in updateInteraction.
     */
    internal var waitingTime = 0f
    /**
     * Drives dot reveal and dot animation; it is never reset in this class.
     */
    private var dotsTime: Float = 0f
    private var letterW: Float = 0f
    private var letterH: Float = 0f
    /**
     * World units per path unit, letterH / 100.
     */
    internal var scaleXY: Float = 0f
    /**
     * World offsets added to scaled path points, computed in calculateLetterSize.
     */
    internal var startX: Int = 0
    internal var startY: Int = 0

    private var lp: LetterPath? = null

    /**
     * While true, updateInteraction ignores held touches; pathCompleted clears it.
     */
    internal var showingAnimation = false
    internal var touchSnd: Sound? = null

    private var runSnd: Sound? = null
    private var moveSnd: Sound? = null
    private var jumpSnd: Sound? = null
    private var noSnd: Sound? = null
    private var yesSnd: Sound? = null
    private var pressSnd1: Sound? = null
    private var pressSnd2: Sound? = null
    private var pressSnd3: Sound? = null
    private var wingsSnd: Sound? = null
    private var eatSnd: Sound? = null
    private var inSnd: Sound? = null
    private var outSnd: Sound? = null
    private var kidCore: Sound? = null
    private var victorySnd: Sound? = null
    /**
     * Set first in dispose so that render and drawScene return at once afterwards.
     */
    @Volatile
    private var disposed = false
    /**
     * False until startOnTween runs. Until then render only calls drawStart and isNoTouch blocks
     * touches.
     */
    @Volatile
    private var started = false
    /**
     * Which press sound plays next while in PRESSURE: 0 means the second sound, 1 the third, 2
     * none.
     */
    private var pressCount: Int=0

    private val videoPlayerAndroid: VideoPlayer

    /**
     * Becomes true once the victory video is playing, buffered and kidStateTime is past 0.4. It
     * hides the buttons and switches the clear color.
     */
    private var videoReady: Boolean = false
    /**
     * CURRENT_SCREEN while playing. The tween callbacks or the video completion listener set it to
     * HOME_SCREEN or NEXT_SCREEN, and render then calls changeScreen.
     */
    private var screenState: Int=NumbersGame.CURRENT_SCREEN

    /**
     * Last frame captured from game.fb and handed to the next scene. Leaving the level waits until
     * it exists.
     */
    private var frameTexture: TextureRegion? = null
    /**
     * Scratch holder for the frame being drawn, shared by all draw methods.
     */
    private var keyFrame: TextureAtlas.AtlasRegion? = null
    private var fruit: Sprite? = null
    internal var homeBtn: Sprite? = null
    internal var nextBtn: Sprite? = null

    /**
     * The order of steps matters: letter size needs back, maskScale needs the raw letter height,
     * the brush size needs maskScale, and createPath needs both brush size and back size.
     */
    init {

        // With a 1920x1080 world this gives 1.7778 * 3.4 / 1.6 ≈ 3.78. The raspberry case divides
        // by 1.25, giving about 3.02.
        fruitScale = WORLD_WIDTH.toFloat() / WORLD_HEIGHT * 3.4f / 1.6f
        if (n.fruit == "raspberry") {
            fruitScale = fruitScale / 1.25f
        }

        camera.setToOrtho(false, WORLD_WIDTH.toFloat(), WORLD_HEIGHT.toFloat())
        green.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat)
        fruitAtlas = game.assets.getAtlas(n.fruit + ".atlas", Utils.isFreeLetter(n.fruit))
        val dotsAtlas = game.assets.getAtlas(DOTS_ATLAS_FILE, true)
        bugAtlas = game.assets.getAtlas(n.bug + ".atlas", Utils.isFreeLetter(n.bug))
        kidAtlas = game.assets.getAtlas(n.kid + ".atlas", true)

        val grassBackAtlasIn = game.assets.getAtlas(GRASS_BACK_ATLAS_IN_FILE, true)
        grassBackAtlasIdle = game.assets.getAtlas(GRASS_BACK_ATLAS_IDLE_FILE, true)
        val grassFrontAtlasIn = game.assets.getAtlas(GRASS_FRONT_ATLAS_IN_FILE, true)
        grassFrontAtlasIdle = game.assets.getAtlas(GRASS_FRONT_ATLAS_IDLE_FILE, true)
        bushAtlas = game.assets.getAtlas(n.bush + ".atlas", Utils.isFreeLetter(n.bush))

        kidAnimation = animator.kid(kidAtlas, n.kid)
        fruitAnimation = animator.fruit(fruitAtlas, n.fruit)
        bugAnimation = animator.bug(bugAtlas, n.bug)

        // Dot frames are found under the name "<dot>/<dot>". Index 0 must exist, or defaultDot
        // fails.
        val dotAnimationFrames = dotsAtlas.findRegions(n.dot + "/" + n.dot)
        defaultDot = dotAnimationFrames[0]
        // For example, 10 frames at 0.033 s give a 0.33 s loop.
        dotAnimationTotalDuration = DOT_FRAME_DURATION * dotAnimationFrames.size
        dotAnimation = Animation(
            DOT_FRAME_DURATION,
            dotAnimationFrames,
            Animation.PlayMode.LOOP
        )

        // Intro clips play once (NORMAL); setGrassAnimation later swaps each for a looping idle
        // clip.
        grassFrontAnimation = Animation(
            0.044f, grassFrontAtlasIn.findRegions("grass_front_in"), Animation.PlayMode.NORMAL
        )
        grassBackAnimation = Animation(
            0.044f, grassBackAtlasIn.findRegions("grass_back_in"), Animation.PlayMode.NORMAL
        )
        bushAnimation = Animation(
            0.033f, bushAtlas.findRegions(n.bush + "_in/" + n.bush + "_in"), Animation.PlayMode.NORMAL
        )

        // Example: WORLD_WIDTH 1920 / 960 = 2.
        grassScale = WORLD_WIDTH / GRASS_WIDTH.toFloat()
        lineStep = 0.00075f

        // The filled picture's width and height are read in calculateLetterSize before it is
        // resized, so the aspect ratio comes from the texture.
        back = Sprite(
            game.assets.getTexture(
                "${n.number}_filled.png",
                Utils.isFreeLetter(n)
            )
        )
        calculateLetterSize()
        // Keeps the texture's aspect ratio at height letterH.
        back.setSize(back.width / back.height * letterH, letterH)
        setPositionForLetter(back)
        letter = Sprite(
            game.assets.getTexture(
                "${n.number}_empty.png",
                Utils.isFreeLetter(n)
            )
        )
        // Read before the letter is resized, so it compares the texture height with letterH. A
        // 1000 px texture against letterH 702 gives about 1.425, so the brush becomes about 154 by
        // 175.
        maskScale = letter.height / letterH
        letter.setSize(letter.width / letter.height * letterH, letterH)
        setPositionForLetter(letter)

        letter.setOriginCenter()
        // Starts almost invisible so the timeline below can bounce it up to full size.
        letter.setScale(0.001f)
        eraseWidth = (220f / maskScale).toInt()
        eraseHeight = (250f / maskScale).toInt()
        // After a 1 s delay the letter bounces to scale 1 over 0.7 s, then pulses +0.02 and back
        // over 0.1 s. The end of the pulse fires a TracingSceneListener created with code 3.
        val timeline = Timeline.createSequence()
        timeline.beginSequence()
        var tw = Tween.to(letter, SpriteAccessor.SCALE_XY, 0.7f)
        tw.target(1f, 1f)
        tw.ease(Bounce.IN)
        timeline.push(tw)
        tw = Tween.to(letter, SpriteAccessor.SCALE_XY, 0.1f)
        tw.targetRelative(0.02f, 0.02f)
        tw.repeatYoyo(1, 0.001f)
        tw.ease(Bounce.OUT)
        tw.setCallback(TracingSceneListener(this, 3))
        timeline.push(tw)
        timeline.delay(1f)
        timeline.start(game.tween)

        // Builds the splines and masks and places the fruit for path 0. It uses the brush size and
        // the back sprite set above.
        createPath()
        createBtns(game)
        initSounds()

        game.music = game.assets.getMusic("Level_2_music_L.mp3")

        // When the victory video ends, NEXT_SCREEN makes the next render capture a frame and
        // move to the next level.
        videoPlayerAndroid = game.playerDelegate.createPlayer(WORLD_WIDTH.toFloat(), WORLD_HEIGHT.toFloat())
        videoPlayerAndroid.setOnCompletionListener(object : VideoPlayer.CompletionListener {
            override fun onCompletionListener(file: FileHandle) {
                videoPlayerAndroid.stop()
                videoReady = false
                screenState = NumbersGame.NEXT_SCREEN
            }
        })
    }

    /**
     * Per-number, per-path correction to the gap between dots; any other case returns step
     * unchanged. TWELVE_PATH_FLOWERS equals 2, so that branch is path 2 of TWELVE.
     */
    private fun adjustDotStep(step: Float): Float {
        return if (Number.TWO == n && currentPath == 0) {
            step + 0.004f
        } else if (Number.NINE == n && currentPath == 0) {
            step + 0.0075f
        } else if (Number.NINETEEN == n && currentPath == 2) {
            step + 0.0075f
        } else if (Number.FOUR == n && currentPath == 0) {
            step - 0.016f
        } else if (Number.FOURTEEN == n && currentPath == 2) {
            step - 0.016f
        } else if (Number.TEN == n && currentPath == 2) {
            step + 0.0071f
        } else if (Number.TWENTY == n && currentPath == 2) {
            step + 0.0061f
        } else if (Number.TWELVE == n && currentPath == TWELVE_PATH_FLOWERS) {
            step + 0.003f
        } else step
    }

    /**
     * Runs at the end of each started render, after drawing, so the frame just drawn used the
     * previous times.
     */
    private fun applyDelta(delta: Float) {
        waitingTime += delta
        stateTime += delta
        kidStateTime += delta
        fruitStateTime += delta
        bugStateTime += delta
        startStateTime += delta
        dotsTime += delta
        currentDot = (dotsTime / dotAnimationTotalDuration).toInt()
    }

    /**
     * Returns the direction from point 1 to point 2 in degrees within [0, 360). Because dy is
     * taken as y1 - y2, angles go clockwise in the y-up world. For example, (0,0) to (0,10) gives
     * atan2(-10, 0) = -π/2, which wraps to 3π/2 and is returned as 270.
     */
    internal fun bearing(x1: Double, y1: Double, x2: Double, y2: Double): Double {
        var bearing = Math.atan2(y1 - y2, x2 - x1)
        if (bearing < 0) {
            bearing += Math.PI * 2
        }
        return Math.toDegrees(bearing)
    }

    /**
     * Returns the sprite scale for the fruit. During OUT and FINAL the divisor drops to 1.7, so
     * the fruit grows: with grassScale 2 the scale is 4.125 / 3.78 ≈ 1.09 normally and 4.125 / 1.7
     * ≈ 2.43 then.
     */
    private fun calculateFruitScale(): Float {
        val sc = grassScale * 2.0625f
        val anim = animator.interact == Interact.OUT || animator.interact == Interact.FINAL
        val scale = if (anim) 1.7f else fruitScale
        return sc / scale
    }

    /**
     * The letter takes 65% of the world height and is centred horizontally. startY comes out
     * negative: (0.65 - 0.88) * H / 2, so H 1080 gives -124. A 600x800 back in a 1920-wide world
     * gives letterW 526.5 and startX 696, after integer division.
     */
    private fun calculateLetterSize() {
        letterH = WORLD_HEIGHT.toFloat() * 0.65f
        letterW = back.width / back.height * letterH
        scaleXY = letterH / 100
        startX = (WORLD_WIDTH - letterW).toInt() / 2
        startY = ((letterH - WORLD_HEIGHT.toFloat() * 0.88f) / 2).toInt()
    }

    /**
     * Places the fruit near the end of the current path. The method samples the spline at 0.9 and
     * 1, measures their world distance and bearing, takes the fruit's radius in that direction,
     * and sets fruitPathPosition = 1 - radius / dist * 0.1. For example, radius 40 and distance 50
     * give 0.92. The per-number tweaks that follow then adjust that value and current.x.
     */
    private fun calculatePathPositions() {
        val paths = paths ?: return
        val path = paths[currentPath]
        // tempAngle receives the sample at 1, and previous is that same object, so both names
        // refer to it afterwards.
        temp = path.valueAt(temp, 0.9f)
        val previous = path.valueAt(tempAngle, 1f)
        tempAngle = previous

        val x1 = temp.x * scaleXY + startX
        val y1 = startY + WORLD_HEIGHT - temp.y * scaleXY
        val x2 = previous.x * scaleXY + startX
        val y2 = startY + WORLD_HEIGHT - previous.y * scaleXY

        val dist = Vector2.dst(x1, y1, x2, y2)
        val b = bearing(x1.toDouble(), y1.toDouble(), x2.toDouble(), y2.toDouble())
        // n.fruit upper-cased must name a Fruit constant, or valueOf throws
        // IllegalArgumentException.
        val fruitRadius =
            Fruit.valueOf(n.fruit.uppercase()).getRadius(b) * grassScale / fruitScale
        fruitPathPosition = 1 - fruitRadius / dist * 0.1f

        // Resets progress to 0 before the per-number start offsets, replacing the PATH_START_POINT
        // that pathCompleted set.
        current.x = 0f
        if (n == Number.ONE && currentPath == 0) {
            fruitPathPosition -= 0.06f
        }

        if (n == Number.TWO && currentPath == 0) {
            fruitPathPosition -= 0.01f
            current.x = current.x + 0.018f

        }
        if (n == Number.FOUR && currentPath == 1) {
            fruitPathPosition -= 0.04f
        }
        if (n == Number.FIVE) {
            if (currentPath == 0) {
                fruitPathPosition += 0.04f
                current.x = current.x + 0.07f
            }
            if (currentPath == 1) {
                fruitPathPosition -= 0.015f
            }
            if (currentPath == 2) {
                current.x += 0.08f
            }
        }
        if (n == Number.SIX) {
            fruitPathPosition -= 0.01f
        }
        if (n == Number.SEVEN && currentPath == 0) {
            fruitPathPosition -= 0.015f
        }
        if (n == Number.EIGHT && currentPath == 0) {
            fruitPathPosition -= 0.015f
        }
        if (n == Number.NINE) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.095f
                current.x += 0.015f
            }
            if (currentPath == 1) {
                fruitPathPosition -= 0.03f
            }
        }
        if (n == Number.TEN) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.002f
            }
            if (currentPath == TWELVE_PATH_FLOWERS) {
                fruitPathPosition -= 0.056f
                current.x = 0f
            }
        }
        if (n == Number.ELEVEN) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.03f
            }
            if (currentPath == 2) {
                fruitPathPosition -= 0.03f
            }
        }

        if (n == Number.TWELVE) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.009f
            }
            if (currentPath == TWELVE_PATH_FLOWERS) {
                fruitPathPosition -= 0.01f
                current.x += 0.018f
            }
        }
        if (n == Number.THIRTEEN) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.04f
            }
        }
        if (n == Number.FOURTEEN) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.035f
            }
            if (currentPath == FOURTEEN_PATH_TREE) {
                fruitPathPosition -= 0.04f
            }
        }
        if (n == Number.FIFTEEN) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.04f
            }
        }

        if (n == Number.SIXTEEN) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.04f
            }
            if (currentPath == SIXTEEN_PATH_FLOWERS) {
                fruitPathPosition -= 0.01f
            }
        }
        if (n == Number.SEVENTEEN) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.04f
            }
            if (currentPath == SEVENTEEN_PATH_GRASS) {
                fruitPathPosition -= 0.015f
            }
        }
        if (n == Number.EIGHTEEN) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.04f
            }
        }
        if (n == Number.NINETEEN) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.1f
            }
            if (currentPath == NINETEEN_PATH_FLOWERS) {
                fruitPathPosition -= 0.095f
                current.x += 0.015f
            }
            if (currentPath == NINETEEN_PATH_GRASS) {
                fruitPathPosition -= 0.03f
            }
        }
        if (n == Number.TWENTY) {
            if (currentPath == 0) {
                fruitPathPosition -= 0.01f
                current.x += 0.018f
            }
            if (currentPath == TWENTY_PATH_FLOWERS) {
                fruitPathPosition -= 0.054f
                current.x += 0.018f
            }
        }

        // Records the adjusted start so drawDots spaces the dots from where the bug really begins.
        currentStartPos = current.x
    }

    /**
     * Overrides the brush direction near the start of some paths. The vector (-1.57, 0) has
     * angleDeg 180, so eraseMask draws the brush at 90 - 180 = -90 degrees. The vector passed in
     * is changed in place, and for TEN and TWENTY the brush width stays at whatever the latest
     * call set for later erases.
     */
    private fun changeAngle(tempAngle: Vector2) {
        if (n == Number.NINE && currentPath == 0 && current.x < 0.08f) {
            tempAngle.set(-1.57f, 0f)
        }

        // TEN compares against TWELVE_PATH_FLOWERS, whose value is 2.
        if (n == Number.TEN) {
            if (currentPath == TWELVE_PATH_FLOWERS && current.x < 0.035f) {
                tempAngle.set(-1.57f, 0f)
                eraseWidth = (300 / maskScale).toInt()
            } else {
                eraseWidth = (210 / maskScale).toInt()
            }
        }

        if (n == Number.NINETEEN && currentPath == TWELVE_PATH_FLOWERS && current.x < 0.08f) {
            tempAngle.set(-1.57f, 0f)
        }

        if (n == Number.TWENTY) {
            if (currentPath == TWELVE_PATH_FLOWERS && current.x < 0.035f) {
                tempAngle.set(-1.57f, 0f)
                eraseWidth = (300 / maskScale).toInt()
            } else {
                eraseWidth = (210 / maskScale).toInt()
            }
        }
    }

    /**
     * Ignored while the game is not resumed and once FINAL has been reached. Moving to FINAL
     * starts a victory video. When the state really changes, the method switches the Animator,
     * restarts the clips the new state has, and plays the matching sounds.
     */
    internal fun changeAnimation(newState: Interact) {
        if (!game.resumed) return
        if (animator.interact != Interact.FINAL) {
            if (newState == Interact.FINAL) {
                // MathUtils.random(1, 5) includes both ends, so the video is one of n1.m4v to
                // n5.m4v.
                val r = MathUtils.random(1, 5)
                val videoFileAsset = game.assets.getVideoAsset("n$r.m4v")
                try {
                    videoPlayerAndroid.play(videoFileAsset)
                    victorySnd?.play(1f)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
            // Repeating the same state does not restart the clips or the sounds.
            if (animator.interact != newState) {
                animator.change(newState)
                if (animator.hasFruit()) {
                    fruitStateTime = 0f
                    fruitAnimation = animator.fruit(fruitAtlas, n.fruit)
                }

                if (animator.hasBug()) {
                    bugStateTime = 0f
                    bugAnimation = animator.bug(bugAtlas, n.bug)
                }
                if (animator.hasKid()) {
                    kidStateTime = 0f
                    kidAnimation = animator.kid(kidAtlas, n.kid)
                }
                changeSound(newState)
            }
        }
    }

    /**
     * NEXT_SCREEN moves to the next level; HOME_SCREEN returns to MainScene with the captured
     * frame. HOME_SCREEN waits until a frame exists, because screenState stays set and this runs
     * again on the next render.
     */
    private fun changeScreen() {
        when (screenState) {
            NumbersGame.NEXT_SCREEN -> {
                nextLevel()
                dispose()
            }
            NumbersGame.HOME_SCREEN -> {
                val texture = frameTexture ?: return
                game.screen = MainScene(game, texture, n)
                dispose()
            }
        }
    }

    /**
     * Stops the other sounds first, then plays the sound for the new state. eatSnd and victorySnd
     * are not in stopSnds, so they keep playing across changes.
     */
    private fun changeSound(newState: Interact) {
        stopSnds()
        when (newState) {
            Interact.JUMP -> {
                jumpSnd?.play(1f)
            }
            Interact.NO -> {
                noSnd?.play(1f)
            }
            Interact.YES -> {
                // Both move sounds loop until the next state change stops them.
                runSnd?.loop(1f)
                moveSnd?.loop(1f)
            }
            Interact.PRESSURE -> {
                pressSnd1?.play(1f)
                // Resets the press chain so updateAnimation plays the second and third press
                // sounds on the next bug loops.
                pressCount = 0
            }
            Interact.WAIT -> {
                yesSnd?.play(1f)
            }
            Interact.IN -> {
                inSnd?.play(1f)
            }
            Interact.OUT -> {
                eatSnd?.play(1f)
                // An empty 0.5 s timeline used only as a delay for a TracingSceneListener created
                // with code 2.
                val timeline = Timeline.createSequence()
                timeline.beginSequence()
                timeline.pushPause(0.5f)
                timeline.end()
                timeline.setCallback(TracingSceneListener(this, 2))
                timeline.start(game.tween)
                // Gdx.input.vibrate takes milliseconds.
                Gdx.input.vibrate(VIBRATION_DURATION)
            }
            Interact.FINAL -> {

                eatSnd?.play(1f)
                Gdx.input.vibrate(VIBRATION_DURATION)
            }
            Interact.ATTENTION -> {
                kidCore?.play(1f)
            }
            else -> {
            }
        }
    }

    /**
     * Clears the screen to opaque white.
     */
    private fun clearScreen() {
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
    }

    /**
     * Both buttons share the size and inset from World, using World.HEIGHT. Home sits at top left
     * and next is mirrored at top right.
     */
    private fun createBtns(game: NumbersGame) {
        var btn = Sprite(game.assets.getTexture(HOME_BTN_FILE, true))
        btn.setSize(World.getBtnSize(World.HEIGHT), World.getBtnSize(World.HEIGHT))
        btn.setCenter(World.getBtnPos(World.HEIGHT), WORLD_HEIGHT - World.getBtnPos(World.HEIGHT))
        homeBtn = btn

        btn = Sprite(game.assets.getTexture(NEXT_BTN_FILE, true))
        btn.setSize(World.getBtnSize(World.HEIGHT), World.getBtnSize(World.HEIGHT))
        btn.setCenter(
            WORLD_WIDTH - World.getBtnPos(World.HEIGHT),
            WORLD_HEIGHT - World.getBtnPos(World.HEIGHT)
        )
        nextBtn = btn
    }

    /**
     * Builds the brush, then one opaque white mask per polygon in lp.masks, each drawn into its
     * own framebuffer the size of the back sprite. The vertices are scaled and flipped in place
     * inside lp.masks, so running this twice on the same LetterPath would scale them twice.
     */
    private fun createMask(lp: LetterPath) {
        // Only the first half of the brush's rows is filled, so the brush clears on one side of
        // its centre line.
        val pixmapMask = Pixmap(eraseWidth, eraseHeight, Pixmap.Format.RGBA4444)
        pixmapMask.setColor(1f, 1f, 1f, 1f)
        pixmapMask.fillRectangle(0, 0, eraseWidth, eraseHeight / 2)

        clearBrush = TextureRegion(Texture(pixmapMask))
        pixmapMask.dispose()

        val w = back.width
        val h = back.height

        // Solid white texture that the polygon sprites take their colour from.
        var pixmap = Pixmap(w.toInt(), h.toInt(), Pixmap.Format.RGBA4444)
        pixmap.setColor(1f, 1f, 1f, 1f)
        pixmap.fillRectangle(0, 0, w.toInt(), h.toInt())
        var texture: Texture = Texture(pixmap)
        pixmap.dispose()

        var scaleX = scaleXY * (WORLD_WIDTH / w)
        val scaleY = scaleXY * (WORLD_HEIGHT / h)

        scratchFBOs = ArrayList(lp.masks.size)
        scratchRegions = ArrayList(lp.masks.size)

        val triangulator = EarClippingTriangulator()
        val batch = PolygonSpriteBatch()
        for (i in 0 until lp.masks.size) {
            // Even indices are x values and odd indices are y values; y is flipped against
            // WORLD_HEIGHT.
            val vertices = lp.masks[i].parts
            for (j in vertices.indices) {
                if (j % 2 == 0) {
                    vertices[j] = vertices[j] * scaleX
                } else {
                    vertices[j] = WORLD_HEIGHT - vertices[j] * scaleY
                }
            }
            // Ear clipping turns the polygon outline into triangle indices for PolygonRegion.
            val triangles = triangulator.computeTriangles(vertices, 0, vertices.size)
            val textureRegion = TextureRegion(texture)
            val polygonRegion = PolygonRegion(textureRegion, vertices, triangles.items)
            val polygon = PolygonSprite(polygonRegion)

            val fboBuilder = GLFrameBuffer.FrameBufferBuilder(w.toInt(), h.toInt())
            fboBuilder.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444)
            val fbo = fboBuilder.build()
            scratchFBOs?.add(fbo)

            val scratch = TextureRegion(fbo.colorBufferTexture)
            scratchRegions?.add(scratch)
            // libGDX framebuffer textures come out upside down, so the region is flipped for
            // drawing.
            scratch.flip(false, true)

            fbo.begin()
            // The clear is transparent, so only the polygon area stays covered.
            Gdx.gl.glClearColor(1f, 1f, 1f, 0f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            batch.begin()

            polygon.draw(batch)
            batch.end()
            fbo.end()
        }
        batch.dispose()
    }

    private fun createPath() {
        lp = Utils.getLetterPath(n.number.toString())
        val paths = Array<CatmullRomSpline<Vector2>>(lp!!.paths.size)
        for (i in 0 until lp!!.paths.size) {
            val path = lp!!.paths[i]
            val spl = CatmullRomSpline(path.points, false)
            paths.add(spl)
        }
        this.paths = paths

        createMask(lp!!)
        calculatePathPositions()
    }

    /**
     * Draws in layer order: green strip, back grass, kid, bush, front grass. The kid stands on the
     * right when the kid is "ava", and the bush takes the other side. A null kid or bush animation
     * skips everything after it.
     */
    private fun drawBottom() {
        game.batch.draw(
            green,
            0f,
            0f,
            WORLD_WIDTH.toFloat(),
            GRASS_HEIGHT * grassScale
        )

        if (grassBackAnimation != null) {
            keyFrame = grassBackAnimation!!.getKeyFrame(startStateTime)
            drawKeyFrame(keyFrame!!, 0f, GRASS_OFFSET * grassScale, 0, grassScale)
        }

        // A finished NORMAL clip holds its last frame because looping is false.
        if (kidAnimation == null) return
        keyFrame = kidAnimation!!.getKeyFrame(kidStateTime, false)

        var x = 0f
        val y = 0f
        if (n.kid == "ava") {
            x = WORLD_WIDTH - keyFrame!!.originalWidth * grassScale
        }
        drawKeyFrame(keyFrame!!, x, y, 0, grassScale)


        if (bushAnimation == null) return
        keyFrame = bushAnimation!!.getKeyFrame(stateTime, false)

        x = 0f
        var dy = 0f

        if (n.kid != "ava") {
            x = WORLD_WIDTH - keyFrame!!.originalWidth * grassScale
        }
        if (n.bush == "berry") {
            dy = BUSH_BERRY_OFFSET * grassScale
        }
        if (n.bush == "flowers") {
            dy = BUSH_FLOWERS_OFFSET * grassScale
        }

        drawKeyFrame(keyFrame!!, x, dy, 0, grassScale)

        if (grassFrontAnimation == null) return
        keyFrame = grassFrontAnimation!!.getKeyFrame(startStateTime)

        drawKeyFrame(keyFrame!!, 0f, GRASS_OFFSET * grassScale, 0, grassScale)


    }

    /**
     * Builds and draws the bug each frame. It is placed 3 lineSteps ahead of current.x and turned
     * along the tangent 4 steps ahead. After a FINAL clip ends, the bug is no longer drawn.
     */
    private fun drawBug() {
        if (bugAnimation == null || paths == null) return
        if (animator.interact == Interact.FINAL && bugAnimation!!.isAnimationFinished(bugStateTime))
            return

        keyFrame = bugAnimation!!.getKeyFrame(bugStateTime, false)

        bug = Sprite(keyFrame)
        val w = keyFrame!!.rotatedPackedWidth * grassScale
        val h = keyFrame!!.rotatedPackedHeight * grassScale
        bug!!.setSize(w, h)

        // Converts the sample to world space with the usual scaleXY and offsets.
        temp = paths!![currentPath].valueAt(temp, current.x + lineStep * 3)
        val dx = startX + temp.x * scaleXY
        val dy = startY + WORLD_HEIGHT - temp.y * scaleXY
        // The origin is the centre of the untrimmed frame minus the trim offset, so rotation
        // happens around the visual centre.
        val originX = (keyFrame!!.originalWidth / 2 - keyFrame!!.offsetX) * grassScale
        val originY = (keyFrame!!.originalHeight / 2 - keyFrame!!.offsetY) * grassScale

        bug!!.setBounds(dx - originX, dy - originY, w, h)
        bug!!.setOrigin(originX, originY)

        // For regions packed rotated in the atlas, rotate90 turns the texture coordinates back.
        // The path rotation is then added on top.
        if (keyFrame!!.rotate) {
            bug!!.rotate90(true)
        }
        // The tangent's angle turns the sprite so its top follows the direction of travel.
        tempAngle = paths!![currentPath].derivativeAt(tempAngle, current.x + lineStep * 4)
        bug!!.rotation = bug!!.rotation + 90 - tempAngle.angleDeg()

        bug!!.draw(game.batch)
    }

    /**
     * Draws the dots the bug has not yet passed. One dot animates, chosen by currentDot. When that
     * dot lies behind the bug and the state is not YES, the index is moved into the untraced
     * range. For example, 8 dots, current.x 0.5 and currentDot 11 give a string position of 4 and
     * an animated dot of 4 + 3 % 4 = 7.
     */
    private fun drawDots() {
        if (lp == null) return
        val dotsCount = lp!!.dots[currentPath].toInt()
        if (dotsCount == 0) return
        var animDotPosition = currentDot % dotsCount
        val stringDotPosition = (dotsCount * current.x).toInt() % dotsCount
        if (animDotPosition < stringDotPosition && animator.interact != Interact.YES) {
            animDotPosition = stringDotPosition + animDotPosition % (dotsCount - stringDotPosition)
        }
        // With fruitPathPosition 0.92 the end is 1 - 0.92 * 3 * 0.08 ≈ 0.779. From a start of
        // 0.015 with 8 dots, the step is (0.779 - 0.015) / 9 ≈ 0.085.
        val end = 1f - fruitPathPosition * 3f * (1 - fruitPathPosition)
        var step = adjustDotStep((end - currentStartPos) / (dotsCount + 1))

        val offset = 1 - fruitPathPosition

        if (paths == null) return
        // The loop runs from the last dot to the first. At dotsTime 0.5 only dots with index below
        // 2.25 are shown.
        for (i in dotsCount - 1 downTo 0) {
            // dots appear one after another over time
            if (i >= dotsTime * 4.5) continue

            // The middle term with fruitPathPosition 0.92 is 0.92 * 1.45 * 0.08 ≈ 0.107, so dot 0
            // lands near 0.085 + 0.107 + 0.015 ≈ 0.207 before moveCloserToBug.
            var bugPosition = (i + 1) * step + fruitPathPosition * 1.45f * offset + currentStartPos
            bugPosition = moveCloserToBug(bugPosition)

            // Dots within 2 lineSteps of the bug or behind it are skipped.
            if (bugPosition - lineStep * 2 <= current.x) continue

            temp = paths!![currentPath].valueAt(temp, bugPosition)
            // Each dot is a new Sprite every frame, scaled by grassScale about its centre.
            dot = if (i == animDotPosition) {
                Sprite(dotAnimation.getKeyFrame(dotsTime, true))
            } else {
                Sprite(defaultDot)
            }
            dot!!.setCenter(
                startX + temp.x * scaleXY,
                startY + WORLD_HEIGHT - temp.y * scaleXY
            )

            dot!!.setOriginCenter()
            dot!!.setScale(grassScale)

            dot!!.draw(game.batch)
        }
    }

    /**
     * Stamps the brush into a mask framebuffer. With blend (ZERO, ONE_MINUS_SRC_ALPHA) each mask
     * pixel is multiplied by 1 - brush alpha, so opaque brush pixels clear it and transparent ones
     * leave it as it is. The caller must already have set the batch projection to the mask's
     * space. The blend function stays changed until drawScene resets it.
     */
    private fun drawErase(
        fbo: FrameBuffer, brush: TextureRegion, out: Vector2,
        width: Float, height: Float, angle: Float, scaleX: Float = 1f, scaleY: Float = 1f
    ) {
        fbo.begin()
        game.batch.setBlendFunction(
            GL20.GL_ZERO,
            GL20.GL_ONE_MINUS_SRC_ALPHA
        )
        game.batch.enableBlending()
        game.batch.begin()
        // The brush is centred on out and rotated by angle around its centre, with optional
        // stretch.
        game.batch.draw(
            brush,
            out.x - width / 2,
            out.y - height / 2,
            width / 2,
            height / 2,
            width,
            height,
            scaleX,
            scaleY,
            angle.toFloat()
        )
        game.batch.end()
        fbo.end()
    }

    /**
     * Clears additional masks that overlap the current stroke for some numbers, using fixed mask
     * indices. For EIGHT and EIGHTEEN this happens only within a progress window, with the brush
     * stretched to twice its width.
     */
    private fun drawExtraErase(out: Vector2, tempAngle: Vector2) {
        val scratchFBOs = scratchFBOs ?: return
        val clearBrush = clearBrush ?: return
        if (Number.FOUR == n && currentPath == 1) {
            drawErase(
                scratchFBOs[2],
                clearBrush,
                out,
                eraseWidth / 1.25f,
                eraseHeight.toFloat(),
                90 - tempAngle.angleDeg()
            )
        } else if (Number.FOURTEEN == n && currentPath == 3) {
            drawErase(
                scratchFBOs[4],
                clearBrush,
                out,
                eraseWidth / 1.25f,
                eraseHeight.toFloat(),
                90f
            )
        } else if (Number.EIGHT == n && currentPath == 0) {
            if (0.59f <= current.x && current.x <= 0.8f)
                drawErase(
                    scratchFBOs[1],
                    clearBrush,
                    out,
                    eraseWidth.toFloat(),
                    eraseHeight.toFloat(),
                    90f - tempAngle.angleDeg(),
                    2f,
                    1f
                )
        } else if (Number.EIGHTEEN == n && currentPath == 2) {
            if (.63f <= current.x && current.x <= .85f) {
                drawErase(
                    scratchFBOs[3],
                    clearBrush,
                    out,
                    eraseWidth.toFloat(),
                    eraseHeight.toFloat(),
                    90f - tempAngle.angleDeg(),
                    2f,
                    1f
                )
            }
        }
    }

    /**
     * Wraps game.fb's color texture as frameTexture, flipped upright, and draws it full-screen.
     * changeScreen and nextLevel hand this texture to the next scene.
     */
    private fun drawFrameBuffer() {
        val frameBuffer = game.fb ?: return
        frameTexture = TextureRegion(frameBuffer.colorBufferTexture)
        val frame = frameTexture!!
        frame.flip(false, true)

        game.batch.begin()
        game.batch.draw(frame, 0f, 0f, WORLD_WIDTH.toFloat(), WORLD_HEIGHT.toFloat())
        game.batch.end()
    }

    private fun drawFruit() {
        if (fruitAnimation == null || paths == null) return
        if (animator.interact == Interact.FINAL && fruitAnimation!!.isAnimationFinished(
                fruitStateTime
            )
        )
            return

        temp = paths!![currentPath].valueAt(temp, fruitPathPosition)

        val scale = calculateFruitScale()

        keyFrame = fruitAnimation!!.getKeyFrame(fruitStateTime, false)

        fruit = Sprite(keyFrame)
        val w = keyFrame!!.rotatedPackedWidth * scale
        val h = keyFrame!!.rotatedPackedHeight * scale
        fruit!!.setSize(w, h)
        val dx = startX + temp.x * scaleXY
        val dy = startY + WORLD_HEIGHT - temp.y * scaleXY
        val originX = (keyFrame!!.originalWidth / 2 - keyFrame!!.offsetX) * scale
        val originY = (keyFrame!!.originalHeight / 2 - keyFrame!!.offsetY) * scale

        setFruitBounds(fruit, dx, dy, w, h, originX, originY, scale)

        fruit!!.setOrigin(originX, originY)

        if (keyFrame!!.rotate) {
            fruit!!.rotate90(true)
        }
        fruit!!.draw(game.batch)
    }

    /**
     * Draws an atlas frame at a bottom-left position, adding the scaled trim offsets. A region
     * packed rotated is drawn at -90 degrees, lifted by its packed height, with width and height
     * swapped so it appears upright. The origin is (0,0), so the rotation turns around the corner.
     */
    private fun drawKeyFrame(
        keyFrame: TextureAtlas.AtlasRegion, x: Float, y: Float,
        angle: Int, scale: Float
    ) {
        // Kotlin parameters are read-only, so they are copied into vars for adjustment.
        var angle = angle
        var y = y
        var x = x
        y += keyFrame.offsetY * scale
        x += keyFrame.offsetX * scale
        var w = keyFrame.rotatedPackedWidth.toFloat()
        var h = keyFrame.rotatedPackedHeight.toFloat()

        if (keyFrame.rotate) {
            angle = angle - 90
            y += keyFrame.rotatedPackedHeight * scale
            w = keyFrame.rotatedPackedHeight.toFloat()
            h = keyFrame.rotatedPackedWidth.toFloat()
        }
        game.batch.draw(
            keyFrame,
            x,
            y,
            0f,
            0f,
            w,
            h,
            scale,
            scale,
            angle.toFloat()
        )
    }

    /**
     * Draws one frame of the level. The layers go from back to front: filled number, remaining
     * masks, ground and characters, dots, outline, fruit, bug, and finally the buttons unless the
     * video is showing. The finally block ends the batch even if a draw throws.
     */
    private fun drawScene() {
        if (disposed) return

        game.batch.begin()
        try {

            // Transparent black once the video is ready, opaque white before.
            if (!videoReady) {
                Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            } else {
                Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
            }
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

            // videoReady is set here and cleared only by the completion listener.
            if (videoPlayerAndroid.isPlaying && videoPlayerAndroid.isBuffered
                && kidStateTime > 0.4f
            ) {
                videoReady = true
            }

            // Restores the world projection and normal alpha blending, which eraseMask and
            // drawErase may have changed.
            camera.update()
            game.batch.projectionMatrix = camera.combined
            game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
            game.batch.enableBlending()
            game.batch.color = Color.WHITE

            back.draw(game.batch)
            drawScratchRegions()
            drawBottom()
            drawDots()
            letter.draw(game.batch)
            drawFruit()
            drawBug()

            if (!videoReady) {
                homeBtn?.draw(game.batch)
                nextBtn?.draw(game.batch)
            }
        } finally {
            if (game.batch.isDrawing) {
                game.batch.end()
            }
        }
    }

    /**
     * Draws the masks from currentPath onward over the back sprite, at each framebuffer texture's
     * own size. Masks of finished paths (lower indices) are skipped; pathCompleted disposes them.
     */
    private fun drawScratchRegions() {
        scratchRegions ?: return
        for (i in 0 until scratchRegions!!.size) {
            if (i < currentPath) {
                continue
            }
            val region = scratchRegions!![i]
            region.texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat)
            region.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            val w = region.texture.width.toFloat()
            val h = region.texture.height.toFloat()
            val x = back.x
            val y = back.y
            game.batch.draw(region, x, y, w, h)
        }
    }

    /**
     * Frame used before startOnTween: only the bouncing outline and the grass intro clips.
     * startStateTime advances here because applyDelta does not run until the scene has started.
     */
    private fun drawStart(delta: Float) {
        camera.update()
        game.batch.projectionMatrix = camera.combined
        game.batch.begin()

        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        letter.draw(game.batch)

        if (grassBackAnimation != null) {
            keyFrame = grassBackAnimation!!.getKeyFrame(startStateTime)
            drawKeyFrame(keyFrame!!, 0f, GRASS_OFFSET * grassScale, 0, grassScale)
        }
        if (grassFrontAnimation != null) {
            keyFrame = grassFrontAnimation!!.getKeyFrame(startStateTime)
            drawKeyFrame(keyFrame!!, 0f, GRASS_OFFSET * grassScale, 0, grassScale)
        }

        game.batch.end()

        startStateTime += delta
    }

    /**
     * Erases the current path's mask at the given spline parameter.
     */
    private fun erase(position: Float) {
        val paths = paths ?: return
        temp = paths[currentPath].valueAt(temp, position)
        tempAngle = paths[currentPath].derivativeAt(tempAngle, position)
        eraseMask(temp, tempAngle)
    }

    /**
     * Erases about 14 brush stamps from 0.92 to 1.05 in 0.01 steps, clearing the stroke's end past
     * where the fruit sits.
     */
    internal fun eraseEndOfCurrent() {
        var current = 0.92f
        while (current <= 1.05f) {
            erase(current)
            current += 0.01f
        }
    }

    /**
     * changeAngle runs first because it may override the direction and brush width. The point is
     * then converted to world space, and the batch projection is set to the back sprite's
     * rectangle so world coordinates fall onto the mask's pixels.
     */
    private fun eraseMask(out: Vector2, tempAngle: Vector2) {
        val scratchFBOs = scratchFBOs ?: return
        val clearBrush = clearBrush ?: return

        changeAngle(tempAngle)

        out.set(startX + out.x * scaleXY, startY + WORLD_HEIGHT - out.y * scaleXY)

        game.batch.projectionMatrix.setToOrtho2D(
            back.x, back.y,
            back.width, back.height
        )

        drawErase(
            scratchFBOs[currentPath],
            clearBrush,
            out,
            eraseWidth.toFloat(),
            eraseHeight.toFloat(),
            90 - tempAngle.angleDeg()
        )

        // Extra masks use the same world point and angle.
        drawExtraErase(out, tempAngle)
    }

    /**
     * Pulses the home button by +0.1 and back over 0.15 s each way. A TracingSceneListener with
     * code 0 is attached as callback.
     */
    internal fun homeClick() {
        val tw = Tween.to(homeBtn, SpriteAccessor.SCALE_XY, 0.15f)
        tw.targetRelative(0.1f, 0.1f)
        tw.repeatYoyo(1, 0f)
        tw.ease(Quad.INOUT)
        tw.setCallback(TracingSceneListener(this, 0))

        tw.start(game.tween)
    }

    /**
     * Loads the sounds. dispose unloads the same file names, so the two lists must stay in step.
     */
    private fun initSounds() {
        jumpSnd = game.assets.getSound("Bug_jump_b1.mp3")
        noSnd = game.assets.getSound("Bug_No_1.mp3")
        pressSnd1 = game.assets.getSound("Bug_Press_1.mp3")
        pressSnd2 = game.assets.getSound("Bug_Press_b2.mp3")
        pressSnd3 = game.assets.getSound("Bug_Press_b3.mp3")
        runSnd = game.assets.getSound("Bug_Move_51.mp3")
        moveSnd = game.assets.getSound("Bug_Move_Fld_a1.mp3")
        yesSnd = game.assets.getSound("Bug_Pause_b1.mp3")
        wingsSnd = game.assets.getSound("Bug_Wings_1.mp3")
        eatSnd = game.assets.getSound("Bug_eat.mp3")
        inSnd = game.assets.getSound("Bug_appear.mp3")
        outSnd = game.assets.getSound("Bug_disappear.mp3")
        touchSnd = game.assets.getSound("Bug_On_Tch.mp3")

        // The same expression in dispose picks the same victory file to unload.
        val type = Utils.letterToInt(n) % 3
        victorySnd = game.assets.getSound(
            when (type) {
                0 -> "win_confeti.mp3"
                1 -> "win_balloon.mp3"
                else -> "win_cake.mp3"
            }
        )
        kidCore = game.assets.getSound(n.kid.lowercase(Locale.ROOT) + "_corr.mp3")
    }

    /**
     * Touches are ignored while not resumed, during an animation, before start, or before the bug
     * has been drawn.
     */
    internal val isNoTouch: Boolean
        get() = !game.resumed || showingAnimation || !started || bug == null

    /**
     * Per-number, per-path shift of every dot's position along the path; any other case returns
     * the value unchanged.
     */
    private fun moveCloserToBug(step: Float): Float {
        return if (Number.TWO == n && currentPath == 0) {
            step - 0.03f
        } else if (Number.THREE == n && currentPath == 0) {
            step + 0.02f
        } else if (Number.FOUR == n && currentPath == 0) {
            step + 0.04f
        } else if (Number.FOURTEEN == n && currentPath == 2) {
            step + 0.04f
        } else if (Number.NINE == n && currentPath == 0) {
            step - 0.07f
        } else if (Number.NINETEEN == n && currentPath == NINETEEN_PATH_FLOWERS) {
            step - 0.07f
        } else if (Number.TEN == n && currentPath == TWELVE_PATH_FLOWERS) {
            step - 0.09f
        } else if (Number.TWELVE == n && currentPath == TWELVE_PATH_FLOWERS) {
            step - 0.02f
        } else if (Number.TWENTY == n && currentPath == TWENTY_PATH_FLOWERS) {
            step - 0.08f
        } else {
            step
        }
    }

    /**
     * Walks forward from start in lineStep increments and compares each world-space sample with
     * the touch. At the first sample farther away than the previous one, the closest point has
     * been passed: the mask is erased there, YES is played, and the result is max(next,
     * current.x), so progress never goes back. If a sample is more than grassScale * 70 away (140
     * with grassScale 2) before that, the touch is off the path and current.x is returned
     * unchanged.
     */
    internal fun moveTo(touch: Vector2, start: Float, prevDistance: Float): Float {

        val paths = paths
        if (paths == null) {
            return current.x
        } else {
            var next = start
            var prevDist = prevDistance
            // walk along the path until the touch starts to move away from it
            while (true) {

                temp = paths[currentPath].valueAt(temp, next)
                temp.set(startX + temp.x * scaleXY, startY + WORLD_HEIGHT - temp.y * scaleXY)

                val distance = Vector2.dst(touch.x, touch.y, temp.x, temp.y)
                if (distance > prevDist) {
                    // The spline is sampled again because temp was just overwritten with world
                    // coordinates, and eraseMask expects path coordinates.
                    temp = paths[currentPath].valueAt(temp, next)
                    tempAngle = paths[currentPath].derivativeAt(tempAngle, next)
                    var newLast = Math.max(next, current.x)

                    eraseMask(temp, tempAngle)
                    changeAnimation(Interact.YES)
                    return newLast
                } else if (distance > grassScale * 70) {
                    if (bugTouch) {
                        changeAnimation(Interact.NO)
                    }
                    bugTouch = false
                    return current.x
                }
                next += lineStep
                prevDist = distance
            }
        }
    }

    /**
     * Same pulse as homeClick, with a TracingSceneListener created with code 1.
     */
    internal fun nextClick() {
        val tw = Tween.to(nextBtn, SpriteAccessor.SCALE_XY, 0.15f)
        tw.targetRelative(0.1f, 0.1f)
        tw.repeatYoyo(1, 0f)
        tw.ease(Quad.INOUT)
        tw.setCallback(TracingSceneListener(this, 1))

        tw.start(game.tween)
    }

    /**
     * Stops music and input, then needs a captured frame for the transition; without one it
     * returns without changing screen. TWENTY wraps around to ONE. Otherwise the entry at index
     * n.number of Number.values() is chosen, and non-premium players are sent to ONE when that
     * number is not free.
     */
    private fun nextLevel() {
        game.music?.stop()
        Gdx.input.inputProcessor = null

        val texture = frameTexture ?: return
        if (n == Number.TWENTY) {
            game.screen = TransitionScene(game, Number.ONE, texture, WORLD_WIDTH, World.HEIGHT)
            return
        }
        val nextNumber = Number.values()[n.number]
        val finalNextNumber = if (!game.isPremium && !Utils.isFreeLetter(nextNumber))
            Number.ONE
        else
            nextNumber

        game.screen =
            TransitionScene(game, finalNextNumber, texture, WORLD_WIDTH, World.HEIGHT)
    }

    /**
     * Advances to the next stroke. After the last one it moves to FINAL, drops input, steps
     * currentPath back to the last index and puts the bug at the end (x = 1). Otherwise it places
     * the fruit for the new path and plays IN. Afterwards the mask at index currentPath - 1 is
     * disposed when that index is in range.
     */
    internal fun pathCompleted() {
        val paths = paths ?: return
        val scratchFBOs = scratchFBOs ?: return
        val scratchRegions = scratchRegions ?: return
        currentPath++
        current.x = PATH_START_POINT
        showingAnimation = false

        if (currentPath == paths.size) {
            changeAnimation(Interact.FINAL)
            Gdx.input.inputProcessor = null
            currentPath--
            current.x = 1f
        } else {
            calculatePathPositions()
            changeAnimation(Interact.IN)
        }
        val i = currentPath - 1
        if (i in 0 until paths.size) {
            scratchRegions[i].texture.dispose()
            scratchFBOs[i].end()
            scratchFBOs[i].dispose()
        }
    }

    /**
     * Blueberry and strawberry are centred on the path point, and TEN's blueberry is lifted by 20
     * * scale. Other fruit are anchored at their origin; TEN path 0 moves down by 15 * scale and
     * TWENTY path 0 moves right by 11 * scale.
     */
    private fun setFruitBounds(
        fruitSprite: Sprite?, dx: Float, dy: Float, w: Float, h: Float,
        originX: Float, originY: Float, scale: Float
    ) {
        if (n.fruit == "blueberry" || n.fruit == "strawberry") {
            fruitSprite!!.setBounds(dx - w / 2, dy - h / 2, w, h)
            if (n.fruit == "blueberry" && n == Number.TEN) {
                fruitSprite.setBounds(dx - w / 2, TEN_BLUEBERRY_DELTA * scale + dy - h / 2, w, h)
            }
        } else {
            var originY = originY
            if (n == Number.TEN && currentPath == 0) {
                originY += TEN_PATH_0_DELTA * scale
            }
            var originX = originX
            if (n == Number.TWENTY && currentPath == 0) {
                originX -= 11 * scale
            }

            fruitSprite!!.setBounds(dx - originX, dy - originY, w, h)
        }
    }

    /**
     * Replaces each intro clip, once finished, with a looping idle clip at 0.066 s per frame and
     * unloads the grass intro atlases. The bush swap resets stateTime because that time drives the
     * bush. The grass keeps using startStateTime.
     */
    private fun setGrassAnimation() {
        if (grassFrontAnimation != null && grassFrontAnimation!!.isAnimationFinished(startStateTime)) {
            grassFrontAnimation = Animation(
                0.066f,
                grassFrontAtlasIdle.findRegions(GRASS_FRONT_REGIONS_IDLE_FILE),
                Animation.PlayMode.LOOP
            )
            game.assets.unloadAtlas(GRASS_FRONT_ATLAS_IN_FILE, true)
        }
        if (bushAnimation != null && bushAnimation!!.isAnimationFinished(stateTime)) {
            bushAnimation = Animation(
                0.066f,
                bushAtlas.findRegions(n.bush + "_idle/" + n.bush + "_idle"),
                Animation.PlayMode.LOOP
            )
            stateTime = 0f
        }
        if (grassBackAnimation != null && grassBackAnimation!!.isAnimationFinished(startStateTime)) {
            grassBackAnimation = Animation(
                0.066f, grassBackAtlasIdle.findRegions(GRASS_BACK_REGIONS_IDLE_FILE),
                Animation.PlayMode.LOOP
            )
            game.assets.unloadAtlas(GRASS_BACK_ATLAS_IN_FILE, true)
        }
    }

    /**
     * From here on, touches go to TracingSceneInputProcessor.
     */
    private fun setInputProcessor() {
        Gdx.input.inputProcessor = TracingSceneInputProcessor(this)
    }

    /**
     * Centres a sprite horizontally at 56% of the world height; used for both number sprites.
     */
    private fun setPositionForLetter(letter: Sprite) {
        letter.setCenter((WORLD_WIDTH / 2).toFloat(), WORLD_HEIGHT.toFloat() * 0.56f)
    }

    private fun stopSnds() {
        jumpSnd?.stop()
        noSnd?.stop()
        pressSnd1?.stop()
        pressSnd2?.stop()
        pressSnd3?.stop()
        runSnd?.stop()
        moveSnd?.stop()
        yesSnd?.stop()
        wingsSnd?.stop()
        inSnd?.stop()
        outSnd?.stop()
        kidCore?.stop()
    }

    /**
     * Restarts the kid, fruit and bug clips when they finish, with the next clip from the
     * Animator. Fruit and bug stop cycling in FINAL. A finished bug clip in OUT completes the path
     * instead; in PRESSURE it plays the next press sound in the chain.
     */
    private fun updateAnimation() {
        if (kidAnimation != null && kidAnimation!!.isAnimationFinished(kidStateTime)) {
            kidStateTime = 0f
            animator.nextKid()
            kidAnimation = animator.kid(kidAtlas, n.kid)
        }

        if (fruitAnimation != null && fruitAnimation!!.isAnimationFinished(fruitStateTime)
            && animator.interact != Interact.FINAL
        ) {
            fruitStateTime = 0f
            animator.nextFruit()
            fruitAnimation = animator.fruit(fruitAtlas, n.fruit)
        }

        val bugAnimation = bugAnimation ?: return
        if (bugAnimation.isAnimationFinished(bugStateTime)
            && animator.interact != Interact.FINAL
        ) {
            if (animator.interact == Interact.OUT) {
                pathCompleted()
                return
            }

            if (animator.interact == Interact.PRESSURE) {
                when (pressCount) {
                    0 -> {
                        pressSnd1?.stop()
                        pressSnd2?.play(1f)
                        pressCount = 1
                    }
                    1 -> {
                        pressSnd2?.stop()
                        pressSnd3?.play(1f)
                        pressCount = 2
                    }
                }
            }
            bugStateTime = 0f
            animator.nextBug()
            this.bugAnimation = animator.bug(bugAtlas, n.bug)

        }
    }

    /**
     * Raises WAIT after WAITING_TERM seconds of waitingTime. Holding the bug longer than 0.6 s
     * raises PRESSURE, unless the state is NO.
     */
    private fun updateInteraction(delta: Float) {
        if (waitingTime > WAITING_TERM && animator.interact != Interact.FINAL) {
            changeAnimation(Interact.WAIT)
            // Sets the timer to -7, so if nothing else resets it the next WAIT comes 14 s later.
            waitingTime = -1 * WAITING_TERM
        }

        if (Gdx.input.isTouched && !showingAnimation) {
            pressedTime += delta

            if (pressedTime > 0.6f && bugTouch && animator.interact != Interact.NO) {
                changeAnimation(Interact.PRESSURE)
            }
        }
    }

    override fun resize(width: Int, height: Int) {

    }

    /**
     * Order of each frame: tweens update, back key, pause, start screen, idle swaps, clip cycling,
     * clear, video, optional capture into game.fb, scene, captured frame, screen change, and
     * finally the timers and interaction checks.
     */
    override fun render(delta: Float) {
        if (disposed) {
            return
        }

        game.tween.update(delta)

        // The back key disposes this scene and returns to MainScene at once, without a captured
        // frame.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            dispose()
            game.screen = MainScene(game, true)
            return
        }

        if (!game.resumed) {
            clearScreen()
            return
        }

        if (!started) {
            drawStart(delta)
            return
        }

        // Intro clips can only be replaced during the first 10 s.
        if (startStateTime < 10) {
            setGrassAnimation()
        }

        updateAnimation()

        clearScreen()

        if (videoReady) {
            videoPlayerAndroid.render()
        }

        // Drawing goes into game.fb when leaving the level or while the video plays, so that
        // drawFrameBuffer can keep the frame as frameTexture.
        if (screenState != NumbersGame.CURRENT_SCREEN || (videoPlayerAndroid.isPlaying && videoPlayerAndroid.isBuffered)) {
            game.fb?.begin()
            game.fbUse = true
        }

        drawScene()

        if (game.fbUse) {
            game.fb?.end()
            game.fbUse = false

            drawFrameBuffer()
        }
        // Runs after the capture so that frameTexture is available.
        if (screenState != NumbersGame.CURRENT_SCREEN) {
            changeScreen()
        }

        applyDelta(delta)
        updateInteraction(delta)
    }

    override fun show() {}

    override fun hide() {}

    override fun pause() {}

    override fun resume() {}

    /**
     * Marks the scene disposed and not resumed, which stops render and changeAnimation. It then
     * ends any open batch and unloads every asset by the names init used.
     */
    override fun dispose() {
        disposed = true
        game.resumed = false

        if (game.batch.isDrawing) {
            game.batch.end()
        }
        game.batch.flush()

        game.assets.unloadAtlas(
            n.fruit + ".atlas",
            Utils.isFreeLetter(n.fruit)
        )
        game.assets.unloadAtlas(DOTS_ATLAS_FILE, true)
        game.assets.unloadAtlas(
            n.bug + ".atlas",
            Utils.isFreeLetter(n.bug)
        )
        game.assets.unloadAtlas(n.kid + ".atlas", true)
        game.assets.unloadAtlas(
            n.bush + ".atlas",
            Utils.isFreeLetter(n.bush)
        )
        game.assets.unloadTexture(
            "${n.number}_empty.png",
            Utils.isFreeLetter(n)
        )
        game.assets.unloadTexture(
            "${n.number}_filled.png",
            Utils.isFreeLetter(n)
        )

        game.music?.stop()
        game.assets.unloadSound("Level_2_music_L.mp3")
        game.assets.unloadSound("Bug_jump_b1.mp3")
        game.assets.unloadSound("Bug_No_1.mp3")
        game.assets.unloadSound("Bug_Press_1.mp3")
        game.assets.unloadSound("Bug_Press_b2.mp3")
        game.assets.unloadSound("Bug_Press_b3.mp3")
        game.assets.unloadSound("Bug_Move_51.mp3")
        game.assets.unloadSound("Bug_Move_Fld_a1.mp3")
        game.assets.unloadSound("Bug_Pause_b1.mp3")
        game.assets.unloadSound("Bug_Wings_1.mp3")
        game.assets.unloadSound("Bug_eat.mp3")
        game.assets.unloadSound("Bug_appear.mp3")
        game.assets.unloadSound("Bug_disappear.mp3")
        game.assets.unloadSound("Bug_On_Tch.mp3")
        game.assets.unloadSound(n.kid.lowercase(Locale.ROOT) + "_corr.mp3")
        val type = Utils.letterToInt(n) % 3
        game.assets.unloadSound(
            when (type) {
                0 -> "win_confeti.mp3"
                1 -> "win_balloon.mp3"
                else -> "win_cake.mp3"
            }
        )

        videoPlayerAndroid.dispose()
        paths?.clear()

        val scratchFBOs = scratchFBOs
        val scratchRegions = scratchRegions
        // Only the last mask framebuffer and its texture are disposed here; pathCompleted disposes
        // the others.
        if (scratchFBOs == null || scratchRegions == null || scratchFBOs.isEmpty()) return
        scratchFBOs[scratchFBOs.size - 1].end()
        scratchFBOs[scratchFBOs.size - 1].dispose()
        scratchRegions[scratchFBOs.size - 1].texture.dispose()

        scratchFBOs.clear()
        scratchRegions.clear()
    }

    companion object {
        /**
         * Art-space sizes and offsets in the 960-wide grass space, multiplied by grassScale when
         * drawn.
         */
        private const val GRASS_WIDTH = 960
        private const val GRASS_HEIGHT = 95
        private const val GRASS_OFFSET = -10f
        private const val BUSH_BERRY_OFFSET = 13f
        private const val BUSH_FLOWERS_OFFSET = GRASS_OFFSET
        private const val TWENTY_PATH_FLOWERS = 2
        private const val SIXTEEN_PATH_FLOWERS = 2
        private const val TWELVE_PATH_FLOWERS = 2
        private const val NINETEEN_PATH_FLOWERS = 2
        private const val NINETEEN_PATH_GRASS = 3
        private const val FOURTEEN_PATH_TREE = 3
        private const val SEVENTEEN_PATH_GRASS = 2
        private const val TEN_BLUEBERRY_DELTA = 20
        private const val TEN_PATH_0_DELTA = 15

        private const val DOT_FRAME_DURATION = 0.033f
        /**
         * Milliseconds.
         */
        private const val VIBRATION_DURATION = 500
        /**
         * Seconds of idling before WAIT.
         */
        private const val WAITING_TERM = 7f
        /**
         * Spline parameter where each path's trace begins.
         */
        private const val PATH_START_POINT = 0.015f
        private const val HOME_BTN_FILE = "home_btn.png"
        private const val NEXT_BTN_FILE = "next_btn.png"

        private const val GREEN_FILE = "green.png"
        private const val GRASS_BACK_ATLAS_IN_FILE = "grass_back_in.atlas"
        private const val GRASS_BACK_REGIONS_IDLE_FILE = "grass_back_idle"
        private const val GRASS_BACK_ATLAS_IDLE_FILE = "grass_back_idle.atlas"
        private const val GRASS_FRONT_ATLAS_IN_FILE = "grass_front_in.atlas"
        private const val GRASS_FRONT_ATLAS_IDLE_FILE = "grass_front_idle.atlas"
        private const val GRASS_FRONT_REGIONS_IDLE_FILE = "grass_front_idle"
        private const val DOTS_ATLAS_FILE = "pins.atlas"

        /**
         * Static tween callbacks that only set screenState; render then calls changeScreen.
         * HOME_SCREEN waits there until a frame has been captured.
         */
        @JvmStatic
        fun goHomeOnTween(scene: TracingScene, type: Int, source: BaseTween<*>) {
            scene.screenState = NumbersGame.HOME_SCREEN
        }

        @JvmStatic
        fun goNextOnTween(scene: TracingScene, type: Int, source: BaseTween<*>) {
            scene.screenState = NumbersGame.NEXT_SCREEN
        }

        /**
         * Plays the disappear sound only on the COMPLETE event.
         */
        @JvmStatic
        fun playOutSoundOnTween(scene: TracingScene, type: Int, source: BaseTween<*>) {
            if (type == TweenCallback.COMPLETE) {
                scene.outSnd?.play(1f)
            }
        }

        /**
         * Marks the scene started, routes touches to the input processor, plays APPEAR, resets the
         * outline's size and position, and starts the music.
         */
        @JvmStatic
        fun startOnTween(scene: TracingScene, type: Int, source: BaseTween<*>) {

            scene.started = true
            scene.setInputProcessor()
            scene.changeAnimation(Interact.APPEAR)

            val letter = scene.letter
            letter.setSize(letter.width / letter.height * scene.letterH, scene.letterH)
            scene.setPositionForLetter(letter)
            scene.game.playMusic()
        }
    }
}
