/*
 * Runs a drag-to-match level screen. The player drops each shape sprite onto its frame. Once every
 * framed shape is placed, the shapes get face animations, become physics bodies, and the next
 * level slides in from the right. LevelFactory turns level data into pairs, and SpriteFactory
 * places them into PairHolder maps: `holders` is the level on screen, and `nextHolders` is the
 * next one waiting one screen width to the right until finishMoveNextLevel swaps them. Gesture
 * callbacks share `selected` with render, which draws fixed layers each frame. java.util.Timer
 * tasks run off the render thread and post tween work back through Gdx.app.postRunnable.
 */
package com.zalvatra.shapes.screen

import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Circ
import aurelienribon.tweenengine.equations.Cubic
import aurelienribon.tweenengine.equations.Elastic
import aurelienribon.tweenengine.equations.Quad

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Box2D
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.ScreenUtils
import com.zalvatra.shapes.ShapesGame
import com.zalvatra.shapes.assets.ActionSnd
import com.zalvatra.shapes.assets.Atlas
import com.zalvatra.shapes.assets.Background
import com.zalvatra.shapes.assets.HitSnd
import com.zalvatra.shapes.assets.ShapeColor
import com.zalvatra.shapes.assets.Textures
import com.zalvatra.shapes.generate.LevelFactory
import com.zalvatra.shapes.generate.SpriteFactory
import com.zalvatra.shapes.holder.Screen
import com.zalvatra.shapes.level.Levels
import com.zalvatra.shapes.physics.Box2dManager
import com.zalvatra.shapes.picture.Level
import com.zalvatra.shapes.picture.PictureGenerator
import com.zalvatra.shapes.struct.PairHolder
import com.zalvatra.shapes.struct.Quadro
import com.zalvatra.shapes.struct.Shape
import com.zalvatra.shapes.struct.ShapePair
import com.zalvatra.shapes.struct.Size
import com.zalvatra.shapes.tween.SpriteAccessor
import com.zalvatra.shapes.utils.KtxGestureDetector
import com.zalvatra.shapes.utils.PositionUtils
import com.zalvatra.shapes.utils.Randomizer
import com.zalvatra.shapes.utils.World

import kotlinx.coroutines.launch
import ktx.async.KtxAsync

import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

/**
 * The class is its own gesture listener, because show wraps `this` in a GestureDetector.
 * Disposable is implemented, but teardown happens in hide.
 */
class StudyScreen(private val game: ShapesGame, number: Int) : KtxGestureDetector(), com.badlogic.gdx.Screen, Disposable {
    private val camera = OrthographicCamera()
    private val touch = Vector3()
    private val point = Vector2()

    /**
     * Any number other than 1, 2 or 3 falls back to Levels.fromFirst. currentLevel indexes into
     * this list.
     */
    var levels: List<com.zalvatra.shapes.level.Level> = when(number){
        1-> Levels.first
        2-> Levels.second
        3-> Levels.third
        else -> Levels.fromFirst
    }

    /**
     * Holder key under the finger, with 0 meaning none. pan ignores movement while it is 0, and
     * tap and panStop reset it to 0.
     */
    private var selected = 0
    /**
     * Advanced only in connectToFrame's completion callback and reset in hide. When it reaches
     * levels.size, the premium picture path or the menu is chosen.
     */
    private var currentLevel = 0

    /**
     * Has no bodies while the player is matching shapes. createBox2d fills it after the faces
     * play, and from then on touches drag bodies instead of tweening sprites. finishMoveNextLevel
     * clears it.
     */
    private val box2D = Box2dManager()

    /**
     * Keyed by holder id. holders is drawn, hit-tested and checked by isAllDone; nextHolders is
     * filled by startNextLevel and drawn only while changing is true.
     */
    private val holders = mutableMapOf<Int, PairHolder>()
    private val nextHolders = mutableMapOf<Int, PairHolder>()

    /**
     * Each field holds a one-shot Timer so hide can cancel a pending task. Every task cancels its
     * own Timer after it runs, and callers replace the field with a fresh Timer before scheduling
     * again.
     */
    private var nextTimer = Timer()
    /**
     * Non-null exactly while a name sound is playing; playNextName uses it as a busy flag.
     */
    private var nameSndTimer: Timer? = null
    private var laugh1 = Timer()
    private var laugh2 = Timer()
    private var wakeTimer = Timer()

    /**
     * eye is passed to box2D.drawEyes. frame is replaced with a new Sprite on every
     * drawFaceAnimation call, so its show-time value only fills the lateinit.
     */
    private lateinit var eye: Sprite
    private lateinit var frame: Sprite
    /**
     * background is the visible scenery. background2 is parked at x = its width, one screen to the
     * right, until a transition slides it over.
     */
    private var background: Sprite? = null
    private var back: Background? = null
    private var background2: Sprite? = null

    /**
     * Stays false until createPairs' coroutine has placed the first level. Until then, render does
     * not update bodies from physics and does not draw holders or faces.
     */
    private var canStart = false
    /**
     * Seconds since createFaces last reset it, advanced by render's delta. drawFaces reads it to
     * pick eye and mouth frames.
     */
    private var stateTime = 0f
    /**
     * Cleared by the first completion that finds every pair done, and set again when a slide
     * animation finishes. Further completions in between cannot advance currentLevel twice.
     */
    private var ready = true

    /**
     * True while a slide timeline runs. Only then does render draw nextHolders.
     */
    private var changing = false
    /**
     * FIFO queue of name sounds. playNextName plays the head and a timer removes it 1500 ms later.
     */
    private val names = mutableListOf<Sound>()

    /**
     * Initialises Box2D's native code and builds the boundary walls once per screen instance; show
     * does not rebuild them.
     */
    init {
        Box2D.init()
        box2D.createWalls()
    }

