/*
 * Binds the video_object layout, whose root is itself a single ImageView, so getRoot and ivImage
 * return the same view. inflate inflates without attaching, adds the view to the parent if asked,
 * then calls bind.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.zalvatra.player.R;

public final class VideoObjectBinding implements ViewBinding {
    private final ImageView rootView;

    public final ImageView ivImage;

    private VideoObjectBinding(ImageView rootView, ImageView ivImage) {
        this.rootView = rootView;
        this.ivImage = ivImage;
    }

    @Override
    public ImageView getRoot() {
        return rootView;
    }

    public static VideoObjectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoObjectBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Left unattached during inflation so that bind receives the ImageView and not the parent;
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.video_object, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoObjectBinding bind(View rootView) {
        // With no children to look up, null is the only input checked up front; a root that is not
        // an ImageView fails the cast below with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ImageView ivImage = (ImageView) rootView;

        return new VideoObjectBinding((ImageView) rootView, ivImage);
    }
}
