/*
 * Immutable event holding a single integer id, compared by value as a data class.
 */
package com.zalvatra.player.event

data class ImageLoadedEvent(val id: Int)
