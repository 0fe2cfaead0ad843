/*
 * Holds one letter's outline data, read from a json asset by Utils.getLetterPath. Each Line keeps
 * a flat array of alternating x and y values and turns it into vectors on first use.
 */
package com.zalvatra.games.utils

import com.badlogic.gdx.math.Vector2

class LetterPath {

    var name: String = ""

    var letter: List<Line> = ArrayList(1)

    var paths: List<Line> = ArrayList(3)

    var masks: List<Line> = ArrayList(3)

    var dots: List<Int> = ArrayList(3)

    class Line {

        @JvmField
        var parts = FloatArray(0)
        private var cachedPoints: Array<Vector2>? = null

        // Built lazily from pairs of values in parts and cached.
        val points: Array<Vector2>
            get() {
                // The cache is never cleared, so changing parts after the first read of points
                // leaves the old vectors in place.
                if (this.cachedPoints != null) {
                    return this.cachedPoints as Array<Vector2>
                } else {
                    // An odd count drops the last value: 5 values give 2 points.
                    val count = parts.size / 2
                    val vectors =
                        Array(count) { index -> Vector2(parts[index * 2], parts[index * 2 + 1]) }
                    this.cachedPoints = vectors
                    return this.cachedPoints as Array<Vector2>
                }
            }
        
    }
}
