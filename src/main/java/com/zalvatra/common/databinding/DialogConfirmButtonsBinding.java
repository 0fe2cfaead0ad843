/*
 * Binds the dialog_confirm_buttons layout, a LinearLayout holding two DelayedAnimatedButton views,
 * to final fields. Inflation always goes through bind, which looks up the left button and then the
 * right, and throws naming the first one missing. The row itself needs no lookup because it is the
 * root.
 */
package com.zalvatra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.FunFoxStudios.animatedbutton.DelayedAnimatedButton;
import com.zalvatra.common.R;

import androidx.viewbinding.ViewBindings;

public final class DialogConfirmButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DelayedAnimatedButton dlgConfirmActionLeftBtn;

  @NonNull
  public final DelayedAnimatedButton dlgConfirmActionRightBtn;

  @NonNull
  public final LinearLayout dlgConfirmButtons;

  /**
   * Private, so only bind builds instances, and every view it passes has already been checked for
   * null.
   */
  private DialogConfirmButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull DelayedAnimatedButton dlgConfirmActionLeftBtn,
      @NonNull DelayedAnimatedButton dlgConfirmActionRightBtn,
      @NonNull LinearLayout dlgConfirmButtons) {
    this.rootView = rootView;
    this.dlgConfirmActionLeftBtn = dlgConfirmActionLeftBtn;
    this.dlgConfirmActionRightBtn = dlgConfirmActionRightBtn;
    this.dlgConfirmButtons = dlgConfirmButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; attaching is done separately below so both cases share
    // one bind path, and a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_confirm_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmButtonsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dlg_confirm_action_left_btn;
      DelayedAnimatedButton dlgConfirmActionLeftBtn = (DelayedAnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (dlgConfirmActionLeftBtn == null) {
        break missingId;
      }

      id = R.id.dlg_confirm_action_right_btn;
      DelayedAnimatedButton dlgConfirmActionRightBtn = (DelayedAnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (dlgConfirmActionRightBtn == null) {
        break missingId;
      }

      // dlgConfirmButtons is the root view itself rather than a child, so it and getRoot return
      // the same object and it can never be the missing id.
      LinearLayout dlgConfirmButtons = (LinearLayout) rootView;

      return new DialogConfirmButtonsBinding((LinearLayout) rootView, dlgConfirmActionLeftBtn,
          dlgConfirmActionRightBtn, dlgConfirmButtons);
    }
    // id holds the last value assigned before the break, which is the button that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
