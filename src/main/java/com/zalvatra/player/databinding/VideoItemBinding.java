/*
 * Binds the video_item layout to typed fields so callers can reach its child views without
 * repeated lookups. Either inflate overload inflates the layout without attaching it, adds it to
 * the parent if asked, then hands the root to bind. bind looks up each of the seven required
 * children by id and builds the binding only when every one is found. The root is cast to
 * VideoItemView and kept both as the value of getRoot and in the videoItemView field, so both
 * refer to the same object. A missing child ends in a NullPointerException naming its resource.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zalvatra.player.R;
import com.zalvatra.player.ui.view.SpinningStateView;
import com.zalvatra.player.ui.view.VideoItemView;

import androidx.viewbinding.ViewBindings;

public final class VideoItemBinding implements ViewBinding {
    private final VideoItemView rootView;

    public final ImageView videoItemImageView;

    public final TextView videoItemNumberSmTv;

    public final TextView videoItemNumberTv;

    public final SpinningStateView videoItemState;

    public final TextView videoItemStateProgress;

    public final TextView videoItemTitle;

    public final RelativeLayout videoItemTitleRoot;

    /**
     * Holds the same view as rootView, because bind passes the one root for both.
     */
    public final VideoItemView videoItemView;

    /**
     * The first argument becomes the root returned by getRoot and the last becomes videoItemView;
     * bind supplies the same cast root for both.
     */
    private VideoItemBinding(VideoItemView videoItemView, ImageView videoItemImageView,
            TextView videoItemNumberSmTv, TextView videoItemNumberTv,
            SpinningStateView videoItemState, TextView videoItemStateProgress,
            TextView videoItemTitle, RelativeLayout videoItemTitleRoot,
            VideoItemView Rootvideo_item_view) {
        this.rootView = videoItemView;
        this.videoItemImageView = videoItemImageView;
        this.videoItemNumberSmTv = videoItemNumberSmTv;
        this.videoItemNumberTv = videoItemNumberTv;
        this.videoItemState = videoItemState;
        this.videoItemStateProgress = videoItemStateProgress;
        this.videoItemTitle = videoItemTitle;
        this.videoItemTitleRoot = videoItemTitleRoot;
        this.videoItemView = Rootvideo_item_view;
    }

    @Override
    public VideoItemView getRoot() {
        return rootView;
    }

    public static VideoItemBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflater has no container to build layout parameters for the root,
        // and the view stays unattached.
        return inflate(inflater, null, false);
    }

    public static VideoItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attaching is never done during inflation; with attachToRoot true the inflater would
        // return the parent instead of the inflated root, and bind needs the root itself.
        View root = inflater.inflate(R.layout.video_item, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoItemBinding bind(View rootView) {
        // A missing child view breaks out of the block with its id for the error message.
        int id;
        // Children are checked in a fixed order and id is set before each search, so id ends up
        // holding the first child that is absent and later children are never looked up. For
        // example, if both the title and the title root are missing, the error names
        // video_item_title.
        missingId: {
            id = R.id.video_item_image_view;
            ImageView videoItemImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (videoItemImageView == null) {
                break missingId;
            }

            id = R.id.video_item_number_sm_tv;
            TextView videoItemNumberSmTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (videoItemNumberSmTv == null) {
                break missingId;
            }

            id = R.id.video_item_number_tv;
            TextView videoItemNumberTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (videoItemNumberTv == null) {
                break missingId;
            }

            id = R.id.video_item_state;
            SpinningStateView videoItemState = (SpinningStateView) ViewBindings.findChildViewById(rootView, id);
            if (videoItemState == null) {
                break missingId;
            }

            id = R.id.video_item_state_progress;
            TextView videoItemStateProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (videoItemStateProgress == null) {
                break missingId;
            }

            id = R.id.video_item_title;
            TextView videoItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (videoItemTitle == null) {
                break missingId;
            }

            id = R.id.video_item_title_root;
            RelativeLayout videoItemTitleRoot = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (videoItemTitleRoot == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a VideoItemView, such as a
            // view inflated from another layout.
            VideoItemView Rootvideo_item_view = (VideoItemView) rootView;

            return new VideoItemBinding((VideoItemView) rootView, videoItemImageView,
                    videoItemNumberSmTv, videoItemNumberTv, videoItemState, videoItemStateProgress,
                    videoItemTitle, videoItemTitleRoot, Rootvideo_item_view);
        }
        // Reached only through a break; getResourceName turns the int id into its
        // package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
