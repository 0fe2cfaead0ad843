/*
 * One-off UI notifications: an error, a file's moving flag, a loaded image id, or a scroll-item
 * redraw.
 */
package com.zalvatra.player.ui

sealed class PlayerEvent {
    data class ShowError(val message: String) : PlayerEvent()
    data class MovingStateChanged(val fileName: String, val isMoving: Boolean) : PlayerEvent()
    data class ImageLoaded(val id: Int) : PlayerEvent()
    data object RedrawScrollItems : PlayerEvent()
}
