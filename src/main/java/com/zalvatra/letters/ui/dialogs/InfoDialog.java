/*
 * Shows an info dialog with four link rows. Tapping a row turns the same dialog into a colour
 * confirmation before a web address is opened. onCreateView inflates the layout, wires the rows
 * and keeps references to the info and confirm sections. showConfirmDialog hides the info section,
 * reshapes the containers, picks a primary colour and a button layout at random, and binds the two
 * buttons. Only the button wearing the named colour dismisses the dialog and opens the URL, which
 * is given as a string resource; the other button does nothing. Window setup matches
 * ConfirmActionDialog and needs an AndroidLauncher host.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvatra.letters.AndroidLauncher;
import com.zalvatra.letters.R;

import java.util.Random;

public class InfoDialog extends DialogFragment {

    public static final String TAG = "InfoDialog";

    public static InfoDialog newInstance() {
        return new InfoDialog();
    }

    /**
     * Views found in onCreateView and used by showConfirmDialog, hideInfo and showConfirm. They
     * are null until onCreateView has run, so those methods must not be called before it.
     */
    private View mInfoHeader;
    private View mInfoText;

    private View mConfirmHeader;
    private View mConfirmButtons;
    private TextView mConfirmMessageTv;
    private LinearLayout linearContainer;
    private LinearLayout topContainer;
    private LinearLayout bottomContainer;

    private View leftButton, rightButton;

    /**
     * Used only inside showConfirmDialog to route the two button roles; this class takes no
     * listener from outside.
     */
    public interface OnActionClickListener {
        public void onPrimaryButtonClick();
        public void onSecondaryButtonClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_info, container, false);
        v.findViewById(R.id.dlg_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close dismisses from either state, info or confirmation, without opening
                // anything.
                dismiss();
            }
        });

        mInfoHeader = v.findViewById(R.id.dlg_info_actions_root);
        mInfoText  = v.findViewById(R.id.dlg_info_text);

        // Each link row passes its URL string resource to showConfirmDialog. The address opens
        // only after the right colour is pressed.
        v.findViewById(R.id.dlg_info_youtube_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog(R.string.url_youtube);
            }
        });

        v.findViewById(R.id.dlg_info_facebook_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog(R.string.url_facebook);
            }
        });

        v.findViewById(R.id.dlg_info_instagram_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog(R.string.url_instagram);
            }
        });

        v.findViewById(R.id.dlg_info_rateus_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog(R.string.url_rateus);
            }
        });

        v.findViewById(R.id.restore_ic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // intentionally does nothing
            }
        });

        mConfirmHeader = v.findViewById(R.id.dlg_confirm_header);
        mConfirmButtons = v.findViewById(R.id.dlg_confirm_buttons);

        leftButton = v.findViewById(R.id.dlg_confirm_action_left_btn);
        rightButton = v.findViewById(R.id.dlg_confirm_action_right_btn);
        mConfirmMessageTv = (TextView) v.findViewById(R.id.dlg_confirm_action_message);
        linearContainer = (LinearLayout) v.findViewById(R.id.linearLayout3);
        topContainer = (LinearLayout) v.findViewById(R.id.top_linearLayout);
        bottomContainer = (LinearLayout) v.findViewById(R.id.bottom_linearLayout);

        return v;
    }

    /**
     * The parameter is a string resource ID holding the URL, resolved only when the primary button
     * is pressed.
     */
    private void showConfirmDialog(@StringRes final int room) {
        // Both helpers set the same four visibilities, leaving the info header and text gone and
        // the confirm header and buttons visible.
        hideInfo();
        showConfirm();

        // Switches the container to vertical and gives both inner containers full width and zero
        // height. In a vertical LinearLayout a zero height leaves their height to whatever layout
        // weight they carry.
        linearContainer.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = topContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = 0;
        topContainer.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = bottomContainer.getLayoutParams();
        params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params2.height = 0;
        bottomContainer.setLayoutParams(params2);

        // Primary opens the URL. Secondary is empty, so pressing the wrong colour leaves the
        // confirmation on screen.
        final OnActionClickListener clickListener = new OnActionClickListener() {
            @Override
            public void onPrimaryButtonClick() {
                openUrl(getContext(), room);
            }

            @Override
            public void onSecondaryButtonClick() {}
        };

        // The primary colour is random here too, so each confirmation makes two independent coin
        // flips and can produce four arrangements.
        final boolean isOrangeButtonPrimary = new Random().nextBoolean();

        if (isOrangeButtonPrimary) {
            mConfirmMessageTv.setText(getString(R.string.confirm_message, getString(R.string.orange)));
        } else {
            mConfirmMessageTv.setText(getString(R.string.confirm_message, getString(R.string.blue)));
        }
        // decide randomly which colour should be on which side
        boolean leftOrRight = new Random().nextBoolean();
        // Example: isOrangeButtonPrimary true and leftOrRight true give a message naming orange,
        // with blue on the left and orange on the right. Only the right button then dismisses the
        // dialog and opens the URL.
        if (leftOrRight) { // left blue, right orange
            leftButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_blue));
            rightButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_orange));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In this listener the URL opens before dismiss; the other primary paths
                    // dismiss first. Both orders end with the dialog dismissed and the URL
                    // requested.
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
        // Same window setup as ConfirmActionDialog: the host must be an AndroidLauncher, and the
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
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from any Context, not only an Activity. If no
     * installed app handles the address, startActivity throws ActivityNotFoundException, which
     * nothing here catches.
     */
    private void openUrl(@NonNull Context context, @StringRes int room) {
        String url = context.getString(room);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Leaves the info header and text gone and the confirm header and buttons visible. Calling it
     * more than once changes nothing.
     */
    private void hideInfo() {
        mInfoHeader.setVisibility(View.GONE);
        mInfoText.setVisibility(View.GONE);
        mConfirmHeader.setVisibility(View.VISIBLE);
        mConfirmButtons.setVisibility(View.VISIBLE);
    }

    private void showConfirm() {
        mInfoHeader.setVisibility(View.GONE);
        mInfoText.setVisibility(View.GONE);
        mConfirmHeader.setVisibility(View.VISIBLE);
        mConfirmButtons.setVisibility(View.VISIBLE);
    }
}
