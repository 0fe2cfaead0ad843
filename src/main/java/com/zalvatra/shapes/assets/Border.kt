/*
 * Maps each border variant to a PNG texture in the border folder and loads it through one
 * AssetManager shared by every constant. The manager must be assigned before load or invoke is
 * called. load queues the file with linear filtering and blocks until it is ready. After that,
 * invoking a constant returns the loaded texture.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture
import com.zalvatra.shapes.utils.World

enum class Border{
    circle,
    circle_s,
    circle_m,
    circle_l,

    diamond,
    diamond_s,
    diamond_m,
    diamond_l,

    ellipse,
    ellipse_s,
    ellipse_m,
    ellipse_l,

    heart,
    heart_s,
    heart_m,
    heart_l,

    rectangle,
    rectangle_s,
    rectangle_m,
    rectangle_l,

    square,
    square_s,
    square_m,
    square_l,

    star,
    star_s,
    star_m,
    star_l,

    triangle,
    triangle_s,
    triangle_m,
    triangle_l;

    companion object{
        lateinit var manager : AssetManager

        val param = TextureLoader.TextureParameter().apply {
            magFilter = Texture.TextureFilter.Linear
            minFilter = Texture.TextureFilter.Linear
        }
    }

    /**
     * Built once per constant from its name, so heart_l resolves to assetsPath +
     * "border/heart_l.png".
     */
    val path = "${World.assetsPath}border/$name.png"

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
