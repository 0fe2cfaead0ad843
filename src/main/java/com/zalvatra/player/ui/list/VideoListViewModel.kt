package com.zalvatra.player.ui.list

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvatra.common.file.StateHolder
import com.zalvatra.player.DataManager
import com.zalvatra.player.network.ConnectivityDetector
import com.zalvatra.player.service.CrashlyticsLog
import com.zalvatra.player.ui.list.core.DownloadListener
import com.zalvatra.player.ui.list.core.model.VideoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel for the video list screen.
 *
 * This class manages the UI state, handles data loading, and coordinates with the
 * [DataManager] to access video data and downloading functionality. It uses StateFlow
 * and SharedFlow to expose state and events to the UI layer.
 *
 * ## Responsibilities
 * - Loading video list data
 * - Managing download operations through [DataManager]
 * - Saving and restoring the list scroll state
 * - Exposing UI state via [uiState]
 * - Forwarding download state updates via [downloadStateUpdate]
 *
 * ## Threading
 * The video list and downloaded IDs are loaded on the IO dispatcher.
 */
class VideoListViewModel(application: Application) : AndroidViewModel(application), DownloadListener {

    /**
     * Companion object containing constants for the ViewModel.
     */
    companion object {
        private const val TAG = "VideoListViewModel"
        private const val PREFS_NAME = "video_list_state"
        private const val KEY_SCROLL_POSITION = "scroll_position"
        private const val KEY_SCROLL_OFFSET = "scroll_offset"
        private const val KEY_SPAN_COUNT = "span_count"
        /**
         * This flag is set on every save and cleared only by markRestoreComplete, so a saved
         * position survives until a restore is confirmed.
         */
        private const val KEY_PENDING_RESTORE = "pending_restore"
    }

    init {
        // The identity hash tells instances apart in the log, showing whether a ViewModel survived
        // a configuration change.
        Log.d(TAG, "ViewModel CREATED: ${System.identityHashCode(this)}")
    }

