/*
 * Sets up and runs the game: it wires shared asset managers, tween accessors and four screens in
 * create, then switches between menu, physics, picture and study screens on request. Atlases are
 * loaded on the calling thread. The main manager also advances queued loads once per frame in
 * render, just before tweens and the current screen update. Screen switches also toggle the host's
 * buttons through the bridge and record whether the menu is showing. Callers on other threads can
 * read that flag through isOnMenu, and goToMenu reaches the menu by posting the switch to the GL
 * thread.
 */
package com.zalvatra.shapes

import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Screen as GdxScreen
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.zalvatra.core.GdxBridge
import com.zalvatra.core.asset.AssetResolverHolder
import com.zalvatra.shapes.assets.ActionSnd
import com.zalvatra.shapes.assets.Atlas
import com.zalvatra.shapes.assets.Border
import com.zalvatra.shapes.assets.Figure
import com.zalvatra.shapes.assets.HitSnd
import com.zalvatra.shapes.assets.MainAssets
import com.zalvatra.shapes.assets.MainAssetsBack
import com.zalvatra.shapes.assets.Shadow
import com.zalvatra.shapes.assets.Textures
import com.zalvatra.shapes.common.AndroidBridge
import com.zalvatra.shapes.holder.Screen
import com.zalvatra.shapes.level.Level
import com.zalvatra.shapes.level.Levels
import com.zalvatra.shapes.poisson.MitchellBestCandidateIV
import com.zalvatra.shapes.screen.MenuScreen
import com.zalvatra.shapes.screen.PhysicsScreen
import com.zalvatra.shapes.screen.PictureScreen
import com.zalvatra.shapes.screen.Pictures
import com.zalvatra.shapes.screen.StudyScreen
import com.zalvatra.shapes.tween.SpriteAccessor
import com.zalvatra.shapes.tween.Vector2Accessor
import com.zalvatra.shapes.utils.World
import kotlinx.coroutines.launch
import ktx.app.KtxGame
import ktx.async.KtxAsync
import ktx.async.MainDispatcher

/**
 * The bridge may be null, for example on a host without it; every call through it is then skipped.
 */
