/*
 * Shows a dialog that asks whether to start a download. Its close and no buttons only dismiss it,
 * and its yes button calls download() on the DownloaderClient set through newInstance or
 * setDownloaderClient, then dismisses. onCreateView inflates the layout, wires those buttons and
 * keeps the header, button-row and text views in fields. The visibility helpers and the
 * confirm-mode method later change those fields. Confirm mode hides the info buttons and shows an
 * orange and a blue button in random order, and the primary one opens a URL taken from a string
 * resource. onCreateDialog and onResume copy the host activity's system UI visibility flags onto
 * the dialog window.
 */
package com.zalvatra.common.ui.dialogs;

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

import com.zalvatra.common.R;
import com.zalvatra.common.expansion.DownloaderClient;

import java.util.Random;

public class DownloadDialog extends DialogFragment {

    /**
     * Holds the class's simple name, "DownloadDialog".
     */
    public static final String TAG = DownloadDialog.class.getSimpleName();

    /**
     * Row that holds the yes and no buttons; hideInfo hides it when the dialog switches to confirm
     * mode.
     */
    private View btns;
    private View mConfirmHeader;
    private View mConfirmButtons;
    private View leftButton, rightButton;

    private TextView mConfirmMessageTv;
    private TextView mConfirmMessageTitle;
    /**
     * The yes button calls this directly, so it has to be set before that button is tapped.
     */
    private DownloaderClient downloaderClient;


    /**
     * In confirm mode the primary callback opens the chosen URL and the secondary callback does
     * nothing.
     */
    public interface OnActionClickListener {
        void onPrimaryButtonClick();
        void onSecondaryButtonClick();
    }

    /**
     * Keeps the client in a field of the new fragment rather than in its arguments Bundle.
     */
    public static DownloadDialog newInstance(DownloaderClient downloaderClient){
        DownloadDialog dialog = new DownloadDialog();
        dialog.setDownloaderClient(downloaderClient);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment machinery adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.dialog_download, container, false);

        view.findViewById(R.id.dlg_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btns = view.findViewById(R.id.btns);

        final View okBtn = view.findViewById(R.id.btn_yes);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloaderClient.download();
                dismiss();
            }
        });

        final View cancelButton = view.findViewById(R.id.btn_no);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mConfirmHeader = view.findViewById(R.id.dlg_confirm_header);
        mConfirmButtons = view.findViewById(R.id.dlg_confirm_buttons);
        // The confirm buttons start hidden, and only hideInfo or showConfirm make them visible
        // again.
        mConfirmButtons.setVisibility(View.GONE);
        leftButton = view.findViewById(R.id.dlg_confirm_action_left_btn);
        rightButton = view.findViewById(R.id.dlg_confirm_action_right_btn);
        mConfirmMessageTv = (TextView) view.findViewById(R.id.dlg_confirm_action_message);
        mConfirmMessageTitle = (TextView) view.findViewById(R.id.dlg_confirm_action_title);

        mConfirmMessageTv.setText(R.string.download_text);
        mConfirmMessageTitle.setText(" ");
        return view;
    }

    /**
     * Switches the dialog into confirm mode for the URL in resId, which is resolved only when the
     * primary button is tapped.
     */
    private void showConfirmDialog(@StringRes final int resId) {
        hideInfo();
        showConfirm();

        final OnActionClickListener onActionClickListener = new OnActionClickListener() {
            @Override
            public void onPrimaryButtonClick() {
                openUrl(getContext(), resId);
            }

            @Override
            public void onSecondaryButtonClick() {

            }

        };

        // This first coin flip decides which colour is primary, and the message names that colour
        // so the user knows which button to press.
        final boolean isOrangeButtonPrimary = new Random().nextBoolean();

        if(isOrangeButtonPrimary) {
            mConfirmMessageTv.setText(getString(R.string.confirm_message, getString(R.string.orange)));
        } else {
            mConfirmMessageTv.setText(getString(R.string.confirm_message, getString(R.string.blue)));
        }
        mConfirmMessageTitle.setText("");

        // This second, independent flip decides which side gets blue, so the primary colour can
        // land on either side. For example, flips of true and true put blue on the left and orange
        // on the right. The right button then dismisses and opens the URL, while the left one
        // calls the empty secondary callback and leaves the dialog open.
        if(new Random().nextBoolean()) {
            leftButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_blue));
            rightButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_orange));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isOrangeButtonPrimary) {
                        onActionClickListener.onPrimaryButtonClick();
                        dismiss();
                    } else {
                        onActionClickListener.onSecondaryButtonClick();
                    }
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isOrangeButtonPrimary) {
                        dismiss();
                        onActionClickListener.onPrimaryButtonClick();
                    } else {
                        onActionClickListener.onSecondaryButtonClick();
                    }
                }
            });
        } else {
            leftButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_orange));
            rightButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.confirm_action_background_blue));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isOrangeButtonPrimary) {
                        dismiss();
                        onActionClickListener.onPrimaryButtonClick();
                    } else {
                        onActionClickListener.onSecondaryButtonClick();
                    }
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isOrangeButtonPrimary) {
                        dismiss();
                        onActionClickListener.onPrimaryButtonClick();
                    } else {
                        onActionClickListener.onSecondaryButtonClick();
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Creates a plain Dialog with the NoMarginsDialogTheme style instead of an AlertDialog.
        final Dialog dialog = new Dialog(getContext(), R.style.NoMarginsDialogTheme);
        // Makes the window not focusable while it is shown, copies the activity's system UI
        // visibility flags onto it, and only then clears the flag. This lets the dialog carry the
        // activity's bar state from its first frame.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                getActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the activity's flags again on each resume, because the dialog's decor view may
        // lose them while the fragment is in the background.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                getActivity().getWindow().getDecorView().getSystemUiVisibility());
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context passed in is not an
     * Activity.
     */
    private void openUrl(@NonNull Context context, @StringRes int resId){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(context.getString(resId)));
        context.startActivity(intent);
    }

    /**
     * Besides hiding the info row, this makes the same two visibility changes that showConfirm
     * makes.
     */
    private void hideInfo() {
        btns.setVisibility(View.GONE);
        mConfirmHeader.setVisibility(View.VISIBLE);
        mConfirmButtons.setVisibility(View.VISIBLE);
    }

    private void showConfirm() {
        mConfirmHeader.setVisibility(View.VISIBLE);
        mConfirmButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any client given to newInstance, and the yes button uses whichever client is set
     * last.
     */
    public void setDownloaderClient(DownloaderClient downloaderClient) {
        this.downloaderClient = downloaderClient;
    }

    public DownloaderClient getDownloaderClient(){
        return this.downloaderClient;
    }
}
