/*
 * Pairs a point count with a flat array of alternating x and y coordinates.
 */
package com.zalvatra.shapes.level

data class Stage(val number: Int = 3, val coordinates: Array<Float> = arrayOf())
