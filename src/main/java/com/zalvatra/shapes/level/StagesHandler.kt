/*
 * Supplies point layouts as Stage values: two fixed tables keyed by point count from 2 to 7, and
 * getStage, which records the current frame and shape sprite positions of a PairHolder map into a
 * new Stage.
 */
package com.zalvatra.shapes.level

import com.zalvatra.shapes.struct.PairHolder

object StagesHandler {

    /**
     * Each value holds as many x,y pairs as its key; the key 7 layout is the same in both tables.
     */
    val square = mapOf(
        2 to Stage(2, arrayOf<Float>(1568f, 634f, 600f, 884f)),

        3 to Stage(3, arrayOf<Float>(490f, 422f, 798f, 910f, 1155f, 698f)),

        4 to Stage(4, arrayOf<Float>(1566f, 329f, 488f, 931f, 960f, 511f, 1344f, 1079f)),

        5 to Stage(5, arrayOf<Float>(663f, 557f, 1251f, 457f, 1603f, 815f, 344f, 1014f, 1078f, 1092f)),

        6 to Stage(6, arrayOf<Float>(464f, 801f, 959f, 497f, 1384f, 990f, 1600f, 415f, 835f, 1182f, 352f, 329f)),

        7 to Stage(
            7, arrayOf<Float>(
                240f, 270f,
                240f, 810f,
                720f, 270f,
                720f, 810f,
                1200f, 270f,
                1200f, 810f,
                1680f, 540f
            )
        )
    )

    val long = mapOf(
        2 to Stage(2, arrayOf<Float>(1238f, 630f, 356f, 345f)),

        3 to Stage(3, arrayOf<Float>(542f, 660f, 1592f, 614f, 1130f, 523f)),

        4 to Stage(4, arrayOf<Float>(436f, 605f, 1616f, 374f, 845f, 429f, 1276f, 660f)),

        5 to Stage(5, arrayOf<Float>(1274f, 710f, 885f, 442f, 332f, 324f, 1609f, 378f, 503f, 692f)),

        6 to Stage(6, arrayOf<Float>(526f, 427f, 872f, 605f, 1087f, 319f, 1350f, 660f, 1625f, 373f, 341f, 750f)),

        7 to Stage(
            7, arrayOf<Float>(
                240f, 270f,
                240f, 810f,
                720f, 270f,
                720f, 810f,
                1200f, 270f,
                1200f, 810f,
                1680f, 540f
            )
        )
    )

    fun getStage(holders: Map<Int, PairHolder>): Stage {
        val coordinates = mutableListOf<Float>()
        // Points follow the map's iteration order; each holder adds its frame point first, skipped
        // when pair.noFrame, then its shape point, each as x then y.
        holders.values.forEach {
            if (!it.pair.noFrame) {
                // Position plus origin gives the sprite's origin point.
                coordinates.add(it.frameSprite.x + it.frameSprite.originX)
                coordinates.add(it.frameSprite.y + it.frameSprite.originY)
            }
            coordinates.add(it.shapeSprite.x + it.shapeSprite.originX)
            coordinates.add(it.shapeSprite.y + it.shapeSprite.originY)
        }
        // number counts points, not holders: two holders with one frame yield 6 floats and number
        // 3.
        return Stage(coordinates.size / 2, coordinates.toTypedArray())

    }


}
