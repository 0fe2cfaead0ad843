/*
 * Shows a confirmation dialog whose message names orange or blue, chosen by the caller's flag, and
 * asks the user to press the button of that color. The two buttons' colors are swapped at random
 * each time the view is built. Every click calls the primary callback when the tapped button has
 * the named color and the secondary one otherwise, then dismisses. On creation, resume and
 * dismissal the dialog copies the activity's system UI visibility onto its window and asks a
 * BaseFullScreenActivity host for immersive mode.
 */
package com.zalvatra.common.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.R
import java.util.Random

class ConfirmActionDialog: DialogFragment() {

    companion object {
        val TAG: String = "ConfirmActionDialog"
        private const val KEY_BUNDLE_BOOLEAN_PRIMARY_RIGHT = "KEY_BUNDLE_BOOLEAN_PRIMARY_RIGHT"

        /**
         * The flag travels in the arguments bundle and is read back in onCreateView; true makes
         * orange the primary color.
         */
        fun newInstance(primaryButtonRight: Boolean): ConfirmActionDialog {
            val args = Bundle()
            args.putBoolean(KEY_BUNDLE_BOOLEAN_PRIMARY_RIGHT, primaryButtonRight)
            val fragment = ConfirmActionDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The dialog is shown here, before it is returned, so its window's decor view exists when the
     * activity's system UI visibility is copied onto it; with no context the default dialog is
     * used.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
         return context?.let {
            val dialog = Dialog(it, R.style.NoMarginsDialogTheme)
            (activity as? BaseFullScreenActivity)?.requestImmersiveMode()
            dialog.window?.apply {
                // Flag 8 stays set only across show() and the visibility copy, and is cleared
                // right after.
                setFlags(8, 8)
            }
            dialog.show()
            activity?.window?.let { window ->
                dialog.window?.decorView?.systemUiVisibility = window.decorView.systemUiVisibility
            }
            dialog.window?.clearFlags(8)
            dialog
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_confirm_action, container, false)

        // With no context the inflated layout is returned as is, with no message text and no click
        // handlers.
        context?.let {ctx ->
            val dlgMessage = view.findViewById<TextView>(R.id.dlg_confirm_action_message)!!
            val closeBtn = view.findViewById<View>(R.id.dlg_info_close)!!
            closeBtn.setOnClickListener { dismiss() }

            val buttonRightOne = view.findViewById<View>(R.id.dlg_confirm_action_left_btn)!!
            val buttonRightTwo =
                view.findViewById<View>(R.id.dlg_confirm_action_right_btn)!!
            // Missing arguments read as false, so blue is then the primary color.
            val primaryButtonRight = arguments?.getBoolean(KEY_BUNDLE_BOOLEAN_PRIMARY_RIGHT, false) ?: false

            if (primaryButtonRight) {
                dlgMessage.text = getString(R.string.confirm_message, getString(R.string.orange))
            } else {
                dlgMessage.text = getString(R.string.confirm_message, getString(R.string.blue))
            }

            // Example: with the flag true and bool true, left is blue and right is orange, so
            // tapping right calls primary and left calls secondary. With bool false both the
            // colors and the checks flip, so orange still maps to primary.
            val bool = Random().nextBoolean()
            if(bool) {
                buttonRightOne.background =
                    ContextCompat.getDrawable(ctx, R.drawable.confirm_action_background_blue)
                buttonRightTwo.background =
                    ContextCompat.getDrawable(ctx, R.drawable.confirm_action_background_orange)
                buttonRightOne.setOnClickListener {
                    if(!primaryButtonRight) mOnActionClickListener?.onPrimaryButtonClick()
                    else mOnActionClickListener?.onSecondaryButtonClick()
                    dismiss()
                }
                buttonRightTwo.setOnClickListener {
                    if(primaryButtonRight) mOnActionClickListener?.onPrimaryButtonClick()
                    else mOnActionClickListener?.onSecondaryButtonClick()
                    dismiss()
                }
            } else {
                buttonRightOne.background =
                    ContextCompat.getDrawable(ctx, R.drawable.confirm_action_background_orange)
                buttonRightTwo.background =
                    ContextCompat.getDrawable(ctx, R.drawable.confirm_action_background_blue)
                buttonRightOne.setOnClickListener {
                    if(primaryButtonRight) mOnActionClickListener?.onPrimaryButtonClick()
                    else mOnActionClickListener?.onSecondaryButtonClick()
                    dismiss()
                }
                buttonRightTwo.setOnClickListener {
                    if(!primaryButtonRight) mOnActionClickListener?.onPrimaryButtonClick()
                    else mOnActionClickListener?.onSecondaryButtonClick()
                    dismiss()
                }
            }
        }
        return view
    }

    /**
     * Each dismissal asks the host for immersive mode again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? BaseFullScreenActivity)?.requestImmersiveMode()
    }

    override fun onResume() {
        super.onResume()
        // Recopies the activity's system UI visibility onto the dialog window on every resume, not
        // only at creation.
        activity?.window?.let { window ->
            dialog?.window?.decorView?.systemUiVisibility = window.decorView.systemUiVisibility
        }
        (activity as? BaseFullScreenActivity)?.requestImmersiveMode()
    }

    /**
     * Held only in this field, not in the arguments; when it is null, a click just dismisses.
     */
    private var mOnActionClickListener: OnActionClickListener? = null

    fun setOnActionClickListener(onActionClickListener: OnActionClickListener) {
        mOnActionClickListener = onActionClickListener
    }

    interface OnActionClickListener {
        fun onPrimaryButtonClick()
        fun onSecondaryButtonClick()
    }
}
