/*
 * Links a SeekBar with the music stream volume in both directions. Dragging sets the stream
 * volume. VolumeObserver, once the caller registers it through getObserver, copies the current
 * volume back into the bar. updateSeekBarProgress does nothing until init has stored the bar, and
 * destroy detaches the listener and drops the references.
 */
package com.zalvatra.player.ui.controller

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.widget.SeekBar

class VolumeController(
    context: Context,
    handler: Handler
) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val volumeObserver = VolumeObserver(handler)
    private var volumeSeekBar: SeekBar? = null
    private var onSeekStarted: (() -> Unit)? = null
    private var onSeekStopped: (() -> Unit)? = null

    fun init(
        seekBar: SeekBar,
        onSeekStarted: () -> Unit,
        onSeekStopped: () -> Unit
    ) {
        this.volumeSeekBar = seekBar
        this.onSeekStarted = onSeekStarted
        this.onSeekStopped = onSeekStopped

        // The max is set before progress so the progress is clamped to the stream's real range.
        seekBar.max = getMaxVolume()
        seekBar.progress = getVolume()

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so observer-driven updates also call setVolume with the
                // level just read.
                setVolume(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) = onSeekStarted()
            override fun onStopTrackingTouch(seekBar: SeekBar) = onSeekStopped()
        })
    }

    fun getVolume(): Int {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun setVolume(volume: Int) {
        // Flags of 0 show no system volume UI and play no sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    fun getMaxVolume(): Int {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    fun getObserver(): ContentObserver = volumeObserver

    fun updateSeekBarProgress() {
        volumeSeekBar?.progress = getVolume()
    }

    fun destroy() {
        volumeSeekBar?.setOnSeekBarChangeListener(null)
        volumeSeekBar = null
        onSeekStarted = null
        onSeekStopped = null
    }

    inner class VolumeObserver(handler: Handler) : ContentObserver(handler) {
        /**
         * Returning false means the observer is not told about changes it reports itself.
         */
        override fun deliverSelfNotifications(): Boolean = false
        override fun onChange(selfChange: Boolean) {
            updateSeekBarProgress()
        }
    }
}
