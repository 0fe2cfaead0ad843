/*
 * Binds the dialog_info_actions layout, a LinearLayout holding four LinearLayout rows with ids
 * dlg_info_facebook_root, dlg_info_instagram_root, dlg_info_rateus_root and dlg_info_twitter_root,
 * to final fields. Both inflate overloads end in bind. It takes the actions container from the
 * root itself, then looks up the four rows in that order and throws naming the first one absent.
 */
package com.zalvatra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvatra.common.R;

import androidx.viewbinding.ViewBindings;

public final class DialogInfoActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object that getRoot returns, because bind assigns the root view to both.
   */
  @NonNull
  public final LinearLayout dlgInfoActionsRoot;

  @NonNull
  public final LinearLayout dlgInfoFacebookRoot;

  @NonNull
  public final LinearLayout dlgInfoInstagramRoot;

  @NonNull
  public final LinearLayout dlgInfoRateusRoot;

  @NonNull
  public final LinearLayout dlgInfoTwitterRoot;

  private DialogInfoActionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dlgInfoActionsRoot, @NonNull LinearLayout dlgInfoFacebookRoot,
      @NonNull LinearLayout dlgInfoInstagramRoot, @NonNull LinearLayout dlgInfoRateusRoot,
      @NonNull LinearLayout dlgInfoTwitterRoot) {
    this.rootView = rootView;
    this.dlgInfoActionsRoot = dlgInfoActionsRoot;
    this.dlgInfoFacebookRoot = dlgInfoFacebookRoot;
    this.dlgInfoInstagramRoot = dlgInfoInstagramRoot;
    this.dlgInfoRateusRoot = dlgInfoRateusRoot;
    this.dlgInfoTwitterRoot = dlgInfoTwitterRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInfoActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInfoActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes the layout params; attaching is done by addView below, which
    // throws when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_info_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInfoActionsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // This step needs no id because it casts the root, so id is first set by the row lookups
      // that follow, each of which runs before any break can read it.
      LinearLayout dlgInfoActionsRoot = (LinearLayout) rootView;

      id = R.id.dlg_info_facebook_root;
      LinearLayout dlgInfoFacebookRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dlgInfoFacebookRoot == null) {
        break missingId;
      }

      id = R.id.dlg_info_instagram_root;
      LinearLayout dlgInfoInstagramRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dlgInfoInstagramRoot == null) {
        break missingId;
      }

      id = R.id.dlg_info_rateus_root;
      LinearLayout dlgInfoRateusRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dlgInfoRateusRoot == null) {
        break missingId;
      }

      // The last row checked, so it is reported as missing only when the other three rows were all
      // found.
      id = R.id.dlg_info_twitter_root;
      LinearLayout dlgInfoTwitterRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dlgInfoTwitterRoot == null) {
        break missingId;
      }

      return new DialogInfoActionsBinding((LinearLayout) rootView, dlgInfoActionsRoot,
          dlgInfoFacebookRoot, dlgInfoInstagramRoot, dlgInfoRateusRoot, dlgInfoTwitterRoot);
    }
    // Example: a layout with the first two rows but no dlg_info_rateus_root breaks on the third
    // lookup, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
