/*
 * Closed set of player instructions: play an asset or a video from a position, restart, or end the
 * playlist.
 */
package com.zalvatra.player.ui

sealed class PlaybackCommand {
    data class PlayAsset(val assetPath: String) : PlaybackCommand()
    data class PlayVideo(val path: String, val position: Long, val autoPlay: Boolean) : PlaybackCommand()
    data object RestartCurrent : PlaybackCommand()
    data object PlaylistComplete : PlaybackCommand()
}
