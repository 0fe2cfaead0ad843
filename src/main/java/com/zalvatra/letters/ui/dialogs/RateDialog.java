/*
 * Shows a prompt with close, five, later and no buttons, then runs a random colour confirmation
 * before opening the rating address. onCreateView fills the title and message views with the rate
 * strings and hides the confirm buttons. Close, later and no dismiss after passing 30, 15 or
 * Integer.MAX_VALUE to UserPreferences.setShowRate. The five button calls showConfirmDialog, which
 * swaps the rate buttons for the confirm buttons, names a random primary colour and lays out the
 * coloured buttons at random; only the matching button dismisses the dialog and opens the URL.
 * Window handling matches the other dialogs and needs an AndroidLauncher host.
 */
package com.zalvatra.letters.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvatra.letters.AndroidLauncher;
import com.zalvatra.letters.R;
import com.zalvatra.letters.settings.UserPreferences;

import java.util.Random;

public class RateDialog extends DialogFragment {

    public static final String TAG = "RateDialog";

    public static RateDialog newInstance() {
        return new RateDialog();
    }

    /**
     * Views found in onCreateView. showConfirmDialog and its helpers use them, so those must not
     * run before the view exists.
     */
    private View rateBtns;

    private View mConfirmHeader;
    private View mConfirmButtons;
    private TextView mConfirmMessageTv;
    private TextView mConfirmMessageTitle;

    private View leftButton, rightButton;

    public interface OnActionClickListener {
        public void onPrimaryButtonClick();
        public void onSecondaryButtonClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_rate, container, false);
        // Close, later and no each end the dialog and hand setShowRate a different int: 30 here,
        // 15 for later and Integer.MAX_VALUE for no. How that number is used is decided inside
        // UserPreferences.
        v.findViewById(R.id.dlg_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                UserPreferences.setShowRate(getActivity(), 30);
            }
        });

        rateBtns = v.findViewById(R.id.rate_btns);

        // Only this button leads to the colour confirmation, and it always passes the rate URL
        // resource.
        v.findViewById(R.id.btn_five).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog(R.string.url_rateus);
            }
        });

        v.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserPreferences.setShowRate(getActivity(), 15);
                dismiss();
            }
        });

        v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.MAX_VALUE is the largest value the int argument can carry.
                UserPreferences.setShowRate(getActivity(), Integer.MAX_VALUE);
                dismiss();
            }
        });

        mConfirmHeader = v.findViewById(R.id.dlg_confirm_header);
        mConfirmButtons = v.findViewById(R.id.dlg_confirm_buttons);
        // Confirm buttons start hidden, so only the rate buttons act until showConfirmDialog
        // reveals them.
        mConfirmButtons.setVisibility(View.GONE);

        leftButton = v.findViewById(R.id.dlg_confirm_action_left_btn);
        rightButton = v.findViewById(R.id.dlg_confirm_action_right_btn);
        // The confirm title and message views first show the rate prompt's text; showConfirmDialog
        // later overwrites both.
        mConfirmMessageTv = (TextView) v.findViewById(R.id.dlg_confirm_action_message);
        mConfirmMessageTitle = (TextView) v.findViewById(R.id.dlg_confirm_action_title);
        mConfirmMessageTitle.setText(R.string.rate_title);
        mConfirmMessageTv.setText(R.string.rate_text);

        return v;
    }

    /**
     * The parameter is a string resource holding the URL, resolved only on a primary click.
     */
    private void showConfirmDialog(@StringRes final int room) {
        hideInfo();
        showConfirm();


        // Secondary does nothing, so pressing the wrong colour leaves the confirmation on screen.
        final OnActionClickListener clickListener = new OnActionClickListener() {
            @Override
            public void onPrimaryButtonClick() {
                openUrl(getContext(), room);
            }

            @Override
            public void onSecondaryButtonClick() {}
        };

        // The primary colour and the button layout are two independent random draws, giving four
        // possible arrangements.
        final boolean isOrangeButtonPrimary = new Random().nextBoolean();

        if (isOrangeButtonPrimary) {
            mConfirmMessageTv.setText(getString(R.string.confirm_message, getString(R.string.orange)));
        } else {
            mConfirmMessageTv.setText(getString(R.string.confirm_message, getString(R.string.blue)));
        }
        mConfirmMessageTitle.setText(R.string.confirm_title);

        // decide randomly which colour should be on which side
        boolean leftOrRight = new Random().nextBoolean();
        // Example: isOrangeButtonPrimary false and leftOrRight true give a message naming blue,
        // with blue on the left. Only the left button then opens the URL and dismisses the dialog.
        if (leftOrRight) { // left blue, right orange
            leftButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_blue));
            rightButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_orange));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isOrangeButtonPrimary) { // primary button click
                        clickListener.onPrimaryButtonClick();
                        dismiss();
                    } else {
                        clickListener.onSecondaryButtonClick();
                    }
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOrangeButtonPrimary) { // primary button click
                        dismiss();
                        clickListener.onPrimaryButtonClick();
                    } else {
                        clickListener.onSecondaryButtonClick();
                    }
                }
            });
        } else { // left orange, right blue
            // Mirror of the branch above with the colours swapped; each listener's flag test flips
            // with them.
            leftButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_orange));
            rightButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_blue));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOrangeButtonPrimary) { // primary button click
                        dismiss();
                        clickListener.onPrimaryButtonClick();
                    } else {
                        clickListener.onSecondaryButtonClick();
                    }
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isOrangeButtonPrimary) { // primary button click
                        dismiss();
                        clickListener.onPrimaryButtonClick();
                    } else {
                        clickListener.onSecondaryButtonClick();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Same window setup as the other dialogs: the host must be an AndroidLauncher, and the
        // window stays non-focusable until the activity's system UI flags have been copied onto
        // it.
        Dialog dialog = new Dialog(getContext(), R.style.NoMarginsDialogTheme);
        ((AndroidLauncher)getActivity()).requestImmersiveMode();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return dialog; }

    @Override
    public void onResume() {
        // Re-applies the activity's system UI flags and the immersive request each time the
        // fragment resumes.
        super.onResume();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        ((AndroidLauncher)getActivity()).requestImmersiveMode();
    }

    /**
     * If no installed app handles the address, startActivity throws ActivityNotFoundException,
     * which nothing here catches.
     */
    private void openUrl(@NonNull Context context, @StringRes int room) {
        String url = context.getString(room);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Hides the rate buttons and shows the confirm header and buttons. showConfirm then sets those
     * last two again, which changes nothing.
     */
    private void hideInfo() {
        rateBtns.setVisibility(View.GONE);
        mConfirmHeader.setVisibility(View.VISIBLE);
        mConfirmButtons.setVisibility(View.VISIBLE);
    }

    private void showConfirm() {
        mConfirmHeader.setVisibility(View.VISIBLE);
        mConfirmButtons.setVisibility(View.VISIBLE);
    }
}
