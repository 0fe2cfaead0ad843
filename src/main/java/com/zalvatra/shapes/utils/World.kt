/*
 * Holds asset path settings and the music flag, and forwards music changes to the game registered
 * by init.
 */
package com.zalvatra.shapes.utils

import com.zalvatra.shapes.ShapesGame

/**
 * World settings.
 */
object World {
	private var game : ShapesGame? = null
	const val picturePath = "picture/"
	const val sndPath = "snd/"
	var assetsPath = "data/"
	var playMusic = true
		set(value) {
			field = value
			// Before init, game is null and the setter only stores the value.
			if (!field) game?.stopMusic() else game?.playMusic()
		}
	val volume = 1f
	/**
	 * Initializes the world.
	 */
	fun init(game : ShapesGame) {
		this.game = game
	}
}
