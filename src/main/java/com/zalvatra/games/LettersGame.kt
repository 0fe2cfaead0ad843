/*
 * Runs the letters game as a libGDX Game and implements GdxBridge, so host code can load a level,
 * change premium status or request the draw scene. create sets up the World, the sprite batch and
 * the tween engine with its accessors. It then opens DrawScene if a level name is already set, or
 * otherwise loads the menu atlas for the player's tier and shows the splash. Each frame, render
 * advances the asset manager before the current screen draws. The frame buffer, music and back
 * sound are held here for scenes to use.
 */
package com.zalvatra.games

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
import com.zalvatra.games.fragment.Card
import com.zalvatra.games.fragment.World
import com.zalvatra.games.scene.DrawScene
import com.zalvatra.games.scene.MainScene
import com.zalvatra.games.scene.SplashScene
import com.zalvatra.games.storage.LettersAssetManager
import com.zalvatra.games.tween.CardAccessor
import com.zalvatra.games.tween.CardsAccessor
import com.zalvatra.numbers.tween.SpriteAccessor
import com.zalvatra.games.tween.Vector2Accessor
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenManager

class LettersGame(
    val listener: VideoEventListener,
    var isPremium: Boolean,
    val playerDelegate: VideoPlayerDelegate,
    assetPathPrefix: String = "letters/",
    useImgPrefix: Boolean = true
) : Game(), GdxBridge {

    companion object {
        const val HOME_SCREEN = 2
        const val CURRENT_SCREEN = 0
        const val NEXT_SCREEN = 1
    }

    /**
     * Built with the constructor's prefix and flag; render calls update on it every frame.
     */
    val assets = LettersAssetManager(assetPathPrefix, useImgPrefix)

    /**
     * Set only by loadLevel; when present at create, the game opens that level and skips the
     * splash and menu atlas.
     */
    private var name: String? = null

    var playDrawScene = false
    lateinit var batch: SpriteBatch
    lateinit var tween: TweenManager

    /**
     * Null until createFrameBuffer succeeds, and still null if neither colour format can be built,
     * so users must check it.
     */
    var fb: FrameBuffer? = null
    var fbUse: Boolean = false

    var boxBackSound: Sound? = null

    var music: Music? = null

    @JvmField
    var started: Boolean = false

    override fun create() {
        World.init(this)
        batch = SpriteBatch()
        tween = TweenManager()
        Tween.setWaypointsLimit(3)
        // Tweens are pooled for the whole process, whose games share them: the limit is the
        // shapes game's, set before any tween is made.
        Tween.setCombinedAttributesLimit(5)
        // Tweens on instances of these classes use the registered accessors; the Array accessor
        // covers every com.badlogic.gdx.utils.Array that is tweened, whatever it holds.
        Tween.registerAccessor(Sprite::class.java, SpriteAccessor())
        Tween.registerAccessor(Card::class.java, CardAccessor())
        Tween.registerAccessor(Array::class.java, CardsAccessor())
        Tween.registerAccessor(Vector2::class.java, Vector2Accessor())

        // Catching BACK keeps the key from reaching the operating system, so the screens decide
        // what it does.
        Gdx.input.setCatchKey(Input.Keys.BACK, true)

        if (name != null) {
            setScreen(DrawScene(this, name!!))
        } else {
            // Premium players get main_menu.txt and others get main_menu_free.txt, read before the
            // splash is shown.
            if (isPremium) {
                assets.getAtlas("main_menu.txt", true)
            } else {
                assets.getAtlas("main_menu_free.txt", true)
            }
            setScreen(SplashScene(this))
        }

        boxBackSound = assets.getSound("Box_Letter_Back.mp3")

        assets.loadAtlas("grass_back_idle.txt", true)
        assets.loadAtlas("grass_front_idle.txt", true)
    }

    /**
     * Does nothing if a buffer already exists; otherwise tries RGBA8888 at World.WIDTH by
     * World.HEIGHT, then RGBA4444 if that throws IllegalStateException.
     */
    fun createFrameBuffer() {
        if (fb == null) {
            try {
                val fbb = GLFrameBuffer.FrameBufferBuilder(World.WIDTH, World.HEIGHT)
                fbb.addBasicColorTextureAttachment(Pixmap.Format.RGBA8888)
                fb = fbb.build()
            } catch (e: IllegalStateException) {
                // fall back to a 16-bit colour buffer
                try {
                    val fbb = GLFrameBuffer.FrameBufferBuilder(World.WIDTH, World.HEIGHT)
                    fbb.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444)
                    fb = fbb.build()
                } catch (ex: IllegalStateException) {
                    // no supported format: fb stays null
                }
            }
        }
    }

    override fun dispose() {
        // Game.dispose hides the current screen first, then assets, the frame buffer if one was
        // built, and the batch are released.
        super.dispose()
        assets.dispose()
        fb?.dispose()
        batch.dispose()
    }

    override fun goToMenu() {
        super.goToMenu()
    }

    override fun isOnMenu(): Boolean {
        return super.isOnMenu()
    }

    override fun loadLevel(name: String) {
        // Keeping the name lets a later create reopen the same level, and the screen switches
        // immediately.
        this.name = name
        setScreen(DrawScene(this, name))
    }

    override fun pause() {
        super.pause()
    }

    fun playMusic() {
        // Does nothing when World.playMusic is off or no music is set; the track loops once
        // playing.
        if (!World.playMusic) return
        music?.play()
        music?.isLooping = true
    }

    override fun render() {
        // Updating first lets anything the manager finished loading this frame be used by the
        // screen's render.
        assets.update()
        super.render()
    }

    override fun resume() {
        super.resume()
    }

    override fun setIsPremium(isPremium: Boolean?) {
        // The screen is unlocked only on a change from false to true while MainScene is showing.
        // Null counts as false, so with isPremium false, an argument of true calls openLetters and
        // stores true, while null stores false.
        if (!this.isPremium && isPremium == true) {
            val scene = screen
            if (scene is MainScene) {
                scene.openLetters()
            }
        }
        this.isPremium = isPremium ?: false
    }

    override fun setStarted(started: Boolean) {
        this.started = started
    }

    override fun startDrawScene() {
        // Only raises the flag; scenes that read playDrawScene act on it.
        playDrawScene = true
    }

    fun stopMusic() {
        music?.stop()
    }

}
