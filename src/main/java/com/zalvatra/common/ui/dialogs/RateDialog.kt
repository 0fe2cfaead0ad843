/*
 * Shows a rating prompt with three choices and, when the user picks rating, a second step that
 * asks them to press a button of a named colour before the rating URL opens. onCreateView inflates
 * the layout, keeps its views in nullable fields and wires the first-step buttons to companion
 * helpers. The rate choice calls showConfirmDialog, which swaps the visible sections, fills in the
 * message and randomly assigns the blue and orange backgrounds and click handlers. Later and Never
 * store a value through UserPreferences and close the dialog. onCreateDialog, onResume and
 * onDismiss copy the host activity's system UI flags onto the dialog window and re-request
 * immersive mode when the host is a BaseFullScreenActivity.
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
import com.zalvatra.common.UserPreferences
import java.util.Random

class RateDialog : DialogFragment() {

    /**
     * Row of first-step choices; it is hidden once the confirm step starts.
     */
    private var rateBtns: View? = null

    /**
     * These view fields are set in onCreateView and stay null before it, which is why
     * showConfirmDialog returns early if any of them is missing.
     */
    private var mConfirmHeader: View? = null
    private var mConfirmButtons: View? = null
    private var leftButton: View? = null
    private var rightButton: View? = null
    private var mConfirmMessageTv: TextView? = null
    private var mConfirmMessageTitle: TextView? = null

    /**
     * Callback for the confirm step: primary is the continue path and secondary the stop path. In
     * showConfirmDialog primary opens the URL and secondary does nothing, so a wrong press leaves
     * the dialog open.
     */
    interface OnActionClickListener {
        fun onPrimaryButtonClick()
        fun onSecondaryButtonClick()
    }

    companion object {

        val TAG = RateDialog::class.java.simpleName
        /**
         * Value stored by Later; Never stores Int.MAX_VALUE instead.
         */
        private const val RATE_LATER_COUNT = 15

        fun newInstance(): RateDialog {
            return RateDialog()
        }

        private fun showRateConfirm(dialog: RateDialog, view: View) {
            dialog.showConfirmDialog(R.string.url_rateus)
        }

        /**
         * If the fragment has no activity, nothing is stored, but the dialog is still dismissed.
         */
        private fun setLaterAndDismiss(dialog: RateDialog, view: View) {
            (dialog.activity)?.let {
                UserPreferences.setShowRate(it, RATE_LATER_COUNT)
            }
            dialog.dismiss()
        }

        private fun setNeverAndDismiss(dialog: RateDialog, view: View) {
            (dialog.activity)?.let {
                UserPreferences.setShowRate(it, Int.MAX_VALUE)
            }
            dialog.dismiss()
        }

        /**
         * Handler for the blue left button. It continues only when isBlueButtonCorrect is false,
         * which is the case where the message names blue. Unlike the other three handlers, it
         * calls the listener before dismissing.
         */
        private fun confirmLeftInvertedAction(
            isBlueButtonCorrect: Boolean,
            clickListener: OnActionClickListener,
            dialog: RateDialog,
            view: View
        ) {
            if (!isBlueButtonCorrect) {
                clickListener.onPrimaryButtonClick()
                dialog.dismiss()
            } else {
                clickListener.onSecondaryButtonClick()
            }
        }

        /**
         * Handler for the orange right button when blue is on the left. It continues when
         * isBlueButtonCorrect is true, which is the case where the message names orange.
         */
        private fun confirmLeftAction(
            isBlueButtonCorrect: Boolean,
            dialog: RateDialog,
            clickListener: OnActionClickListener,
            view: View
        ) {
            if (isBlueButtonCorrect) {
                //continue action
                dialog.dismiss()
                clickListener.onPrimaryButtonClick()
            } else {
                //stop action
                clickListener.onSecondaryButtonClick()
            }
        }

        /**
         * Handler for the orange left button when blue is on the right. It follows the same rule
         * as confirmLeftAction.
         */
        private fun confirmRightAction(
            isBlueButtonCorrect: Boolean,
            dialog: RateDialog,
            clickListener: OnActionClickListener,
            view: View
        ) {
            if (isBlueButtonCorrect) {
                //continue action
                dialog.dismiss()
                clickListener.onPrimaryButtonClick()
            } else {
                //stop action
                clickListener.onSecondaryButtonClick()
            }
        }

        /**
         * Handler for the blue right button. It continues only when the message names blue,
         * mirroring confirmLeftInvertedAction.
         */
        private fun confirmRightInvertedAction(
            isBlueButtonCorrect: Boolean,
            dialog: RateDialog,
            clickListener: OnActionClickListener,
            view: View
        ) {
            if (!isBlueButtonCorrect) {
                //continue action
                dialog.dismiss()
                clickListener.onPrimaryButtonClick()
            } else {
                //stop action
                clickListener.onSecondaryButtonClick()
            }
        }

        private fun dismissDialog(dialog: RateDialog, view: View) {
            dialog.dismiss()
        }

    }

    private fun hideInfo() {
        rateBtns?.visibility = View.GONE
        mConfirmHeader?.visibility = View.VISIBLE
        mConfirmButtons?.visibility = View.VISIBLE
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the view intent start from a non-activity context. The context
     * is captured before the dialog dismisses, so the call can still run afterwards. startActivity
     * throws ActivityNotFoundException if no app handles the URI.
     */
    private fun openUrl(context: Context, urlId: Int) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(context.getString(urlId))
        context.startActivity(intent)
    }

    private fun showConfirm() {
        mConfirmHeader?.visibility = View.VISIBLE
        mConfirmButtons?.visibility = View.VISIBLE
    }

    /**
     * Turns the dialog into the confirm step. The section switch runs before the null checks, so
     * if the context or a view is missing, the confirm section appears without new text or click
     * handlers.
     */
    private fun showConfirmDialog(urlId: Int) {
        hideInfo()
        showConfirm()

        val context = context ?: return
        val leftButton = leftButton ?: return
        val rightButton = rightButton ?: return
        val mConfirmMessageTv = mConfirmMessageTv ?: return
        val mConfirmMessageTitle = mConfirmMessageTitle ?: return

        val listener = object : OnActionClickListener {
            override fun onPrimaryButtonClick() {
                openUrl(context, urlId)
            }

            override fun onSecondaryButtonClick() {
            }
        }

        // True makes the message name orange and false makes it name blue. Combined with the
        // handlers below, the button whose colour the message names is the one that opens the URL.
        // Example: true with blue on the left means the left (blue) button calls
        // confirmLeftInvertedAction and stops, while the right (orange) button calls
        // confirmLeftAction and opens the URL.
        val isBlueButtonCorrect = Random().nextBoolean()
        if (isBlueButtonCorrect) {
            mConfirmMessageTv.text = getString(R.string.confirm_message, getString(R.string.orange))
        } else {
            mConfirmMessageTv.text = getString(R.string.confirm_message, getString(R.string.blue))
        }
        mConfirmMessageTitle.setText(R.string.confirm_title)

        // A second, independent draw places blue on the left or right, so both the named colour
        // and its position vary between showings.
        val isBlueLeftButton = Random().nextBoolean()
        if (isBlueLeftButton) {
            leftButton.background = ContextCompat.getDrawable(context, R.drawable.confirm_action_background_blue)
            rightButton.background = ContextCompat.getDrawable(context, R.drawable.confirm_action_background_orange)
            //Blue is left button
            leftButton.setOnClickListener {
                confirmLeftInvertedAction(isBlueButtonCorrect, listener, this, it)
            }
            rightButton.setOnClickListener {
                confirmLeftAction(isBlueButtonCorrect, this, listener, it)
            }
        } else {
            leftButton.background = ContextCompat.getDrawable(context, R.drawable.confirm_action_background_orange)
            rightButton.background = ContextCompat.getDrawable(context, R.drawable.confirm_action_background_blue)
            //Blue is right button
            leftButton.setOnClickListener {
                confirmRightAction(isBlueButtonCorrect, this, listener, it)
            }
            rightButton.setOnClickListener {
                confirmRightInvertedAction(isBlueButtonCorrect, this, listener, it)
            }
        }

    }

    /**
     * Without a context, the default DialogFragment dialog is returned and none of the window
     * handling below runs.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.context
        if (context == null) {
            //Not possible to use context
            return super.onCreateDialog(savedInstanceState)
        }

        val dialog = Dialog(context, R.style.NoMarginsDialogTheme)
        when (activity) {
            is BaseFullScreenActivity -> {
                (activity as BaseFullScreenActivity).requestImmersiveMode()
            }
            else -> {
            }
        }
        // The window is non-focusable while it is shown and gets the activity's system UI flags.
        // Focus is only allowed again afterwards through clearFlags, so the buttons can then take
        // input.
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog.show()

        val activityWindow = activity?.window
        if (activityWindow != null) {
            dialog.window?.decorView?.systemUiVisibility =
                activityWindow.decorView.systemUiVisibility
        }
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each !! and each as TextView cast throws if dialog_rate lacks that id, so all of these
        // views must exist in the layout.
        val rootView = inflater.inflate(R.layout.dialog_rate, container, false)
        rootView.findViewById<View>(R.id.dlg_info_close)!!.setOnClickListener {
            dismissDialog(this, it)
        }

        rateBtns = rootView.findViewById(R.id.rate_btns)
        rootView.findViewById<View>(R.id.btn_five)!!.setOnClickListener {
            showRateConfirm(this, it)
        }
        rootView.findViewById<View>(R.id.btn_later)!!.setOnClickListener {
            setLaterAndDismiss(this, it)
        }
        rootView.findViewById<View>(R.id.btn_no)!!.setOnClickListener {
            setNeverAndDismiss(this, it)
        }

        mConfirmHeader = rootView.findViewById(R.id.dlg_confirm_header)
        mConfirmButtons = rootView.findViewById(R.id.dlg_confirm_buttons)
        // The confirm buttons start hidden while the header stays visible. The header shows the
        // rate title and text set below until showConfirmDialog replaces them.
        mConfirmButtons?.visibility = View.GONE
        leftButton = rootView.findViewById(R.id.dlg_confirm_action_left_btn)
        rightButton = rootView.findViewById(R.id.dlg_confirm_action_right_btn)
        mConfirmMessageTv = rootView.findViewById<View>(R.id.dlg_confirm_action_message) as TextView
        mConfirmMessageTitle = rootView.findViewById<View>(R.id.dlg_confirm_action_title) as TextView
        mConfirmMessageTitle?.setText(R.string.rate_title)
        mConfirmMessageTv?.setText(R.string.rate_text)

        return rootView
    }

    /**
     * Re-requests immersive mode on the host after the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        when (activity) {
            is BaseFullScreenActivity -> {
                (activity as BaseFullScreenActivity).requestImmersiveMode()
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Copies the activity's current system UI flags onto the dialog window on each resume, not
        // only at creation, so a resumed dialog matches the activity.
        activity?.window?.decorView?.systemUiVisibility?.let {
            dialog?.window?.decorView?.systemUiVisibility = it
        }
        when (activity) {
            is BaseFullScreenActivity -> {
                (activity as BaseFullScreenActivity).requestImmersiveMode()
            }
            else -> {
            }
        }
    }

}
