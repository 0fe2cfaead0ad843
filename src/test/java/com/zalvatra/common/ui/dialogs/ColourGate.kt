package com.zalvatra.common.ui.dialogs

import android.view.View
import android.widget.TextView
import com.zalvatra.common.R
import org.robolectric.Shadows.shadowOf

/** Clicks the colour button of a colour check (dialog [view]) that its message names, or the other one. */
fun clickColour(view: View, named: Boolean = true) {
    val orange = view.findViewById<TextView>(R.id.dlg_confirm_action_message)!!.text.contains(view.context.getString(R.string.orange))
    val namedRes = if (orange) R.drawable.confirm_action_background_orange else R.drawable.confirm_action_background_blue
    listOf(R.id.dlg_confirm_action_left_btn, R.id.dlg_confirm_action_right_btn).map { view.findViewById<View>(it)!! }
        .first { (shadowOf(it.background).createdFromResId == namedRes) == named }.performClick()
}
