/*
 * Angle helpers in degrees and rectangle overlap tests for sprites. getPosition rotates an offset
 * about a point. hasInterceptions tests a map of generated sprite groups against the Screen bounds
 * and against each other. hasInterception tests one sprite against PairHolder entries through
 * overlapsRectMultiplied, which first enlarges the rectangles in place.
 */
package com.zalvatra.shapes.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.zalvatra.shapes.holder.Screen
import com.zalvatra.shapes.struct.PairHolder
import com.zalvatra.shapes.struct.Quadro
import com.zalvatra.shapes.struct.Size
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.sqrt

object PositionUtils {
    /**
     * Adds the shortest signed turn to fromR without wrapping the result: from 350 to 10 the
     * difference -340 becomes 20, returning 370; a zero difference never reaches the division.
     */
    fun nearestWayAngle(fromR: Float, toR: Float): Float {
        Gdx.app.log("nearestWayAngle", "from $fromR to $toR")
        val difference = toR % 360 - fromR % 360
        val result = if (abs(difference) > 180) {
            difference - difference / abs(difference) * 360
        } else {
            difference
        }
        Gdx.app.log("nearestWayAngle", "difference $difference result $result")
        return fromR + result
    }

    fun angleDifference(r1: Float, r2: Float): Float{
        // The result lies in (-180, 180]: 10 and 350 give 340, which is returned as -20.
        val diff: Float = abs(r1 - r2) % 360
        return if (diff > 180.0f) diff - 360 else diff
    }

    fun normalAbsoluteAngleDegrees(r: Float): Float {
        // % keeps the sign of r, so -30 stays -30 here and is shifted to 330 below.
        val normalizedAngle = r % 360
        if (normalizedAngle >= 0)
            return normalizedAngle
        return normalizedAngle + 360
    }

    /**
     * Rotates the offset (dx, dy) by angle degrees around (x, y): dx 0, dy 1 and angle 90 give an
     * object angle of 90, a total of 180, and the point (x - 1, y).
     */
    fun getPosition(x: Float, y: Float, dx: Float, dy: Float, angle: Float): Vector2 {
        val length = sqrt((dy.toDouble().pow(2) + dx.toDouble().pow(2)))
        // acos yields only 0..180, so offsets below the point are mirrored into 180..360.
        var objectAngle = Math.toDegrees(acos(dx / length)).toFloat()
        if (dy < 0f) objectAngle = 360f - objectAngle
        val shapeAngle = objectAngle + angle
        return Vector2(
            (length * MathUtils.cosDeg(shapeAngle).toDouble() + x).toFloat(),
            (length * MathUtils.sinDeg(shapeAngle) + y).toFloat()
        )
    }

    /**
     * Returns true on the first failure: the first sprite lies outside frameBounds or touches its
     * own second sprite, the second lies outside shapeBounds, or either one touches another
     * entry's first or second sprite. The third and fourth Quadro members are ignored, and an
     * empty map gives false.
     */
    fun hasInterceptions(generatedPairs: MutableMap<Int, Quadro<Sprite, Sprite, Sprite, Sprite>>): Boolean {
        for (pair in generatedPairs) {
            val ballSprite = pair.value.first
            val frameSprite = pair.value.second

            if (!Screen.frameBounds.contains(ballSprite.boundingRectangle) ||
                ballSprite.boundingRectangle.overlaps(frameSprite.boundingRectangle) ||
                !Screen.shapeBounds.contains(frameSprite.boundingRectangle)
            )
                return true
            else
                for (anotherPair in generatedPairs) {
                    if (pair.key == anotherPair.key) continue
                    if (ballSprite.boundingRectangle.overlaps(anotherPair.value.first.boundingRectangle) ||
                        ballSprite.boundingRectangle.overlaps(anotherPair.value.second.boundingRectangle) ||
                        frameSprite.boundingRectangle.overlaps(anotherPair.value.first.boundingRectangle) ||
                        frameSprite.boundingRectangle.overlaps(anotherPair.value.second.boundingRectangle)
                    )
                        return true
                }
        }
        return false
    }

    /**
     * True when the sprite is not fully inside bounds, or when it overlaps any holder's shape or
     * frame after both rectangles are enlarged.
     */
    fun hasInterception(sprite: Sprite, bounds: Rectangle, cfx: Float, holders: MutableMap<Int, PairHolder>): Boolean =
        if (!insideScreen(sprite, bounds)) true
        else {
            if (holders.isNotEmpty()) {
                var overlappedHolder: MutableMap.MutableEntry<Int, PairHolder>? = null
                for (holder in holders) {
                    if (overlapsRectMultiplied(sprite.boundingRectangle, holder.value.shapeSprite.boundingRectangle, cfx, holder.value) ||
                        overlapsRectMultiplied(sprite.boundingRectangle, holder.value.frameSprite.boundingRectangle, cfx, holder.value)
                    ) {
                        overlappedHolder = holder
                        break
                    }
                }
                overlappedHolder != null
            } else false
        }

    private fun overlapsRectMultiplied(
        rect1: Rectangle,
        rect2: Rectangle,
        multiplier: Float = 1.1F,
        holder: PairHolder
    ): Boolean {
        // resolved = (L factor / factor for the shape's own size) × multiplier, e.g. 0.27 / 0.138
        // × 1.1 ≈ 2.15. An L-sized shape gets the plain multiplier, and a missing lookup also
        // falls back to it.
        val newSize: Float? = holder
            .pair
            .shape
            .type
            .sizes[holder
            .pair
            .shape
            .size]
        val sizeL: Float? = holder
            .pair
            .shape
            .type
            .sizes[Size.L]
        val multiplierResolved: Float? = if (newSize != null) {
            if (sizeL != null) {
                (sizeL/newSize) * multiplier
            }
            else
                null
        } else
            null
        val resolved = multiplierResolved ?: multiplier

        // scale both rectangles around their centers
        val width1 = rect1.width
        val height1 = rect1.height
        // Resizes in place, so the caller's Rectangle objects change; the offset keeps each center
        // fixed, e.g. width 10 scaled by 1.5 to 15 shifts x by -2.5.
        rect1.setSize(width1 * resolved, height1 * resolved)
        rect1.setPosition(
            (width1 - rect1.width) / 2F + rect1.x,
            (height1 - rect1.height) / 2F + rect1.y
        )
        val width2 = rect2.width
        val height2 = rect2.height
        rect2.setSize(width2 * resolved, resolved * height2)
        rect2.setPosition(
            (width2 - rect2.width) / 2F + rect2.x,
            (height2 - rect2.height) / 2F + rect2.y
        )
        return rect1.overlaps(rect2)
    }

    private fun insideScreen(sprite: Sprite, bounds: Rectangle): Boolean =
        bounds.contains(sprite.boundingRectangle)
}
