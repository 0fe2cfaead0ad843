package com.zalvatra.games.movie

import android.content.res.AssetFileDescriptor
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.view.Surface
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * Decodes the video track of a clip (the file, else the asset descriptor) with MediaExtractor and
 * MediaCodec straight onto a Surface. The frame callback holds each frame until it is due, so the
 * clip plays at its own frame rate. The player owns the surface and releases it when play ends;
 * the asset descriptor it closes once the extractor has it.
 */
class MoviePlayer(
    private val outputSurface: Surface,
    private val frameCallback: FrameCallback,
    file: File?,
    afd: AssetFileDescriptor
) {
    private val extractor = MediaExtractor().apply {
        if (file != null) setDataSource(file.toString())
        else afd.use { setDataSource(it.fileDescriptor, it.startOffset, it.length) }
    }
    private val trackIndex = (0 until extractor.trackCount).firstOrNull {
        extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
    } ?: throw IOException("No video track")
    private val format: MediaFormat = extractor.getTrackFormat(trackIndex)
    val videoWidth = format.getInteger(MediaFormat.KEY_WIDTH)
    val videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT)

    @Volatile
    private var stopRequested = false

    /** Called before each decoded frame is released to the surface, with its presentation time. */
    interface FrameCallback {
        fun preRender(presentationTimeUsec: Long)
    }

    /** Told on the main thread that playback has ended or was stopped. */
    interface PlayerFeedback {
        fun playbackStopped()
    }

    fun requestStop() {
        stopRequested = true
    }

    /** Decodes the whole clip onto the surface; returns at its end or soon after requestStop. */
    fun play() {
        extractor.selectTrack(trackIndex)
        val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        try {
            decoder.configure(format, outputSurface, null, 0)
            decoder.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            while (!outputDone && !stopRequested) {
                if (!inputDone) {
                    val inIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(inIndex)!!, 0)
                        inputDone = size < 0
                        if (inputDone) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC)
                if (outIndex >= 0) {
                    outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    val render = info.size != 0
                    if (render) frameCallback.preRender(info.presentationTimeUs)
                    decoder.releaseOutputBuffer(outIndex, render)
                }
            }
        } finally {
            try { decoder.stop() } catch (e: IllegalStateException) { }
            decoder.release()
            extractor.release()
            outputSurface.release()
        }
    }

    /**
     * Runs a player on its own thread. Once the player returns, the feedback's playbackStopped is
     * posted to the main thread; waitForStop blocks until it is posted.
     */
    class PlayTask(private val player: MoviePlayer, private val feedback: PlayerFeedback) : Runnable {
        private val stopped = CountDownLatch(1)
        private val mainHandler = Handler(Looper.getMainLooper())

        fun execute() = Thread(this, "MoviePlayer").start()

        fun requestStop() = player.requestStop()

        fun waitForStop() = stopped.await()

        override fun run() {
            try {
                player.play()
            } finally {
                mainHandler.post { feedback.playbackStopped() }
                stopped.countDown()
            }
        }
    }

    companion object {
        private const val TIMEOUT_USEC = 10000L
    }
}
