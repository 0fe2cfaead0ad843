package com.zalvatra.core.video

import com.badlogic.gdx.files.FileHandle
import java.io.FileNotFoundException

/**
 * Plays a video file over a game scene.
 */
interface VideoPlayer {
    @Throws(FileNotFoundException::class)
    fun play(file: FileHandle)

    /** Draws the current frame; called from the scene's render. */
    fun render()

    val isPlaying: Boolean

    /** True once the first frame is ready to show. */
    val isBuffered: Boolean

    fun stop()

    fun dispose()

    fun setOnCompletionListener(listener: CompletionListener)

    interface CompletionListener {
        fun onCompletionListener(file: FileHandle)
    }
}
