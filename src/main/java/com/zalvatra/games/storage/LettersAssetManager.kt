/*
 * Loads, caches and releases textures, atlases, music and sounds through two libGDX AssetManagers
 * that share one file resolver: localManager holds images and atlases, and soundManager holds
 * audio. The get methods load an asset synchronously the first time it is asked for and return the
 * cached instance after that, while loadAtlas and preloadSound only queue the asset. Atlas
 * unloading is deferred: unloadAtlas records the path in unloadTasks, a later getAtlas or
 * loadAtlas cancels that request, and update() releases queued atlases one per call once loading
 * is idle. update() must be called regularly to drive asynchronous loading, and dispose() releases
 * both managers.
 */
package com.zalvatra.games.storage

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

class LettersAssetManager constructor(
    private val assetPathPrefix: String = "letters/",
    private val useImgPrefix: Boolean = true
) {

    private val fileResolver: FileHandleResolver
    private val localManager: AssetManager
    private val soundManager: AssetManager
    /**
     * Keys are resolved atlas paths waiting to be unloaded, kept in insertion order; each pair's
     * first value holds the same path, and update() passes it to the manager.
     */
    private val unloadTasks: OrderedMap<String, Pair<String,Boolean>>
    /**
     * Linear min and mag filtering is applied to every texture loaded through getTexture; atlases
     * are loaded without this parameter.
     */
    private var param: TextureLoader.TextureParameter

    init {
        // When AssetResolverHolder provides no resolver, internal files are used; both managers
        // are built on this resolver.
        fileResolver = AssetResolverHolder.resolver ?: InternalFileHandleResolver()
        localManager = AssetManager(fileResolver)
        soundManager = AssetManager(fileResolver)
        unloadTasks = OrderedMap<String, Pair<String, Boolean>>()
        param = TextureLoader.TextureParameter().apply {
            minFilter = Texture.TextureFilter.Linear
            magFilter = Texture.TextureFilter.Linear
        }
    }

    companion object {
        const val TXT = ".txt"
        private const val ATLAS = "atlas/"
        private const val IMG = "img/"
        private const val COMMON_PREFIX = "common/"
        private const val SND = "snd/"

        const val DAVE = "dave";
        const val AVA = "ava";

        const val MENU_PACK = "main_menu.txt"
        const val MENU_PACK_FREE = "main_menu_free.txt"

        const val BUG_BLUE = "bug_blue"
        const val BUG_VIOLET = "bug_violet"
        const val BUG_GREEN = "bug_green"
        const val BUG_ORANGE = "bug_orange"
        const val BUG_LADYBUG = "bug_ladybug"

        const val APPLE = "apple"
        const val BERRY = "berry"
        const val BLUEBERRY = "blueberry"
        const val STRAWBERRY = "strawberry"
        const val CLOVER = "clover"
        const val FLOWERS = "flowers"
        const val LIANA = FLOWERS
        const val GARNET = "garnet"
        const val ORANGE = "orange"
        const val PEAR = "pear"

        const val PINS = "pins.txt"
        const val BLUE_DARK_DOT = "pin_darkblue"
        const val BLUE_DOT = "pin_blue"
        const val ORANGE_DOT = "pin_orange"
        const val RED_DOT = "pin_red"
        const val GREEN_DOT = "pin_green"

    }

    // Shared assets under "common/" take precedence over the prefixed ones
    private fun getAtlasPath(name: String): String {
        // Example with the default prefix: "bugs.txt" resolves to "common/atlas/bugs.txt" if that
        // internal file exists, otherwise to "letters/atlas/bugs.txt".
        val commonPath = "$COMMON_PREFIX$ATLAS$name"
        return if (Gdx.files.internal(commonPath).exists()) {
            commonPath
        } else {
            "$assetPathPrefix$ATLAS$name"
        }
    }

    private fun getImgPath(name: String): String {
        // Same lookup for images: "x.png" resolves to "common/img/x.png" if it exists, otherwise
        // to "letters/img/x.png".
        val commonPath = "$COMMON_PREFIX$IMG$name"
        return if (Gdx.files.internal(commonPath).exists()) {
            commonPath
        } else {
            "$assetPathPrefix$IMG$name"
        }
    }

    private fun getSndPath(name: String): String {
        // Sound paths have no prefix and no common lookup, so "click.mp3" becomes "snd/click.mp3".
        return "$SND$name"
    }

    private fun loadAtlasInternal(name: String) {
        val fileName = getAtlasPath(name);
        if(!localManager.isLoaded(fileName)){
            localManager.load(fileName, TextureAtlas::class.java);
        }
    }

    private fun unloadAtlasInternal(name: String){
        // Here name is already a resolved path taken from unloadTasks, so it goes to the manager
        // unchanged.
        localManager.unload(name);
    }


    fun dispose(){
        localManager.dispose();
        soundManager.dispose();
    }

    fun getAtlas(name: String, basic: Boolean = true): TextureAtlas{

        val filePath = getAtlasPath(name);
        // Asking for an atlas cancels any pending deferred unload, so update() will not release an
        // atlas that was just handed out.
        unloadTasks.remove(filePath)
        if(!localManager.isLoaded(filePath)){
            localManager.load(filePath, TextureAtlas::class.java);
            // Blocks until this asset and its dependencies are loaded, which makes the getter
            // synchronous; other queued assets keep loading through update().
            localManager.finishLoadingAsset<TextureAtlas>(filePath);
        }
        return localManager.get(filePath, TextureAtlas::class.java);
    }

    fun getMusic(name: String) : Music{
        val filePath = getSndPath(name);
        if(!soundManager.isLoaded(filePath)){
            soundManager.load(filePath, Music::class.java);
            soundManager.finishLoadingAsset<Music>(filePath);
        }
        return soundManager.get(filePath, Music::class.java);
    }

    fun getSound(name: String): Sound {
        val filePath = getSndPath(name);
        if(!soundManager.isLoaded(filePath)){
            soundManager.load(filePath, Sound::class.java);
            soundManager.finishLoadingAsset<Sound>(filePath);
        }
        return soundManager.get(filePath, Sound::class.java);
    }

    fun getTexture(name: String, basic: Boolean= true): Texture
    {
        val filePath =  getImgPath(name);
            if(!localManager.isLoaded(filePath)){
                localManager.load(filePath, Texture::class.java, param);
                localManager.finishLoadingAsset<Texture>(filePath);
            }
        return localManager.get(filePath, Texture::class.java);
    }

    fun getVideoAsset(name: String): FileHandle {
        // Video files bypass both managers and the common lookup; only a file handle is returned,
        // with nothing loaded or cached.
        return Gdx.files.internal(assetPathPrefix + "video/" + name)
    }

    fun loadAtlas(name: String, basic: Boolean= true) {
        val filePath = getAtlasPath(name);
        // Cancels any pending unload, then only queues the atlas; it finishes loading during later
        // update() or mainScreenReady() calls.
        unloadTasks.remove(filePath)
        loadAtlasInternal(name);
    }

    fun mainScreenReady(): Boolean {
        // Each call advances loading of queued images and atlases and returns true once all of
        // them are loaded; it does not touch unloadTasks or sounds.
        return localManager.update()
    }

    fun preloadSound(name: String){
        val filePath = getSndPath(name);
        if(!soundManager.isLoaded(filePath)){
            // Only queued here; the sound loads during later update() calls.
            soundManager.load(filePath, Sound::class.java);
        }
    }

    // Only queues the atlas; the actual unload happens in update()
    fun unloadAtlas(name: String, basic: Boolean = true) {
        val filePath = getAtlasPath(name);
        // A repeated request keeps the path's original position in the queue.
        if(unloadTasks.containsKey(filePath)){
            return;
        }
        // Atlases that are still loading or were never loaded are not queued, so the call does
        // nothing for them.
        if(localManager.isLoaded(filePath)){
            unloadTasks.put(filePath, Pair(filePath, basic));
        }
    }

    fun unloadSound(name: String){
        val filePath = getSndPath(name);
        if(soundManager.isLoaded(filePath)){
            // Sounds and textures are unloaded immediately, unlike atlases.
            soundManager.unload(filePath);
        }
    }

    fun unloadTexture(name: String, basic: Boolean = true) {
        val filePath =  getImgPath(name);
        if(localManager.isLoaded(filePath)){
            localManager.unload(filePath);
        }
    }

    fun update(){
        try {
            // Once loading is idle, unload at most one queued atlas per call
            if(localManager.update()){
                // The oldest request goes first because orderedKeys keeps insertion order; three
                // queued atlases need three update() calls made while loading is idle.
                if(unloadTasks.size != 0){
                    val key = unloadTasks.orderedKeys().first()
                    unloadAtlasInternal(unloadTasks.remove(key).first);
                }
            }
        } catch (e: GdxRuntimeException) {
            // Errors are logged and swallowed, and the next update() call drives loading again.
            Gdx.app.error("LettersAssetManager", "Asset loading error (will retry): ${e.message}")
        } catch (e: ArrayIndexOutOfBoundsException) {
            Gdx.app.error("LettersAssetManager", "TimSort error during asset loading (will retry)")
        }
        // A separate try block lets soundManager update even after localManager failed in the
        // block above.
        try {
            soundManager.update()
        } catch (e: Exception) {
            Gdx.app.error("LettersAssetManager", "Sound manager update error: ${e.message}")
        }
    }
}
