/*
 * Hosts the numbers mini-game as a libGDX Game and implements GdxBridge, so the host app can
 * switch premium state, request a level, mark the game started and signal a draw. create() builds
 * the shared SpriteBatch, TweenManager and frame buffer and registers tween accessors. It then
 * picks the first screen: CountScene if loadLevel already stored a level name, otherwise the
 * splash after loading the premium or free menu atlas. Each frame, render() advances the asset
 * manager before the current screen draws.
 */
package com.zalvatra.numbers

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Array
import com.zalvatra.core.GdxBridge
import com.zalvatra.core.event.VideoEventListener
import com.zalvatra.core.video.VideoPlayerDelegate
import com.zalvatra.numbers.scene.CountScene
import com.zalvatra.numbers.scene.MainScene
import com.zalvatra.numbers.scene.SplashScene
import com.zalvatra.numbers.scene.TracingScene
import com.zalvatra.numbers.storage.NumberAssetManager
import com.zalvatra.numbers.tween.CardAccessor
import com.zalvatra.numbers.tween.CardsAccessor
import com.zalvatra.numbers.tween.SpriteAccessor
import com.zalvatra.numbers.tween.Vector2Accessor
import com.zalvatra.numbers.ui.Card
import com.zalvatra.numbers.ui.Number
import com.zalvatra.numbers.ui.World
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenManager
import kotlin.jvm.JvmField

/**
 * assetPathPrefix is only handed to NumberAssetManager, so every asset lookup below resolves under
 * that prefix.
 */
class NumbersGame(val listener: VideoEventListener, var isPremium: Boolean, val playerDelegate: VideoPlayerDelegate,
                  assetPathPrefix: String = "numbers/"): Game(), GdxBridge {
        @JvmField
        var started: Boolean = false

        companion object {
                const val CURRENT_SCREEN = 0
                const val NEXT_SCREEN = 1
                const val HOME_SCREEN = 2
        }

        val assets = NumberAssetManager(assetPathPrefix)
        lateinit var batch: SpriteBatch
        lateinit var tween: TweenManager
        var boxBackSound: Sound? = null
        var music: Music? = null
        private var name: String? = null

        var fb: FrameBuffer? = null
        /**
         * Set to true only by startDrawScene and never reset here.
         */
        var resumed = false
        var fbUse = false

        /**
         * batch is assigned here, and loadLevel checks it to tell whether create has already run.
         */
        override fun create() {
                World.init(this)
                batch = SpriteBatch()
                tween = TweenManager()
                Tween.setWaypointsLimit(3)
                // Tweens are pooled for the whole process, whose games share them: the limit is the
                // shapes game's, set before any tween is made.
                Tween.setCombinedAttributesLimit(5)
                createFrameBuffer()
                Tween.registerAccessor(Sprite::class.java, SpriteAccessor())
                Tween.registerAccessor(Card::class.java, CardAccessor())
                // Array here is libGDX's com.badlogic.gdx.utils.Array from the imports, not
                // Kotlin's array, so this accessor is used for tweens whose target is a libGDX
                // Array.
                Tween.registerAccessor(Array::class.java, CardsAccessor())
                Tween.registerAccessor(Vector2::class.java, Vector2Accessor())

                // Catching BACK keeps the system back key from being handled by the OS, so the
                // game receives it as input.
                Gdx.input.setCatchKey(Input.Keys.BACK, true)

                // A non-null name means loadLevel ran before create, so the game opens straight
                // into CountScene for that level and skips the menu atlas and splash.
                name?.let {
                        setScreen(CountScene(this, Number.valueOf(it)))
                }?: run {
                        if (isPremium) assets.getAtlas(assets.menuPack, true)
                        else assets.getAtlas(assets.menuPackFree, true)
                        setScreen(SplashScene(this))
                }

                // The back sound and grass atlases are requested after the first screen is set,
                // whichever branch chose it.
                boxBackSound = assets.getSound("Box_Letter_Back.mp3")
                assets.loadAtlas("grass_back_idle.atlas", true)
                assets.loadAtlas("grass_front_idle.atlas", true)
        }

        fun createFrameBuffer() {
                // Builds the buffer only once. It tries RGBA8888 first and falls back to RGBA4444,
                // and fb stays null if both fail, so its readers must handle null.
                fb ?: run {
                        try {
                                fb = GLFrameBuffer.FrameBufferBuilder(World.WIDTH, World.HEIGHT).apply {
                                        addBasicColorTextureAttachment(Pixmap.Format.RGBA8888)
                                }.build()
                        } catch (e: IllegalStateException) {
                                // fall back to a lower color depth
                                try {
                                        fb = GLFrameBuffer.FrameBufferBuilder(World.WIDTH, World.HEIGHT).apply {
                                                addBasicColorTextureAttachment(Pixmap.Format.RGBA4444)
                                        }.build()
                                } catch (e: IllegalStateException) {
                                }
                        }
                }
        }

        /**
         * super.dispose() runs first, so the current screen is released before the assets and
         * batch it may use. batch is lateinit, so this needs create to have run.
         */
        override fun dispose() {
                super.dispose()
                assets.dispose()
                fb?.dispose()
                batch.dispose()
        }

        override fun goToMenu() {
                super.goToMenu()
        }

        /**
         * Letters open only on a false-to-true change while MainScene is showing. For example,
         * with isPremium false, a call with true on MainScene calls openLetters and then stores
         * true. A null argument is stored as false.
         */
        override fun setIsPremium(isPremium: Boolean?) {
                if (!this.isPremium && isPremium == true) {
                        val screen = screen
                        if (screen is MainScene) screen.openLetters()
                }
                this.isPremium = isPremium?:false
        }

        override fun isOnMenu(): Boolean {
                return super.isOnMenu()
        }

        override fun loadLevel(name: String) {
                // Kept so a later create() opens CountScene for this same level; once created, the
                // scene is built on the render thread.
                this.name = name
                // Before create, nothing but the name is recorded.
                if (::batch.isInitialized) Gdx.app.postRunnable { setScreen(TracingScene(this, Number.valueOf(name))) }
        }

        override fun startDrawScene() {
                resumed = true
        }

        override fun setStarted(started: Boolean) {
                this.started = started
        }

        override fun pause() {
                super.pause()
        }

        override fun resume() {
                super.resume()
        }

        /**
         * Calling update first lets queued assets keep loading on every frame before the screen
         * renders.
         */
        override fun render() {
                assets.update()
                super.render()
        }

        fun stopMusic() {
                music?.stop()
        }

        /**
         * Does nothing when World.playMusic is off or no music is set. Looping is set after play
         * on every call.
         */
        fun playMusic() {
                if (!World.playMusic) return
                music?.play()
                music?.isLooping = true
        }
}
