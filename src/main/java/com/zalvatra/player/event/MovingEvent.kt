/*
 * Immutable event pairing a moving flag with a file name, compared by value.
 */
package com.zalvatra.player.event

data class MovingEvent(val isMoving: Boolean, val fileName: String)
