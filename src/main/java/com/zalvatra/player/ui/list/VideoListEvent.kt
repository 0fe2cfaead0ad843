/*
 * One-off video list events: download error, download started, or no internet connection.
 */
package com.zalvatra.player.ui.list

sealed class VideoListEvent {
    data class DownloadError(val message: String) : VideoListEvent()
    data class DownloadStarted(val fileId: String) : VideoListEvent()
    data object NoInternetConnection : VideoListEvent()
}
