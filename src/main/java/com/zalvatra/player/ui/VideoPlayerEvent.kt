/*
 * One-off signals for the video player screen. ShowItemAnimation carries a position and an
 * optional drawable.
 */
package com.zalvatra.player.ui

import android.graphics.drawable.Drawable

sealed class VideoPlayerEvent {
    data object ItemCollected : VideoPlayerEvent()
    data object ExitPlayer : VideoPlayerEvent()
    data class ShowItemAnimation(
        val x: Float, val y: Float, val drawable: Drawable?
    ) : VideoPlayerEvent()
}
