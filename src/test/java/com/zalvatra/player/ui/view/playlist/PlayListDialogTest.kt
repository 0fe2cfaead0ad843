/*
 * Drives the playlist dialog that the episode list's button opens. Choosing rows and pressing play
 * either starts the player with the chosen ids, or, when a free user picks more than the free
 * episode, shows the subscription offer and starts nothing. In both cases the chosen ids are saved
 * in UserPreferences.
 */
package com.zalvatra.player.ui.view.playlist

import android.view.View
import android.widget.ListView
import com.zalvatra.common.UserPreferences
import com.zalvatra.player.PlayerScreenTest
import com.zalvatra.player.R
import com.zalvatra.player.ui.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayListDialogTest : PlayerScreenTest() {

    private fun open(): View {
        start()
        activity.findViewById<View>(R.id.activity_main_btn_play_list)!!.performClick()
        idle(0.5)
        // The dialog is looked up by its tag after half a second of idling, and its view is
        // returned for finding rows and buttons.
        return (activity.supportFragmentManager.findFragmentByTag(PlayListDialog.TAG) as PlayListDialog).requireView()
    }

    @Test
    fun playStartsThePlayerWithTheChosenList() {
        val dialog = open()
        val rows = dialog.findViewById<ListView>(R.id.dlg_play_list_items)!!
        // Ten rows, one per episode; the second test shows their ids are 1 to 10.
        assertEquals(10, rows.count)
        // Row 0 is episode 1, the free one, so a free user can play it.
        rows.performItemClick(null, 0, 0)
        dialog.findViewById<View>(R.id.dlg_play_list_play)!!.performClick()
        idle(0.5)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(arrayListOf(1), started.getIntegerArrayListExtra(VideoPlayerActivity.KEY_ARRAY_INT_ITEMS))
        assertEquals(arrayListOf(1), UserPreferences.getPlaylistIds(app))
    }

    @Test
    fun aFreeUserGetsTheOfferForMoreThanTheFreeEpisode() {
        val dialog = open()
        dialog.findViewById<View>(R.id.dlg_play_list_clear)!!.performClick() // nothing chosen yet: it picks all
        dialog.findViewById<View>(R.id.dlg_play_list_play)!!.performClick()
        idle(0.5)
        // Nothing is started; the subscription panel on the list screen shows instead.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.subscription)!!.visibility)
        assertEquals((1..10).toList(), UserPreferences.getPlaylistIds(app))
    }
}
