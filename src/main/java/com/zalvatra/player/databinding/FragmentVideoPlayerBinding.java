/*
 * Gives typed access to the video player fragment's layout, a RelativeLayout root holding a media3
 * PlayerView. The inflate methods build the tree and pass it to bind. bind reuses the root as
 * fragmentVideoPlayerRoot and looks up the PlayerView, throwing with its resource name if it is
 * absent.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;

import com.zalvatra.player.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentVideoPlayerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout fragmentVideoPlayerRoot;

  @NonNull
  public final PlayerView fragmentVideoView;

  private FragmentVideoPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout fragmentVideoPlayerRoot, @NonNull PlayerView fragmentVideoView) {
    this.rootView = rootView;
    this.fragmentVideoPlayerRoot = fragmentVideoPlayerRoot;
    this.fragmentVideoView = fragmentVideoView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the returned view the inflated root rather than the parent; a given parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_video_player, parent, false);
    // A null parent with attachToParent true throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoPlayerBinding bind(@NonNull View rootView) {
    // A missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      // The root cast runs before the lookup, so a root that is not a RelativeLayout throws a
      // ClassCastException even when the PlayerView is present.
      RelativeLayout fragmentVideoPlayerRoot = (RelativeLayout) rootView;

      id = R.id.fragment_video_view;
      // Returns null when no view below the root has the id; a view with the id that is not a
      // PlayerView throws at the cast.
      PlayerView fragmentVideoView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentVideoView == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as fragmentVideoPlayerRoot.
      return new FragmentVideoPlayerBinding((RelativeLayout) rootView, fragmentVideoPlayerRoot,
          fragmentVideoView);
    }
    // id can only be the PlayerView's id here, since that is the only lookup that breaks out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
