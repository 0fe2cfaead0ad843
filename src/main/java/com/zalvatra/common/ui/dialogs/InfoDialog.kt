/*
 * Shows an info panel whose link rows each switch the same view to a colour check before that link
 * opens. A link click calls showConfirmDialog with the link's string resource. It hides the info
 * parts, shows the confirm parts, and gives the two confirm buttons a random colour and side. Each
 * button reports through onConfirmClick to an OnActionClickListener that opens the URL. The view
 * fields are filled in onCreateView, so the confirm step works only after the view exists. The
 * dialog window copies the activity's system UI flags when it is created and again on resume.
 */
package com.zalvatra.common.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.R
import java.util.Random

/**
 * Info panel with links. Picking a link switches the same view to a colour check, and only the
 * button of the colour the message names opens that link.
 */
class InfoDialog : DialogFragment() {

    /**
     * The view fields stay null until onCreateView finds them, and each later use goes through a
     * null check.
     */
    private var mInfoActions: View? = null
    private var mInfoText: View? = null
    private var mConfirmHeader: View? = null
    private var mConfirmButtons: View? = null
    private var leftButton: View? = null
    private var rightButton: View? = null
    private var mConfirmMessageTv: TextView? = null

    /**
     * Primary means the right colour was picked and secondary means the wrong one;
     * showConfirmDialog supplies the only implementation.
     */
    interface OnActionClickListener {
        fun onPrimaryButtonClick()
        fun onSecondaryButtonClick()
    }

    /**
     * The click handlers are static and take the dialog explicitly, so each lambda in onCreateView
     * passes this.
     */
    companion object {
        val TAG: String = "InfoDialog"

        fun newInstance(): InfoDialog {
            return InfoDialog()
        }

        private fun onCloseClick(dialog: InfoDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * Each link handler differs only in the URL string resource it hands to the confirm step.
         */
        private fun onFacebookClick(dialog: InfoDialog, view: View) {
            dialog.showConfirmDialog(R.string.url_facebook)
        }

        private fun onTwitterClick(dialog: InfoDialog, view: View) {
            dialog.showConfirmDialog(R.string.url_twitter)
        }

        private fun onInstagramClick(dialog: InfoDialog, view: View) {
            dialog.showConfirmDialog(R.string.url_instagram)
        }

        private fun onRateUsClick(dialog: InfoDialog, view: View) {
            dialog.showConfirmDialog(R.string.url_rateus)
        }

        /**
         * confirm is true for the button of the named colour: it closes the dialog and opens the
         * link. The other button leaves the check open for another try.
         */
        private fun onConfirmClick(
            confirm: Boolean,
            clickListener: OnActionClickListener,
            dialog: InfoDialog,
            view: View
        ) {
            if (confirm) {
                dialog.dismiss()
                clickListener.onPrimaryButtonClick()
            } else {
                clickListener.onSecondaryButtonClick()
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the view intent start from a plain Context; the URL itself comes
     * from the given string resource.
     */
    private fun openUrl(context: Context, urlId: Int) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(context.getString(urlId))
        context.startActivity(intent)
    }

    /**
     * The panels switch before the guards below, so a missing context or button still shows the
     * confirm parts, just without new listeners.
     */
    private fun showConfirmDialog(urlId: Int) {
        mInfoActions?.visibility = View.GONE
        mInfoText?.visibility = View.GONE
        mConfirmHeader?.visibility = View.VISIBLE
        mConfirmButtons?.visibility = View.VISIBLE

        val context = context ?: return
        val leftButton = leftButton ?: return
        val rightButton = rightButton ?: return

        // The secondary action is empty, so a wrong pick leaves the check showing for another try.
        val listener = object : OnActionClickListener {
            override fun onPrimaryButtonClick() {
                openUrl(context, urlId)
            }

            override fun onSecondaryButtonClick() {
            }
        }

        // The primary colour and the sides are each picked at random on every call.
        val isOrangeButtonPrimary = Random().nextBoolean()
        // The message names the primary colour; for example, isOrangeButtonPrimary = true makes it
        // name orange.
        mConfirmMessageTv?.text = getString(
            R.string.confirm_message,
            getString(if (isOrangeButtonPrimary) R.string.orange else R.string.blue)
        )
        // The side is chosen on its own. With isBlueLeftButton = false, orange is the left button,
        // and with orange primary the left button confirms.
        val isBlueLeftButton = Random().nextBoolean()
        val blue = if (isBlueLeftButton) leftButton else rightButton
        val orange = if (isBlueLeftButton) rightButton else leftButton
        blue.background = ContextCompat.getDrawable(context, R.drawable.confirm_action_background_blue)
        orange.background = ContextCompat.getDrawable(context, R.drawable.confirm_action_background_orange)
        // Blue confirms exactly when orange is not primary, so exactly one of the two buttons
        // opens the link.
        blue.setOnClickListener { onConfirmClick(!isOrangeButtonPrimary, listener, this, it) }
        orange.setOnClickListener { onConfirmClick(isOrangeButtonPrimary, listener, this, it) }
    }

    /**
     * Same window setup as ConfirmActionDialog: shown while not focusable, given the activity's
     * system UI visibility, then made focusable.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Before the fragment has a context, the default dialog is returned.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(context, R.style.NoMarginsDialogTheme)
        (activity as? BaseFullScreenActivity)?.requestImmersiveMode()
        // The window is shown while not focusable and receives the activity's system UI flags
        // before focus is cleared back on. This keeps the dialog under the same full-screen flags
        // as the activity.
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog.show()
        activity?.window?.let { window ->
            dialog.window?.decorView?.systemUiVisibility = window.decorView.systemUiVisibility
        }
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.dialog_info, container, false)
        // The layout must contain each of these ids; a missing one throws at the !! assertion.
        rootView.findViewById<View>(R.id.dlg_info_close)!!.setOnClickListener { onCloseClick(this, it) }
        rootView.findViewById<View>(R.id.dlg_info_facebook_root)!!.setOnClickListener { onFacebookClick(this, it) }
        rootView.findViewById<View>(R.id.dlg_info_twitter_root)!!.setOnClickListener { onTwitterClick(this, it) }
        rootView.findViewById<View>(R.id.dlg_info_instagram_root)!!.setOnClickListener { onInstagramClick(this, it) }
        rootView.findViewById<View>(R.id.dlg_info_rateus_root)!!.setOnClickListener { onRateUsClick(this, it) }

        mInfoActions = rootView.findViewById(R.id.dlg_info_actions_root)
        mInfoText = rootView.findViewById(R.id.dlg_info_text)
        mConfirmHeader = rootView.findViewById(R.id.dlg_confirm_header)
        mConfirmButtons = rootView.findViewById(R.id.dlg_confirm_buttons)
        leftButton = rootView.findViewById(R.id.dlg_confirm_action_left_btn)
        rightButton = rootView.findViewById(R.id.dlg_confirm_action_right_btn)
        mConfirmMessageTv = rootView.findViewById(R.id.dlg_confirm_action_message)
        return rootView
    }

    /**
     * Full-screen mode is requested again for the activity that remains after the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? BaseFullScreenActivity)?.requestImmersiveMode()
    }

    /**
     * The activity's current flags are copied again on every resume, not only when the dialog is
     * created.
     */
    override fun onResume() {
        super.onResume()
        activity?.window?.decorView?.systemUiVisibility?.let {
            dialog?.window?.decorView?.systemUiVisibility = it
        }
        (activity as? BaseFullScreenActivity)?.requestImmersiveMode()
    }
}
