package com.zalvatra.shapes.picture

import com.badlogic.gdx.graphics.g2d.Sprite

/**
 * Model class for each scene/level
 *
 * Contains the background, frames, shapes and animations of a level.
 */
data class Level (

    // Main background image
    var background: String = "",

    // Each pair is composed of frame+shape
    val pairs: MutableList<Pair> = mutableListOf()
) {
    /**
     * mask has no default, so every Pair must be given one. A data-class copy() is shallow, so
     * copies share the same sprites, Location objects and animations map.
     */
    data class Pair (
        // Name of the pair
        var name: String = "",

        // id of the pair/fragment
        val id: Int = 1,

        // Size of each pair (frame+shape)
        val width: Float = 1F,
        val height: Float = 1F,

        // Color of the pair
        val color: String = "",

        // Mask image of the shape
        var mask: String,

        // Location of the frame (x, y, rotation)
        val frame: Location = Location(),

        // Location of the shape (x, y, rotation)
        val shape: Location = Location(),

        // Sprites
        var frameSprite: Sprite = Sprite(),
        var shapeSprite: Sprite = Sprite(),
        var shadowSprite: Sprite = Sprite(),
        var maskSprite: Sprite = Sprite(),

        // Animations
        val animations: MutableMap<Int, Animation> = mutableMapOf(),

        // To control if fragment is done
        var done: Boolean = false,
        var used: Boolean = false
    ) {
        fun showMask(): Boolean {
            // True only when mask is the empty string; any non-empty mask returns false.
            return this.mask.isEmpty()
        }
    }

    /**
     * Defaults are 1, not 0, so an omitted Location sits at (1, 1) with rotation 1.
     */
    data class Location (
        var centerX: Float = 1F,
        var centerY: Float = 1F,
        var rotation: Float = 1F
    )

    /**
     * Defaults leave a sprite unchanged: no offset or rotation, unit scale, full alpha.
     */
    data class Animation (
        val x: Float = 0F,
        val y: Float = 0F,
        val rotation: Float = 0F,
        val scaleX: Float = 1F,
        val scaleY: Float = 1F,
        val alpha: Float = 1F
    )
}
