/*
 * Maps each shape's shadow to a PNG in the shadow folder, with one constant per shape in the same
 * order as Figure, loaded through a shared AssetManager.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture
import com.zalvatra.shapes.utils.World

enum class Shadow{
    circle,
    diamond,
    ellipse,
    heart,
    rectangle,
    square,
    star,
    triangle;

    companion object{
        lateinit var manager : AssetManager

        /**
         * One parameter object is shared by every load call. Linear filtering smooths the texture
         * when it is scaled up or down.
         */
        val param = TextureLoader.TextureParameter().apply {
            magFilter = Texture.TextureFilter.Linear
            minFilter = Texture.TextureFilter.Linear
        }
    }

    val path = "${World.assetsPath}shadow/$name.png"

    private fun preload() {
        manager.load(path, Texture::class.java, param)
    }

    operator fun invoke() : Texture = manager[path, Texture::class.java]

    fun load(){
        if (!manager.isLoaded(path)) {
            preload()
            manager.finishLoadingAsset<Texture>(path)
        }
    }
}
