/*
 * One item's position and frame within a counted number's layout.
 */
package com.zalvatra.numbers.count

class CountData(
    val x: Float = 0f,
    val y: Float = 0f,
    val frame: Int = 0
)
