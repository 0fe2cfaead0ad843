/*
 * Binds the dialog_info layout, a RelativeLayout with a close ImageView, a header LinearLayout,
 * another ImageView and two more LinearLayout containers, to final fields. Inflation always ends
 * in bind, which resolves the five ids in declaration order and either returns a binding with all
 * fields non-null or throws naming the first missing id. Its fields and lookups match
 * DialogConfirmActionBinding one for one; only the inflated layout, dialog_info, differs.
 */
package com.zalvatra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvatra.common.R;

import androidx.viewbinding.ViewBindings;

public final class DialogInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dlgInfoClose;

  @NonNull
  public final LinearLayout dlgInfoHeaderRoot;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout3;

  /**
   * Private, so bind is the only caller and each argument has passed its null check.
   */
  private DialogInfoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView dlgInfoClose,
      @NonNull LinearLayout dlgInfoHeaderRoot, @NonNull ImageView imageView,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout3) {
    this.rootView = rootView;
    this.dlgInfoClose = dlgInfoClose;
    this.dlgInfoHeaderRoot = dlgInfoHeaderRoot;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.linearLayout3 = linearLayout3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs;
    // attaching, when asked for, is a separate addView that throws if parent is null.
    View root = inflater.inflate(R.layout.dialog_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInfoBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // The close icon is looked up first, so when it is missing it is the id reported even if
      // later ids are absent too.
      id = R.id.dlg_info_close;
      ImageView dlgInfoClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dlgInfoClose == null) {
        break missingId;
      }

      id = R.id.dlg_info_header_root;
      LinearLayout dlgInfoHeaderRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dlgInfoHeaderRoot == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException.
      return new DialogInfoBinding((RelativeLayout) rootView, dlgInfoClose, dlgInfoHeaderRoot,
          imageView, linearLayout, linearLayout3);
    }
    // Example: if dlg_info_close, dlg_info_header_root and imageView resolve but linearLayout does
    // not, id holds R.id.linearLayout and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
