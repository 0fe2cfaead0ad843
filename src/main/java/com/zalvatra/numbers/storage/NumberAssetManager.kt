/*
 * Loads, caches and releases the game's graphics and audio through two libGDX AssetManagers that
 * share one file resolver: one for atlases and textures, one for sounds and music. Each get method
 * loads synchronously on a cache miss and then returns the cached asset. loadAtlas and
 * preloadSound only queue work, which advances through update() or mainScreenReady(). Atlas
 * unloads are deferred: unloadAtlas queues them in unloadTasks, a later getAtlas or loadAtlas of
 * the same name cancels them, and update() runs one queued unload per call once graphics loading
 * is idle.
 */
package com.zalvatra.numbers.storage

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.FileHandleResolver
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.utils.GdxRuntimeException
import com.badlogic.gdx.utils.OrderedMap
import com.zalvatra.core.asset.AssetResolverHolder
import com.zalvatra.games.utils.Pair

/**
 * The assetPathPrefix is joined to folder names by plain concatenation, so it must end with a
 * slash; for example, "numbers/" + "atlas/" + "pins.atlas" gives "numbers/atlas/pins.atlas".
 */
class NumberAssetManager(private val assetPathPrefix: String = "numbers/") {

    companion object {
        const val RED_DOT = "pin_red"
        const val BLUE_DOT = "pin_blue"
        const val ORANGE_DOT = "pin_orange"
        const val GREEN_DOT = "pin_green"
        const val PINS = "pins.atlas"

        const val ATLAS_ENDING = ".atlas"

        private const val ATLAS = "atlas/"
        private const val IMG = "img/"
        private const val SND = "snd/"
        private const val SCREENSHOT = "screenshots/"
        private const val COMMON_PREFIX = "common/"

        const val MENU_PACK = "main_menu_numbers.atlas"
        const val MENU_PACK_FREE = "main_menu_free_numbers.atlas"

        const val APPLE = "apple"
        const val ORANGE = "orange"
        const val BERRY = "berry"
        const val RASPBERRY = "raspberry"
        const val STRAWBERRY = "strawberry"
        const val BLUEBERRY = "blueberry"

        const val AVA = "ava"
        const val DAVE = "dave"
        const val FLOWERS = "flowers"
        const val CLOVER = "clover"
        const val LIANA = "liana"
        const val GARNET = "garnet"

        const val BUG_GREEN = "bug_green"
        const val BUG_BLUE = "bug_blue"
        const val BUG_ORANGE = "bug_orange"
        const val BUG_VIOLET = "bug_violet"
        const val BUG_LADYBUG = "bug_ladybug"
    }

    /**
     * The holder's resolver is used when it is set, otherwise internal files; both managers below
     * resolve paths through this one instance.
     */
    private val fileResolver: FileHandleResolver = AssetResolverHolder.resolver ?: InternalFileHandleResolver()
    private val localManager = AssetManager(fileResolver)
    /**
     * Audio has its own manager, so update() can advance or fail graphics and audio loading
     * independently of each other.
     */
    private val soundManager = AssetManager(fileResolver)
    /**
     * Keys are "atlas/" + name and values hold the resolved path plus the basic flag; OrderedMap
     * keeps insertion order, so queued unloads run oldest first.
     */
    private val unloadTasks = OrderedMap<String, Pair<String, Boolean>>()
    private var param: TextureLoader.TextureParameter

    /**
     * Linear min and mag filtering is applied only to textures from getTexture and
     * getTextureScreenshot; atlases load with default parameters.
     */
    init {
        param = TextureLoader.TextureParameter().apply {
            minFilter = Texture.TextureFilter.Linear
            magFilter = Texture.TextureFilter.Linear
        }
    }

    /**
     * The existence check goes through Gdx.files.internal rather than fileResolver; for
     * "pins.atlas" it returns "common/atlas/pins.atlas" if that file exists, else assetPathPrefix
     * + "atlas/pins.atlas".
     */
    private fun getAtlasPath(name: String): String {
        val commonPath = COMMON_PREFIX + ATLAS + name
        return if (Gdx.files.internal(commonPath).exists()) commonPath else assetPathPrefix + ATLAS + name
    }

    private fun getImgPath(name: String): String {
        val commonPath = COMMON_PREFIX + IMG + name
        return if (Gdx.files.internal(commonPath).exists()) commonPath else assetPathPrefix + IMG + name
    }

    /**
     * Only queues the load without waiting; the atlas becomes available after enough update() or
     * mainScreenReady() calls.
     */
    private fun loadAtlasInternal(name: String, basic: Boolean) {
        val path = getAtlasPath(name)
        if (!localManager.isLoaded(path)) localManager.load(path, TextureAtlas::class.java)
    }

    /**
     * Receives the path already resolved by unloadAtlas, so it is passed to unload unchanged.
     */
    private fun unloadAtlasInternal(name: String, basic: Boolean) {
        localManager.unload(name)
    }

    fun dispose() {
        localManager.dispose()
        soundManager.dispose()
    }

