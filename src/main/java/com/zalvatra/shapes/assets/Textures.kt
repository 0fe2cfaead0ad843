/*
 * Holds the single z_pupil texture in the texture folder and loads it on demand through a shared
 * AssetManager that must be assigned first.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture
import com.zalvatra.shapes.utils.World

enum class Textures{
    z_pupil;

    companion object {
        lateinit var manager: AssetManager

        val param = TextureLoader.TextureParameter().apply {
            magFilter = Texture.TextureFilter.Linear
            minFilter = Texture.TextureFilter.Linear
        }
    }

    val path = "${World.assetsPath}texture/$name.png"

    private fun preload() {
        manager.load(path, Texture::class.java, param)
    }

    /**
     * Reads the asset from the manager, so load must have finished for this path before the call.
     */
    operator fun invoke() : Texture = manager[path, Texture::class.java]

    fun load(){
        if(!manager.isLoaded(path)){
            preload()
            manager.finishLoadingAsset<Texture>(path)
        }
    }
}
