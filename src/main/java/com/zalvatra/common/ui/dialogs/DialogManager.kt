/*
 * Offers null-tolerant show and hide helpers for the app's dialogs, each keyed by a fragment tag.
 * A show call looks up the fragment under a tag and adds a new dialog only if the one found there
 * is not showing. A hide call dismisses that fragment only when its dialog is showing. A null
 * FragmentManager makes every call a no-op.
 */
package com.zalvatra.common.ui.dialogs

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogManager {
    fun showInfoDialog(fm: FragmentManager?) {
        fm ?: return
        val fragment = fm.findFragmentByTag(ConfirmActionDialog.TAG) as? DialogFragment
        val isAlreadyActive = fragment?.dialog?.isShowing == true
        if (!isAlreadyActive) {
            val dialog = InfoDialog.newInstance()
            dialog.show(fm, InfoDialog.TAG)
        }
    }

    fun showRateDialog(fm: FragmentManager?) {
        fm ?: return
        val fragment = fm.findFragmentByTag(ConfirmActionDialog.TAG) as? DialogFragment
        val isAlreadyActive = fragment?.dialog?.isShowing == true
        if (!isAlreadyActive) {
            val dialog = RateDialog.newInstance()
            dialog.show(fm, RateDialog.TAG)
        }
    }

    fun showConfirmDialog(
        fm: FragmentManager?,
        onActionClickListener: ConfirmActionDialog.OnActionClickListener,
        isOrangeButtonPrimary: Boolean
    ) {
        fm ?: return
        val fragment = fm.findFragmentByTag(ConfirmActionDialog.TAG) as? DialogFragment
        // This check is stricter than the others: a dialog that is showing but is not resumed, or
        // is already being removed, does not block a new one.
        val isAlreadyActive = fragment?.dialog?.isShowing == true && fragment.isResumed && !fragment.isRemoving
        if (!isAlreadyActive) {
            val dialog = ConfirmActionDialog.newInstance(isOrangeButtonPrimary)
            // The listener goes through the setter because newInstance carries only the color
            // flag.
            dialog.setOnActionClickListener(onActionClickListener)
            dialog.show(fm, ConfirmActionDialog.TAG)
        }
    }

    fun hideConfirmDialog(fm: FragmentManager?) {
        fm ?: return
        val fragment = fm.findFragmentByTag(ConfirmActionDialog.TAG) as? DialogFragment
        val isAlreadyActive = fragment?.dialog?.isShowing == true
        // A fragment found under the tag whose dialog is not showing is left in place.
        if (isAlreadyActive) {
            fragment?.dismiss()
        }
    }

    /**
     * No listener is set here, so at click time the dialog falls back to its parent fragment or
     * its activity.
     */
    fun showConfirmDeleteDialog(fm: FragmentManager?) {
        fm ?: return
        val fragment = fm?.findFragmentByTag(ConfirmDeleteActionDialog.TAG) as? DialogFragment
        val isAlreadyActive = fragment?.dialog?.isShowing == true
        if (!isAlreadyActive) {
            val dialog = ConfirmDeleteActionDialog.newInstance()
            dialog.show(fm!!, ConfirmDeleteActionDialog.TAG)
        }
    }

    @Deprecated("Use showConfirmDeleteDialog(FragmentManager) and implement OnActionClickListener in parent")
    fun showConfirmDeleteDialog(
        fm: FragmentManager?,
        onActionClickListener: ConfirmDeleteActionDialog.OnActionClickListener
    ) {
        fm ?: return
        val fragment = fm.findFragmentByTag(ConfirmDeleteActionDialog.TAG) as? DialogFragment
        val isAlreadyActive = fragment?.dialog?.isShowing == true
        if (!isAlreadyActive) {
            val dialog = ConfirmDeleteActionDialog.newInstance()
            dialog.apply {
                // A listener set here takes precedence over the parent fragment and the activity.
                setOnActionClickListener(onActionClickListener)
            }
            dialog.show(fm, ConfirmDeleteActionDialog.TAG)
        }
    }

    fun hideConfirmDeleteDialog(fm: FragmentManager?) {
        fm ?: return
        val fragment = fm.findFragmentByTag(ConfirmDeleteActionDialog.TAG) as? DialogFragment
        val isAlreadyActive = fragment?.dialog?.isShowing == true
        if (isAlreadyActive) {
            fragment?.dismiss()
        }
    }
}