class ShapesGame(
    val bridge : AndroidBridge?,
    val path : String
) : KtxGame<GdxScreen>(), GdxBridge {
    
    private var music : Music? = null
    var pictures : List<Pictures>? = null
    lateinit var batch : SpriteBatch
    /**
     * Written by the screen-switch methods on the GL thread and read through isOnMenu; volatile so
     * a reader on another thread sees the latest write.
     */
    @Volatile private var onMenuScreen = true
    
    /**
     * A bridge reporting non-premium always gets the free list whatever the level; a null bridge
     * counts as premium here. Levels outside 1..3, e.g. 4, fall back to fromFirst.
     */
    private fun getLevels(level : Int) : List<Level> = if (bridge?.isPremium == false)
        Levels.free else when (level) {
        1 -> Levels.fromFirst
        2 -> Levels.fromSecond
        3 -> Levels.fromThird
        else -> Levels.fromFirst
    }
    
    /**
     * Both managers use the shared resolver when one is set, otherwise each gets its own
     * internal-file resolver.
     */
    private val fileResolver = AssetResolverHolder.resolver ?: InternalFileHandleResolver()
    private val sndResolver = AssetResolverHolder.resolver ?: InternalFileHandleResolver()
    
    private val assetManager = AssetManager(fileResolver)
    /**
     * Sounds get a separate manager; render never calls update on it, so its assets arrive only
     * through blocking finishLoadingAsset calls.
     */
    private val sndManager = AssetManager(sndResolver)
    
    var tween = TweenManager()
    var bestPoints = listOf<Vector2>()
    
    fun changeScreenToMenu() {
        setScreen(MenuScreen::class.java)
        onMenuScreen = true
        bridge?.showBtns(true)
    }
    
    fun changeScreenToPhysics() {
        setScreen(PhysicsScreen::class.java)
        onMenuScreen = false
        bridge?.showBtns(false)
        Atlas.faces.load()
        Atlas.faces.unload()
    }
    
    fun changeScreenToPicture(pictures : List<Pictures>?) {
        this.pictures = pictures
        setScreen(PictureScreen::class.java)
        onMenuScreen = false
        bridge?.showBtns(false)
        Atlas.faces.unload()
        Atlas.borders.unload()
    }
    
    /**
     * Levels are assigned on the registered StudyScreen instance before it becomes current, so
     * this only works after create has added that screen.
     */
    fun changeScreenToStudy(level : Int) {
        val levels = getLevels(level)
        getScreen(StudyScreen::class.java).levels = levels
        setScreen(StudyScreen::class.java)
        onMenuScreen = false
        bridge?.showBtns(false)
        Atlas.faces.load()
        Atlas.borders.load()
    }
    
    override fun create() {
        World.init(this)
        // Set before the launch below so KtxAsync treats this thread as the main dispatcher's
        // thread.
        MainDispatcher.mainThread = Thread.currentThread()
        KtxAsync.launch {
            // Launched from the render thread, this runs at once, before any screen is shown.
            bestPoints = MitchellBestCandidateIV(Screen.frameBounds).computeBestPoints()
        }
        // An empty path selects the default "gdx/shapes/". This must run before Atlas is first
        // touched, because each Atlas path is built once from assetsPath when the enum
        // initialises.
        World.assetsPath = if (path.isEmpty()) "gdx/shapes/" else path
        Figure.manager = assetManager
        Border.manager = assetManager
        Shadow.manager = assetManager
        Textures.manager = assetManager
        Atlas.manager = assetManager
        MainAssets.manager = assetManager
        MainAssetsBack.manager = assetManager
        // Sound enums share the second manager; playMusic also loads music through it.
        HitSnd.manager = sndManager
        ActionSnd.manager = sndManager
        Tween.registerAccessor(Sprite::class.java, SpriteAccessor())
        Tween.registerAccessor(Vector2::class.java, Vector2Accessor())
        // Lets tween accessors animate up to five values per target.
        Tween.setCombinedAttributesLimit(5)
        // The Android back key is caught by the game instead of being passed to the system.
        Gdx.input.setCatchKey(Input.Keys.BACK, true)
        
        batch = SpriteBatch()
        Atlas.faces.load()
        Atlas.borders.load()
        // All four screens are created once and reused; the study screen starts with 3.
        addScreen(StudyScreen::class.java, StudyScreen(this,3))
        addScreen(MenuScreen::class.java, MenuScreen(this))
        addScreen(PhysicsScreen::class.java, PhysicsScreen(this))
        addScreen(PictureScreen::class.java, PictureScreen(this))
        setScreen(MenuScreen::class.java)
        bridge?.showBtns(true)
    }
    
    override fun goToMenu() {
        Gdx.app.log("ShapesGame", "goToMenu called, posting to GL thread")
        // The screen change has to run on the GL thread
        Gdx.app.postRunnable {
            Gdx.app.log("ShapesGame", "changeScreenToMenu executing on GL thread")
            changeScreenToMenu()
        }
    }
    
    /**
     * These bridge hooks accept calls and do nothing.
     */
    override fun loadLevel(name : String) {}
    
    override fun setIsPremium(isPremium : Boolean?) {}
    
    override fun setStarted(started : Boolean) {}
    
    override fun startDrawScene() {}
    
    override fun isOnMenu() : Boolean {
        return onMenuScreen
    }
    
    fun playMusic() {
        if (World.playMusic) {
            // Resolves against the current assetsPath, e.g. "gdx/shapes/snd/music_cycle.mp3" with
            // the default.
            val musicPath = "${World.assetsPath}snd/music_cycle.mp3"
            ActionSnd.manager.load(musicPath, Music::class.java)
            // Blocks until the track is loaded, so play can start at once; nothing happens when
            // World.playMusic is false.
            ActionSnd.manager.finishLoadingAsset<Music>(musicPath)
            music = ActionSnd.manager.get(musicPath, Music::class.java)
            music?.isLooping = true
            music?.play()
        }
    }
    
    override fun render() {
        // Each frame advances queued loads on the main manager before tweens move and the screen
        // draws.
        assetManager.update()
        tween.update(Gdx.graphics.deltaTime)
        super.render()
    }
    
    fun stopMusic() {
        music?.stop()
    }
    
    override fun dispose() {
        // Screens are disposed first, then the batch, then both managers along with the assets
        // they hold.
        super.dispose()
        batch.dispose()
        assetManager.dispose()
        sndManager.dispose()
    }
    
}
