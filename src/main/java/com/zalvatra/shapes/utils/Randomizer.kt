/*
 * Uniform random picks from lists, arrays and varargs, plus two Background pickers that redraw
 * until the result avoids the given colors.
 */
package com.zalvatra.shapes.utils

import java.util.Random

object Randomizer {

    val helper: Random = Random()

    fun <T> oneOf(objects: List<T>): T {
        // Random.nextInt(0) throws, so an empty input fails here.
        return objects[helper.nextInt(objects.size)]
    }

    fun <T> oneOf(objects: Array<T>): T {
        return objects[helper.nextInt(objects.size)]
    }

    fun <T> oneOf(first: T, vararg others: T): T = oneOf(listOf(first, *others))

    fun oneOf(values: Array<com.zalvatra.shapes.assets.Background>, back: com.zalvatra.shapes.assets.Background?): com.zalvatra.shapes.assets.Background {
        if (back == null) return oneOf(values)
        // The text before the first underscore of back's path, e.g. red from red_sky, must not
        // appear in the picked path.
        val color = back.path.split("_")[0]
        var bgr = oneOf(values)
        while (bgr.path.contains(color)) {
            bgr = oneOf(values)
        }
        return bgr
    }

    fun oneOf(values: Array<com.zalvatra.shapes.assets.Background>, back: com.zalvatra.shapes.assets.Background?, colorNames: List<String>): com.zalvatra.shapes.assets.Background {
        var bgr = oneOf(values)
        // Redraws while the pick equals back or its path contains any of colorNames.
        while (
            bgr == back ||
            colorNames != null && colorNames.isNotEmpty() &&
            colorNames.any { bgr.path.contains(it) }
        ) {
            bgr = oneOf(values)
        }
        return bgr
    }
}
