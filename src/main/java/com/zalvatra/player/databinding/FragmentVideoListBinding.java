/*
 * Gives typed access to the video list fragment's layout, whose root is itself the RecyclerView.
 * The inflate methods build the tree and bind wraps it without any child lookups, so getRoot and
 * videoListRecyclerView return the same object.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvatra.player.R;

public final class FragmentVideoListBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView videoListRecyclerView;

  private FragmentVideoListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView videoListRecyclerView) {
    this.rootView = rootView;
    this.videoListRecyclerView = videoListRecyclerView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the RecyclerView itself; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_video_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoListBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView throws a ClassCastException here.
    RecyclerView videoListRecyclerView = (RecyclerView) rootView;

    return new FragmentVideoListBinding((RecyclerView) rootView, videoListRecyclerView);
  }
}
