package com.zalvatra

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer

/**
 * The device's media decoders, as Robolectric's shadows stand for them on this host: setUp sets up
 * the H.264 decoder (MediaDecoders) and registers each clip and sound the app ships (src/main/assets,
 * src/main/res/raw) with the size, frame count and duration read from its file, so MediaExtractor +
 * MediaCodec decode its frames (this shadow reads one frame's bytes a sample and gives each its
 * presentation time) and MediaPlayer plays it for its length.
 * Tests and the start command use it with @Config(shadows = [DeviceMedia::class]).
 */
@Implements(MediaExtractor::class)
class DeviceMedia : ShadowMediaExtractor() {
    private var frame = 0

    @Implementation
    override fun advance(): Boolean = super.advance().also { if (it) frame++ }

    @Implementation
    override fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
        val sample = ByteBuffer.allocate(FRAME_BYTES)
        return super.readSampleData(sample, offset).also { if (it > 0) buffer.put(sample.array(), 0, it) }
    }

    @Implementation
    fun getSampleTime(): Long = frame * 1_000_000L / getTrackFormat(0).getInteger(MediaFormat.KEY_FRAME_RATE)

    companion object {
        private const val FRAME_BYTES = 64

        /** Frames decoded when the compositor last looked. */
        private var shown = 0

        fun setUp(context: Context) {
            MediaDecoders.setUp()
            shown = 0
            // An asset's descriptor is known by its place in the APK.
            DataSource.setFileDescriptorTransform { _, offset -> "apk@$offset" }
            val assets = File("src/main/assets")
            assets.walk().filter { it.extension in listOf("m4v", "mp4", "mp3") }.forEach { file ->
                context.assets.openFd(file.relativeTo(assets).path).use {
                    register(DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length), file)
                }
            }
            File("src/main/res/raw").listFiles()!!.forEach { file ->
                val id = context.resources.getIdentifier(file.nameWithoutExtension, "raw", context.packageName)
                register(DataSource.toDataSource("android.resource://${context.packageName}/$id"), file)
            }
        }

        /**
         * What the device's compositor does for each shown TextureView that has a listener: hands it a
         * SurfaceTexture once, then tells the listener when frames were decoded since its last look.
         */
        fun composite(view: View) {
            if (view is ViewGroup) for (i in 0 until view.childCount) composite(view.getChildAt(i))
            val listener = (view as? TextureView)?.surfaceTextureListener ?: return
            if (!view.isShown) return
            val texture = view.surfaceTexture
            if (texture == null) {
                val created = SurfaceTexture(0)
                view.setSurfaceTexture(created)
                listener.onSurfaceTextureAvailable(created, view.width, view.height)
            } else if (MediaDecoders.decoded.get() != shown) {
                shown = MediaDecoders.decoded.get()
                listener.onSurfaceTextureUpdated(texture)
            }
        }

        private fun register(source: DataSource, file: File) {
            val bytes = ByteBuffer.wrap(file.readBytes())
            val text = String(bytes.array(), Charsets.ISO_8859_1)
            if (file.extension == "mp3") {
                // Constant bit rate: length over the rate of the first frame header (MPEG-1 or 2, layer III).
                val rates = if (bytes.get(1).toInt() and 8 != 0) MPEG1_KBPS else MPEG2_KBPS
                val kbps = rates[(bytes.get(2).toInt() shr 4) and 15]
                ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(bytes.capacity() * 8 / kbps, 0))
                return
            }
            // MP4: duration from mvhd, size from tkhd (16.16 fixed point), frame count from stsz.
            val mvhd = text.indexOf("mvhd") + 4
            val tkhd = text.indexOf("tkhd") + 4
            val millis = (bytes.getInt(mvhd + 16) * 1000L / bytes.getInt(mvhd + 12)).toInt()
            val frameCount = bytes.getInt(text.indexOf("stsz") + 12)
            val format = MediaFormat.createVideoFormat("video/avc", bytes.getInt(tkhd + 76) shr 16, bytes.getInt(tkhd + 80) shr 16)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameCount * 1000 / millis)
            ShadowMediaExtractor.addTrack(source, format, ByteArray(frameCount * FRAME_BYTES))
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(millis, 0))
        }

        private val MPEG1_KBPS = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
        private val MPEG2_KBPS = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)
    }
}
