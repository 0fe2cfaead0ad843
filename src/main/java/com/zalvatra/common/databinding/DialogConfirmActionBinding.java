/*
 * Wraps the dialog_confirm_action layout in typed final fields for its close icon, header, image
 * and inner containers, so callers need no lookups of their own. Both inflate overloads end in
 * bind, which resolves each child id in a fixed order and either builds the binding or throws
 * naming the first id it could not find. The constructor is private, so bind is the only way to
 * get an instance and every public field is non-null once one exists.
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

public final class DialogConfirmActionBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which the ViewBinding interface requires; it is the same view
   * that was passed to bind.
   */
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

  private DialogConfirmActionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView dlgInfoClose, @NonNull LinearLayout dlgInfoHeaderRoot,
      @NonNull ImageView imageView, @NonNull LinearLayout linearLayout,
      @NonNull LinearLayout linearLayout3) {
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
  public static DialogConfirmActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the layout's own root comes back for bind; a parent, if
    // given, only supplies layout params. If attachToParent is true but parent is null, the
    // addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_confirm_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmActionBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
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

      // The root is cast to RelativeLayout, so binding a view whose top element is another type
      // throws ClassCastException.
      return new DialogConfirmActionBinding((RelativeLayout) rootView, dlgInfoClose,
          dlgInfoHeaderRoot, imageView, linearLayout, linearLayout3);
    }
    // Reached only through a break, with id still holding the failed lookup: if dlg_info_close
    // resolves but dlg_info_header_root does not, the message names dlg_info_header_root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
