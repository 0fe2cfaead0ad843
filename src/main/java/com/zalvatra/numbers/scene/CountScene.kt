/*
 * Runs the counting screen for one number: the sprites listed in CountManager for that number pop
 * in with sounds, and each tap on a sprite shows a count label through CountEventManager in tap
 * order. Touches count only after the enter timeline has set the state to READY, and idle time in
 * noTouchTime triggers a periodic wave of the sprites. The lambda given to CountEventManager
 * starts the end sequence: count labels pop in, everything shrinks, and a random video with its
 * sound plays until its completion listener opens TracingScene. Home, next and back only change
 * screenState; the following render draws one frame into the game framebuffer, keeps it as
 * frameTexture and passes it to TransitionScene or MainScene.
 */
package com.zalvatra.numbers.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.Screen
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3
import com.zalvatra.core.video.VideoPlayer
import com.zalvatra.numbers.NumbersGame
import com.zalvatra.numbers.count.CountData
import com.zalvatra.numbers.count.CountEventManager
import com.zalvatra.numbers.count.CountManager
import com.zalvatra.numbers.tween.SpriteAccessor
import com.zalvatra.numbers.ui.Number
import com.zalvatra.numbers.ui.World
import com.zalvatra.numbers.utils.Utils
import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Back
import aurelienribon.tweenengine.equations.Cubic
import aurelienribon.tweenengine.equations.Quad
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

class CountScene(val game: NumbersGame, val n: Number) : InputAdapter(), Screen {

    /**
     * Moves only forward: EMPTY until the first resumed render, STARTING while the enter timeline
     * runs, and READY once markSceneReady fires; touches are ignored before READY.
     */
    enum class SceneState {EMPTY, STARTING, READY}

    /**
     * Flipped framebuffer capture of the last frame; changeScreen switches nothing while it is
     * null.
     */
    private var frameTexture: TextureRegion? = null
    @Volatile private var disposed : Boolean = false
    /**
     * Seconds since the last wave or tap, increased in render; tap and end code set it negative so
     * the wave waits longer, e.g. -100 needs 103 seconds to reach a noTapDelay of 3.
     */
    private var noTouchTime : Float = 0f
    /**
     * Size of the last count image divided by imageToNumber; scaleNumberImage fits every label to
     * numberMaxH.
     */
    private var numberMaxH : Float = 0f
    private var numberMaxW : Float = 0f
    /**
     * Set by a java.util.Timer thread 400 ms after the end video starts, and render draws no video
     * frame before that.
     */
    @Volatile private var videoReady = false

    private val screenWidth = (World.WIDTH * 0.75f).toInt()
    private val screenHeight = (World.HEIGHT * 0.75f).toInt()
    /**
     * Null when CountManager has no entry for this number; then no images, sounds or end labels
     * are made.
     */
    private val counts : Array<CountData>? = CountManager.counts[n.number]
    private val imageToNumber: Float? = CountManager.scales[n.number]
    private val homeBtn = Sprite(game.assets.getTexture("home_btn.png", true))
    private val nextBtn = Sprite(game.assets.getTexture("next_btn.png", true))
    /**
     * Insertion ordered, so the animations stagger in layout order; the value is true once a
     * sprite was tapped, and it is also true for end labels, and onImageClick ignores true
     * entries.
     */
    private val images : MutableMap<Sprite, Boolean> = LinkedHashMap()
    /**
     * Matches images by position: enterAnimationStep plays entry i - 1 for the i-th sprite.
     */
    private val enterSnds: MutableList<Sound> = ArrayList()
    private val scale = World.getCountScale(screenWidth.toFloat(), screenHeight.toFloat())
    private val currentHeight = if(World.isLong()) World.VIDEO_HEIGHT else World.BIG_HEIGHT
    private val touchPosition = Vector3()
    /**
     * Next count label to show; it starts at 1 and grows by one per accepted tap, so after k taps
     * labels 1 to k are loaded, which dispose relies on.
     */
    private var counter: Int = 1
    private var sceneState : SceneState = SceneState.EMPTY

    private var noTapDelay = 3f
    @Volatile private var done = false
    /**
     * Stays CURRENT_SCREEN until a button tween or the back key sets HOME_SCREEN or NEXT_SCREEN,
     * which render then turns into a captured frame and a screen change.
     */
    private var screenState = NumbersGame.CURRENT_SCREEN
    /**
     * Set by runEndAnimation; it blocks touches and the back key for the rest of the scene.
     */
    private var ending: Boolean = false

