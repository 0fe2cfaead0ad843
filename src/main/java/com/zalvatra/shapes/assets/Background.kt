/*
 * Names each background image and builds a linear-filtered Texture for it straight from an
 * internal file, outside any AssetManager. Each load call makes a fresh texture that its caller
 * owns.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.zalvatra.shapes.utils.World

enum class Background {
    blue_one, blue_two, blue_three, blue_four, blue_five, blue_six, blue_seven, blue_eight, blue_nine, blue_ten, blue_eleven, blue_twelve, blue_thirteen, green_one, green_two, green_three, green_four, green_five, green_six, green_seven, green_eight, green_nine, green_ten, green_eleven, green_twelve, green_thirteen, orange_one, orange_two, orange_three, orange_four, orange_five, orange_six, orange_seven, orange_eight, orange_nine, orange_ten, orange_eleven, orange_twelve, orange_thirteen, pink_one, pink_two, pink_three, pink_four, pink_five, pink_six, pink_seven, pink_eight, pink_nine, pink_ten, pink_eleven, pink_twelve, pink_thirteen, violet_one, violet_two, violet_three, violet_four, violet_five, violet_six, violet_seven, violet_eight, violet_nine, violet_ten, violet_eleven, violet_twelve, violet_thirteen, yellow_one, yellow_three, yellow_four, yellow_five, yellow_six, yellow_seven, yellow_eight, yellow_nine, yellow_ten, yellow_eleven, yellow_twelve, yellow_thirteen;
    
    /**
     * Fixed once when the enum initialises, e.g. blue_one becomes
     * "gdx/shapes/texture/blue_one.jpg" with the default assets path.
     */
    val path : String = "${World.assetsPath}texture/$name.jpg"
    
    /**
     * Every call creates a new Texture that no asset manager tracks, so its memory is freed only
     * when the caller disposes it.
     */
    fun load(): Texture = Texture(Gdx.files.internal(path)).also { texture ->
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
    }
}
