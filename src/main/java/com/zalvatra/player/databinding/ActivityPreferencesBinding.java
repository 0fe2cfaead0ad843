/*
 * Gives typed access to the preferences screen's layout, whose root is a FrameLayout and whose
 * children are not looked up by id. The inflate methods build the tree and bind wraps it, exposing
 * the root both through getRoot and as activityMainRoot.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvatra.player.R;

public final class ActivityPreferencesBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityMainRoot;

  private ActivityPreferencesBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityMainRoot) {
    this.rootView = rootView;
    this.activityMainRoot = activityMainRoot;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root while a given parent still supplies
    // layout params; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreferencesBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView"; a non-null root that is not a
    // FrameLayout fails the cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout activityMainRoot = (FrameLayout) rootView;

    return new ActivityPreferencesBinding((FrameLayout) rootView, activityMainRoot);
  }
}
