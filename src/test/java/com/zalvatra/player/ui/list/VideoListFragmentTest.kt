package com.zalvatra.player.ui.list

import android.Manifest
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalvatra.SdCard
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.file.StateHolder
import com.zalvatra.common.ui.dialogs.ConfirmActionDialog
import com.zalvatra.common.ui.dialogs.ConfirmDeleteActionDialog
import com.zalvatra.common.ui.dialogs.clickColour
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.DataManager
import com.zalvatra.player.PlayerScreenTest
import com.zalvatra.player.R
import com.zalvatra.player.network.WakeLockService
import com.zalvatra.player.ui.Parameters
import com.zalvatra.player.ui.VideoPlayerActivity
import com.zalvatra.player.ui.list.core.DownloadListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import videoserver.VideoServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class VideoListFragmentTest : PlayerScreenTest() {
    /**
     * The bytes the server sends for episode 2, which is list position 1. Downloaded files, and
     * decrypted SD copies, are compared with them.
     */
    private val served = File(VideoServer.FOLDER, "v2/episodes/2").readBytes()
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.video_list_fragment) as VideoListFragment
    /**
     * The state number of the entry at a list position. In these tests it is 0 after a failed or
     * deleted download and 2 once the file is stored.
     */
    private fun state(position: Int) = DataManager.getInstance(app).getVideoList().first[position].state!!.state

    /**
     * Online and serving come before start, and the purchase after it, because buyPremium reaches
     * into the running activity.
     */
    private fun subscriberOnline() {
        online()
        serve()
        start()
        buyPremium()
    }

    @Test
    fun subscriberSeesTheDownloadToItsEndThenPlaysTheEpisode() {
        subscriberOnline()
        val seen = mutableListOf<Pair<Int, Long>>()
        DataManager.getInstance(app).subscribeOnDownloadingEvents(object : DownloadListener {
            override fun onStateChange(fileName: String, stateHolder: StateHolder) {
                // Records each state of file "2" with its percent, for example 512 of 2048 bytes
                // gives 25. coerceAtLeast(1) keeps the division defined while the total is still
                // 0. The list is guarded by its lock because the test thread reads it as well.
                if (fileName == "2") synchronized(seen) { seen += stateHolder.state to stateHolder.bytesDownloaded * 100 / stateHolder.bytesTotal.coerceAtLeast(1) }
            }
        })
        tap(item(1))
        // The tap first starts the wake lock service that covers the download.
        assertEquals(WakeLockService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val file = File(app.filesDir, "2.mp4")
        idleUntil(10.0) { file.exists() }
        assertArrayEquals(served, file.readBytes())
        // Progress up to the whole file, then downloaded.
        synchronized(seen) {
            // The first report is state 1 at 0 percent. distinct() drops repeated reports, so the
            // last two are state 1 at 100 and then state 2 at 100.
            assertEquals(1 to 0L, seen.first())
            assertEquals(listOf(1 to 100L, 2 to 100L), seen.distinct().takeLast(2))
        }
        idle(0.5)
        // Tapping a downloaded episode opens the player, with the episode id 2 in the
        // KEY_INT_IMAGE_URL extra.
        tap(item(1))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra(Parameters.KEY_INT_IMAGE_URL, 0))
    }

    @Test
    fun aWrongTokenTakesTheErrorPath() {
        online()
        val settings = File(Files.createTempDirectory("settings").toFile(), "player.xml")
        // The served settings get a different token value. The app's request then fails, and no
        // file or state is left behind.
        settings.writeText(File(VideoServer.SETTINGS).readText().replace("video_server_token\" translatable=\"false\">local", "video_server_token\" translatable=\"false\">other"))
        serve(settings = settings)
        start()
        buyPremium()
        tap(item(1))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast())
        assertFalse(File(app.filesDir, "2.mp4").exists())
        assertEquals(0, state(1))
    }

    @Test
    fun deleteModeByLongPressThenConfirmDeletesTheFileAndEndsAfterTenSeconds() {
        // A stored file and a leftover temporary copy, both of which the delete must remove.
        File(app.filesDir, "2.mp4").writeBytes(served)
        StorageUtils.getTmpMP4File(app, "2").writeBytes(served)
        start()
        val view = item(1)
        val time = SystemClock.uptimeMillis()
        // A long press: down, 1.6 s of main looper time, then up with the same timestamps.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Entering delete mode asks first; clickColour answers the dialog's view.
        clickColour((activity.supportFragmentManager.findFragmentByTag(ConfirmActionDialog.TAG) as ConfirmActionDialog).requireView())
        idle(0.5)
        assertTrue(fragment.mAdapter!!.isDeleteMode)
        // In delete mode, a tap on the entry asks to confirm the delete, and the positive button
        // confirms it.
        tap(item(1))
        val confirm = fragment.childFragmentManager.findFragmentByTag(ConfirmDeleteActionDialog.TAG) as ConfirmDeleteActionDialog
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0.5)
        assertFalse(File(app.filesDir, "2.mp4").exists())
        assertFalse(StorageUtils.getTmpMP4File(app, "2").exists())
        assertEquals(0, state(1))
        // Delete mode outlasts the delete itself and ends only after 10 s of looper time.
        assertTrue(fragment.mAdapter!!.isDeleteMode)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertFalse(fragment.mAdapter!!.isDeleteMode)
    }

    @Test
    @Config(shadows = [SdCard::class])
    fun withAnSdCardAndStoreExternalTheDownloadIsStoredEncrypted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The second external files directory stands for the SD card. registerStats gives it room
        // for the download.
        val videos = File(app.getExternalFilesDirs(null)[1], app.getString(com.zalvatra.common.R.string.external_dir))
        ShadowStatFs.registerStats(videos, 200_000, 200_000, 200_000)
        app.getSharedPreferences("settings", 0).edit().putBoolean("STORE_EXTERNAL", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        subscriberOnline()
        tap(item(1))
        val file = File(videos, "2")
        // The wait is on the state because the stored file is named "2", without .mp4, and is
        // written encrypted.
        idleUntil(10.0) { state(1) == 2 }
        assertFalse(File(app.filesDir, "2.mp4").exists())
        val (key, iv) = UserPreferences.getVideoKeys(app)
        // AES in CTR mode with the app's video key and IV turns the stored bytes back into exactly
        // the served bytes.
        val cipher = Cipher.getInstance("AES/CTR/NoPadding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }
        assertArrayEquals(served, cipher.doFinal(file.readBytes()))
    }
}
