package com.zalvatra.common.ui.dialogs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zalvatra.AppTest
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoDialogTest : AppTest() {

    @Test
    fun linkOpensOnlyBehindTheNamedColour() {
        val activity = Robolectric.buildActivity(BaseFullScreenActivity::class.java).setup().get()
        DialogManager.showInfoDialog(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(InfoDialog.TAG) as InfoDialog
        val view = dialog.requireView()
        view.findViewById<View>(R.id.dlg_info_twitter_root)!!.performClick()
        assertEquals(View.GONE, view.findViewById<View>(R.id.dlg_info_actions_root)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.dlg_confirm_buttons)!!.visibility)

        val named = if (view.findViewById<TextView>(R.id.dlg_confirm_action_message)!!.text.contains(activity.getString(R.string.orange)))
            R.drawable.confirm_action_background_orange else R.drawable.confirm_action_background_blue
        val (right, wrong) = listOf(R.id.dlg_confirm_action_left_btn, R.id.dlg_confirm_action_right_btn)
            .map { view.findViewById<View>(it)!! }.partition { shadowOf(it.background).createdFromResId == named }
        val app = shadowOf(activity.application)
        wrong.single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(app.nextStartedActivity)
        assertTrue(dialog.dialog!!.isShowing)

        right.single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.url_twitter), intent.dataString)
        assertNull(activity.supportFragmentManager.findFragmentByTag(InfoDialog.TAG))
    }
}
