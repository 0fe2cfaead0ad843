/*
 * Shows and hides the app's dialog fragments through a FragmentManager, returning silently when
 * the manager (or, for downloads, the downloader client) is null. Four of the show methods first
 * look up the fragment tagged ConfirmActionDialog.TAG and skip creating their dialog while that
 * fragment's window is showing. The hide methods find a fragment by tag and dismiss it only if its
 * dialog is visible. The object holds no state of its own; the FragmentManager's tag lookup is the
 * only shared state.
 */
package com.zalvatra.common.ui.dialogs

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

import com.zalvatra.common.expansion.DownloaderClient

object DialogManagerCommon {

    fun showInfoDialog(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) {
            return
        }

        // The guard is keyed on ConfirmActionDialog.TAG, not InfoDialog.TAG, so the info dialog is
        // skipped only while a confirm dialog is on screen.
        val currentFragment = fragmentManager.findFragmentByTag(ConfirmActionDialog.TAG)
        if (currentFragment is DialogFragment) {
            // A fragment whose dialog is null or hidden falls through, and a new dialog is shown.
            val dialog = (currentFragment as DialogFragment).dialog
            if (dialog != null && dialog.isShowing) {
                return
            }
        }

        val dialog = InfoDialog.newInstance()
        dialog.show(fragmentManager, InfoDialog.TAG)
    }

    fun showRateDialog(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) {
            return
        }

        // Same guard as showInfoDialog, keyed on the confirm dialog's tag.
        val currentFragment = fragmentManager.findFragmentByTag(ConfirmActionDialog.TAG)
        if (currentFragment is DialogFragment) {
            val dialog = (currentFragment as DialogFragment).dialog
            if (dialog != null && dialog.isShowing) {
                return
            }
        }

        val dialog = RateDialog.newInstance()
        dialog.show(fragmentManager, RateDialog.TAG)
    }


    fun showConfirmDeleteDialog(
        fragmentManager: FragmentManager?,
        onActionClickListener: ConfirmDeleteActionDialog.OnActionClickListener
    ) {
        if (fragmentManager == null) {
            return
        }

        val currentFragment = fragmentManager.findFragmentByTag(ConfirmActionDialog.TAG)
        if (currentFragment is DialogFragment) {
            val dialog = (currentFragment as DialogFragment).dialog
            if (dialog != null && dialog.isShowing) {
                return
            }
        }

        val dialog = ConfirmDeleteActionDialog.newInstance()
        // The listener is set on the fresh instance before show(), so it is in place when the
        // fragment is committed.
        dialog.setOnActionClickListener(onActionClickListener)
        dialog.show(fragmentManager, ConfirmDeleteActionDialog.TAG)
    }


    fun showDownloadDialog(
        fragmentManager: FragmentManager?,
        downloaderClient: DownloaderClient?
    ) {
        if (fragmentManager == null || downloaderClient == null) {
            return
        }

        // There is no visibility check here, so each call adds another DownloadDialog under the
        // same tag.
        DownloadDialog
            .newInstance(downloaderClient)
            .show(fragmentManager, DownloadDialog.TAG)
    }


    fun hideConfirmDeleteDialog(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) {
            return
        }

        // The safe cast returns early when no fragment has this tag or it is not a DialogFragment.
        val currentFragment = fragmentManager.findFragmentByTag(ConfirmDeleteActionDialog.TAG) as? DialogFragment ?: return
        val dialog = currentFragment.dialog
        if (dialog != null && dialog.isShowing) {
            currentFragment.dismiss()
        }
    }


    fun showConfirmDialog(fragmentManager: FragmentManager?, onActionClickListener: ConfirmActionDialog.OnActionClickListener, isOrangeButtonPrimary: Boolean) {
        if (fragmentManager == null) {
            return
        }

        val currentFragment = fragmentManager.findFragmentByTag(ConfirmActionDialog.TAG)
        if (currentFragment is DialogFragment) {
            val dialog = (currentFragment as DialogFragment).dialog
            // A visible confirm dialog blocks a new one only while its fragment is resumed and not
            // being removed, so one that is mid-removal lets a replacement be shown.
            if (dialog != null && dialog.isShowing && currentFragment.isResumed && !currentFragment.isRemoving) {
                return
            }
        }

        val dialog = ConfirmActionDialog.newInstance(isOrangeButtonPrimary)
        dialog.setOnActionClickListener(onActionClickListener)
        dialog.show(fragmentManager, ConfirmActionDialog.TAG)
    }


    fun hideConfirmDialog(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) {
            return
        }

        val currentFragment = fragmentManager.findFragmentByTag(ConfirmActionDialog.TAG)
        if (currentFragment is DialogFragment) {
            val dialog = (currentFragment as DialogFragment).dialog
            if (dialog != null && dialog.isShowing) {
                // When the window is null or already hidden, dismiss() is skipped, so calling this
                // with no visible confirm dialog does nothing.
                currentFragment.dismiss()
            }
        }
    }
}
