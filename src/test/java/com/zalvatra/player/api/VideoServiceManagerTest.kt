/*
 * Checks that VideoServiceManager resumes a download from its temp file. The temp file holds the
 * real first 1000 bytes, and the served copy has zeros there. The listener's single callback must
 * report the finished 2.mp4 with every byte of the real episode.
 */
package com.zalvatra.player.api

import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.PlayerScreenTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import videoserver.VideoServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoServiceManagerTest : PlayerScreenTest() {

    @Test
    fun aDownloadGoesOnFromItsTempFileByRange() {
        online()
        val episode = File(VideoServer.FOLDER, "v2/episodes/2").readBytes()
        // The served copy differs in the part already downloaded, so only a range request gives the whole episode back.
        val folder = Files.createTempDirectory("served").toFile()
        File(folder, "v2/episodes").mkdirs()
        // Zeros replace the first 1000 bytes, so a full request would copy them into the result
        // and fail the byte check.
        File(folder, "v2/episodes/2").writeBytes(ByteArray(1000) + episode.copyOfRange(1000, episode.size))
        serve(folder)
        val tmp = StorageUtils.getTmpMP4File(app, "2").apply { writeBytes(episode.copyOf(1000)) }
        // The latch blocks the test until either callback fires, for at most 10 seconds.
        // result.single() then fails if no callback fired or both did.
        val done = CountDownLatch(1)
        val result = mutableListOf<Any?>()
        val listener = object : ProgressListener {
            override fun onProgressUpdate(totalBytesRead: Long, length: Long, done: Boolean, videoId: String) {}
            override fun onSuccess(file: File, fileId: String) { result += file; done.countDown() }
            override fun onError(videoId: String, errorMsg: String?) { result += errorMsg; done.countDown() }
        }
        VideoServiceManager(app, listener, "list-n.json", "").download("2", listener)
        done.await(10, TimeUnit.SECONDS)
        assertEquals(File(app.filesDir, "2.mp4"), result.single())
        assertArrayEquals(episode, (result.single() as File).readBytes())
        // The temp file must be gone once it has become 2.mp4.
        assertFalse(tmp.exists())
    }
}
