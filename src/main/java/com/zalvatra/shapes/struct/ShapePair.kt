/*
 * Joins a frame and an inner shape with done and noFrame flags.
 */
package com.zalvatra.shapes.struct

import com.zalvatra.shapes.utils.Randomizer

data class ShapePair(val frame: Shape, val shape: Shape, var done: Boolean = false, var noFrame: Boolean = false){
    /**
     * Drawn randomly per instance and kept outside the constructor, so equals and copy ignore it.
     */
    var id = Randomizer.helper.nextInt()
}
