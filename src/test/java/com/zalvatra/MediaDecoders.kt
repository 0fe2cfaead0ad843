package com.zalvatra

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * The device's H.264 decoder, as Robolectric's shadows stand for it on this host: ShadowMediaCodec
 * hands each sample on with its presentation time. It is listed in MediaCodecList by name, where
 * Media3 finds it, and is made by type (MediaCodec.createDecoderByType). Tests and the start command
 * call setUp() (DeviceMedia.setUp calls it) before a player is built.
 */
object MediaDecoders {
    private const val BUFFER_BYTES = 100_000
    private const val NAME = "host.avc.decoder"

    /** Samples decoded since setUp. */
    val decoded = java.util.concurrent.atomic.AtomicInteger()

    fun setUp() {
        decoded.set(0)
        val levels = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
            .map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel51 } }
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
            .setIsEncoder(false)
            .setProfileLevels(levels.toTypedArray())
            .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(NAME).setIsEncoder(false).setCapabilities(capabilities).build()
        )
        val decoder = ShadowMediaCodec.CodecConfig(BUFFER_BYTES, BUFFER_BYTES) { input, output ->
            if (input.hasRemaining()) decoded.incrementAndGet()
            output.put(input)
        }
        for (key in listOf(NAME, MediaFormat.MIMETYPE_VIDEO_AVC)) ShadowMediaCodec.addDecoder(key, decoder)
    }
}
