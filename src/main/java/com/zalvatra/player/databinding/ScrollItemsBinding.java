/*
 * Gives typed access to a layout of left, center, right and mask ImageViews inside a
 * RelativeLayout root. The inflate methods build the tree and pass it to bind, which looks the
 * four images up in order, stops at the first one missing and reports it by resource name. The
 * root is exposed both through getRoot and as rootItems.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvatra.player.R;

import androidx.viewbinding.ViewBindings;

public final class ScrollItemsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView centerItem;

  @NonNull
  public final ImageView leftItem;

  @NonNull
  public final ImageView maskItem;

  @NonNull
  public final ImageView rightItem;

  /**
   * The same object as rootView, not a separate child.
   */
  @NonNull
  public final RelativeLayout rootItems;

  private ScrollItemsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView centerItem,
      @NonNull ImageView leftItem, @NonNull ImageView maskItem, @NonNull ImageView rightItem,
      @NonNull RelativeLayout rootItems) {
    this.rootView = rootView;
    this.centerItem = centerItem;
    this.leftItem = leftItem;
    this.maskItem = maskItem;
    this.rightItem = rightItem;
    this.rootItems = rootItems;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the returned view; attachToParent true needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.scroll_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollItemsBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out to the error below with its id.
    int id;
    // The lookup order is center, left, mask, right, so if several are missing the error names the
    // first in that order.
    missingId: {
      id = R.id.centerItem;
      // A view with the id that is not an ImageView throws a ClassCastException instead of taking
      // the break.
      ImageView centerItem = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (centerItem == null) {
        break missingId;
      }

      id = R.id.leftItem;
      ImageView leftItem = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (leftItem == null) {
        break missingId;
      }

      id = R.id.maskItem;
      ImageView maskItem = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (maskItem == null) {
        break missingId;
      }

      id = R.id.rightItem;
      ImageView rightItem = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightItem == null) {
        break missingId;
      }

      // Not a lookup: the root itself is reused, and a root that is not a RelativeLayout throws at
      // this cast after the four images were found.
      RelativeLayout rootItems = (RelativeLayout) rootView;

      return new ScrollItemsBinding((RelativeLayout) rootView, centerItem, leftItem, maskItem,
          rightItem, rootItems);
    }
    // Converts the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
