/*
 * Binds each shape constant to a PNG in the shapes folder and loads it on demand through a shared
 * AssetManager, which must be set before any call. Call load before invoking a constant, because
 * invoke only reads what the manager already holds.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture
import com.zalvatra.shapes.utils.World

enum class Figure {
    circle,
    diamond,
    ellipse,
    heart,
    rectangle,
    square,
    star,
    triangle;

    companion object {
        lateinit var manager: AssetManager

        val param = TextureLoader.TextureParameter().apply {
            magFilter = Texture.TextureFilter.Linear
            minFilter = Texture.TextureFilter.Linear
        }
    }

    val path: String = "${World.assetsPath}shapes/$name.png"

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
