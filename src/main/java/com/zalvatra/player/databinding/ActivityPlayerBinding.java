/*
 * Wraps the player screen's layout so callers get typed references to its child views instead of
 * looking each one up by id. Both inflate methods build the view tree and hand it to bind, which
 * finds each required child, casts it to its expected type and throws on the first one that is
 * absent. All references are final and set once in the private constructor, so one binding
 * describes one tree for its whole life. The root must be a LinearLayout, and that same object is
 * held twice, as rootView and as activityMainRoot.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import com.FunFoxStudios.animatedbutton.AnimatedButton;
import com.FunFoxStudios.animatedbutton.CheckButton;
import com.zalvatra.common.ui.SubscriptionLayout;
import com.zalvatra.player.R;
import com.zalvatra.player.philip.ScrollItems;

import androidx.viewbinding.ViewBindings;

public final class ActivityPlayerBinding {
  /**
   * Top of the bound tree, returned by getRoot; activityMainRoot refers to this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AnimatedButton activityMainBtnHome;

  @NonNull
  public final AnimatedButton activityMainBtnInfo;

  @NonNull
  public final AnimatedButton activityMainBtnPlayList;

  /**
   * Sound and zoom are CheckButtons while home, info and play list are AnimatedButtons, and bind
   * casts each child to exactly the type declared here.
   */
  @NonNull
  public final CheckButton activityMainBtnSound;

  @NonNull
  public final CheckButton activityMainBtnZoom;

  @NonNull
  public final LinearLayout activityMainRoot;

  @NonNull
  public final ScrollItems activityMainScrollItems;

  @NonNull
  public final FrameLayout leftButtonContainer;

  @NonNull
  public final SubscriptionLayout subscription;

  @NonNull
  public final FragmentContainerView videoListFragment;

  private ActivityPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull AnimatedButton activityMainBtnHome, @NonNull AnimatedButton activityMainBtnInfo,
      @NonNull AnimatedButton activityMainBtnPlayList, @NonNull CheckButton activityMainBtnSound,
      @NonNull CheckButton activityMainBtnZoom, @NonNull LinearLayout activityMainRoot,
      @NonNull ScrollItems activityMainScrollItems, @NonNull FrameLayout leftButtonContainer,
      @NonNull SubscriptionLayout subscription,
      @NonNull FragmentContainerView videoListFragment) {
    this.rootView = rootView;
    this.activityMainBtnHome = activityMainBtnHome;
    this.activityMainBtnInfo = activityMainBtnInfo;
    this.activityMainBtnPlayList = activityMainBtnPlayList;
    this.activityMainBtnSound = activityMainBtnSound;
    this.activityMainBtnZoom = activityMainBtnZoom;
    this.activityMainRoot = activityMainRoot;
    this.activityMainScrollItems = activityMainScrollItems;
    this.leftButtonContainer = leftButtonContainer;
    this.subscription = subscription;
    this.videoListFragment = videoListFragment;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed false even when attaching. A non-null parent still supplies the
    // root's layout params, and the returned view stays the inflated root rather than the parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out to the error below with its id.
    int id;
    // The labeled block lets each failed lookup jump straight past the return, with id still
    // holding the id being searched, so the error names the first missing child in lookup order.
    missingId: {
      id = R.id.activity_main_btn_home;
      // findChildViewById searches below rootView and returns null when nothing there has the id.
      // A view that has the id but a different class fails the cast with a ClassCastException
      // instead of reaching the error path.
      AnimatedButton activityMainBtnHome = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (activityMainBtnHome == null) {
        break missingId;
      }

      id = R.id.activity_main_btn_info;
      AnimatedButton activityMainBtnInfo = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (activityMainBtnInfo == null) {
        break missingId;
      }

      id = R.id.activity_main_btn_play_list;
      AnimatedButton activityMainBtnPlayList = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (activityMainBtnPlayList == null) {
        break missingId;
      }

      id = R.id.activity_main_btn_sound;
      CheckButton activityMainBtnSound = (CheckButton) ViewBindings.findChildViewById(rootView, id);
      if (activityMainBtnSound == null) {
        break missingId;
      }

      id = R.id.activity_main_btn_zoom;
      CheckButton activityMainBtnZoom = (CheckButton) ViewBindings.findChildViewById(rootView, id);
      if (activityMainBtnZoom == null) {
        break missingId;
      }

      // No lookup here because this is the root itself, so id is left unchanged and a root that is
      // not a LinearLayout fails this cast with a ClassCastException.
      LinearLayout activityMainRoot = (LinearLayout) rootView;

      id = R.id.activity_main_scroll_items;
      ScrollItems activityMainScrollItems = (ScrollItems) ViewBindings.findChildViewById(rootView, id);
      if (activityMainScrollItems == null) {
        break missingId;
      }

      id = R.id.left_button_container;
      FrameLayout leftButtonContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftButtonContainer == null) {
        break missingId;
      }

      id = R.id.subscription;
      SubscriptionLayout subscription = (SubscriptionLayout) ViewBindings.findChildViewById(rootView, id);
      if (subscription == null) {
        break missingId;
      }

      id = R.id.video_list_fragment;
      FragmentContainerView videoListFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (videoListFragment == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the root is passed both as rootView and as
      // activityMainRoot.
      return new ActivityPlayerBinding((LinearLayout) rootView, activityMainBtnHome,
          activityMainBtnInfo, activityMainBtnPlayList, activityMainBtnSound, activityMainBtnZoom,
          activityMainRoot, activityMainScrollItems, leftButtonContainer, subscription,
          videoListFragment);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // is readable without looking up the number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
