/*
 * Holds one counted number with its drawing scale and item placements.
 */
package com.zalvatra.numbers.count

data class Count(
    var number: Int = 0,
    var scale: Float = 1f,
    var data: Array<CountData> = arrayOf()
)
