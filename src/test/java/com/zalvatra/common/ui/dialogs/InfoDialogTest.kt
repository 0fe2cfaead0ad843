/*
 * Drives the info dialog of LettersGameActivity, started with GAME set to LETTERS. The test opens
 * the dialog from the activity's info button and picks the twitter row, which hides the action
 * rows and shows a colour check. The wrong colour leaves the dialog open and starts nothing. The
 * named colour starts an ACTION_VIEW intent for the twitter URL and removes the dialog. The test
 * then reopens the dialog and closes it.
 */
package com.zalvatra.common.ui.dialogs

import android.content.Intent
import android.os.Looper
import android.view.View
import com.zalvatra.AppTest
import com.zalvatra.common.R
import com.zalvatra.letters.LettersGameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class InfoDialogTest : AppTest() {
    private lateinit var controller: ActivityController<LettersGameActivity>

    /** Stops the game loop, which would otherwise run on beside the next tests' games, sharing libGDX's statics. */
    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    @Test
    fun infoButtonOpensTheDialogWhoseLinkOpensOnlyBehindTheNamedColour() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LettersGameActivity::class.java).putExtra("GAME", "LETTERS")
        controller = Robolectric.buildActivity(LettersGameActivity::class.java, intent).setup()
        val activity = controller.get()
        // Clicks the info button and idles so the fragment transaction commits; the lookup by tag
        // then finds the dialog, and the cast throws if none is shown.
        fun open(): InfoDialog {
            activity.findViewById<View>(com.zalvatra.letters.R.id.activity_main_btn_info)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return activity.supportFragmentManager.findFragmentByTag(InfoDialog.TAG) as InfoDialog
        }
        val dialog = open()
        val view = dialog.requireView()
        view.findViewById<View>(R.id.dlg_info_twitter_root)!!.performClick()
        assertEquals(View.GONE, view.findViewById<View>(R.id.dlg_info_actions_root)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.dlg_confirm_buttons)!!.visibility)

        val app = shadowOf(activity.application)
        clickColour(view, named = false)
        shadowOf(Looper.getMainLooper()).idle()
        // Null means the wrong colour started no activity.
        assertNull(app.nextStartedActivity)
        assertTrue(dialog.dialog!!.isShowing)

        clickColour(view)
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity takes the intent off the shadow's queue, so each started intent is
        // checked once.
        val intentOut = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intentOut.action)
        assertEquals(activity.getString(R.string.url_twitter), intentOut.dataString)
        assertNull(activity.supportFragmentManager.findFragmentByTag(InfoDialog.TAG))

        // A new dialog is opened, since the previous one was removed once the link opened.
        open().requireView().findViewById<View>(R.id.dlg_info_close)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(InfoDialog.TAG))
    }
}
