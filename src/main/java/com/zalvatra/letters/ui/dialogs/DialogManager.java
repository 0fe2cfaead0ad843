/*
 * Static helpers that show or hide this package's dialogs, looking each one up by its fragment
 * tag. Each show method finds the fragment under the dialog's TAG and returns if that fragment's
 * dialog is currently showing. Otherwise it builds a new instance and shows it under the same tag,
 * so a second request while one is visible is ignored. A null FragmentManager makes every method
 * return without doing anything.
 */
package com.zalvatra.letters.ui.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class DialogManager {

    private static final String TAG = "DialogManager";

    public static void showInfoDialog(FragmentManager fm) {
        if (fm == null) return;
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(InfoDialog.TAG);
        // A fragment found under the tag whose dialog is not showing does not block: a new
        // instance is still added under the same tag.
        if (dialogFragment != null && (dialogFragment.getDialog() != null) && dialogFragment.getDialog().isShowing()) {
            return;
        } else {
            InfoDialog dialog = InfoDialog.newInstance();
            dialog.show(fm, InfoDialog.TAG);
        }
    }

    public static void showConfirmDialog(
            FragmentManager fm,
            ConfirmActionDialog.OnActionClickListener clickListener,
            boolean isPrimaryOnRightSide) {
        if (fm == null) return;
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(ConfirmActionDialog.TAG);
        if (dialogFragment != null && (dialogFragment.getDialog() != null) && dialogFragment.getDialog().isShowing()) {
            return;
        } else {
            ConfirmActionDialog dialog = ConfirmActionDialog.newInstance(isPrimaryOnRightSide);
            // The listener goes only to a new instance. If a confirm dialog is already showing,
            // this clickListener is dropped and the showing dialog keeps its own.
            dialog.setOnActionClickListener(clickListener);
            dialog.show(fm, ConfirmActionDialog.TAG);
        }
    }

    public static void hideConfirmDialog(FragmentManager fm) {
        if (fm == null)return;
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(ConfirmActionDialog.TAG);
        // Only a dialog that is currently showing is dismissed; otherwise nothing happens.
        if (dialogFragment != null && (dialogFragment.getDialog() != null) && dialogFragment.getDialog().isShowing()) {
            dialogFragment.dismiss();
        }
    }


    public static void showRateDialog(FragmentManager fm) {
        if (fm == null)return;
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(RateDialog.TAG);
        if (dialogFragment != null && (dialogFragment.getDialog() != null) && dialogFragment.getDialog().isShowing()) {
            return;
        } else {
            RateDialog dialog = RateDialog.newInstance();
            dialog.show(fm, RateDialog.TAG);
        }
    }
}