    /**
     * Records the new background in `back` so createPairs picks up its name, then loads it into
     * background2. The scale makes the sprite exactly one screen wide and keeps its aspect ratio:
     * a 2160-px texture on a 1080-px screen gives scale 2, so both sides are halved. It is then
     * parked one screen to the right for moveNextLevel.
     */
    private fun createNextBackground() {
        val nextBack = Randomizer.oneOf(Background.values(), back)
        back = nextBack
        Gdx.app.log("BACK NAME", nextBack.path)
        background2?.let {
            it.texture = nextBack.load()
            val scale = it.width / Screen.widthPx
            it.setSize(it.width / scale, it.height / scale)
            it.setPosition(it.width, 0f)
        }
    }


    /**
     * Collects the on-screen level's shapes in map order. LevelFactory and SpriteFactory receive
     * them as `previous` when the next level is built, so holders must not be swapped before this
     * runs.
     */
    private fun getPreviousShapes(): List<Shape> {
        val shapes = mutableListOf<Shape>()
        for (item in holders) {
            shapes.add(item.value.pair.shape)

        }
        if (shapes.isEmpty()) return emptyList()
        return shapes.toList()
    }

    /**
     * One pattern name per queued holder, in map order, duplicates kept.
     */
    private fun getColorNames(): List<String> {
        val colorNames = mutableListOf<String>()
        for (item in nextHolders) {
            colorNames.add(item.value.pair.shape.paint.pattern.name)
        }
        return colorNames
    }


    /**
     * Sprites are built here, four per pair, on the calling thread. Positioning then happens in a
     * KtxAsync coroutine, where SpriteFactory fills hldrs and every sprite is shifted one screen
     * width right so the slide-in tweens can move it back by exactly -Screen.widthPx.
     */
    private fun createPairs(
        hldrs: MutableMap<Int, PairHolder>,
        moveNext: Boolean = true,
        previous: List<Shape>
    ) {
        val level = levels[currentLevel]
        // Falls back to the first Background's name when none has been chosen yet. show and
        // createNextBackground both set `back` before calling here.
        val backName = back?.name ?: Background.values().first().name
        val pairs = LevelFactory.levelToPairs(level, backName, previous)
        // Quadro order is frame, shape, shadow, mask, keyed by pair id.
        // SpriteFactory.locateSprites receives the map and builds holders from it.
        val borders = mutableMapOf<Int, Quadro<Sprite, Sprite, Sprite, Sprite>>()
        for (p in pairs) {
            borders[p.id] = Quadro(
                SpriteFactory.getBorderSprite(p.frame),
                SpriteFactory.getShapeSprite(p.shape),
                SpriteFactory.getShadowSprite(p.shape),
                SpriteFactory.getMaskSprite(p.shape)
            )
        }
        KtxAsync.launch {
            // Keeps render from drawing nextHolders while their positions change. moveNextLevel
            // sets it back to true when the slide starts.
            changing = false
            SpriteFactory.locateSprites(pairs, borders, hldrs,game.bestPoints, level, backName, previous)
            // place the new sprites one screen width to the right
            for (s in hldrs) {
                s.value.maskSprite.setPosition(
                    s.value.maskSprite.x + Screen.widthPx,
                    s.value.maskSprite.y
                )
                s.value.frameSprite.setPosition(
                    s.value.frameSprite.x + Screen.widthPx,
                    s.value.frameSprite.y
                )
                // the shadow is only computed here; it is centred on the shape sprite when drawn
                s.value.shadow?.let { it.x + Screen.widthPx }
                s.value.shapeSprite.setPosition(
                    s.value.shapeSprite.x + Screen.widthPx,
                    s.value.shapeSprite.y
                )
            }
            // Border animations are built on the render thread. canStart then lets render and
            // physics use the holders.
            loadBorderAnimation(hldrs)
            canStart = true
            // show() passes false for the first level, which slides in with playStartAnimation.
            // Later levels pass true, and moveNextLevel runs on the render thread, which owns the
            // tweens, 4000 ms after their sprites are placed.
            if (moveNext) {
                nextTimer = Timer()
                nextTimer.schedule(object : TimerTask() {
                    override fun run() {
                        nextTimer.cancel()
                        Gdx.app.postRunnable { moveNextLevel() }
                    }
                }, 4000)
                // Laughs are timed from here. scheduleLaughSnds reads holders, which is still the
                // level on screen, because nextHolders is the map being filled.
                scheduleLaughSnds()
            } else playStartAnimation()
        }
    }

    /**
     * The order matters. The new background must be in `back` before createPairs reads its name,
     * and previous shapes must be read while holders still has the finished level.
     */
    private fun startNextLevel() {
        createNextBackground()
        createPairs(nextHolders, true, getPreviousShapes())
    }

