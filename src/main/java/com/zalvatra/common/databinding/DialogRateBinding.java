/*
 * Binds the dialog_rate layout, a RelativeLayout with three AnimatedButton views, their
 * RelativeLayout container, and the same close icon, header, image and container ids that
 * DialogInfoBinding resolves. Both inflate overloads route to bind, which tries nine child ids in
 * a fixed order: the buttons first, then the info parts, then the button container. The first
 * lookup that returns null ends the chain and its id is named in a NullPointerException. Otherwise
 * the private constructor receives all nine views and the root.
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

import com.FunFoxStudios.animatedbutton.AnimatedButton;
import com.zalvatra.common.R;

import androidx.viewbinding.ViewBindings;

public final class DialogRateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AnimatedButton btnFive;

  @NonNull
  public final AnimatedButton btnLater;

  @NonNull
  public final AnimatedButton btnNo;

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
   * Looked up last in bind, so it is reported as missing only when every other id resolved.
   */
  @NonNull
  public final RelativeLayout rateBtns;

  /**
   * Private; the argument order follows the field order, and bind passes views only after each has
   * been null-checked.
   */
  private DialogRateBinding(@NonNull RelativeLayout rootView, @NonNull AnimatedButton btnFive,
      @NonNull AnimatedButton btnLater, @NonNull AnimatedButton btnNo,
      @NonNull ImageView dlgInfoClose, @NonNull LinearLayout dlgInfoHeaderRoot,
      @NonNull ImageView imageView, @NonNull LinearLayout linearLayout,
      @NonNull LinearLayout linearLayout3, @NonNull RelativeLayout rateBtns) {
    this.rootView = rootView;
    this.btnFive = btnFive;
    this.btnLater = btnLater;
    this.btnNo = btnNo;
    this.dlgInfoClose = dlgInfoClose;
    this.dlgInfoHeaderRoot = dlgInfoHeaderRoot;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.linearLayout3 = linearLayout3;
    this.rateBtns = rateBtns;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container layout params apply and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's own root comes back for bind; when attachToParent
    // is true, addView attaches it afterward and throws if parent is null.
    View root = inflater.inflate(R.layout.dialog_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Buttons are checked before the info parts, so a layout missing both btn_five and
      // dlg_info_close reports btn_five.
      id = R.id.btn_five;
      AnimatedButton btnFive = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (btnFive == null) {
        break missingId;
      }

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

      id = R.id.rate_btns;
      RelativeLayout rateBtns = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rateBtns == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout throws ClassCastException for a layout whose top
      // element is another type.
      return new DialogRateBinding((RelativeLayout) rootView, btnFive, btnLater, btnNo, dlgInfoClose,
          dlgInfoHeaderRoot, imageView, linearLayout, linearLayout3, rateBtns);
    }
    // id keeps whichever lookup failed, because each step sets it before searching;
    // getResourceName turns it into the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