    /**
     * The lambda handed to CountEventManager is the only path in this class into runEndAnimation.
     */
    private val countEventManager = CountEventManager(game, n.number) { runEndAnimation() }

    /**
     * Y-up camera sized to the scene, so touch points and sprite positions share one coordinate
     * space after unproject.
     */
    private val camera: OrthographicCamera = OrthographicCamera(screenWidth.toFloat(), screenHeight.toFloat()).apply {
        setToOrtho(false, screenWidth.toFloat(), screenHeight.toFloat())
    }

    init {
        // Both buttons share one size and margin taken from screenHeight; with the y-up camera,
        // screenHeight minus the margin puts home at the top left and next at the top right.
        homeBtn.setSize(
            World.getBtnSize(screenHeight.toFloat()),
            World.getBtnSize(screenHeight.toFloat())
        )
        homeBtn.setOriginCenter()
        homeBtn.setCenter(
            World.getBtnPos(screenHeight.toFloat()),
            screenHeight - World.getBtnPos(screenHeight.toFloat())
        )
        nextBtn.setSize(
            World.getBtnSize(screenHeight.toFloat()),
            World.getBtnSize(screenHeight.toFloat())
        )
        nextBtn.setOriginCenter()
        nextBtn.setCenter(
            (screenWidth - World.getBtnPos(screenHeight.toFloat())),
            screenHeight - World.getBtnPos(screenHeight.toFloat())
        )

        // These factors map layout coordinates (1920 wide) onto this screen. If screenWidth is
        // 1440, wScaleFactor is 0.75, so x = 960 lands at 720. On a long screen, y = 0 maps to
        // (1080 - 0) * hScaleFactor = screenHeight, the top edge.
        val hScaleFactor : Float = if(World.isLong())screenHeight.toFloat()/World.VIDEO_HEIGHT else screenHeight.toFloat()/World.BIG_HEIGHT
        val wScaleFactor : Float = screenWidth.toFloat()/World.VIDEO_WIDTH
        // Long screens shrink every count image by a further 7 percent.
        val ratio : Float = if(World.isLong())0.93f else 1f
        // Keeps the last sprite built in the loop; its size sets numberMaxH and numberMaxW below,
        // and it stays an empty Sprite when counts is null.
        var number = Sprite()
        counts?.let{
            for (i in it.indices) {
                val countData = it[i]
                number = Sprite(
                    game.assets.getTexture(
                        "${n.number}_${countData.frame}.png",
                        Utils.isFreeLetter(n)
                    )
                )
                // THREE images get an extra 0.85 factor; for example a 400 px frame with scale 0.5
                // and ratio 1 becomes 200 px, or 170 px for THREE.
                if (n != Number.THREE) {
                    number.setSize(
                        number.width * scale * ratio,
                        number.height * scale * ratio
                    )
                } else {
                    number.setSize(
                        number.width * scale * ratio * 0.85f,
                        number.height * scale * ratio * 0.85f
                    )
                }

                number.setOriginCenter()
                // countData.y is measured from the top of the layout, so it is subtracted from
                // currentHeight before being scaled into the y-up camera.
                number.setCenter(
                    countData.x * wScaleFactor,
                    (currentHeight - countData.y) * hScaleFactor
                )
                images[number] = false
                // Sound names are 1-based, so AppearS1.ogg belongs to the first image.
                enterSnds.add(game.assets.getSound("AppearS${i + 1}.ogg"))
            }
        }

        // Shadows the scale field; a missing imageToNumber divides by 1. Example: a last image 300
        // high with imageToNumber 1.5 gives numberMaxH 200.
        val scale = imageToNumber?: 1f
        numberMaxH = number.height/scale
        numberMaxW = number.width/scale
        // Replaces the global input processor, so touches reach this scene only through the
        // adapter built there.
        setInputProcessor(game)

        // load next screen assets
        prepareNextScene()

        // Only assigns game.music; playback begins in markSceneReady after the enter animation.
        game.music = game.assets.getMusic("Level_2_music_L.mp3")
    }

    /**
     * Unloads the atlases loaded by prepareNextScene; only changeScreen calls it, while both paths
     * to TracingScene leave them loaded.
     */
    private fun disposeNextScene(){
        game.assets.unloadAtlas("${n.fruit}.atlas", Utils.isFreeLetter(n.fruit))
        game.assets.unloadAtlas("${n.bug}.atlas", Utils.isFreeLetter(n.bug))
        game.assets.unloadAtlas("${n.kid}.atlas",true)
    }

