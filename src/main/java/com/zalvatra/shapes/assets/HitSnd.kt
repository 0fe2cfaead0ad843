/*
 * Maps each hit sound constant to an MP3 in the snd folder, loaded as a Sound through a shared
 * AssetManager that must be assigned first.
 */
package com.zalvatra.shapes.assets

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.audio.Sound
import com.zalvatra.shapes.utils.World

enum class HitSnd {
    hit_B_voice,
    hit_S_voice,
    hit_M_voice,
    hit_2_voice,
    hit_shapes,
    hit_wall;

    companion object {
        lateinit var manager: AssetManager
    }

    /**
     * A getter, so the path is rebuilt from World.assetsPath on every access instead of being
     * stored.
     */
    val path: String
        get() = "${World.assetsPath}snd/$name.mp3"

    private fun preload() {
        manager.load(path, Sound::class.java)
    }

    operator fun invoke() : Sound = manager[path, Sound::class.java]

    fun load(){
        if (!manager.isLoaded(path)) {
            preload()
            manager.finishLoadingAsset<Sound>(path)
        }
    }
}
