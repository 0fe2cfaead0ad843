/*
 * Runs a video player screen. It keeps screen state in a StateFlow and sends one-shot playback
 * commands and UI events through shared flows that the view collects. initializePlaylist must run
 * first. It records the mode, the file list and the position that playNextVideo and playPrevVideo
 * later walk. Each play request first checks a stored flag that plays the "philip" asset instead.
 * A file id of 1 with a bundled free episode plays the "free" asset. Otherwise the file path is
 * resolved and a PlayVideo command is emitted. A touch inside the current video object's time
 * window collects its item through the game manager.
 */
package com.zalvatra.player.ui

import android.app.Application
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.PlayerConfig
import com.zalvatra.player.event.UpdateItemsEvent
import com.zalvatra.player.philip.GameManager
import com.zalvatra.player.philip.VideoObject
import com.zalvatra.player.service.CrashlyticsLog
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class VideoPlayerViewModel(application: Application) : AndroidViewModel(application) {

	companion object {
		private const val TAG = "VideoPlayerViewModel"
		private const val MILLIS_PER_SECOND = 1000
		private const val PHILIP_VIDEO_ID = -1
		/**
		 * 5,000 ms. Inside playPrevVideo, a position at or past this restarts the current video,
		 * and an earlier position steps back one entry.
		 */
		private const val DURATION_PLAY_PREV_VIDEO = 5 * MILLIS_PER_SECOND
	}

	private val context: Application
		get() = getApplication()

	private val gameManager by lazy { GameManager.getInstance(context) }

	private val _uiState = MutableStateFlow(VideoPlayerUiState())
	val uiState: StateFlow<VideoPlayerUiState> = _uiState.asStateFlow()

	/**
	 * These flows have no replay or buffer, so anything emitted while no collector is subscribed
	 * is dropped.
	 */
	private val _playbackCommand = MutableSharedFlow<PlaybackCommand>()
	val playbackCommand: SharedFlow<PlaybackCommand> = _playbackCommand.asSharedFlow()

	private val _events = MutableSharedFlow<VideoPlayerEvent>()
	val events: SharedFlow<VideoPlayerEvent> = _events.asSharedFlow()

	private var mode: String? = null
	private var fileIds: ArrayList<Int>? = null
	private var currentPositionInList: Int = 0
	/**
	 * Kept for single-item mode so playNextVideo can return to this item after the intro asset.
	 */
	private var requestedItemId: Int = -1

	/**
	 * Returns the file id to start from but does not start playback itself. It returns -1 early,
	 * leaving state untouched, when the item id is -1 or the list is null or empty. Any other
	 * action still stores -1 as the current id. positionInList must be a valid index: for [4, 7,
	 * 9] and position 1 it returns 7.
	 */
	fun initializePlaylist(action: String?, fileIds: ArrayList<Int>?, positionInList: Int, itemId: Int): Int {
		mode = action
		var currentFileId = -1

		when (mode) {
			"ACTION_PLAY_ITEM" -> {
				currentFileId = itemId
				requestedItemId = itemId
				if (currentFileId == -1) return -1
			}

			"ACTION_PLAY_LIST" -> {
				if (fileIds.isNullOrEmpty()) return -1
				currentPositionInList = positionInList
				currentFileId = fileIds[positionInList]
				this.fileIds = fileIds
			}
		}

		updateState { it.copy(currentFileId = currentFileId) }
		updateNavigationState()
		return currentFileId
	}

	fun toggleControls() {
		updateState { it.copy(isControlsVisible = !it.isControlsVisible) }
	}

	fun setControlsVisible(visible: Boolean) {
		updateState { it.copy(isControlsVisible = visible) }
	}

	fun setLocked(locked: Boolean) {
		updateState { it.copy(isLocked = locked) }
	}

	fun updatePlaybackState(state: PlaybackState) {
		updateState { it.copy(playbackState = state) }
	}

	fun handleScreenTouch(x: Float, y: Float, currentPosition: Long): Boolean {
		// Integer division truncates, so 12,999 ms counts as second 12.
		val timeInSeconds = (currentPosition / MILLIS_PER_SECOND).toInt()
		if (canCollectItem(timeInSeconds)) {
			// The image is fetched before openCurrentItem marks the item in the game manager,
			// which is also what isItemOpened reads.
			val itemImage = getItemImage()
			viewModelScope.launch {
				_events.emit(VideoPlayerEvent.ShowItemAnimation(x, y, itemImage))
			}
			openCurrentItem()
			EventBus.getDefault().post(UpdateItemsEvent())
			return true
		}
		return false
	}

	fun playNextVideo() {
		// -1 is both the empty value and PHILIP_VIDEO_ID, so after the intro asset the list
		// resumes from index 0. In single-item mode the requested item is played instead.
		if (_uiState.value.currentFileId == -1) {
			currentPositionInList = 0
			if (mode == "ACTION_PLAY_ITEM") play(requestedItemId)
			else fileIds?.let { play(it[currentPositionInList]) }
			return
		} else {
			// Wraps around: with 3 entries and index 2, the next call plays index 0.
			if (mode == "ACTION_PLAY_LIST") {
				fileIds?.let { lst ->
					if (lst.size > currentPositionInList + 1) {
						play(lst[++currentPositionInList])
					} else {
						currentPositionInList = 0
						play(lst[currentPositionInList])
					}
				}
			} else {
				// A real item in single-item mode has nothing after it, so the view is told the
				// playlist is complete.
				viewModelScope.launch {
					_playbackCommand.emit(PlaybackCommand.PlaylistComplete)
				}
			}
		}
		updateNavigationState()
	}

	fun playPrevVideo(currentPosition: Long) {
		// After the intro, the list entry at the stored position is replayed. In single-item mode
		// fileIds is null, so nothing plays.
		if (_uiState.value.currentFileId == -1) {
			fileIds?.let { play(it[currentPositionInList]) }
		} else if (mode == "ACTION_PLAY_LIST") {
			// At 6,000 ms the current video restarts, and at 3,000 ms the previous entry plays.
			if (currentPosition >= DURATION_PLAY_PREV_VIDEO) {
				viewModelScope.launch { _playbackCommand.emit(PlaybackCommand.RestartCurrent) }
				updateNavigationState()
			} else {
				fileIds?.let { lst ->
					if (currentPositionInList > 0 && lst.size > currentPositionInList - 1) {
						currentPositionInList--
					}
					play(lst[currentPositionInList])
				} ?: updateNavigationState()
			}
		} else {
			updateNavigationState()
		}
	}

	/**
	 * The current id, as text, is the file name passed for deletion. Playback then moves on as if
	 * the video had ended.
	 */
	fun handleIOException() {
		StorageUtils.deleteMP4File(context, _uiState.value.currentFileId.toString())
		playNextVideo()
	}

	fun requestExit() {
		viewModelScope.launch {
			_events.emit(VideoPlayerEvent.ExitPlayer)
		}
	}

	fun getCurrentFileId(): Int = _uiState.value.currentFileId

	fun getVideoObject(): VideoObject? = _uiState.value.videoObject

	/**
	 * Works like play, but it resumes at the given position without autoplay and leaves the
	 * prev/next flags unchanged.
	 */
	fun playAndPause(fileId: Int, position: Int) {
		// The one-argument call is read as a flag and cleared at once, so the intro plays only
		// until the flag is set again.
		if (UserPreferences.setShowPhilip(context)) {
			UserPreferences.setShowPhilip(context, false)
			updateState { it.copy(currentFileId = PHILIP_VIDEO_ID) }
			viewModelScope.launch {
				_playbackCommand.emit(PlaybackCommand.PlayAsset("philip"))
			}
			return
		} else if (fileId == 1 && PlayerConfig.hasBundledFreeEpisode) {
			updateState {
				it.copy(
					currentFileId = fileId,
					videoObject = gameManager.offlineObjects[fileId]
				)
			}
			viewModelScope.launch {
				_playbackCommand.emit(PlaybackCommand.PlayAsset("free"))
			}
			return
		}
		CrashlyticsLog.getInstance().log("VideoPlayerViewModel playAndPause $fileId")
		if (fileId == -1) return
		updateState { it.copy(currentFileId = fileId) }
		// Video names are indexed from 0, so file id 3 asks for name 2.
		val path = StorageUtils.getPathToVideoItem(context, gameManager.getVideoFileName(fileId - 1))
		Log.d(TAG, "video item from: $path")
		CrashlyticsLog.getInstance().log("video item from: $path")
		
		// With no path, no command is sent, yet the id and video object are still stored.
		path?.let {
			viewModelScope.launch {
				_playbackCommand.emit(
					PlaybackCommand.PlayVideo(
						path = it,
						position = position.toLong(),
						autoPlay = false
					)
				)
			}
		}
		updateState {
			it.copy(
				videoObject = gameManager.offlineObjects[fileId]
			)
		}
	}

	/**
	 * The window is inclusive: start 10 and duration 5 accept seconds 10 through 15.
	 */
	private fun canCollectItem(currentPositionInSeconds: Int): Boolean {
		val videoObject = _uiState.value.videoObject
		return (!isItemOpened()
				&& videoObject != null
				&& videoObject.start <= currentPositionInSeconds
				&& videoObject.start + videoObject.duration >= currentPositionInSeconds)
	}

	private fun isItemOpened(): Boolean {
		return gameManager.isItemOpened(_uiState.value.currentFileId)
	}

	private fun openCurrentItem() {
		gameManager.openItem(_uiState.value.currentFileId)
	}

	private fun getItemImage(): Drawable? {
		return gameManager.getImage(_uiState.value.currentFileId)
	}

	/**
	 * Callers pass file ids here: list entries or the requested item.
	 */
	private fun play(fileIdPosition: Int) {
		if (UserPreferences.setShowPhilip(context)) {
			UserPreferences.setShowPhilip(context, false)
			updateState { it.copy(currentFileId = PHILIP_VIDEO_ID) }
			viewModelScope.launch {
				_playbackCommand.emit(PlaybackCommand.PlayAsset("philip"))
			}
			return
		} else if (fileIdPosition == 1 && PlayerConfig.hasBundledFreeEpisode) {
			updateState { it.copy(currentFileId = fileIdPosition, videoObject = gameManager.offlineObjects[fileIdPosition]) }
			viewModelScope.launch {
				_playbackCommand.emit(PlaybackCommand.PlayAsset("free"))
			}
			return
		}
		CrashlyticsLog.getInstance().log("VideoPlayerViewModel play $fileIdPosition")
		if (fileIdPosition == -1) return

		updateState { it.copy(currentFileId = fileIdPosition, videoObject = gameManager.offlineObjects[fileIdPosition]) }
		val path = StorageUtils.getPathToVideoItem(context, gameManager.getVideoFileName(fileIdPosition - 1))
		Log.d(TAG, "video item from: $path")
		CrashlyticsLog.getInstance().log("video item from: $path")
		path?.let {
			viewModelScope.launch {
				_playbackCommand.emit(PlaybackCommand.PlayVideo(path = it, position = 0L, autoPlay = true))
			}
		}
		updateNavigationState()
	}

	private fun updateNavigationState() {
		val hasPrev = mode == "ACTION_PLAY_LIST" && currentPositionInList > 0
		// Next stays enabled in both modes because the list wraps and single-item mode ends with
		// PlaylistComplete. With no mode, both flags are false.
		val hasNext = mode == "ACTION_PLAY_LIST" || mode == "ACTION_PLAY_ITEM"
		
		updateState { it.copy(canPlayPrev = hasPrev, canPlayNext = hasNext) }
	}

	/**
	 * MutableStateFlow.update applies the change atomically by retrying, so the lambda may run
	 * more than once and must not have side effects.
	 */
	private inline fun updateState(update: (VideoPlayerUiState) -> VideoPlayerUiState) {
		_uiState.update(update)
	}
}
