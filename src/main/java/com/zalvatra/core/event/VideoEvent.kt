package com.zalvatra.core.event

/**
 * Asks the host to play the video with this name.
 */
data class VideoEvent(val name: String)
