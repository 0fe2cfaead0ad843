/*
 * Binds the dialog_download layout, whose root is a RelativeLayout, to twelve public view fields:
 * three AnimatedButton views and their container, the header with its title and message, and the
 * close icon, image and layout containers. bind looks up twelve child ids in a fixed order and
 * builds the binding only when every one resolves; the first null stops the chain and its id
 * becomes the exception message. The header ids are the ones DialogConfirmHeaderBinding resolves
 * and the rest match DialogInfoBinding, but this class resolves them all itself against one root.
 */
package com.zalvatra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.FunFoxStudios.animatedbutton.AnimatedButton;
import com.zalvatra.common.R;

import androidx.viewbinding.ViewBindings;

public final class DialogDownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AnimatedButton btnLater;

  @NonNull
  public final AnimatedButton btnNo;

  @NonNull
  public final AnimatedButton btnYes;

  @NonNull
  public final RelativeLayout btns;

  @NonNull
  public final TextView dlgConfirmActionMessage;

  @NonNull
  public final TextView dlgConfirmActionTitle;

  @NonNull
  public final LinearLayout dlgConfirmHeader;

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
   * Private; bind passes the views in field order, and each has been checked non-null before this
   * runs.
   */
  private DialogDownloadBinding(@NonNull RelativeLayout rootView, @NonNull AnimatedButton btnLater,
      @NonNull AnimatedButton btnNo, @NonNull AnimatedButton btnYes, @NonNull RelativeLayout btns,
      @NonNull TextView dlgConfirmActionMessage, @NonNull TextView dlgConfirmActionTitle,
      @NonNull LinearLayout dlgConfirmHeader, @NonNull ImageView dlgInfoClose,
      @NonNull LinearLayout dlgInfoHeaderRoot, @NonNull ImageView imageView,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout3) {
    this.rootView = rootView;
    this.btnLater = btnLater;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.btns = btns;
    this.dlgConfirmActionMessage = dlgConfirmActionMessage;
    this.dlgConfirmActionTitle = dlgConfirmActionTitle;
    this.dlgConfirmHeader = dlgConfirmHeader;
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
  public static DialogDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is inflated without container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflated layout root is returned rather than the
    // parent; a supplied parent only lends layout params, and the addView below attaches the view
    // when asked, throwing if parent is null.
    View root = inflater.inflate(R.layout.dialog_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_later;
      AnimatedButton btnLater = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.btn_no;
      AnimatedButton btnNo = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btn_yes;
      AnimatedButton btnYes = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.btns;
      RelativeLayout btns = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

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

      // Unlike DialogConfirmHeaderBinding, where the header is the root, here dlg_confirm_header
      // is a descendant and has to be found by id.
      id = R.id.dlg_confirm_header;
      LinearLayout dlgConfirmHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dlgConfirmHeader == null) {
        break missingId;
      }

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

      // Casts the root to RelativeLayout, so a layout whose top element is another type throws
      // ClassCastException rather than the missing-view exception.
      return new DialogDownloadBinding((RelativeLayout) rootView, btnLater, btnNo, btnYes, btns,
          dlgConfirmActionMessage, dlgConfirmActionTitle, dlgConfirmHeader, dlgInfoClose,
          dlgInfoHeaderRoot, imageView, linearLayout, linearLayout3);
    }
    // id still holds the failed lookup, since each step assigns it before searching;
    // getResourceName expands it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
