/*
 * Keeps player screen state in a StateFlow and turns EventBus events into one-off PlayerEvents on
 * a SharedFlow. The bus subscription lasts from construction until onCleared. Each handler runs on
 * the main thread and launches a viewModelScope coroutine to emit, because emit suspends.
 */
package com.zalvatra.player.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvatra.common.UserPreferences
import com.zalvatra.player.event.ImageLoadedEvent
import com.zalvatra.player.event.MovingEvent
import com.zalvatra.player.event.ShowErrorEvent
import com.zalvatra.player.event.UpdateItemsEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The music flag is read only once, here. Later preference changes show up through
     * isMusicEnabled(), not in this state.
     */
    private val _uiState = MutableStateFlow(
        PlayerUiState(
            isMusicEnabled = UserPreferences.isMusicEnabled(application)
        )
    )
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * This flow has no replay and no buffer. An event emitted while nothing collects is dropped,
     * and emit waits for every active collector.
     */
    private val _events = MutableSharedFlow<PlayerEvent>()
    val events: SharedFlow<PlayerEvent> = _events.asSharedFlow()

    private val context: Application get() = getApplication()

    /**
     * update retries when the state changes concurrently, so the transform may run more than once
     * and should have no side effects.
     */
    private inline fun updateState(crossinline transform: (PlayerUiState) -> PlayerUiState) {
        _uiState.update { transform(it) }
    }

    init {
        EventBus.getDefault().register(this)
    }

    fun isMusicEnabled(): Boolean {
        return UserPreferences.isMusicEnabled(context)
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering lets the bus drop its reference to this ViewModel, so no handler fires
        // after it is cleared.
        EventBus.getDefault().unregister(this)
    }

    fun setSubscriptionVisible(visible: Boolean) {
        updateState { it.copy(isSubscriptionVisible = visible) }
    }

    fun setZoomMode(enabled: Boolean) {
        updateState { it.copy(isZoomMode = enabled) }
    }

    // EventBus handlers — bridge EventBus into SharedFlow

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImageLoadedEvent(event: ImageLoadedEvent) {
        viewModelScope.launch { _events.emit(PlayerEvent.ImageLoaded(event.id)) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMovingEvent(event: MovingEvent) {
        viewModelScope.launch {
            _events.emit(
                PlayerEvent.MovingStateChanged(event.fileName, event.isMoving)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowErrorEvent(event: ShowErrorEvent) {
        viewModelScope.launch {
            _events.emit(PlayerEvent.ShowError(event.error))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateItemsEvent(event: UpdateItemsEvent) {
        // No data from the event is passed on. Collectors only learn that the scroll items should
        // be redrawn.
        viewModelScope.launch { _events.emit(PlayerEvent.RedrawScrollItems) }
    }
}
