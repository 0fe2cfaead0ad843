package com.zalvatra.shapes.struct

/**
 * Four values; the sprite factory keeps frame, shape, shadow and mask in one.
 */
data class Quadro<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