    private fun next(){
        game.music?.stop()
        done = true
        Gdx.gl.glClearColor(1f, 1f, 1f, 0f)
        Gdx.gl.glClear(
            GL20.GL_COLOR_BUFFER_BIT
        )

        game.resumed = false
        game.screen = TracingScene(game, n)
        dispose()
    }

    /**
     * Loaded while the instance is constructed, before any tap; dispose both disposes and unloads
     * it.
     */
    private val tapSound3 : Sound = game.assets.getSound("Disappear_3.mp3")

    /**
     * Marks the tapped sprite, builds the label for the current counter centred on it at near-zero
     * scale, and queues both in CountEventManager with a callback that calls removeImageAfterClick
     * for the sprite.
     */
    private fun onImageClick(s: Sprite) {
        // A sprite already marked true does nothing on a second tap, so each sprite yields one
        // count.
        if (images.isEmpty() || images[s] == true) return
        tapSound3.play()
        // Holds off the idle wave while the count plays; if removeImageAfterClick runs, the wait
        // drops to 13 seconds.
        noTouchTime = -100f
        images[s] = true
        val countLabel = Sprite(game.assets.getTexture("${counter}_c.png", Utils.isFreeLetter(n)))
        // The label is fitted twice, and scaleNumberImage sets the final height to numberMaxH.
        World.scale(countLabel, (screenWidth * scale).toInt())
        scaleNumberImage(countLabel)

        countLabel.setCenter(s.x + s.width / 2f, s.y + s.height / 2f)
        countLabel.setOriginCenter()
        countLabel.setScale(0.001f)
        // counter++ passes the current value and then advances it.
        countEventManager.addToQueue(counter++, s, countLabel
        ) { removeImageAfterClick(this, s) }
    }

    /**
     * Starts loading the following scene's atlases while this scene runs.
     */
    private fun prepareNextScene(){
        game.assets.loadAtlas("${n.fruit}.atlas", Utils.isFreeLetter(n.fruit))
        game.assets.loadAtlas("${n.bug}.atlas", Utils.isFreeLetter(n.bug))
        game.assets.loadAtlas("${n.kid}.atlas",true)
    }

    /**
     * Hides the buttons, blocks touches and waves, and pops one count label in at each layout
     * position, each 0.14 s after the previous one.
     */
    private fun runEndAnimation() {
        homeBtn.setAlpha(0f)
        nextBtn.setAlpha(0f)
        ending = true
        val timeline = Timeline.createSequence()
        timeline.beginParallel()
        // Far below noTapDelay, so no wave starts during the end sequence.
        noTouchTime = -1000f
        var delay = 0f
        val hScaleFactor : Float = if(World.isLong())screenHeight.toFloat()/World.VIDEO_HEIGHT else screenHeight.toFloat()/World.BIG_HEIGHT
        val wScaleFactor : Float = screenWidth.toFloat()/World.VIDEO_WIDTH
        // With no count data the buttons stay hidden and ending stays true, but no timeline
        // starts.
        if (counts == null) {
            return
        }
        for (i in counts.indices) {
            val endSprite = Sprite(
                game.assets.getTexture(
                    "${i + 1}_c.png",
                    Utils.isFreeLetter(n)
                )
            )
            scaleNumberImage(endSprite)
            endSprite.setCenter(counts[i].x * wScaleFactor, (currentHeight - counts[i].y) * hScaleFactor)
            endSprite.setOriginCenter()
            endSprite.setScale(0.001f, 0.001f)
            val t1 = Tween.to(endSprite, SpriteAccessor.SCALE_XY, 0.85f)
            t1.target(1f, 1f)
            t1.ease(Back.OUT)
            // Example: with 5 counts the last label starts at 0.56 s and ends at 1.41 s, or at
            // 1.61 s counting the 0.2 s timeline delay.
            t1.delay(delay)
            timeline.push(t1)
            delay += 0.14f
            // Added to images so render draws it and endAnimationStep shrinks it with the rest.
            images[endSprite] = true
        }

        timeline.end()
        // Fires once the whole parallel group finishes, from inside game.tween.update in render.
        timeline.setCallback(TweenCallback { _, _ -> endAnimationStep(this) })
        timeline.delay(0.2f)
        timeline.start(game.tween)
    }

