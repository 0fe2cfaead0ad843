/*
 * Event wrapping one error string, declared var so it can be reassigned after creation.
 */
package com.zalvatra.player.event

data class ShowErrorEvent(var error: String)
