/*
 * Asks the user to confirm a delete with a standard AlertDialog: the positive button calls the
 * primary callback, the negative one calls the secondary, and both then dismiss. The callback
 * target is resolved at click time. onStart, onResume and onDismiss keep the host's immersive mode
 * and system UI visibility applied to the dialog window.
 */
package com.zalvatra.common.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.R

class ConfirmDeleteActionDialog : DialogFragment() {

    companion object {
        val TAG: String = "ConfirmDeleteActionDialog"

        fun newInstance(): ConfirmDeleteActionDialog {
            return ConfirmDeleteActionDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an activity the default dialog is returned, so no title, buttons or callbacks
        // are set.
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.apply {
                setTitle(R.string.dlg_confirm_delete_title)
                setMessage(R.string.dlg_confirm_delete_message)
                setNegativeButton(R.string.dlg_confirm_negative_btn) { _, _ ->
                    getListener()?.onSecondaryButtonClick()
                    dismiss()
                }
                setPositiveButton(R.string.dlg_confirm_positive_btn) { _, _ ->
                    getListener()?.onPrimaryButtonClick()
                    dismiss()
                }
            }
            builder.create()
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? BaseFullScreenActivity)?.requestImmersiveMode()
    }

    override fun onResume() {
        super.onResume()
        (activity as? BaseFullScreenActivity)?.requestImmersiveMode()
        // Unlike setupImmersiveMode, this copies the visibility without setting flag 8 first.
        dialog?.window?.let { window ->
            activity?.window?.decorView?.systemUiVisibility?.let { window.decorView.systemUiVisibility = it }
        }
    }

    override fun onStart() {
        super.onStart()
        setupImmersiveMode()
    }

    private var mOnActionClickListener: OnActionClickListener? = null

    fun setOnActionClickListener(onActionClickListener: OnActionClickListener) {
        mOnActionClickListener = onActionClickListener
    }

    private fun setupImmersiveMode() {
        (activity as? BaseFullScreenActivity)?.requestImmersiveMode()
        // apply returns the window, so clearFlags(8) runs after the visibility copy; with no
        // dialog window neither step runs.
        dialog?.window?.apply {
            setFlags(8, 8)
            activity?.window?.decorView?.systemUiVisibility?.let { decorView.systemUiVisibility = it }
        }?.clearFlags(8)
    }

    private fun getListener() : OnActionClickListener? {
        // A listener from the setter wins, then the parent fragment, then the activity; if none
        // implements the interface, clicks only dismiss.
        return mOnActionClickListener ?: (parentFragment as? OnActionClickListener) ?: activity as? OnActionClickListener
    }

    interface OnActionClickListener {
        fun onPrimaryButtonClick()
        fun onSecondaryButtonClick()
    }
}
