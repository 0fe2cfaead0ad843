/*
 * Drives the episode list screen from PlayerScreenTest and checks what the data layer stores in
 * the app's files folder. The first test serves the catalogue, then starts the screen a second
 * time after a simulated fresh process. The second test needs no server.
 */
package com.zalvatra.player

import android.widget.TextView
import com.zalvatra.player.philip.GameManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import videoserver.VideoServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DataManagerTest : PlayerScreenTest() {

    @Test
    fun theCatalogueAddsItsEpisodeAndObjectAndTheNextStartFetchesTheEpisodeImage() {
        serve()
        start()
        // With 98 rows the new episode is the last one, at 0-based position 97. idleUntil only
        // waits, so a timeout shows up in the asserts below.
        idleUntil { list.adapter!!.itemCount == 98 }
        assertEquals("ROCKET", item(97).findViewById<TextView>(R.id.video_item_title)!!.text)
        // The object table is keyed by episode number 98, one more than the row's position.
        val rocket = GameManager.getInstance(app).offlineObjects[98]
        assertEquals(listOf("rocket", 2, 5), listOf(rocket.name, rocket.start, rocket.duration))
        val images = listOf("rocket.png", "rocket_icon.png").map { File(app.filesDir, it) }
        idleUntil { images.all { it.exists() } }
        assertTrue(images.all { it.exists() })

        // The image goes under the number that the list shows for the episode.
        close()
        // Clears the process-wide holders so that the second start behaves as it would in a new
        // process.
        freshProcess()
        start()
        val image = File(app.filesDir, "98.jpg")
        idleUntil { image.exists() }
        // The saved image must match the served file byte for byte.
        assertArrayEquals(File(VideoServer.FOLDER, "list/pic/bg/98.jpg").readBytes(), image.readBytes())
    }

    @Test
    fun aStoredFirstEpisodeIsListedOnce() {
        File(app.filesDir, "1.mp4").writeBytes(byteArrayOf(1))
        start()
        // A stored 1.mp4 must yield id 1 exactly once.
        assertEquals(listOf(1), DataManager.getInstance(app).getDownloadedVideoIds())
    }
}
