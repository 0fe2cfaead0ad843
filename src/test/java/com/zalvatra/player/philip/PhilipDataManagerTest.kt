/*
 * Checks PhilipDataManager.loadMissingObjects. The preference holds two object rows as JSON. After
 * the call, the episode list must be the bundled titles followed by those two, with the objects at
 * numbers 98 and 99.
 */
package com.zalvatra.player.philip

import com.zalvatra.common.UserPreferences
import com.zalvatra.common.utils.EpisodeUtils
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.DataManager
import com.zalvatra.player.PlayerScreenTest
import com.zalvatra.player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhilipDataManagerTest : PlayerScreenTest() {

    @Test
    fun rowsFollowTheBundledEpisodesAndAChangeDropsTheStaleFile() {
        val data = DataManager.getInstance(app)
        // The second row has a fifth field, which the asserts below show as the file name that
        // position 98 then uses.
        UserPreferences.setPhilips(app, """[["Rocket", 2, 5, "rocket"], ["Moon", 1, 3, "moon", "moon2"]]""")
        val kept = File(app.filesDir, "98.mp4").apply { writeText("kept") }
        // Both the finished file and the temp file of 99 must be deleted, while 98.mp4 must stay.
        val stale = listOf(File(app.filesDir, "99.mp4"), StorageUtils.getTmpMP4File(app, "99")).onEach { it.writeText("stale") }

        PhilipDataManager.loadMissingObjects(app, data.getVideoServiceManager()!!)

        val bundled = app.resources.getStringArray(R.array.video_files).toList()
        assertEquals(bundled + listOf("Rocket", "Moon"), EpisodeUtils.getEpisodes(UserPreferences.getEpisodes(app)))
        val game = GameManager.getInstance(app)
        assertEquals(listOf("rocket", "moon"), listOf(game.offlineObjects[98].name, game.offlineObjects[99].name))
        // List positions are 0-based: the 98th shows episode 98, the 99th downloads the changed file.
        assertEquals(listOf("98", "moon2"), listOf(game.getVideoFileName(97), game.getVideoFileName(98)))
        assertTrue(kept.exists())
        assertFalse(stale.any { it.exists() })
    }
}
