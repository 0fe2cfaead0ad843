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

public final class DialogInfoMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView copyrightInfoLabel;

  @NonNull
  public final LinearLayout dlgInfoText;

  private DialogInfoMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView copyrightInfoLabel, @NonNull LinearLayout dlgInfoText) {
    this.rootView = rootView;
    this.copyrightInfoLabel = copyrightInfoLabel;
    this.dlgInfoText = dlgInfoText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInfoMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInfoMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens via addView below, which throws if
    // attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.dialog_info_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInfoMessageBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.copyrightInfoLabel;
      TextView copyrightInfoLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (copyrightInfoLabel == null) {
        break missingId;
      }

      // dlgInfoText and getRoot refer to the same view; the cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      LinearLayout dlgInfoText = (LinearLayout) rootView;

      return new DialogInfoMessageBinding((LinearLayout) rootView, copyrightInfoLabel, dlgInfoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
