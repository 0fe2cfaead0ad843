/*
 * Names each texture atlas and loads, fetches or unloads it through one shared AssetManager.
 * Loading blocks on the calling thread and retries a few times, logging instead of throwing when
 * every attempt fails. The manager must be assigned before use.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.zalvatra.shapes.utils.World

enum class Atlas {
    faces, borders, small_circle_c, small_circle_w, small_diamond_c, small_diamond_w, small_ellipse_c, small_ellipse_w, small_heart_c, small_heart_w, small_rectangle_c, small_rectangle_w, small_square_c, small_square_w, small_star_c, small_star_w, small_triangle_c, small_triangle_w, medium_circle_c, medium_circle_w, medium_diamond_c, medium_diamond_w, medium_ellipse_c, medium_ellipse_w, medium_heart_c, medium_heart_w, medium_rectangle_c, medium_rectangle_w, medium_square_c, medium_square_w, medium_star_c, medium_star_w, medium_triangle_c, medium_triangle_w, large_circle_c, large_circle_w, large_diamond_c, large_diamond_w, large_ellipse_c, large_ellipse_w, large_heart_c, large_heart_w, large_rectangle_c, large_rectangle_w, large_square_c, large_square_w, large_star_c, large_star_w, large_triangle_c, large_triangle_w;
    
    /**
     * Computed once per constant when the enum initialises, so assetsPath must already be set by
     * then.
     */
    val path : String = "${World.assetsPath}atlas/$name.atlas"

    companion object {
        lateinit var manager : AssetManager
        val param = TextureLoader.TextureParameter()
        init {
            param.magFilter  = Texture.TextureFilter.Linear
            param.minFilter = Texture.TextureFilter.Linear
        }
    }
    
    private fun preload() {
        manager.load(path, TextureAtlas::class.java)
    }

    /**
     * AssetManager.get throws when the atlas is not loaded, so callers must run load first.
     */
    operator fun invoke() : TextureAtlas{
        return manager.get(path, TextureAtlas::class.java)
    }
    
    fun unload() {
        if (manager.isLoaded(path))
            manager.unload(path)
    }
    
    /**
     * With maxRetries 3, failed attempts sleep 10, 20 and 30 ms, at most 60 ms in all. Any partial
     * load is unloaded before the next try, and after the last failure the error is logged but not
     * rethrown, so the atlas may still be missing.
     */
    private fun loadWithRetry(maxRetries: Int) {
        var lastException: Exception? = null
        for (attempt in 0 until maxRetries) {
            try {
                if (!manager.isLoaded(path)) {
                    preload()
                    manager.finishLoadingAsset<TextureAtlas>(path)
                }
                // Reached on success or when the atlas was already loaded, ending the retries.
                return
            } catch (e: Exception) {
                lastException = e
                // Try to unload if it partially loaded
                try {
                    if (manager.isLoaded(path)) {
                        manager.unload(path)
                    }
                } catch (unloadException: Exception) {
                    // Ignore unload exception
                }
                // Small delay before retry
                Thread.sleep(10L * (attempt + 1))
            }
        }
        // If all retries failed, log the error
        if (lastException != null) {
            Gdx.app?.error("Atlas", "Failed to load atlas after $maxRetries attempts: $path", lastException)
        }
    }
    
    fun load() {
        if (!manager.isLoaded(path)) {
            loadWithRetry(3)
        }
    }
}
