/*
 * Stores, for each fruit kind, eight radii, one per 45-degree sector, listed clockwise from right.
 * getRadius rounds an angle in degrees to the nearest sector and returns that fruit's radius for
 * it.
 */
package com.zalvatra.games.utils

import com.badlogic.gdx.Gdx

import kotlin.math.roundToInt

enum class Fruit(
    private val right: Float,
    private val rightBottom: Float,
    private val bottom: Float,
    private val bottomLeft: Float,
    private val left: Float,
    private val leftUp: Float,
    private val up: Float,
    private val upRight: Float
) {

    ORANGE(111f, 133f, 128f, 133f, 111f, 133f, 128f, 133f),
    APPLE(120f, 125f, 111f, 125f, 111f, 127f, 125f, 127f),
    BLUEBERRY(105f, 135f, 120f, 135f, 125f, 130f, 105f, 105f),
    PEAR(90f, 145f, 130f, 120f, 90f, 120f, 150f, 120f),
    STRAWBERRY(111f, 120f, 125f, 111f, 111f, 111f, 111f, 125f),
    RASPBERRY(111f, 111f, 111f, 111f, 111f, 111f, 111f, 111f);

    /**
     * Returns the radius for the 45-degree sector nearest to [angle];
     * sectors outside 0..7 fall back to [right].
     */
    fun getRadius(angle: Double): Float {
        // For example, 100 gives 2.22, which rounds to 2 and returns bottom. 350 gives 7.78, which
        // rounds to 8 and so gets right, the same as 0. Every call also writes the index to the
        // log.
        val direction = (angle / 45).roundToInt()
        Gdx.app.log("DIR_DIR", direction.toString())
        return when (direction) {
            0 -> right
            1 -> rightBottom
            2 -> bottom
            3 -> bottomLeft
            4 -> left
            5 -> leftUp
            6 -> up
            7 -> upRight
            else -> right
        }
    }
}
