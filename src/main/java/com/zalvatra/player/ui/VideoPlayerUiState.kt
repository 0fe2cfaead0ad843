package com.zalvatra.player.ui

import com.zalvatra.player.philip.VideoObject

/**
 * State holder for the VideoPlayer screen.
 */
data class VideoPlayerUiState(
    val playbackState: PlaybackState = PlaybackState.Idle,
    val currentFileId: Int = -1,
    val currentPosition: Long = 0L,
    val videoObject: VideoObject? = null,
    val isControlsVisible: Boolean = false,
    val isLocked: Boolean = false,
    val canPlayPrev: Boolean = false,
    val canPlayNext: Boolean = true,
)