    private val prefs: SharedPreferences by lazy {
        getApplication<Application>().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Saves the current list scroll state to SharedPreferences and marks it as pending restore.
     *
     * @param position The first visible item position in the list.
     * @param offset Pixel offset of the first visible item from the top edge.
     * @param spanCount Number of columns in the grid layout.
     */

    fun saveListState(position: Int, offset: Int, spanCount: Int) {
        Log.d(TAG, "saveListState: position=$position, offset=$offset, spanCount=$spanCount")
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // the getters below see the new values straight away.
        prefs.edit()
            .putInt(KEY_SCROLL_POSITION, position)
            .putInt(KEY_SCROLL_OFFSET, offset)
            .putInt(KEY_SPAN_COUNT, spanCount)
            .putBoolean(KEY_PENDING_RESTORE, true)
            .apply()
    }

    /**
     * Returns true if there is a pending state restore.
     */
    fun hasPendingRestore(): Boolean =
        prefs.getBoolean(KEY_PENDING_RESTORE, false)

    /**
     * Returns the saved scroll position as Pair(position, offset).
     */
    fun getSavedScrollPosition(): kotlin.Pair<Int, Int> =
        prefs.getInt(KEY_SCROLL_POSITION, 0) to prefs.getInt(KEY_SCROLL_OFFSET, 0)

    /**
     * Returns the saved span count.
     */
    fun getSavedSpanCount(): Int =
        prefs.getInt(KEY_SPAN_COUNT, 1)

    /**
     * Clears the pending restore flag after the scroll position has been restored.
     */
    fun markRestoreComplete() {
        Log.d(TAG, "markRestoreComplete")

        prefs.edit().putBoolean(KEY_PENDING_RESTORE, false).apply()
    }

    /**
     * With no replay or buffer, emit suspends until every current collector takes the event, and
     * an event emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<VideoListEvent>()
    val events: SharedFlow<VideoListEvent> = _events.asSharedFlow()

    private val _uiState = MutableStateFlow<VideoListUiState>(VideoListUiState.Loading)
    val uiState: StateFlow<VideoListUiState> = _uiState.asStateFlow()

    // State updates for downloads
    private val _downloadStateUpdate = MutableSharedFlow<DownloadStateUpdate>()
    val downloadStateUpdate: SharedFlow<DownloadStateUpdate> = _downloadStateUpdate.asSharedFlow()

    /** Last successfully loaded video list */
    private var cachedVideoList: Pair<SparseArray<VideoItem>, Map<String, Int>>? = null

    /**
     * Lazy initialization of DataManager instance.
     * Uses lazy to ensure it's only created when first accessed and reused.
     */
    internal val dataManager: DataManager by lazy {
        // Uses the Application context, so no Activity is held by DataManager.
        DataManager.getInstance(application)
    }

    /**
     * Initiates a video download if network connectivity is available.
     *
     * @param fileId The name of the file/video to download.
     */
    fun downloadVideo(fileId: String) {
        CrashlyticsLog.getInstance().log("ViewModel: actionDownload() for file ${fileId}")

        // Connectivity is checked only when the request is made; offline, no download is started
        // and only NoInternetConnection is emitted.
        if (ConnectivityDetector.isConnectedToInternet(getApplication())) {
            CrashlyticsLog.getInstance().log("isConnectedToInternet")
            // The download is requested before DownloadStarted is emitted, so the event follows
            // the request.
            dataManager.download(fileId)
            // Notify the UI that the download has started
            viewModelScope.launch {
                _events.emit(VideoListEvent.DownloadStarted(fileId))
            }
        } else {
            viewModelScope.launch {
                _events.emit(VideoListEvent.NoInternetConnection)
            }
        }
    }

    /**
     * Retrieves the current list of downloaded video IDs.
     *
     * @return A List<Int> of IDs for videos that have been downloaded.
     */
    fun getDownloadedVideoIds(): List<Int> {
        return dataManager.getDownloadedVideoIds()?.toList() ?: listOf(1)
    }

    /**
     * Gets the downloaded video IDs starting from the given file ID.
     *
     * @param fileIdFrom The file ID to start from.
     * @return A List<Int> of IDs for the downloaded videos.
     */
    fun getDownloadedVideosFrom(fileIdFrom: Int): List<Int> {
        // A null result from DataManager gives an empty list.
        return dataManager.getDownloadedVideoIds(fileIdFrom)?.toList() ?: emptyList()
    }

    /**
     * Loads the video list and downloaded videos in the background.
     *
     * ## Loading Process
     * 1. Sets state to Loading
     * 2. Fetches the video list, then the downloaded videos, on the IO dispatcher
     * 3. Updates state to Success with the fetched data
     * 4. On error, shows Error state with exception message
     */
    fun loadVideoList() {
        viewModelScope.launch {

                // Show loading and fetch
                _uiState.value = VideoListUiState.Loading
                try {
                    // Both reads must succeed before anything is published; if either throws, the
                    // state becomes Error and cachedVideoList keeps its last good value.
                    val videoList = withContext(Dispatchers.IO) {
                        dataManager.getVideoList()
                    }
                    val downloadedIds = withContext(Dispatchers.IO) {
                        // A null result from DataManager counts as no downloaded videos.
                        dataManager.getDownloadedVideoIds()?.toList() ?: emptyList<Int>()
                    }
                    cachedVideoList = videoList
                    _uiState.value = VideoListUiState.Success(videoList, downloadedIds)
                } catch (e: Exception) {
                    // An exception with a null message still yields an Error state, with this
                    // fixed text.
                    _uiState.value = VideoListUiState.Error(e.message ?: "Unknown error")
                }

        }
    }

    /**
     * Reloads the video list.
     */
    fun refreshVideoList() {
        // Each call starts a separate load, so overlapping calls run in parallel and whichever
        // finishes last sets uiState.
        loadVideoList()
    }

    /**
     * Subscribes to download event notifications from DataManager.
     */
    fun subscribeToDownloadEvents() {
        dataManager.subscribeOnDownloadingEvents(this)
    }

    /**
     * Unsubscribes from download event notifications.
     */
    fun unsubscribeFromDownloadEvents() {
        dataManager.unSubscribeFromDownloadingEvents(this)
    }

    /**
     * Called when the ViewModel is about to be destroyed.
     *
     * Unsubscribes from DataManager's download events.
     */
    override fun onCleared() {
        super.onCleared()
        // Removes this listener from DataManager so it no longer holds this ViewModel once it is
        // cleared.
        unsubscribeFromDownloadEvents()
    }

    /**
     * DownloadListener implementation for receiving download progress updates.
     *
     * Forwards state changes to the UI layer via the downloadStateUpdate flow.
     *
     * @param fileName The name of the file being downloaded.
     * @param stateHolder The current state holder containing download status.
     */
    override fun onStateChange(fileName: String, stateHolder: StateHolder) {
        // Launching on viewModelScope moves the emission onto the main dispatcher whatever thread
        // reports the change; updates sent while no collector is active are lost.
        viewModelScope.launch {
            _downloadStateUpdate.emit(DownloadStateUpdate(fileName, stateHolder))
        }
    }
}
