package com.zalvatra.games.utils

/**
 * Two values kept together.
 */
data class Pair<A, B>(val first: A, val second: B)