    /**
     * Frameless pairs stop bouncing and are moved to minus their own size, fully below and left of
     * the view. The others get dynamic bodies keyed like holders and are joined. After 1500 ms,
     * forces are applied from the timer thread.
     */
    private fun createBox2d() {
        val bodies = mutableMapOf<Int, Body>()
        for (i in holders) {
            if(i.value.pair.noFrame){
                i.value.stopBounce()
                i.value.shapeSprite.setPosition(-i.value.shapeSprite.width, -i.value.shapeSprite.height)
                continue
            }
            bodies[i.key] = box2D.createDynamicBody(
                i.key,
                i.value.shapeSprite,
                i.value.pair.shape.type.figure.name,
                i.value.pair
            )
        }
        box2D.createJoints(bodies, holders)
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                box2D.applyForces(bodies)
                timer.cancel()
            }
        }, 1500)

    }

    /**
     * Builds each frame's border animation from the borders atlas at 0.0625 s per frame. The path
     * is "<size>/<figure>_<ending>/<figure>_<ending>": a size M pair with a white frame pattern
     * reads "medium/<figure>_c/<figure>_c". Each holder randomly plays forward or reversed.
     */
    private fun loadBorderAnimation(tHolders: Map<Int, PairHolder>) {
        Gdx.app.postRunnable {
            for (item in tHolders) {
                val figure = item.value.pair.shape.type.figure
                val name = "${figure}_${getFrameEnding(item.value.pair)}"
                val path = getSizeName(item.value.pair.shape.size.name.lowercase()) + "/" + name + "/" + name
                val mode = if (MathUtils.randomBoolean()) Animation.PlayMode.NORMAL else Animation.PlayMode.REVERSED
                item.value.frameAnimation = Animation(0.0625f, Atlas.borders().findRegions(path), mode)
            }
        }
    }

    /**
     * Loads the faces atlas and gives each holder one of five face variants, because
     * MathUtils.random(1, 5) is inclusive at both ends. Eyes and mouth share that variant, and
     * their paths differ only in the last two segments. Resetting stateTime starts every face from
     * frame 0.
     */
    private fun createFaces() {
        Atlas.faces.load()
        val atlas = Atlas.faces()
        stateTime = 0f
        for (i in holders) {
            val figure = i.value.pair.shape.type.figure
            val n = MathUtils.random(1, 5)
            val eyesPath = figure.name.lowercase() + "/face_" + n + "/" +
                    i.value.pair.shape.size.name + "/eyes/eyes"
            val mouthPath = figure.name.lowercase() + "/face_" + n + "/" +
                    i.value.pair.shape.size.name + "/mouth/mouth"
            Gdx.app.log("ANIMATION_EYES", eyesPath)
            Gdx.app.log("ANIMATION_MOUTH", mouthPath)
            // Both eyes and mouth advance at 0.086 s per frame and play once (NORMAL).
            val eyes = Animation<TextureRegion>(0.086f, atlas.findRegions(eyesPath), Animation.PlayMode.NORMAL)
            val mouth = Animation<TextureRegion>(0.086f, atlas.findRegions(mouthPath), Animation.PlayMode.NORMAL)
            holders[i.key]?.eyesAnimation = eyes
            holders[i.key]?.mouthAnimation = mouth
            holders[i.key]?.eyesAnimationNumber = n
        }
        ActionSnd.Waking()?.play(World.volume)
        // The waking voice follows 1 s after the waking effect, and only when the level has more
        // than one holder.
        if (holders.size > 1) {
            wakeTimer = Timer()
            wakeTimer.schedule(object : TimerTask() {
                override fun run() {
                    wakeTimer.cancel()
                    Randomizer.oneOf(ActionSnd.Waking_voice_1, ActionSnd.Waking_voice_2)()
                        ?.play(World.volume)
                }
            }, 1000)
        }

        stateTime = 0f
    }


    /**
     * Atlas regions are whitespace-stripped, so the frame centre is shifted by offset - original/2
     * + packed/2. For example, originalWidth 100, packedWidth 60 and offsetX 10 give 10 - 50 + 30
     * = -10, which is 10 px left times scale. PositionUtils rotates that offset from the shape's
     * corner by its rotation. The cast fails for any region that is not an AtlasRegion.
     */
    private fun drawFaceAnimation(txt: TextureRegion, shape: Sprite, scale: Float) {
        val atlasRegion = txt as TextureAtlas.AtlasRegion
        frame = Sprite(atlasRegion)
        frame.setScale(scale)
        val shapeCircleCurrentPosition = PositionUtils.getPosition(
            shape.x, shape.y,
            shape.width / 2 +
                    (atlasRegion.offsetX - atlasRegion.originalWidth / 2 + atlasRegion.packedWidth / 2) * scale,
            shape.height / 2 +
                    (atlasRegion.offsetY - atlasRegion.originalHeight / 2 + atlasRegion.packedHeight / 2) * scale,
            PositionUtils.normalAbsoluteAngleDegrees(shape.rotation)
        )
        frame.setOriginCenter()
        frame.setCenter(shapeCircleCurrentPosition.x, shapeCircleCurrentPosition.y)
        frame.setOriginCenter()
        frame.rotation = shape.rotation
        frame.draw(this.game.batch)
    }

    /**
     * Skips frameless pairs and holders whose faces were not created yet. Scale is sprite height
     * over the type's reference h, times sizes[L] over this size's factor: height 200, h 100, L 1,
     * this 0.5 gives 2 × 1 / 0.5 = 4.
     */
    private fun drawFaces(p: PairHolder) {
        if (p.pair.noFrame) return
        if (stateTime < 0f) return
        if (p.eyesAnimation == null) return
        val eyesFrame = p.eyesAnimation?.getKeyFrame(stateTime, false) ?: return
        val eSize = p.pair.shape.type.sizes[Size.L] ?: 1f
        val eScale = p.pair.shape.type.sizes[p.pair.shape.size] ?: 1f
        val scale = (p.shapeSprite.height / p.pair.shape.type.h) * eSize / eScale
        drawFaceAnimation(eyesFrame, p.shapeSprite, scale)
        // The mouth appears after 0.7 s and is sampled 0.6 s behind, so its first frame shown is
        // at 0.1 s.
        if (stateTime > 0.7f) {
            val mouthFrame = p.mouthAnimation?.getKeyFrame(stateTime - 0.60f, false) ?: return
            drawFaceAnimation(mouthFrame, p.shapeSprite, scale)
        }
        // Physics starts 0.5 s before the eyes finish. The first holder to reach that point
        // creates bodies, and isBodiesEmpty keeps later holders from creating them again.
        if (p.eyesAnimation?.isAnimationFinished(stateTime + 0.5f) == true) {
            if (box2D.isBodiesEmpty()) createBox2d()
        }
    }

    /**
     * selected is copied because panStop resets it to 0 right after onPanStop returns, before this
     * timeline's callback fires. The timeline moves the shape onto the frame's corner with
     * rotation 0 in 0.25 s. It then scales to 1.1 and back (one yoyo repeat) at 0.35 s per leg.
     */
    private fun connectToFrame(sh: Sprite, fr: Sprite) {
        val selectedIndex = selected
        ActionSnd.Match()?.play(World.volume)
        holders[selectedIndex]?.stopBounce()
        val timeline = Timeline.createSequence()
        timeline.beginSequence()
        val pos = Tween.to(
            sh,
            SpriteAccessor.POSITION_XY_ROTATION,
            0.25f
        ).target(fr.x, fr.y, 0f).ease(
            Quad.OUT
        )
        val rot = Tween.to(sh, SpriteAccessor.SCALE_XY, 0.35f)
            .target(1.1f, 1.1f)
            .repeatYoyo(1, 0f)
            .ease(
                Circ.OUT
            )

        timeline.push(pos)
        timeline.push(rot)
        timeline.end()
        // Every firing marks the pair done and queues its name. Only a COMPLETE that finds all
        // pairs done while ready is set advances currentLevel.
        timeline.setCallback { type, _ ->
            holders[selectedIndex]?.pair?.done = true
            playColorFigureSnd(holders[selectedIndex]?.pair)
            if (type == TweenCallback.COMPLETE && isAllDone() && ready) {
                ready = false
                currentLevel++

                if (currentLevel >= levels.size) {

                    if(game.bridge?.isPremium == true){
                        val timer = Timer()
                        timer.schedule(object: TimerTask(){
                            override fun run() {
                                Gdx.app.postRunnable { createFaces() }
                                timer.cancel()
                            }
                        },300)

                        nextTimer = Timer()
                        nextTimer.schedule(object: TimerTask(){
                            override fun run() {
                                nextTimer.cancel()
                                Gdx.app.postRunnable { changeToPictureScreen() }

                            }
                        },4000)

                    } else game.changeScreenToMenu()
                    return@setCallback
                }
                // Faces wake 300 ms from now. The next level is built right away off-screen, and
                // createPairs' own 4000 ms timer starts the slide.
                val timer = Timer()
                timer.schedule(object: TimerTask(){
                    override fun run() {
                        Gdx.app.postRunnable { createFaces() }
                        timer.cancel()
                    }
                },300)
                Gdx.app.postRunnable {
                    startNextLevel()
                }
            }
        }
        timeline.start(game.tween)
    }

    /**
     * A release snaps only in matching mode, when the shape's lower-left corner is within 35% of
     * the frame width of the frame's corner. With a frame width of 200, that is 70 px. In physics
     * mode, only the selection is cleared.
     */
    private fun onPanStop() {
        if (box2D.isBodiesEmpty()) {
            val holder = holders[selected]
            if (holder != null) {
                if (abs(
                        Vector2.dst(
                            holder.frameSprite.x,
                            holder.frameSprite.y,
                            holder.shapeSprite.x,
                            holder.shapeSprite.y
                        )
                    ) <
                    holder.frameSprite.width * 0.35
                ) {
                    connectToFrame(holder.shapeSprite, holder.frameSprite)
                } else returnToPrevPosition(holder.shapeSprite)
            }
        } else {
            selected = 0
        }
    }

    /**
     * Reads selected, so it must run before panStop clears it. The shape tweens back to its stored
     * position and rotation in 0.3 s, and bouncing restarts only on COMPLETE.
     */
    private fun returnToPrevPosition(sh: Sprite) {
        ActionSnd.Missing()?.play(World.volume)
        val holder = holders[selected] ?: return
        val tween = Tween.to(sh, SpriteAccessor.POSITION_XY_ROTATION, 0.3f)
            .target(
                holder.position.x,
                holder.position.y,
                holder.pair.shape.rotation
            )
            .ease(
                Quad.OUT
            )
        tween.setCallback { type, _ ->
            if (type == TweenCallback.COMPLETE) holder.startBounce(game.tween)
        }
        tween.start(game.tween)
    }

    /**
     * Centres the shadow on the shape's rotated centre. It starts from the shape's origin in world
     * space, offsets by origin-to-centre and rotates that by the shape's angle. Alpha is copied so
     * a fading shape fades its shadow.
     */
    private fun drawShadow(pair: Level.Pair) {

        val shadowCurrentPosition = PositionUtils.getPosition(
            pair.shapeSprite.x + pair.shapeSprite.originX,
            pair.shapeSprite.y + pair.shapeSprite.originY,
            pair.shapeSprite.width / 2 - pair.shapeSprite.originX,
            pair.shapeSprite.height / 2 - pair.shapeSprite.originY,
            PositionUtils.normalAbsoluteAngleDegrees(pair.shapeSprite.rotation)
        )

        pair.shadowSprite.setOriginCenter()
        pair.shadowSprite.setCenter(shadowCurrentPosition.x, shadowCurrentPosition.y)
        pair.shadowSprite.rotation = pair.shapeSprite.rotation
        pair.shadowSprite.setAlpha(pair.shapeSprite.color.a)
        pair.shadowSprite.draw(this.game.batch)
    }

    /**
     * "c" for white frame patterns and "w" for all others. The suffix picks the border animation
     * folder.
     */
    private fun getFrameEnding(pair: ShapePair): String {
        if (pair.frame.paint.pattern == ShapeColor.white) return "c"
        return "w"
    }

    /**
     * Takes the lowercased size name: "s" gives small, "m" gives medium, and anything else gives
     * large.
     */
    private fun getSizeName(name: String): String {
        if (name == "s") return "small"
        if (name == "m") return "medium"
        return "large"
    }

    private fun playMusic() {
        game.playMusic()
    }

    /**
     * Sound choice depends on the incoming holder count: 1 gives switch_1, 2 gives switch_2, and
     * any other count, including 0, gives switch_3. killAll stops the bounce tweens first. In one
     * parallel timeline, background2 fades to full alpha in 0.825 s and slides one screen left in
     * 1.1 s, while every incoming sprite slides left over 2.6 s.
     */
    private fun moveNextLevel() {

        val size = nextHolders.size
        if (size == 1) ActionSnd.switch_1()?.play(World.volume)
        else if (size == 2) ActionSnd.switch_2()?.play(World.volume)
        else ActionSnd.switch_3()?.play(World.volume)

        game.tween.killAll()
        val timeline = Timeline.createSequence()
        timeline.beginParallel()
        background2?.let {
            val fadeTween = Tween.to(it, SpriteAccessor.ALPHA, 0.82500005f)
                .target(1f)
                .setCallback { type, _ ->
                    if (type == TweenCallback.COMPLETE) box2D.playSnds = false
                }
            timeline.push(fadeTween)
            val pos = Tween.to(it, SpriteAccessor.POSITION_X, 1.1f)
                .targetRelative(-Screen.widthPx)
                .ease(
                    Cubic.INOUT
                )
            timeline.push(pos)
        }

        // slide the next level's sprites in from the right, staggered by their position
        for (p in nextHolders) {
            // The sprite was shifted right by W, so this equals -0.4 + originalX / W. With W =
            // 1080 and original x = 540, the delay is 0.1 s. Sprites further right start later,
            // and those left of 0.4 W get a negative value.
            val posX = -0.4f + (p.value.shapeSprite.x - Screen.widthPx) / Screen.widthPx
            val shapeTween = Tween.to(p.value.shapeSprite, SpriteAccessor.POSITION_X, 2.6f)
                .targetRelative(-Screen.widthPx)
                .ease(
                    Elastic.INOUT
                )
                .delay(posX)
            timeline.push(shapeTween)

            val shadowTween = Tween.to(p.value.shadow, SpriteAccessor.POSITION_X, 2.6f)
                .targetRelative(-Screen.widthPx)
                .ease(
                    Elastic.INOUT
                )
                .delay(posX)
            timeline.push(shadowTween)

            // Frames and masks are staggered by the frame's x, while shapes and shadows use the
            // shape's x.
            val posXF = -0.4f + (p.value.frameSprite.x - Screen.widthPx) / Screen.widthPx
            val frameTween = Tween.to(p.value.frameSprite, SpriteAccessor.POSITION_X, 2.6f)
                .targetRelative(-Screen.widthPx)
                .ease(
                    Elastic.INOUT
                )
                .delay(posXF)
            timeline.push(frameTween)

            val maskTween = Tween.to(p.value.maskSprite, SpriteAccessor.POSITION_X, 2.6f)
                .targetRelative(-Screen.widthPx)
                .ease(
                    Elastic.INOUT
                )
                .delay(posXF)
            timeline.push(maskTween)

        }
        timeline.end()
            .setCallback { type, _ -> finishMoveNextLevel(type) }
            .start(game.tween)

        changing = true

    }

    /**
     * Runs only on COMPLETE. The maps are swapped, physics is reset with sounds back on, and the
     * old background texture is disposed. background then takes background2's texture and both
     * sprites return to their rest positions: one at 0 and the other one screen right.
     */
    private fun finishMoveNextLevel(state: Int) {
        if (state == TweenCallback.COMPLETE) {
            holders.clear()
            holders.putAll(nextHolders)
            nextHolders.clear()
            box2D.clear()
            box2D.playSnds = true
            val background = this.background
            val background2 = this.background2
            if (background != null && background2 != null) {
                background.texture.dispose()
                background.texture = background2.texture
                background.x = 0f
                // Until createNextBackground loads a new texture, both sprites share this texture.
                background2.x = background2.width
            }
            ready = true

            for (h in holders) {
                h.value.startBounce(game.tween)
            }
            changing = false

        }
    }

    /**
     * Unlike finishMoveNextLevel, there are no maps, physics or background to swap. It only
     * re-enables completion, starts bouncing and stops drawing nextHolders.
     */
    private fun finishStartAnimation(state: Int) {
        if (state == TweenCallback.COMPLETE) {
            ready = true
            for (h in holders) {
                h.value.startBounce(game.tween)
            }
            changing = false

        }
    }

    /**
     * First-level entry, used by createPairs when moveNext is false. The sprite slides and
     * staggered delays match moveNextLevel, but there is no background tween or switch sound.
     */
    private fun playStartAnimation() {
        game.tween.killAll()
        val timeline = Timeline.createSequence()
        timeline.beginParallel()
        for (p in holders) {
            val posX = -0.4f + (p.value.shapeSprite.x - Screen.widthPx) / Screen.widthPx
            val shapeTween = Tween.to(p.value.shapeSprite, SpriteAccessor.POSITION_X, 2.6f)
                .targetRelative(-Screen.widthPx)
                .ease(
                    Elastic.INOUT
                )
                .delay(posX)
            timeline.push(shapeTween)
            val shadowTween = Tween.to(p.value.shadow, SpriteAccessor.POSITION_X, 2.6f)
                .targetRelative(-Screen.widthPx)
                .ease(
                    Elastic.INOUT
                )
                .delay(posX)
            timeline.push(shadowTween)

            val posXF = -0.4f + (p.value.frameSprite.x - Screen.widthPx) / Screen.widthPx
            val frameTween = Tween.to(p.value.frameSprite, SpriteAccessor.POSITION_X, 2.6f)
                .targetRelative(-Screen.widthPx)
                .ease(
                    Elastic.INOUT
                )
                .delay(posXF)
            timeline.push(frameTween)

            val maskTween = Tween.to(p.value.maskSprite, SpriteAccessor.POSITION_X, 2.6f)
                .targetRelative(-Screen.widthPx)
                .ease(
                    Elastic.INOUT
                )
                .delay(posXF)
            timeline.push(maskTween)

        }
        timeline.end()
            .setCallback { type, _ -> finishStartAnimation(type) }
            .start(game.tween)
        changing = true
    }

    /**
     * Frameless pairs never count against completion, and an empty map counts as done.
     */
    private fun isAllDone(): Boolean {
        if(holders.isEmpty()) return true
        for (item in holders) if(!item.value.pair.noFrame) if (!item.value.pair.done) return false
        return true
    }

    /**
     * The sound enum name is "<pattern>_<figure>" in lowercase. ActionSnd.valueOf throws
     * IllegalArgumentException when no entry has that name. The sound is loaded before it is
     * fetched and queued.
     */
    private fun playColorFigureSnd(pair: ShapePair?) {
        if (pair == null) return
        val nameA = "${pair.shape.paint.pattern.name.lowercase()}_" +
                pair.shape.type.figure.name.lowercase()

        val snd = ActionSnd.valueOf(nameA)
        snd.load()
        snd()?.let {
            names.add(it)
        }
        playNextName()
    }

    /**
     * Plays the queue head only when no timer is pending. 1500 ms later, the timer thread removes
     * that sound and recurses, so queued names play 1.5 s apart. A call while busy only leaves its
     * sound queued.
     */
    private fun playNextName() {
        if (names.isEmpty()) return
        val it = names[0]
        if (nameSndTimer == null) {
            it.play(World.volume)
            nameSndTimer = Timer()
            nameSndTimer?.schedule(object : TimerTask() {
                override fun run() {
                    nameSndTimer?.cancel()
                    nameSndTimer = null
                    names.remove(it)
                    playNextName()
                }
            }, 1500)
        }
    }

    /**
     * The first laugh plays at 1.5 s. A second plays at 3 s only when the on-screen level has more
     * than one holder. Each pick is random among four voices.
     */
    private fun scheduleLaughSnds() {
        laugh1 = Timer()
        laugh1.schedule(object : TimerTask() {
            override fun run() {
                laugh1.cancel()
                val laugh = Randomizer.oneOf(
                    ActionSnd.laugh_1_voice,
                    ActionSnd.laugh_2_voice,
                    ActionSnd.laugh_3_voice,
                    ActionSnd.laugh_4_voice
                )
                laugh()?.play(World.volume)
            }
        }, 1500)
        if (holders.size > 1) {
            laugh2 = Timer()
            laugh2.schedule(object : TimerTask() {
                override fun run() {
                    laugh2.cancel()
                    val laugh = Randomizer.oneOf(
                        ActionSnd.laugh_1_voice,
                        ActionSnd.laugh_2_voice,
                        ActionSnd.laugh_3_voice,
                        ActionSnd.laugh_4_voice
                    )
                    laugh()?.play(World.volume)
                }
            }, 3000)
        }
    }
    /**
     * Picks the first of a shuffled picture list and builds its Level. The level's background is
     * loaded into background2 and slid in, and every pair's sprites are shifted one screen right
     * and tweened back. After a 1 s start delay and on COMPLETE, the same shuffled list goes to
     * game.changeScreenToPicture.
     */
    private fun changeToPictureScreen(){
        val pictures = Pictures.values().toList().shuffled()
        val picture = pictures[0]
         level = PictureGenerator.createLevel(picture.name)
         level?.let {
             val pictureBack = Background.valueOf(it.background)
             back = pictureBack
             background2?.let { bg2 ->
                 bg2.texture = pictureBack.load()
                 val scale = bg2.width / Screen.widthPx
                 bg2.setSize(bg2.width / scale, bg2.height / scale)
                 bg2.setPosition(bg2.width, 0f)
                 game.tween.killAll()
                 val timeline = Timeline.createSequence()
                 timeline.beginParallel()
                 val fadeTween = Tween.to(bg2, SpriteAccessor.ALPHA, 0.1f)
                     .target(1f)
                     .setCallback { _, _ -> ActionSnd.switch_3()?.play(World.volume) }
                 timeline.push(fadeTween)
                 val pos = Tween.to(bg2, SpriteAccessor.POSITION_X, 1.1f)
                     .targetRelative(-Screen.widthPx)
                     .ease(
                         Cubic.INOUT
                     )
                 timeline.push(pos)
                 level?.pairs?.let { ct ->
                     for(p in ct){
                         // The delay is computed before the shift here, so -0.4 + x / W gives the
                         // same stagger as moveNextLevel.
                         val posX = -0.4f + p.shapeSprite.x / Screen.widthPx
                         p.shapeSprite.setPosition(p.shapeSprite.x+Screen.widthPx,p.shapeSprite.y)
                         val shapeTween = Tween.to(p.shapeSprite, SpriteAccessor.POSITION_X, 2.6f)
                             .targetRelative(-Screen.widthPx)
                             .ease(
                                 Elastic.INOUT
                             )
                             .delay(posX)
                         timeline.push(shapeTween)
                         p.shadowSprite.setPosition(p.shadowSprite.x+Screen.widthPx,p.shadowSprite.y)
                         val shadowTween = Tween.to(p.shadowSprite, SpriteAccessor.POSITION_X, 2.6f)
                             .targetRelative(-Screen.widthPx)
                             .ease(
                                 Elastic.INOUT
                             )
                             .delay(posX)
                         timeline.push(shadowTween)
                         val frX = -0.4f + p.frameSprite.x / Screen.widthPx
                         p.frameSprite.setPosition(p.frameSprite.x+Screen.widthPx,p.frameSprite.y)
                         val frameTween = Tween.to(p.frameSprite, SpriteAccessor.POSITION_X, 2.6f)
                             .targetRelative(-Screen.widthPx)
                             .ease(
                                 Elastic.INOUT
                             )
                             .delay(frX)
                         timeline.push(frameTween)
                         p.maskSprite.setPosition(p.maskSprite.x+Screen.widthPx,p.maskSprite.y)
                         val maskTween = Tween.to(p.maskSprite, SpriteAccessor.POSITION_X, 2.6f)
                             .targetRelative(-Screen.widthPx)
                             .ease(
                                 Elastic.INOUT
                             )
                             .delay(frX)
                         timeline.push(maskTween)
                     }
                 }
                 timeline.end()
                     .setCallback{ type, _ ->
                         if (type == TweenCallback.COMPLETE) game.changeScreenToPicture(pictures)
                     }
                     .delay(1f)
                     .start(game.tween)
             }
         }
    }
    /**
     * Set only by changeToPictureScreen. render draws its pairs above everything but nextHolders,
     * and hide disposes their textures.
     */
    private var level: Level? = null
    /**
     * Resets the flags and loads the pupil texture for the eye sprite and the frame placeholder.
     * It sizes the camera to the screen and routes input through a GestureDetector wrapping this
     * screen. Both background sprites come from one random Background, using the same scale, with
     * the second parked one screen right. createPairs with false then ends in playStartAnimation.
     */
    override fun show() {
        canStart = false
        changing = false
        ready = true
        Textures.z_pupil.load()
        eye = Sprite(Textures.z_pupil())
        frame = Sprite(Textures.z_pupil())
        camera.setToOrtho(false, Screen.widthPx, Screen.heightPx)
        camera.update()
        Gdx.input.inputProcessor = GestureDetector(this)
        val startBack = Randomizer.oneOf(Background.values())
        back = startBack
        val sprite = Sprite(startBack.load())
        sprite.setPosition(0f, 0f)
        val scale = sprite.width / Screen.widthPx
        sprite.setSize(sprite.width / scale, sprite.height / scale)
        background = sprite
        val sprite2 = Sprite(startBack.load())
        sprite2.setSize(sprite2.width / scale, sprite2.height / scale)
        sprite2.setPosition(Screen.widthPx, 0f)
        background2 = sprite2

        createPairs(holders, false, emptyList())
        for (s in HitSnd.values()) {
            s.load()
        }

        for (s in ActionSnd.values()) {
            s.load()
        }
        playMusic()
    }

    /**
     * Resources are released in hide instead.
     */
    override fun dispose() {
    }

    /**
     * Each frame advances stateTime and physics, then copies body state into holders once canStart
     * is set. Drawing goes from back to front: background, unfinished frames with masks,
     * unselected shapes with shadows, the selected shape, faces, eyes, background2, picture-level
     * pairs, and incoming holders while changing.
     */
    override fun render(delta: Float) {
        ScreenUtils.clear(0.3f, 0.3f, 0.5f, 1f, true)
        camera.update()
        game.batch.projectionMatrix = camera.combined
        stateTime += delta
        box2D.doPhysicsStep(delta)
        if (canStart) box2D.updatePairs(holders)
        game.batch.begin()
        background?.let { bg ->
            bg.draw(this.game.batch)
            if(canStart){
                // Finished pairs lose their frame and mask, so the shape sits alone where the
                // frame was.
                for (ep in holders) {
                    if (!ep.value.pair.noFrame && !ep.value.pair.done) {
                        if(ep.value.frameSprite.texture == null) continue
                        ep.value.drawMask(game.batch)
                        ep.value.frameSprite.draw(game.batch)
                        ep.value.drawFrame(game.batch, delta)
                    }
                }

                for (p in holders) {
                    if (selected != p.key) {
                        // Same rotated-centre computation as drawShadow, applied to the holder's
                        // nullable shadow.
                        val shadowCurrentPosition = PositionUtils.getPosition(
                            p.value.shapeSprite.x + p.value.shapeSprite.originX,
                            p.value.shapeSprite.y + p.value.shapeSprite.originY,
                            p.value.shapeSprite.width / 2 - p.value.shapeSprite.originX,
                            p.value.shapeSprite.height / 2 - p.value.shapeSprite.originY,
                            PositionUtils.normalAbsoluteAngleDegrees(p.value.shapeSprite.rotation)
                        )

                        p.value.shadow?.setOriginCenter()
                        p.value.shadow?.setCenter(shadowCurrentPosition.x, shadowCurrentPosition.y)
                        p.value.shadow?.rotation = p.value.shapeSprite.rotation
                        p.value.shadow?.draw(this.game.batch)

                        if(p.value.shapeSprite?.texture!=null) p.value.shapeSprite?.draw(game.batch)
                    }
                }
                // The selected shape is drawn after the others, so a dragged shape stays on top.
                holders[selected]?.let {
                    val shadowCurrentPosition = PositionUtils.getPosition(
                        it.shapeSprite.x + it.shapeSprite.originX,
                        it.shapeSprite.y + it.shapeSprite.originY,
                        it.shapeSprite.width / 2 - it.shapeSprite.originX,
                        it.shapeSprite.height / 2 - it.shapeSprite.originY,
                        PositionUtils.normalAbsoluteAngleDegrees(it.shapeSprite.rotation)
                    )
                    it.shadow?.setOriginCenter()
                    it.shadow?.setCenter(shadowCurrentPosition.x, shadowCurrentPosition.y)
                    it.shadow?.rotation = it.shapeSprite.rotation
                    it.shadow?.draw(this.game.batch)
                    if(it.shapeSprite?.texture!=null) it.shapeSprite?.draw(game.batch)
                }
            }
            if (canStart) {
                for (p in holders) {
                    drawFaces(p.value)
                }
            }
            box2D.drawEyes(eye, game.batch)
            box2D.drawEyes(eye, game.batch)

            // Drawn after the current level so it covers it while sliding in. The incoming sprites
            // drawn below sit above it.
            background2?.draw(game.batch)

            level?.pairs?.let { ct ->
                for(p in ct){
                    if(!p.done){
                        if(p.showMask())p.maskSprite.draw(game.batch)
                        p.frameSprite.draw(game.batch)
                    }
                    drawShadow(p)
                    p.shapeSprite.draw(game.batch)
                }

            }

            if(changing){
                for(item in nextHolders){
                    if (!item.value.pair.noFrame && item.value.frameSprite.texture!=null && !item.value.pair.done) {
                        item.value.drawMask(game.batch)
                        item.value.frameSprite.draw(game.batch)
                        item.value.drawFrame(game.batch, delta)
                    }
                    val shadowCurrentPosition = PositionUtils.getPosition(
                        item.value.shapeSprite.x + item.value.shapeSprite.originX,
                        item.value.shapeSprite.y + item.value.shapeSprite.originY,
                        item.value.shapeSprite.width / 2 - item.value.shapeSprite.originX,
                        item.value.shapeSprite.height / 2 - item.value.shapeSprite.originY,
                        PositionUtils.normalAbsoluteAngleDegrees(item.value.shapeSprite.rotation)
                    )

                    item.value.shadow?.setOriginCenter()
                    item.value.shadow?.setCenter(shadowCurrentPosition.x, shadowCurrentPosition.y)
                    item.value.shadow?.rotation = item.value.shapeSprite.rotation
                    item.value.shadow?.draw(this.game.batch)

                    if(item.value.shapeSprite?.texture!=null) item.value.shapeSprite?.draw(game.batch)
                }

            }
        }

        game.batch.end()
        // Polled every frame rather than handled as an input event.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK)){
            game.changeScreenToMenu()
        }

    }

    /**
     * A tap is not a drag, so any selection made in touchDown is dropped.
     */
    override fun tap(x: Float, y: Float, count: Int, button: Int): Boolean {
        selected = 0
        return super.tap(x, y, count, button)
    }

    /**
     * Converts screen to world coordinates and selects the first holder, in insertion order, whose
     * axis-aligned bounding box contains the point. In matching mode, done pairs are skipped and
     * the picked shape stops bouncing. In physics mode, any shape can be picked.
     */
    override fun touchDown(x: Float, y: Float, pointer: Int, button: Int): Boolean {
        touch[x, y] = 0f
        camera.unproject(touch)
        point.set(touch.x, touch.y)
        if (box2D.isBodiesEmpty()) {
            for (p in holders) {
                if (p.value.shapeSprite.boundingRectangle.contains(point) && !p.value.pair.done) {
                    selected = p.key
                    p.value.stopBounce()
                    break
                }
            }
        } else {
            for (s in holders) {
                if (s.value.shapeSprite.boundingRectangle.contains(point)) {
                    selected = s.key
                    break
                }
            }
        }
        return true
    }

    /**
     * In matching mode, each event starts a 0.05 s tween that centres the shape on the finger. In
     * physics mode, the body is dragged to the point.
     */
    override fun pan(x: Float, y: Float, deltaX: Float, deltaY: Float): Boolean {
        if (selected == 0) return true
        touch.set(x, y, 0f)
        camera.unproject(touch)

        if (box2D.isBodiesEmpty()) {
            val s = holders[selected] ?: return true
            val tween = Tween.to(s.shapeSprite, SpriteAccessor.CENTER_XY, 0.05f)
                .target(touch.x, touch.y)
                .ease(
                    Quad.OUT
                )
            tween.start(game.tween)
            if (s.pair.shape.rotation == 0f) return true
            // rotate the shape towards its frame's rotation as it gets closer
            val dst = abs(
                Vector2.dst(
                    s.frameSprite.x,
                    s.frameSprite.y,
                    s.shapeSprite.x,
                    s.shapeSprite.y
                )
            )
            // Rotation scales linearly from the shape's starting angle at 0.75 frame widths down
            // to 0 on the frame. With an angle of 40 and a frame width of 200, a distance of 75
            // gives 40 / 150 × 75 = 20. Beyond that distance the angle is left as it is.
            if (dst < s.frameSprite.width * 0.75) {
                val speed = s.pair.shape.rotation / (s.frameSprite.width * 0.75f) * dst
                s.shapeSprite.rotation = speed
            }
        } else box2D.dragBodyTo(selected, touch)
        return true
    }

    /**
     * onPanStop must read selected before it is cleared.
     */
    override fun panStop(x: Float, y: Float, pointer: Int, button: Int): Boolean {
        onPanStop()
        selected = 0
        return true
    }

    override fun resume() {
    }

    override fun pause() {
    }

    override fun resize(width: Int, height: Int) {
    }

    /**
     * Undoes show and any running level: both maps and the indices are cleared, physics bodies are
     * removed, and background textures are disposed. Tweens are killed, atlases and action sounds
     * unloaded, every pending timer cancelled, and the picture level's textures disposed and
     * dropped.
     */
    override fun hide() {
        holders.clear()
        nextHolders.clear()
        selected = 0
        currentLevel = 0
        box2D.clear()
        background?.texture?.dispose()
        background2?.texture?.dispose()
        game.tween.killAll()
        Atlas.values().forEach { it.unload() }
        ActionSnd.values().forEach { it.unload() }
        nextTimer.cancel()
        wakeTimer.cancel()
        nameSndTimer?.cancel()
        nameSndTimer = null
        laugh1.cancel()
        laugh2.cancel()
        level?.pairs?.let {
            for(i in it){
                i.shapeSprite.texture.dispose()
                i.shadowSprite.texture.dispose()
                i.frameSprite.texture.dispose()
            }
        }
        level?.pairs?.clear()
        level = null
    }
}
