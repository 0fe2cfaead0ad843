/*
 * Names the main-screen PNG textures in texture/main and loads each one synchronously through a
 * shared AssetManager that must be set beforehand.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture
import com.zalvatra.shapes.utils.World

enum class MainAssets {
    inside1,
    inside2,
    inside3,
    inside4,
    inside5,
    icon1,
    icon2,
    icon3,
    icon4,
    icon5,
    icon_mask;

    companion object {
        lateinit var manager: AssetManager

        val param = TextureLoader.TextureParameter().apply {
            magFilter = Texture.TextureFilter.Linear
            minFilter = Texture.TextureFilter.Linear
        }
    }

    val path: String = "${World.assetsPath}texture/main/$name.png"

    private fun preload() {
        manager.load(path, Texture::class.java, param)
    }

    operator fun invoke() : Texture = manager[path, Texture::class.java]

    fun load() {
        // Skipping assets that are already loaded makes repeated load calls cheap. Queuing must
        // come before finishLoadingAsset, which waits only for an asset the manager already knows.
        if (!manager.isLoaded(path)) {
            preload()
            manager.finishLoadingAsset<Texture>(path)
        }
    }
}
