/*
 * Binds the video_play_list_item layout: a CheckableLinearLayout root that holds two TextViews for
 * the item's id and title. inflate inflates without attaching, adds the view to the parent if
 * asked and passes it to bind. bind finds both children by id and throws a NullPointerException
 * naming the first one that is missing.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zalvatra.player.R;
import com.zalvatra.player.ui.view.CheckableLinearLayout;

import androidx.viewbinding.ViewBindings;

public final class VideoPlayListItemBinding implements ViewBinding {
    private final CheckableLinearLayout rootView;

    public final TextView videoPlayListItemId;

    public final TextView videoPlayListItemTitle;

    private VideoPlayListItemBinding(CheckableLinearLayout rootView, TextView videoPlayListItemId,
            TextView videoPlayListItemTitle) {
        this.rootView = rootView;
        this.videoPlayListItemId = videoPlayListItemId;
        this.videoPlayListItemTitle = videoPlayListItemTitle;
    }

    @Override
    public CheckableLinearLayout getRoot() {
        return rootView;
    }

    public static VideoPlayListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoPlayListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to addView below so that bind receives the inflated root;
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.video_play_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoPlayListItemBinding bind(View rootView) {
        // A missing child view breaks out of the block with its id for the error message.
        int id;
        // The id view is checked first, so if both children are absent the error names
        // video_play_list_item_id.
        missingId: {
            id = R.id.video_play_list_item_id;
            TextView videoPlayListItemId = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (videoPlayListItemId == null) {
                break missingId;
            }

            id = R.id.video_play_list_item_title;
            TextView videoPlayListItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (videoPlayListItemTitle == null) {
                break missingId;
            }

            // The root is cast only after both children are found; a root of any other type fails
            // here with ClassCastException.
            return new VideoPlayListItemBinding((CheckableLinearLayout) rootView, videoPlayListItemId, videoPlayListItemTitle);
        }
        // Reached only via break, with id still holding the missing child's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