    /**
     * Keeps the aspect ratio while setting the height to numberMaxH. Example: a 100 by 150 label
     * with numberMaxH 200 becomes 133.3 by 200.
     */
    private fun scaleNumberImage(numberImage: Sprite){
        numberImage.setSize(numberMaxH/numberImage.height*numberImage.width, numberMaxH)
    }

    private fun runEnterAnimation() {
        // render calls this every frame until READY; the EMPTY check lets the timeline start only
        // once.
        if (sceneState != SceneState.EMPTY) {
            return
        }
        sceneState = SceneState.STARTING
        val timeline = Timeline.createSequence()
        timeline.beginParallel()
        var counter = 1
        var delay = 0.15f
        for (numberImage in images.keys) {
            numberImage.setScale(0.0001f)
            // Copied into a val so each callback keeps its own 1-based index.
            val index = counter
            // plays the appear sound of this image when the step starts
            val soundStep = Tween.call(TweenCallback { _, _ -> enterAnimationStep(this, index) })
            soundStep.delay(delay)
            timeline.push(soundStep)
            val scaleStep = Tween.to(numberImage, SpriteAccessor.SCALE_XY, 1f)
            scaleStep.target(1f, 1f)
            scaleStep.ease(Back.OUT)
            // Sound and scale share one delay, so image k appears at 0.15 times k seconds plus the
            // 0.3 s timeline delay.
            scaleStep.delay(delay)
            timeline.push(scaleStep)
            ++counter
            delay += 0.15f
        }

        timeline.end()
        timeline.setCallback(TweenCallback { _, _ -> markSceneReady(this) })
        timeline.delay(0.3f)
        timeline.start(game.tween)
    }

    private fun runWaveAnimation() {
        if (noTouchTime < noTapDelay) {
            return
        }
        // Stops a second wave from starting while this one plays; resetNoTouchTime sets 0 when it
        // ends, so a later wave needs another 3 idle seconds.
        noTouchTime = -100f
        val timeline = Timeline.createSequence()
        timeline.beginParallel()
        var delay = 0.01f
        for (numberImage in images.keys) {
            val waveTween = Tween.to(numberImage, SpriteAccessor.SCALE_XY, 0.45f)
            // Each sprite grows by 0.1 scale and yoyos back once, 0.45 s each way, starting 0.12 s
            // after the previous one.
            waveTween.targetRelative(0.1f, 0.1f)
            waveTween.repeatYoyo(1, 0.01f)
            waveTween.ease(Quad.INOUT)
            waveTween.delay(delay)
            timeline.push(waveTween)
            delay += 0.12f
        }

        timeline.end()
        timeline.setCallback(TweenCallback { _, _ -> resetNoTouchTime(this) })
        timeline.start(game.tween)
    }

