/*
 * Wraps ShapeColor patterns in Paint values, either a given pattern or one picked at random.
 */
package com.zalvatra.shapes.generate

import com.badlogic.gdx.math.MathUtils
import com.zalvatra.shapes.assets.ShapeColor
import com.zalvatra.shapes.struct.Paint

object PaintFactory {

    fun getPaint(pattern: ShapeColor): Paint {
        return Paint(pattern)
    }

    fun getRandomPaint(): Paint {
        val pattern = getRandomPaintType()
        return getPaint(pattern)
    }

    fun getRandomPaintType(): ShapeColor {
        val patterns = ShapeColor.values()
        // MathUtils.random(n) includes n, so with 5 colors this yields 1 to 4 and never index 0.
        val index = MathUtils.random(patterns.size-1-1)+1
        return patterns[index]
    }

}
