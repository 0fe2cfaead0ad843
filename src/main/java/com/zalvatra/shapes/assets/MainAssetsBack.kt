/*
 * Maps the two background images to JPG files in texture/main and loads each as a linearly
 * filtered Texture through a shared AssetManager, which must be assigned before load or invoke.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture
import com.zalvatra.shapes.utils.World

enum class MainAssetsBack {
    background,
    background_1080;

    companion object {
        lateinit var manager: AssetManager

        val param = TextureLoader.TextureParameter().apply {
            magFilter = Texture.TextureFilter.Linear
            minFilter = Texture.TextureFilter.Linear
        }
    }

    /**
     * Uses .jpg, so background_1080 resolves to assetsPath + "texture/main/background_1080.jpg".
     */
    val path: String = "${World.assetsPath}texture/main/$name.jpg"

    private fun preload() {
        manager.load(path, Texture::class.java, param)
    }

    operator fun invoke() : Texture = manager[path, Texture::class.java]

    fun load() {
        if (!manager.isLoaded(path)) {
            preload()
            manager.finishLoadingAsset<Texture>(path)
        }
    }
}
