/*
 * Creates a VideoPlayer sized by the given width and height.
 */
package com.zalvatra.core.video

interface VideoPlayerDelegate {
    fun createPlayer(w: Float, h: Float): VideoPlayer
}