    private fun setInputProcessor(game: NumbersGame) {
        Gdx.input.inputProcessor = object : InputAdapter() {
            override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
                // Outside READY or during the end sequence, the touch is still consumed but
                // ignored.
                if (!ending && sceneState == SceneState.READY) {
                    touchPosition[Gdx.input.x.toFloat(), Gdx.input.y.toFloat()] = 0f
                    // Turns window pixels into camera coordinates so they match the sprite bounds.
                    camera.unproject(touchPosition)
                    if (homeBtn.boundingRectangle.contains(touchPosition.x, touchPosition.y)) {
                        val pressTween = Tween.to(homeBtn, SpriteAccessor.SCALE_XY, 0.15f)
                        pressTween.targetRelative(0.1f, 0.1f)
                        pressTween.repeatYoyo(1, 0f)
                        pressTween.ease(Quad.INOUT)
                        // The screen change waits until the press animation ends and then goes
                        // through screenState in render.
                        pressTween.setCallback(TweenCallback { _, _ -> screenState = NumbersGame.HOME_SCREEN })
                        pressTween.start(game.tween)
                        return true
                    }
                    if (nextBtn.boundingRectangle.contains(touchPosition.x, touchPosition.y)) {
                        val pressTween = Tween.to(nextBtn, SpriteAccessor.SCALE_XY, 0.15f)
                        pressTween.targetRelative(0.1f, 0.1f)
                        pressTween.repeatYoyo(1, 0f)
                        pressTween.ease(Quad.INOUT)
                        pressTween.setCallback(TweenCallback { _, _ -> screenState = NumbersGame.NEXT_SCREEN })
                        pressTween.start(game.tween)
                        return true
                    }
                    // Hits are gathered first so images is not iterated while onImageClick writes
                    // to it; every overlapping sprite under one touch gets a tap.
                    val imagesCopy: MutableMap<Sprite, Boolean> = LinkedHashMap()
                    for ((key, value) in images) {
                        if (key.boundingRectangle.contains(touchPosition.x, touchPosition.y)) {
                            imagesCopy[key] = value
                        }
                    }
                    for (image in imagesCopy.keys) {
                        onImageClick(image)
                    }
                }
                return true
            }
        }
    }

    /**
     * Runs right after the frame capture; done stops further scene logic in render.
     */
    private fun changeScreen(){
        done = true

        frameTexture?.let {
            if (screenState == NumbersGame.NEXT_SCREEN) {
                // TWENTY wraps to ONE. Otherwise the entry at index n.number is used. A next number
                // that is not free falls back to ONE for non-premium users.
                val nextNumber: Number = if(n==Number.TWENTY) Number.ONE else Number.entries[n.number]
                val finalNextNumber = if (game.isPremium || Utils.isFreeLetter(nextNumber)) nextNumber else Number.ONE
                // The captured frame goes to TransitionScene together with the scene size.
                game.screen = TransitionScene(game, finalNextNumber, it, screenWidth, screenHeight)
                disposeNextScene()
                dispose()
            } else if (screenState == NumbersGame.HOME_SCREEN) {
                game.screen = MainScene(game, it, n)
                disposeNextScene()
                dispose()
            }
        }
    }

    /**
     * Sized to the full World size, not to the 0.75 scaled scene.
     */
    private val videoPlayerAndroid: VideoPlayer = game.playerDelegate.createPlayer(
        World.WIDTH.toFloat(),
        World.HEIGHT.toFloat()
    )

    private fun playEndVideo() {
        // Both bounds are inclusive, so the video and its sound pair by the same number from 1 to
        // 3.
        val random = MathUtils.random(1, 3)
        val videoAsset = game.assets.getVideoAsset("count${random}.m4v")
        val sound: Sound = game.assets.getSound("count_scene/video/count${random}.mp3")
        try {
            videoPlayerAndroid.play(videoAsset)
            sound.play(1.0f)

            // Non-daemon timer thread that cancels itself after its single run.
            val timer = Timer("videoReady", false)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    videoReady = true
                    timer.cancel()
                }
            }, 400L) // задержка 400 мс перед отрисовкой видео

        } catch (e: FileNotFoundException) {
            // If play throws, the sound and the timer are skipped, so videoReady stays false.
            Gdx.app.error("CountScene", "Video file not found: ${e.message}", e)
        }
    }

    init {
        // When the video ends, the screen switch is posted to the render thread through
        // postRunnable.
        videoPlayerAndroid.setOnCompletionListener(
            object : VideoPlayer.CompletionListener {
                override fun onCompletionListener(file: FileHandle) {
                    videoPlayerAndroid.stop()
                    Gdx.app.postRunnable{
                        done = true
                        game.resumed = true
                        game.screen = TracingScene(game, n)
                        dispose()
                    }
                }
            }
        )
    }

    override fun show() {}

    /**
     * Marks the scene disposed and done, closes an open batch, and unloads the frame textures, the
     * tapped count labels, the per-number sounds and the tap sound.
     */
    override fun dispose() {
        disposed = true
        done = true
        if(game.batch.isDrawing)game.batch.end()
        game.stopMusic()
        counts?.let{
            for (i in it.indices) {
                game.assets.unloadTexture("${n.number}_${it[i].frame}.png", Utils.isFreeLetter(n))
            }
        }
        // counter - 1 is the number of accepted taps, so labels 1 to that count are unloaded; with
        // no taps the range is empty.
        for (i in 0..<counter - 1) {
            game.assets.unloadTexture("${i + 1}_c.png", Utils.isFreeLetter(n))
        }

        for (i in 1..n.number) {
            game.assets.unloadSound("count_scene/${n.number}/${n.number}_$i.mp3")
            game.assets.unloadSound("AppearS$i.ogg")
        }
        tapSound3.dispose()
        game.assets.unloadSound("Disappear_3.mp3")
    }

    override fun render(delta: Float) {
        if(disposed)return
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(
            GL20.GL_COLOR_BUFFER_BIT
        )

        camera.update()
        // Advances every timeline; the state changes made in tween callbacks happen inside this
        // call.
        game.tween.update(delta)

        // Video is drawn before the done check, so it keeps playing after done is set.
        if(videoReady){
            if(videoPlayerAndroid.isPlaying && videoPlayerAndroid.isBuffered){
                videoPlayerAndroid.render()
            }
        }

        if (done) return
        if (!game.resumed) return
        if (sceneState != SceneState.READY) {
            runEnterAnimation()
        }
        noTouchTime = noTouchTime + delta
        runWaveAnimation()

        // The frame after a screen request is drawn into the game framebuffer instead of the
        // screen.
        if(screenState != NumbersGame.CURRENT_SCREEN){
            game.fb?.begin()
            game.fbUse = true
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            Gdx.gl.glClear(
                GL20.GL_COLOR_BUFFER_BIT
            )
        }

        if(disposed){
            return
        }
        game.batch.projectionMatrix = camera.combined
        game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        game.batch.enableBlending()
        game.batch.begin()
        try {
            game.batch.color = Color.WHITE
            for (numberImage in images.keys) {
                numberImage.draw(game.batch)
            }

            // Labels held by CountEventManager are drawn over the count images.
            for (entry in countEventManager.images.entries) {
                entry.value.draw(game.batch)
            }

            homeBtn.draw(game.batch)
            nextBtn.draw(game.batch)
        } finally {
            if (game.batch.isDrawing) {
                game.batch.end()
            }
        }

        if (game.fbUse) {
            game.fbUse = false
            game.fb?.let{
                it.end()
                val frameBufferTexture = TextureRegion(it.colorBufferTexture)
                // Flipped vertically because framebuffer textures come out upside down for this
                // camera; the region is also drawn to the screen so this frame stays visible.
                frameBufferTexture.flip(false, true)
                frameTexture = frameBufferTexture
                game.batch.begin()
                game.batch.draw(frameBufferTexture, 0f, 0f, screenWidth.toFloat(), screenHeight.toFloat())
                game.batch.end()
            }
            changeScreen()
        }

        // Back only requests home; the switch then happens on the next frame through the
        // framebuffer path.
        if (
            Gdx.input.isKeyPressed(Input.Keys.BACK) &&
            !done && !ending
        ) {
            screenState = NumbersGame.HOME_SCREEN
            return
        }
    }

    override fun resize(width: Int, height: Int) {}
    override fun pause() {}
    override fun resume() {}
    override fun hide() {}

    /**
     * Static helpers used as tween callbacks or by CountEventManager, each taking the scene
     * explicitly.
     */
    companion object {

        @JvmStatic
        private fun enterAnimationStep(scene: CountScene, i: Int) {
            scene.enterSnds[i - 1].play()
            Gdx.app.log("PLAY", i.toString())
        }

        @JvmStatic
        private fun removeImageAfterClick(scene: CountScene, sprite: Sprite) {
            // The removed sprite is no longer drawn or hit; -10 lets a wave follow 13 idle seconds
            // later.
            scene.images.remove(sprite)
            scene.noTouchTime = -10f
        }

        @JvmStatic
        private fun endAnimationStep(scene: CountScene) {
            // Does nothing once the scene has left.
            if (!scene.done) {
                val timeline = Timeline.createSequence()
                timeline.beginParallel()
                var delay = 0f
                for (numberImage in scene.images.keys) {
                    val shrinkTween = Tween.to(numberImage, SpriteAccessor.SCALE_XY, 0.3f)
                    shrinkTween.target(0.000001f, 0.000001f)
                    shrinkTween.ease(Cubic.IN)
                    shrinkTween.delay(delay)
                    timeline.push(shrinkTween)
                    // Spreads the shrink over about 0.4 s plus 0.03 s per image; 5 images step by
                    // 0.11 s, and with no images the loop never divides.
                    delay += 0.4f / scene.images.size.toFloat() + 0.03f
                }

                timeline.end()
                timeline.setCallback(TweenCallback { _, _ -> startEndVideo(scene) })
                // Waits 0.1 s per image plus 1.1 s so the labels stay visible; 5 images wait 1.6
                // s.
                timeline.delay(scene.images.size * 0.1f + 1.1f)
                timeline.start(scene.game.tween)
            }
        }

        @JvmStatic
        private fun startEndVideo(scene: CountScene){
            scene.playEndVideo()
        }

        @JvmStatic
        private fun markSceneReady(scene: CountScene){
            scene.sceneState = SceneState.READY
            // Music starts only once the enter animation has finished.
            scene.game.playMusic()
        }

        @JvmStatic
        private fun resetNoTouchTime(scene: CountScene){
            // Zero restarts the idle count, so the next wave needs another noTapDelay seconds.
            scene.noTouchTime = 0f
        }
    }

}
