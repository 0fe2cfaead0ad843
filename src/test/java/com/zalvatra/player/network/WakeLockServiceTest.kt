/*
 * Checks WakeLockService while a download runs. A local HttpServer at the app's video_server_url
 * holds its answer for episode 2 on a latch. While it waits, the service can be seen mid-download
 * with a foreground notification and a held wake lock. After the three-byte answer, the service
 * must have stopped itself and left the finished notification. The finally block releases the
 * latch and stops the server even when an assert fails.
 */
package com.zalvatra.player.network

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.sun.net.httpserver.HttpServer
import com.zalvatra.player.DataManager
import com.zalvatra.player.PlayerScreenTest
import com.zalvatra.player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class WakeLockServiceTest : PlayerScreenTest() {

    @Test
    fun holdsTheWakeLockAndNotificationWhileADownloadRunsThenStops() {
        online()
        val answer = CountDownLatch(1)
        val url = Uri.parse(app.getString(app.resources.getIdentifier("video_server_url", "string", app.packageName)))
        val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0).apply {
            createContext("/v2/episodes/2") { exchange ->
                answer.await()
                exchange.sendResponseHeaders(200, 3)
                exchange.responseBody.use { it.write(byteArrayOf(1, 2, 3)) }
            }
            start()
        }
        try {
            DataManager.getInstance(app).download("2")
            // The shadow hands over the intent that the download started, and a service controller
            // runs create and one start command with it.
            val controller = Robolectric.buildService(WakeLockService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            idle(0.5)
            val service = shadowOf(controller.get())
            assertNotNull(service.lastForegroundNotification)
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
            assertFalse(service.isStoppedBySelf)
            // Meanwhile the list shows the download on episode 2, not on its neighbour.
            assertEquals(listOf(1, 0), (1..2).map { DataManager.getInstance(app).getVideoList().first[it].state!!.state })

            // Releasing the latch lets the three bytes go out and the download end.
            answer.countDown()
            idleUntil { service.isStoppedBySelf }
            assertTrue(service.isStoppedBySelf)
            val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(WakeLockService.NOTIFICATION_ID)
            assertEquals(app.getString(R.string.notification_downloading_finished_title), shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        } finally {
            // A second countDown has no effect once the count is zero.
            answer.countDown()
            server.stop(0)
        }
    }
}
