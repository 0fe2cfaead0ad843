/*
 * Generates a cloud of well-spread points inside a rectangle using Mitchell's best-candidate
 * approach. computeBestPoints repeatedly adds a random point. It then draws a fixed number of
 * random candidates and keeps the one whose distance to its nearest existing point is largest. The
 * point list, candidate array and counter are instance state shared by all methods, and each loop
 * pass adds two points.
 */
package com.zalvatra.shapes.poisson

import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.zalvatra.shapes.utils.Randomizer
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

class MitchellBestCandidateIV(
    private val bounds: Rectangle, // area in which the points are generated
    private val maxCandidatesAtTime: Int = 10, // amount of candidate points for best candidate algorithm
    private val maxNumberOfPoints: Int = 750, // amount of Poisson-disc points inside bounds
) {
    /**
     * Advanced once per added point, so twice per loop pass.
     */
    private var currentPointIndex = 0
    private val mitchellPoints: MutableList<Vector2> =
        mutableListOf() // prepare the result list of points - Poisson-disc
    private var currentPoint = Vector2() // the most-far candidate point
    /**
     * Reused buffer refilled on each pass; its entries stay null until the first setCandidates
     * call.
     */
    private val candidatesBunch = arrayOfNulls<Vector2>(maxCandidatesAtTime)

    private fun distanceBetween(firstPoint: Vector2, secondPoint: Vector2): Double {
        val deltaX = firstPoint.x - secondPoint.x
        val deltaY = firstPoint.y - secondPoint.y
        return sqrt(deltaX.toDouble().pow(2.0) + deltaY.toDouble().pow(2.0))
    }

    /**
     * Returns a copy of the candidate with the largest nearest-neighbour distance. The strict
     * comparison keeps the first of equal values in map order, and if no distance exceeds zero the
     * result is (0, 0).
     */
    private fun getFarthestPoint(pointsMinimalDistances: Map<Vector2, Double>): Vector2 {
        val farthestPoint = Vector2()
        var max = 0.0
        for (candidate in pointsMinimalDistances.keys) {
            val minimalDistance =
                pointsMinimalDistances[candidate]?.toDouble() ?: continue
            if (max < minimalDistance) {
                max = minimalDistance
                farthestPoint.set(candidate.x, candidate.y)
            }
        }
        return farthestPoint
    }

    /**
     * Coordinates are whole numbers from the origin up to origin plus width minus one, so
     * fractional bounds are truncated. max(1, ...) keeps the range positive for bounds under one
     * unit wide.
     */
    private fun getRandomPoint(): Vector2 {
        val originX: Int = bounds.x.toInt()
        val originY: Int = bounds.y.toInt()
        val width: Int = max(1, bounds.width.toInt())
        val height: Int = max(1, bounds.height.toInt())
        return Vector2(
            originX + Randomizer.helper.nextInt(width).toFloat(),
            originY + Randomizer.helper.nextInt(height).toFloat()
        )
    }

    private fun minimalDistanceFromCloudToCandidate(candidate: Vector2): Double {
        var minimalDistance = Double.POSITIVE_INFINITY
        for (currentCandidate in mitchellPoints) {
            val distanceToCurrentCandidate = distanceBetween(candidate, currentCandidate)
            // Infinity means no distance has been found yet. With an empty cloud the
            // result is 0.0.
            if (distanceToCurrentCandidate < minimalDistance) {
                minimalDistance = distanceToCurrentCandidate
            }
        }
        return if (minimalDistance == Double.POSITIVE_INFINITY) 0.0 else minimalDistance
    }

    private fun pickUpCandidate(): Vector2 {
        // Vector2 compares by value, so duplicate candidates share one map entry.
        val pointsMinimalDistances: MutableMap<Vector2, Double> = HashMap()
        for (candidate in candidatesBunch) {
            if (candidate != null) {
                pointsMinimalDistances[candidate] = minimalDistanceFromCloudToCandidate(candidate)
            }
        }
        return getFarthestPoint(pointsMinimalDistances)
    }

    private fun setCandidates() {
        for (i in 0..<maxCandidatesAtTime) {
            candidatesBunch[i] = getRandomPoint()
        }
    }

    /**
     * Each pass costs candidates times current points distance checks. The loop ends once the
     * counter reaches maxNumberOfPoints, so the default 750 gives 375 passes and 750 points, while
     * a limit of 5 gives 6 points. The returned list is the instance's own list.
     */
    fun computeBestPoints(): List<Vector2> {
        do {
            // prepare first random point and then calculate next points by best candidate algorithm
            currentPoint = getRandomPoint()
            mitchellPoints.add(currentPoint)
            currentPointIndex++
            setCandidates()
            currentPoint = pickUpCandidate()
            mitchellPoints.add(currentPoint)
        } while (++currentPointIndex < maxNumberOfPoints)
        return mitchellPoints
    }

}
