/*
 * Names each game sound, maps it to an mp3 under the current assets path and loads, fetches or
 * unloads it through one shared AssetManager. The manager must be assigned before any of these
 * calls, which ShapesGame.create does. Loading blocks until the sound is ready.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.audio.Sound
import com.zalvatra.shapes.utils.World

enum class ActionSnd {
    Match, Waking, Missing, Waking_voice_1, Waking_voice_2,laugh_1_voice, laugh_2_voice, laugh_3_voice, laugh_4_voice, switch_1, switch_2, switch_3,blue_circle, blue_diamond, blue_ellipse, blue_heart, blue_rectangle, blue_square, blue_star, blue_triangle, green_circle, green_diamond, green_ellipse, green_heart, green_rectangle, green_square, green_star, green_triangle, orange_circle, orange_diamond, orange_ellipse, orange_heart, orange_rectangle, orange_square, orange_star, orange_triangle, violet_circle, violet_diamond, violet_ellipse, violet_heart, violet_rectangle, violet_square, violet_star, violet_triangle, red_circle, red_diamond, red_ellipse, red_heart, red_rectangle, red_square, red_star, red_triangle, yellow_circle, yellow_diamond, yellow_ellipse, yellow_heart, yellow_rectangle, yellow_square, yellow_star, yellow_triangle;
    
    /**
     * Rebuilt on every access, so it follows assetsPath even if it changes after the enum
     * initialises.
     */
    val path : String
        get() = "${World.assetsPath}snd/$name.mp3"
    
    
    companion object {
        lateinit var manager : AssetManager
    }
    
    private fun preload() {
        manager.load(path, Sound::class.java)
    }
    
    /**
     * Returns the same nine entries whichever constant it is called on.
     */
    fun generalSnds() : List<ActionSnd> = listOf(Match, Waking, Missing, Waking_voice_1, Waking_voice_2, laugh_1_voice, laugh_2_voice, laugh_3_voice, laugh_4_voice)
    
    /**
     * Never starts a load; gives null until load has run for this sound.
     */
    operator fun invoke() : Sound? {
        if (!manager.isLoaded(path))
            return null
        return manager.get(path, Sound::class.java)
    }
    
    fun unload() {
        if (manager.isLoaded(path))
            manager.unload(path)
    }
    
    /**
     * Returns immediately when already loaded; otherwise queues the sound and blocks until it
     * finishes.
     */
    fun load() {
        if (!manager.isLoaded(path)) {
            preload()
            manager.finishLoadingAsset<Sound>(path)
        }
    }
    
    
}
