/*
 * Wraps the video player screen's layout so callers get typed references to its sixteen views: the
 * player fragment container, the control rows, the lock button and message, the previous, next,
 * play-pause and done controls, the thumbnail and the volume SeekBar. The inflate methods build
 * the tree and pass it to bind, which looks the fifteen children up in a fixed order and throws on
 * the first one that is absent or stops at a ClassCastException when a child has the wrong type.
 * The RelativeLayout root is itself the videoPlayerRoot reference. All fields are final, so the
 * binding never changes once built.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import com.FunFoxStudios.animatedbutton.CheckButton;
import com.FunFoxStudios.animatedbutton.DelayedCheckButton;
import com.zalvatra.player.R;
import com.zalvatra.player.ui.view.ScaleImageView;

import androidx.viewbinding.ViewBindings;

public final class ActivityVideoPlayerBinding {
  /**
   * Returned by getRoot; videoPlayerRoot holds this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentVideoPlayer;

  @NonNull
  public final LinearLayout videoPlayerControls;

  @NonNull
  public final ImageView videoPlayerDone;

  @NonNull
  public final LinearLayout videoPlayerDoneRoot;

  /**
   * A DelayedCheckButton rather than the plain CheckButton used for play-pause, and bind casts to
   * this exact class.
   */
  @NonNull
  public final DelayedCheckButton videoPlayerLock;

  @NonNull
  public final LinearLayout videoPlayerLockControls;

  @NonNull
  public final TextView videoPlayerLockMessage;

  @NonNull
  public final ImageView videoPlayerNext;

  /**
   * Each of the previous, next, play-pause and done controls has both the control view and a
   * separate LinearLayout found under its own root id, and bind requires both to exist.
   */
  @NonNull
  public final LinearLayout videoPlayerNextRoot;

  @NonNull
  public final CheckButton videoPlayerPlayPause;

  @NonNull
  public final LinearLayout videoPlayerPlayPauseRoot;

  @NonNull
  public final ImageView videoPlayerPrev;

  @NonNull
  public final LinearLayout videoPlayerPrevRoot;

  @NonNull
  public final RelativeLayout videoPlayerRoot;

  @NonNull
  public final ScaleImageView videoPlayerThumbnail;

  /**
   * Only the SeekBar reference is held here; its range and listener are not set by this class.
   */
  @NonNull
  public final SeekBar videoPlayerVolume;

  private ActivityVideoPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull FragmentContainerView fragmentVideoPlayer,
      @NonNull LinearLayout videoPlayerControls, @NonNull ImageView videoPlayerDone,
      @NonNull LinearLayout videoPlayerDoneRoot, @NonNull DelayedCheckButton videoPlayerLock,
      @NonNull LinearLayout videoPlayerLockControls, @NonNull TextView videoPlayerLockMessage,
      @NonNull ImageView videoPlayerNext, @NonNull LinearLayout videoPlayerNextRoot,
      @NonNull CheckButton videoPlayerPlayPause,
      @NonNull LinearLayout videoPlayerPlayPauseRoot, @NonNull ImageView videoPlayerPrev,
      @NonNull LinearLayout videoPlayerPrevRoot, @NonNull RelativeLayout videoPlayerRoot,
      @NonNull ScaleImageView videoPlayerThumbnail, @NonNull SeekBar videoPlayerVolume) {
    // Each argument has already been checked as non-null by bind, which is the only caller of this
    // private constructor.
    this.rootView = rootView;
    this.fragmentVideoPlayer = fragmentVideoPlayer;
    this.videoPlayerControls = videoPlayerControls;
    this.videoPlayerDone = videoPlayerDone;
    this.videoPlayerDoneRoot = videoPlayerDoneRoot;
    this.videoPlayerLock = videoPlayerLock;
    this.videoPlayerLockControls = videoPlayerLockControls;
    this.videoPlayerLockMessage = videoPlayerLockMessage;
    this.videoPlayerNext = videoPlayerNext;
    this.videoPlayerNextRoot = videoPlayerNextRoot;
    this.videoPlayerPlayPause = videoPlayerPlayPause;
    this.videoPlayerPlayPauseRoot = videoPlayerPlayPauseRoot;
    this.videoPlayerPrev = videoPlayerPrev;
    this.videoPlayerPrevRoot = videoPlayerPrevRoot;
    this.videoPlayerRoot = videoPlayerRoot;
    this.videoPlayerThumbnail = videoPlayerThumbnail;
    this.videoPlayerVolume = videoPlayerVolume;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the returned view for bind, while a given parent still
    // supplies layout params. Attaching is done by addView below when requested.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    // A null parent with attachToParent true throws a NullPointerException here before any child
    // is looked up.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out to the error below with its id.
    int id;
    // Lookups run in the order below; the first null result breaks out with id naming that child,
    // so later children are not checked.
    missingId: {
      id = R.id.fragment_video_player;
      // findChildViewById returns null when no view below the root has the id; a wrong class
      // throws at the cast rather than taking the break.
      FragmentContainerView fragmentVideoPlayer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentVideoPlayer == null) {
        break missingId;
      }

      id = R.id.video_player_controls;
      LinearLayout videoPlayerControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerControls == null) {
        break missingId;
      }

      id = R.id.video_player_done;
      ImageView videoPlayerDone = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerDone == null) {
        break missingId;
      }

      id = R.id.video_player_done_root;
      LinearLayout videoPlayerDoneRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerDoneRoot == null) {
        break missingId;
      }

      id = R.id.video_player_lock;
      // The cast requires the lock button to be a DelayedCheckButton; a plain CheckButton with
      // this id would throw a ClassCastException here.
      DelayedCheckButton videoPlayerLock = (DelayedCheckButton) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerLock == null) {
        break missingId;
      }

      id = R.id.video_player_lock_controls;
      LinearLayout videoPlayerLockControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerLockControls == null) {
        break missingId;
      }

      id = R.id.video_player_lock_message;
      TextView videoPlayerLockMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerLockMessage == null) {
        break missingId;
      }

      id = R.id.video_player_next;
      ImageView videoPlayerNext = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerNext == null) {
        break missingId;
      }

      id = R.id.video_player_next_root;
      LinearLayout videoPlayerNextRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerNextRoot == null) {
        break missingId;
      }

      id = R.id.video_player_play_pause;
      CheckButton videoPlayerPlayPause = (CheckButton) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerPlayPause == null) {
        break missingId;
      }

      id = R.id.video_player_play_pause_root;
      LinearLayout videoPlayerPlayPauseRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerPlayPauseRoot == null) {
        break missingId;
      }

      id = R.id.video_player_prev;
      ImageView videoPlayerPrev = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerPrev == null) {
        break missingId;
      }

      id = R.id.video_player_prev_root;
      LinearLayout videoPlayerPrevRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerPrevRoot == null) {
        break missingId;
      }

      // Not a lookup: the root is reused, so id keeps the previous value and a root that is not a
      // RelativeLayout throws at this cast.
      RelativeLayout videoPlayerRoot = (RelativeLayout) rootView;

      id = R.id.video_player_thumbnail;
      // The thumbnail must be a ScaleImageView, not just any ImageView.
      ScaleImageView videoPlayerThumbnail = (ScaleImageView) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerThumbnail == null) {
        break missingId;
      }

      id = R.id.video_player_volume;
      SeekBar videoPlayerVolume = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerVolume == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the root is passed both as rootView and as
      // videoPlayerRoot.
      return new ActivityVideoPlayerBinding((RelativeLayout) rootView, fragmentVideoPlayer,
          videoPlayerControls, videoPlayerDone, videoPlayerDoneRoot, videoPlayerLock,
          videoPlayerLockControls, videoPlayerLockMessage, videoPlayerNext, videoPlayerNextRoot,
          videoPlayerPlayPause, videoPlayerPlayPauseRoot, videoPlayerPrev, videoPlayerPrevRoot,
          videoPlayerRoot, videoPlayerThumbnail, videoPlayerVolume);
    }
    // Converts the id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