    /**
     * Cancels any pending deferred unload first, so a queued unload cannot drop an atlas that was
     * just requested; on a miss it blocks until this one atlas is loaded.
     */
    fun getAtlas(name: String, basic: Boolean): TextureAtlas {
        val path = getAtlasPath(name)
        unloadTasks.remove(ATLAS + name)
        if (!localManager.isLoaded(path)) {
            localManager.load(path, TextureAtlas::class.java)
            localManager.finishLoadingAsset<TextureAtlas>(path)
        }
        return localManager.get(path, TextureAtlas::class.java)
    }

    val menuPack: String get() = MENU_PACK

    val menuPackFree: String get() = MENU_PACK_FREE

    /**
     * Audio paths are "snd/" + name, with neither assetPathPrefix nor a common/ lookup.
     */
    fun getMusic(name: String): Music {
        val path = SND + name
        if (!soundManager.isLoaded(path)) {
            soundManager.load(path, Music::class.java)
            soundManager.finishLoadingAsset<Music>(path)
        }
        return soundManager.get(path, Music::class.java)
    }

    fun getSound(name: String): Sound {
        val path = SND + name
        if (!soundManager.isLoaded(path)) {
            soundManager.load(path, Sound::class.java)
            soundManager.finishLoadingAsset<Sound>(path)
        }
        return soundManager.get(path, Sound::class.java)
    }

    fun getTexture(name: String, basic: Boolean): Texture {
        val path = getImgPath(name)
        if (!localManager.isLoaded(path)) {
            localManager.load(path, Texture::class.java, param)
            localManager.finishLoadingAsset<Texture>(path)
        }
        return localManager.get(path, Texture::class.java)
    }

    fun getTextureScreenshot(name: String, basic: Boolean): Texture {
        val path = assetPathPrefix + SCREENSHOT + name
        if (!localManager.isLoaded(path)) {
            localManager.load(path, Texture::class.java, param)
            localManager.finishLoadingAsset<Texture>(path)
        }
        return localManager.get(path, Texture::class.java)
    }

    /**
     * Both video methods return a handle to the same internal path without loading anything, so no
     * manager tracks or unloads it.
     */
    fun getVideo(name: String): FileHandle = Gdx.files.internal("${assetPathPrefix}video/$name")

    fun getVideoAsset(name: String): FileHandle = Gdx.files.internal("${assetPathPrefix}video/$name")

    fun loadAtlas(name: String, basic: Boolean) {
        unloadTasks.remove(ATLAS + name)
        loadAtlasInternal(name, basic)
    }

    /**
     * Each call advances queued graphics loads by one step and returns true once none remain; it
     * neither runs queued atlas unloads nor updates audio.
     */
    fun mainScreenReady(): Boolean = localManager.update()

    /**
     * The isLoaded guard keeps each sound queued at most once; loading completes through update().
     */
    fun preloadSound(name: String) {
        val path = SND + name
        if (!soundManager.isLoaded(path)) soundManager.load(path, Sound::class.java)
    }

    /**
     * Nothing is unloaded here: the atlas is queued only if it is loaded and not already queued,
     * so repeated calls add nothing.
     */
    fun unloadAtlas(name: String, basic: Boolean) {
        val cacheKey = ATLAS + name
        val path = getAtlasPath(name)
        if (!unloadTasks.containsKey(cacheKey) && localManager.isLoaded(path)) {
            unloadTasks.put(cacheKey, Pair(path, basic))
        }
    }

    fun unloadSound(name: String) {
        val path = SND + name
        if (soundManager.isLoaded(path)) soundManager.unload(path)
    }

    /**
     * Unlike atlases, textures are released immediately.
     */
    fun unloadTexture(name: String, basic: Boolean) {
        val path = getImgPath(name)
        if (localManager.isLoaded(path)) localManager.unload(path)
    }

    /**
     * Meant to be called every frame, since deferred atlas unloads and queued audio loads advance
     * only here or through mainScreenReady().
     */
    fun update() {
        try {
            // Queued atlas unloads run one at a time, only once all pending loads are done
            if (localManager.update()) {
                if (unloadTasks.size != 0) {
                    val atlasName = unloadTasks.orderedKeys().first()
                    val absolutePath = unloadTasks.remove(atlasName)
                    unloadAtlasInternal(absolutePath.first, absolutePath.second)
                }
            }
        } catch (e: GdxRuntimeException) {
            // Loading errors are logged and swallowed, so the game keeps running and the next call
            // tries again.
            Gdx.app.error("NumberAssetManager", "Asset loading error (will retry): ${e.message}")
        } catch (e: ArrayIndexOutOfBoundsException) {
            Gdx.app.error("NumberAssetManager", "TimSort error during asset loading (will retry)")
        }

        try {
            // A separate try block keeps an error in graphics loading from stopping audio loading,
            // and the reverse.
            soundManager.update()
        } catch (e: Exception) {
            Gdx.app.error("NumberAssetManager", "Sound manager update error: ${e.message}")
        }
    }
}
