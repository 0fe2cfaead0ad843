/*
 * Screen state of the video list: loading, an error message, or success carrying the items with
 * their name-to-index map plus the downloaded video ids.
 */
package com.zalvatra.player.ui.list

import android.util.Pair
import android.util.SparseArray

import com.zalvatra.player.ui.list.core.model.VideoItem

sealed class VideoListUiState {
    data object Loading : VideoListUiState()
    data class Success(
        val videoList: Pair<SparseArray<VideoItem>, Map<String, Int>>,
        val downloadedVideoIds: List<Int>
    ) : VideoListUiState()
    data class Error(val message: String) : VideoListUiState()
}
