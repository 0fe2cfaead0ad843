/*
 * Keeps the device awake and shows an ongoing notification while downloads run, then tears itself
 * down. On the first start command it creates a worker HandlerThread, goes foreground, subscribes
 * to DataManager download events, takes a timed wake lock and triggers a first check. Every
 * download state change posts a message to the worker thread, which counts active tasks off the
 * main thread. The worker passes that count in arg1 to uiHandler on the main thread. At zero,
 * uiHandler leaves the foreground, replaces the notification with a finished one, unsubscribes,
 * quits the worker and stops the service. The static mStarted flag prevents setting up twice
 * across repeated start commands.
 */
package com.zalvatra.player.network

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.zalvatra.common.file.StateHolder
import com.zalvatra.player.DataManager
import com.zalvatra.player.R
import com.zalvatra.player.ui.PlayerActivity
import com.zalvatra.player.ui.list.core.DownloadListener

/**
 * Foreground service that holds a wake lock and shows a download notification
 * while downloads are running, and stops itself once they are done.
 */
class WakeLockService : Service() {
    /**
     * A partial, non-reference-counted lock, created once per start in createWakeLock and released
     * in onDestroy.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var workerThread: HandlerThread? = null
    private var workerHandler: Handler? = null

    /**
     * The file name and state are ignored; any change just schedules a new count of active tasks.
     */
    private val downloadClient = object : DownloadListener {
        override fun onStateChange(fileName: String, stateHolder: StateHolder) {
            handleStateChange()
        }
    }

    // Runs on the main thread and updates or removes the download notification
    private val uiHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == WHAT_CODE_CHECK_ACTIVE_TASKS) {
                    // A nonzero count leaves the ongoing notification as it is.
                    if (msg.arg1 == 0) {
                        // no active tasks left: stop the service
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Leaving the foreground here also removes the ongoing notification;
                            // API 24+ takes the int flag, while older versions take the boolean
                            // form.
                            stopForeground(STOP_FOREGROUND_REMOVE)
                        } else {
                            stopForeground(true)
                        }
                        // The finished notification reuses NOTIFICATION_ID but is not ongoing and
                        // auto-cancels, so the user can dismiss it or tap it to open
                        // PlayerActivity.
                        dismissNotification()
                        // define if we must change notifications or not
                        if (msg.arg2 == 0) {
                            updateNotification(createDownloadingFinishedNotification(applicationContext))
                        }
                        unSubscribeOnDownloadEvents()
                        workerThread?.quit()
                        stopSelf()
                        // Reset so that a later start command runs the full setup again.
                        mStarted = false
                    }
                } else {
                    // Any other message code refreshes the in-progress notification.
                    updateNotification(createInProgressNotification(applicationContext))
                }
            }
        }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // Repeated start commands while running create no second thread, subscription or wake
        // lock; they only return START_STICKY.
        if (!mStarted) {
            workerThread =
                HandlerThread("handler_thread").apply {
                    start()
                }
            workerHandler =
                object : Handler(workerThread!!.looper) {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        // arg1 is the number of downloads still running: at 0 the UI handler
                        // stops the service and, with arg2 = 0, posts the finished notification.
                        val active = DataManager.getInstance(applicationContext).getActiveTasksCount()
                        val message = uiHandler.obtainMessage(WHAT_CODE_CHECK_ACTIVE_TASKS, active, 0)
                        message.sendToTarget()
                    }
                }
            startForeground(applicationContext, 0)
            subscribeOnDownloadEvents()

            createWakeLock()

            mStarted = true

            // An initial check, so a service started with no active downloads stops at once
            // instead of waiting for an event.
            handleStateChange()
        }
        // Asks the system to recreate the service if it is killed.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Quits the worker as well when the service is destroyed without going through uiHandler's
        // stop path.
        workerThread?.quit()
        clearWakeLock()
        super.onDestroy()
    }

    private fun startForeground(
        ctx: Context,
        activeDownloads: Int,
    ) {
        val notification = createInProgressNotification(ctx)
        // On API 26+, a notification needs its channel to exist before it is posted through
        // startForeground.
        createNotificationChannel(ctx)
        startForeground(NOTIFICATION_ID, notification)
    }

    private fun updateNotification(notification: Notification) {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
            NOTIFICATION_ID,
            notification,
        )
    }

    private fun createDownloadingFinishedNotification(ctx: Context): Notification {
        val builder =
            NotificationCompat
                .Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(createPendingIntent(ctx))
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentTitle(
                    ctx.getString(
                        R.string.notification_downloading_finished_title,
                    ),
                ).setContentText(
                    ctx.getString(
                        R.string.notification_downloading_finished_message,
                    ),
                )
        return builder.build()
    }

    private fun createInProgressNotification(ctx: Context): Notification {
        val builder =
            NotificationCompat
                .Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(createPendingIntent(ctx))
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentTitle(
                    ctx.getString(
                        R.string.notification_downloading_title,
                    ),
                ).setContentText(
                    ctx.getString(
                        R.string.notification_downloading_message,
                    ),
                )
        return builder.build()
    }

    private fun dismissNotification() {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    fun createPendingIntent(context: Context): PendingIntent {
        val notificationIntent = Intent(context, PlayerActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing PlayerActivity to the front and closes the
        // activities above it. Request code 0 with FLAG_UPDATE_CURRENT means both notifications
        // share one PendingIntent.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        return PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private val TAG: String = WakeLockService::class.java.simpleName

    private fun createWakeLock() {
        val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        try {
            wakeLock =
                pm
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:$TAG")
                    .apply {
                        // Not reference-counted, so a single release frees the lock no matter how
                        // often it was acquired.
                        setReferenceCounted(false)
                        // acquire with a timeout so the lock cannot be held forever
                        acquire(WAKE_LOCK_TIMEOUT_MS)
                    }
        } catch (e: java.lang.Exception) {
            // the service works on without a wake lock
        }
    }

    private fun clearWakeLock() {
        try {
            wakeLock?.apply {
                // The timed lock may already have lapsed, and releasing a lock that is not held
                // throws.
                if (isHeld) {
                    release()
                }
            }
        } catch (e: Exception) {
            // ignored
        }
    }

    private fun createNotificationChannel(ctx: Context) {
        // notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var channel: NotificationChannel =
                NotificationChannel(
                    CHANNEL_ID, ctx.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW,
                )
            channel.description = ctx.getString(R.string.notification_channel_description)
            ctx.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        }
    }

    private fun subscribeOnDownloadEvents() {
        DataManager
            .getInstance(applicationContext)
            .subscribeOnDownloadingEvents(downloadClient)
    }

    private fun unSubscribeOnDownloadEvents() {
        DataManager
            .getInstance(applicationContext)
            .unSubscribeFromDownloadingEvents(downloadClient)
    }

    private fun handleStateChange() {
        // Null-safe: a state change arriving before onStartCommand has built workerHandler does
        // nothing.
        workerHandler
            ?.obtainMessage(WHAT_CODE_CHECK_ACTIVE_TASKS)
            ?.sendToTarget()
    }

    companion object {

        const val WHAT_CODE_CHECK_ACTIVE_TASKS = 1

        private const val WAKE_LOCK_TIMEOUT_MS = 60_000L

        const val NOTIFICATION_ID = 100
        const val CHANNEL_ID = "download_channel"

        @JvmStatic
        var mStarted = false
            private set

        @JvmStatic
        fun isStarted(): Boolean = mStarted
    }
}
