/*
 * Shows and hides a bottom controls panel and a top lock panel by animating their y positions. A
 * 4-second timer hides them again after inactivity. isControlsVisible is the shared flag that
 * toggleControls flips. Showing always brings in the lock panel, and the controls panel only when
 * unlocked. Hiding removes both and cancels the timer. init must be called to wire the buttons and
 * start the first countdown, and destroy stops the timer.
 */
package com.zalvatra.player.ui.controller

import android.os.CountDownTimer
import android.view.View
import com.FunFoxStudios.animatedbutton.CheckButton
import com.FunFoxStudios.animatedbutton.DelayedCheckButton

class VideoControlsController(
    private val rootView: View,
    private val controlsPanel: View,
    private val lockControlsPanel: View,
    private val lockCheckButton: DelayedCheckButton,
    private val lockCheckMessage: View,
    private val playPauseButton: CheckButton
) {
    private var isControlsVisible = false

    /**
     * Interval equals total, so only onFinish matters, firing once 4000 ms after start.
     */
    private val hideControlsTimer = object : CountDownTimer(4000, 4000) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            // The guard keeps an expiring timer from ever showing the panels.
            if (isControlsVisible) {
                toggleControls()
            }
        }
    }

    interface ControlsListener {
        fun onPrevClicked()
        fun onNextClicked()
        fun onDoneClicked()
        fun onPlayPauseClicked(isPaused: Boolean)
    }

    fun init(listener: ControlsListener) {
        lockCheckMessage.visibility = View.GONE

        playPauseButton.setOnCheckedChangeListener(object : CheckButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                restartTimer()
                listener.onPlayPauseClicked(isChecked)
            }
        })

        lockCheckButton.setOnCheckedChangeListener(object : DelayedCheckButton.OnDelayedCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                hideControlsTimer.cancel()
                // The flag is forced to true so that the timer's later toggleControls call hides
                // both panels.
                isControlsVisible = true
                // Locking hides the controls but keeps the lock panel and message in view.
                // Unlocking brings the controls back.
                if (isChecked) {
                    lockCheckMessage.visibility = View.VISIBLE
                    hideControls()
                    showLock()
                } else {
                    lockCheckMessage.visibility = View.GONE
                    showControls()
                    showLock()
                }
                hideControlsTimer.start()
            }

            override fun onShortClickChecked() {
                hideControlsTimer.start()
            }

            // The timer is paused here until onCheckedChanged or onShortClickChecked starts it
            // again, so the panels stay up during the press.
            override fun onStarted() {
                hideControlsTimer.cancel()
            }
        })

        hideControlsTimer.start()
    }

    fun toggleControls() {
        // The old value is kept because the branch below depends on the state before the flip.
        val state = isControlsVisible
        isControlsVisible = !isControlsVisible

        if (!state) {
            hideControlsTimer.start()
            showLock()
            // While locked, only the lock panel appears.
            if (lockCheckButton.checked) hideControls()
            else showControls()
        } else {
            hideControlsTimer.cancel()
            hideControls()
            hideLock()
        }
    }

    /**
     * For example, with a root 1080 tall and a panel 200 tall, hiding moves the panel to 1280,
     * fully below the bottom. Showing moves it to 880, with its bottom edge on the root's bottom.
     */
    fun hideControls() { controlsPanel.animate().y((rootView.height + controlsPanel.height).toFloat()) }
    /**
     * The lock panel sits just above the root's top edge.
     */
    fun hideLock() { lockControlsPanel.animate().y((rootView.y - lockControlsPanel.height)) }
    fun showControls() { controlsPanel.animate().y((rootView.height - controlsPanel.height).toFloat()) }
    fun showLock() { lockControlsPanel.animate().y(rootView.y) }

    fun hideIfVisible() {
        if (isControlsVisible) toggleControls()
    }

    fun isLocked(): Boolean = lockCheckButton.checked
    fun setPlayPauseState(isPaused: Boolean) { playPauseButton.isChecked = isPaused }

    fun restartTimer() {
        hideControlsTimer.cancel()
        hideControlsTimer.start()
    }

    fun cancelTimer() { hideControlsTimer.cancel() }

    fun destroy() { hideControlsTimer.cancel() }

    /**
     * Jumps straight to the hidden positions with no animation. It relies on measured heights, and
     * before layout those heights are 0.
     */
    fun initControlPositions() {
        controlsPanel.y = (rootView.height + controlsPanel.height).toFloat()
        lockControlsPanel.y = (rootView.y - lockControlsPanel.height)
    }
}
