/*
 * Drives the episode list screen through PlayerScreenTest. It covers the list titles, the premium
 * offer a free user gets before playing, and the zoom that switches the grid between one and two
 * spans. It also covers the icon strip that moves with the list, the music toggle and the info
 * dialog. Each test starts the screen itself, and the shadow's started activities show where a tap
 * leads.
 */
package com.zalvatra.player.ui

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.zalvatra.DeviceMedia
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.ui.dialogs.InfoDialog
import com.zalvatra.player.PlayerScreenTest
import com.zalvatra.player.R
import com.zalvatra.player.philip.ScrollItems
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest : PlayerScreenTest() {

    /**
     * The offer counts as shown only when the view is VISIBLE; INVISIBLE and GONE both count as
     * hidden.
     */
    private val offerShown get() = activity.findViewById<View>(R.id.subscription)!!.visibility == View.VISIBLE

    @Test
    fun listShowsEveryTitle() {
        start()
        val titles = app.resources.getStringArray(R.array.video_files)
        assertTrue(titles.size >= 10)
        assertEquals(titles.size, list.adapter!!.itemCount)
        titles.forEachIndexed { i, title ->
            assertEquals(title.uppercase(), item(i).findViewById<TextView>(R.id.video_item_title)!!.text)
        }
    }

    @Test
    fun freeUserPlaysTheFreeEpisodeAfterTheOfferAndGetsOnlyTheOfferForAnother() {
        start()
        // After the offer for 0-based row 1 is closed, no activity is started, unlike row 0 below.
        tap(item(1))
        assertTrue(offerShown)
        activity.findViewById<View>(com.zalvatra.common.R.id.btn_esc)!!.performClick()
        idle(0.5)
        assertNull(shadowOf(app).nextStartedActivity)

        tap(item(0))
        assertTrue(offerShown)
        activity.findViewById<View>(com.zalvatra.common.R.id.btn_esc)!!.performClick()
        idle(0.5)
        assertFalse(offerShown)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        // Row 0 passes episode number 1, one more than its position.
        assertEquals(1, started.getIntExtra(Parameters.KEY_INT_IMAGE_URL, 0))
    }

    @Test
    fun zoomSwitchesBetweenOneAndTwoRows() {
        start()
        val layout = list.layoutManager as GridLayoutManager
        // The grid starts with one span, each zoom click swaps the count, and idle lets the change
        // run.
        assertEquals(1, layout.spanCount)
        activity.findViewById<View>(R.id.activity_main_btn_zoom)!!.performClick()
        idle(1.0)
        assertEquals(2, layout.spanCount)
        activity.findViewById<View>(R.id.activity_main_btn_zoom)!!.performClick()
        idle(1.0)
        assertEquals(1, layout.spanCount)
    }

    @Test
    fun theStripAboveFollowsTheListsScrollOnce() {
        start()
        val strip = activity.findViewById<ScrollItems>(R.id.activity_main_scroll_items)!!
        val icon = activity.findViewById<ImageView>(R.id.centerItem)!!
        // The icon moves by a fixed ratio of the list's scroll: the long toolbar button width over
        // the strip's big width. With a ratio of 0.5, a 10-pixel scroll would move it 5 pixels
        // left.
        val scale = app.resources.getDimension(R.dimen.toolbar_button_width_long) / strip.getBigWidth()
        val x = icon.x
        list.scrollBy(10, 0) // two items in view, neither centred afterwards
        assertEquals(-10 * scale, icon.x - x, 0.01f)
    }

    @Test
    fun soundTogglesTheMusic() {
        DeviceMedia.setUp(app)
        start()
        // The player is private, so it is read through reflection, and null counts as not playing.
        val field = PlayerActivity::class.java.getDeclaredField("music").apply { isAccessible = true }
        val music = { (field.get(activity) as MediaPlayer?)?.isPlaying == true }
        assertTrue(music())
        activity.findViewById<View>(R.id.activity_main_btn_sound)!!.performClick()
        assertFalse(music())
        // The toggle is also stored in the preferences.
        assertFalse(UserPreferences.isMusicEnabled(activity))
        activity.findViewById<View>(R.id.activity_main_btn_sound)!!.performClick()
        assertTrue(music())
    }

    @Test
    fun infoOpensTheInfoDialog() {
        start()
        activity.findViewById<View>(R.id.activity_main_btn_info)!!.performClick()
        idle(0.5)
        val dialog = activity.supportFragmentManager.findFragmentByTag(InfoDialog.TAG) as InfoDialog
        assertTrue(dialog.dialog!!.isShowing)
    }
}
