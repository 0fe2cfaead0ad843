/*
 * Binds the dialog_confirm_header layout, a LinearLayout with a message TextView and a title
 * TextView. Both inflate overloads end in bind, which looks up the message before the title and
 * throws on the first absent id. The header field is the root itself.
 */
package com.zalvatra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvatra.common.R;

import androidx.viewbinding.ViewBindings;

public final class DialogConfirmHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dlgConfirmActionMessage;

  @NonNull
  public final TextView dlgConfirmActionTitle;

  @NonNull
  public final LinearLayout dlgConfirmHeader;

  private DialogConfirmHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dlgConfirmActionMessage, @NonNull TextView dlgConfirmActionTitle,
      @NonNull LinearLayout dlgConfirmHeader) {
    this.rootView = rootView;
    this.dlgConfirmActionMessage = dlgConfirmActionMessage;
    this.dlgConfirmActionTitle = dlgConfirmActionTitle;
    this.dlgConfirmHeader = dlgConfirmHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false and the optional parent only supplies layout params; addView below
    // does the attaching and throws if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.dialog_confirm_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmHeaderBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dlg_confirm_action_message;
      TextView dlgConfirmActionMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dlgConfirmActionMessage == null) {
        break missingId;
      }

      id = R.id.dlg_confirm_action_title;
      TextView dlgConfirmActionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dlgConfirmActionTitle == null) {
        break missingId;
      }

      // No lookup is needed because the header is the root view, so this field and getRoot share
      // one object; the cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout dlgConfirmHeader = (LinearLayout) rootView;

      return new DialogConfirmHeaderBinding((LinearLayout) rootView, dlgConfirmActionMessage,
          dlgConfirmActionTitle, dlgConfirmHeader);
    }
    // getResourceName turns the integer id back into its full resource name, so a layout that has
    // the message but lacks dlg_confirm_action_title reports the title id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
