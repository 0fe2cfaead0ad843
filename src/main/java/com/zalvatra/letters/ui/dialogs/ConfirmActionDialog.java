/*
 * Shows a confirmation dialog whose message names one colour, orange or blue, and gives the two
 * coloured buttons sides chosen at random. newInstance stores one boolean in the arguments.
 * onCreateView reads it to pick the named colour: the button wearing that colour reports
 * onPrimaryButtonClick to the listener, and the other reports onSecondaryButtonClick. The left,
 * right and close buttons all dismiss the dialog. onCreateDialog and onResume copy the host
 * activity's system UI flags onto the dialog window, and the host must be an AndroidLauncher.
 */
package com.zalvatra.letters.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvatra.letters.AndroidLauncher;
import com.zalvatra.letters.R;

import java.util.Random;

public class ConfirmActionDialog extends DialogFragment {

    private static final String KEY_BUNDLE_BOOLEAN_PRIMARY_RIGHT = "KEY_BUNDLE_BOOLEAN_PRIMARY_RIGHT";
    public static final String TAG = "ConfirmActionDialog";

    /**
     * onCreateView reads the stored flag only to choose the primary colour: true makes orange
     * primary and false makes blue primary. Which side each colour lands on is picked at random
     * there, not by this flag.
     */
    public static ConfirmActionDialog newInstance(boolean isPrimaryBottonRightSide) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_BUNDLE_BOOLEAN_PRIMARY_RIGHT, isPrimaryBottonRightSide);
        ConfirmActionDialog dialog = new ConfirmActionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    public interface OnActionClickListener {
        public void onPrimaryButtonClick();
        public void onSecondaryButtonClick();
    }

    /**
     * Set after construction instead of being passed in the arguments. While it is null, button
     * clicks only dismiss the dialog.
     */
    private OnActionClickListener mOnActionClickListener;

    public void setOnActionClickListener(OnActionClickListener listener) {
        mOnActionClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_confirm_action, container, false);
        final TextView tv = (TextView) v.findViewById(R.id.dlg_confirm_action_message);
        // Close dismisses without calling the listener, so neither callback fires.
        v.findViewById(R.id.dlg_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss lets the dismissal go through even after the activity's
                // state has been saved, where a plain dismiss would throw IllegalStateException.
                dismissAllowingStateLoss();
            }
        });
        final View vLeft = v.findViewById(R.id.dlg_confirm_action_left_btn);
        final View vRight = v.findViewById(R.id.dlg_confirm_action_right_btn);
        // getArguments() is dereferenced here, so instances must come from newInstance. A missing
        // key defaults to false, which makes blue primary.
        final boolean isOrangeButtonPrimary = getArguments().getBoolean(KEY_BUNDLE_BOOLEAN_PRIMARY_RIGHT, false);

        if (isOrangeButtonPrimary) {
            tv.setText(getString(R.string.confirm_message, getString(R.string.orange)));
        } else {
            tv.setText(getString(R.string.confirm_message, getString(R.string.blue)));
        }
        // decide randomly which colour should be on which side
        boolean leftOrRight = new Random().nextBoolean();
        // Example: with the flag true and leftOrRight false, the left button is orange and reports
        // primary, and the right one is blue and reports secondary. With leftOrRight true the same
        // roles swap sides, so the side alone never tells which button is primary.
        if (leftOrRight) { // left blue, right orange
            vLeft.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_blue));
            vRight.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_orange));
            vLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after the view was created
                    // still receives the callback. The role comes from the flag captured above.
                    if (mOnActionClickListener != null) {
                        if (!isOrangeButtonPrimary) { // primary button click
                            mOnActionClickListener.onPrimaryButtonClick();
                        } else {
                            mOnActionClickListener.onSecondaryButtonClick();
                        }
                    }
                    dismissAllowingStateLoss();
                }
            });
            vRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnActionClickListener != null) {
                        if (isOrangeButtonPrimary) { // primary button click
                            mOnActionClickListener.onPrimaryButtonClick();
                        } else {
                            mOnActionClickListener.onSecondaryButtonClick();
                        }
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else { // left orange, right blue
            // Mirror of the branch above: the colours have swapped sides, so each listener tests
            // the flag the opposite way.
            vLeft.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_orange));
            vRight.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_blue));
            vLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnActionClickListener != null) {
                        if (isOrangeButtonPrimary) { // primary button click
                            mOnActionClickListener.onPrimaryButtonClick();
                        } else {
                            mOnActionClickListener.onSecondaryButtonClick();
                        }
                    }
                    dismissAllowingStateLoss();
                }
            });
            vRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnActionClickListener != null) {
                        if (!isOrangeButtonPrimary) { // primary button click
                            mOnActionClickListener.onPrimaryButtonClick();
                        } else {
                            mOnActionClickListener.onSecondaryButtonClick();
                        }
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast below requires the host activity to be an AndroidLauncher; any other activity
        // makes it throw ClassCastException.
        Dialog dialog = new Dialog(getContext(), R.style.NoMarginsDialogTheme);
        ((AndroidLauncher)getActivity()).requestImmersiveMode();
        // The window is shown non-focusable and gets the activity's system UI visibility flags
        // copied onto its decor view. FLAG_NOT_FOCUSABLE is cleared only after that copy, so the
        // dialog takes focus and input with the activity's flags already applied.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return dialog; }

    @Override
    public void onResume() {
        // Repeats the flag copy and the immersive request from onCreateDialog each time the
        // fragment resumes, so they hold again after a pause.
        super.onResume();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        ((AndroidLauncher)getActivity()).requestImmersiveMode();
    }
}
