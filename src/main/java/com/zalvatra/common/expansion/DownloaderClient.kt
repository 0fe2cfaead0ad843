/*
 * Starts the expansion-file download service from a given context, giving it a notification
 * channel, a pending intent that reopens the given activity class, a fresh random salt and the key
 * string. On Android O and later, download() first registers a high-importance channel under
 * channelId and passes that channel's id. On older versions it passes channelId as is.
 */
package com.zalvatra.common.expansion

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.widget.Toast
import com.google.android.vending.expansion.downloader.impl.DownloaderService
import java.security.SecureRandom

class DownloaderClient(private val activity: Context, val className: Class<Any>) {

    private val RANDOM = SecureRandom()

    val channelId = "com.zalvatra.common.expansion.download"

    private val BASE64_PUBLIC_KEY =
        "YOUR_BASE64_PUBLIC_KEY"

    /**
     * Returns 16 new bytes from the shared SecureRandom on every call, so each download request
     * gets a different salt.
     */
    private fun getNextSalt(): ByteArray {
        val salt = ByteArray(16)
        RANDOM.nextBytes(salt)
        return salt
    }

    fun download() {
        var channel = channelId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = createNotificationChannel().id
        }
        val notifyIntent = Intent(activity, className)
        notifyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // From Android S a PendingIntent must state its mutability, so FLAG_MUTABLE is given
        // there; older versions use FLAG_UPDATE_CURRENT. Request code 0 means repeated calls
        // address the same PendingIntent.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                activity, 0,
                notifyIntent, PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(activity, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // The toast appears only when the service call returns 0; any other result shows nothing
        // here.
        if (DownloaderService.startDownloadServiceIfRequired(activity, channel, pendingIntent, getNextSalt(), BASE64_PUBLIC_KEY) == 0) {
            Toast.makeText(activity, "Download in process", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs on every download on O and later. Registering an id that already exists creates no
     * second channel, and the light and vibration settings take effect only when the channel is
     * first created.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): NotificationChannel {
        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val codingChallenge = NotificationChannel(channelId, "Downloading resources", NotificationManager.IMPORTANCE_HIGH)
        codingChallenge.enableLights(true)
        codingChallenge.lightColor = Color.RED
        codingChallenge.enableVibration(true)
        codingChallenge.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        notificationManager.createNotificationChannel(codingChallenge)
        return codingChallenge
    }

}
