/*
 * Wraps the download_progress_overlay layout: inflate creates the view tree and bind resolves the
 * progress bar and three text views under a FrameLayout root. The root serves as both rootView and
 * downloadOverlay. After binding, callers drive the overlay through the public fields; the binding
 * keeps no other state.
 */
package com.zalvatra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvatra.common.R;

import androidx.viewbinding.ViewBindings;

public final class DownloadProgressOverlayBinding {

    private final FrameLayout rootView;
    /**
     * Same object as rootView; both are set from the single cast in bind.
     */
    public final FrameLayout downloadOverlay;

    private DownloadProgressOverlayBinding(FrameLayout rootView, FrameLayout downloadOverlay,
                                           ProgressBar downloadProgressBar, TextView downloadProgressText,
                                           TextView downloadStatusText, TextView downloadTitle) {
        this.rootView = rootView;
        this.downloadOverlay = downloadOverlay;
        this.downloadProgressBar = downloadProgressBar;
        this.downloadProgressText = downloadProgressText;
        this.downloadStatusText = downloadStatusText;
        this.downloadTitle = downloadTitle;
    }

    public final ProgressBar downloadProgressBar;
    public final TextView downloadProgressText;
    public final TextView downloadStatusText;
    public final TextView downloadTitle;

    public static DownloadProgressOverlayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, since addView runs on it after inflation
     * with attach false.
     */
    public static DownloadProgressOverlayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.download_progress_overlay, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    public static DownloadProgressOverlayBinding bind(View view) {
        // The root cast comes first, so a root that is not a FrameLayout fails with
        // ClassCastException before any child is looked up.
        FrameLayout frameLayout = (FrameLayout) view;
        // id is reassigned before each lookup, so when a lookup returns null the exception below
        // names exactly that view; for example, if the bar and progress text exist but the status
        // text does not, id still holds download_status_text at the throw.
        int id = R.id.download_progress_bar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
        if (progressBar != null) {
            id = R.id.download_progress_text;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.download_status_text;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView2 != null) {
                    id = R.id.download_title;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView3 != null) {
                        return new DownloadProgressOverlayBinding(frameLayout, frameLayout, progressBar,
                                textView, textView2, textView3);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public FrameLayout getRootView() {
        return rootView;
    }

    public View getRoot() {
        return getRootView();
    }
}
