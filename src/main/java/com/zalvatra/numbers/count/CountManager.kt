/*
 * Loads the count layout JSON once on first access, choosing count_long.json when World.isLong(),
 * and indexes each entry's item placements and scale by its number.
 */
package com.zalvatra.numbers.count

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Json
import com.zalvatra.numbers.ui.World

object CountManager {

    private val countsJson: Counts = if (World.isLong()) Json().fromJson(
        Counts::class.java,
        Gdx.files.internal("json/count_long.json")
    ) else Json().fromJson(
            Counts::class.java,
            Gdx.files.internal("json/count.json")
        )

    val counts = mutableMapOf<Int, Array<CountData>>()
    val scales = mutableMapOf<Int, Float>()

    init {
        // A repeated number keeps the last entry.
        countsJson.counts.forEach {
            counts[it.number] = it.data
            scales[it.number] = it.scale
        }
    }
}
