/*
 * Wraps the play-list dialog's layout with typed references to its clear, done, play and shuffle
 * buttons and its ListView. The inflate methods build the tree and pass it to bind, which finds
 * all five children in turn and throws on the first one that is missing. The root must be a
 * RelativeLayout, and the references never change after construction.
 */
package com.zalvatra.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.FunFoxStudios.animatedbutton.AnimatedButton;
import com.FunFoxStudios.animatedbutton.CheckButton;
import com.zalvatra.player.R;

import androidx.viewbinding.ViewBindings;

public final class DialogPlayListBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Clear is a CheckButton while done, play and shuffle are AnimatedButtons; bind casts each one
   * to its declared type.
   */
  @NonNull
  public final CheckButton dlgPlayListClear;

  @NonNull
  public final AnimatedButton dlgPlayListDone;

  /**
   * Only the ListView reference is held; no adapter is set here.
   */
  @NonNull
  public final ListView dlgPlayListItems;

  @NonNull
  public final AnimatedButton dlgPlayListPlay;

  @NonNull
  public final AnimatedButton dlgPlayListShuffle;

  private DialogPlayListBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckButton dlgPlayListClear, @NonNull AnimatedButton dlgPlayListDone,
      @NonNull ListView dlgPlayListItems, @NonNull AnimatedButton dlgPlayListPlay,
      @NonNull AnimatedButton dlgPlayListShuffle) {
    this.rootView = rootView;
    this.dlgPlayListClear = dlgPlayListClear;
    this.dlgPlayListDone = dlgPlayListDone;
    this.dlgPlayListItems = dlgPlayListItems;
    this.dlgPlayListPlay = dlgPlayListPlay;
    this.dlgPlayListShuffle = dlgPlayListShuffle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlayListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlayListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the returned view for bind; a given parent still supplies
    // layout params, and addView does the attaching.
    View root = inflater.inflate(R.layout.dialog_play_list, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlayListBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out to the error below with its id.
    int id;
    // Each null lookup breaks out with id set to that child, so the message names the first
    // missing one; a view with the right id but the wrong class throws a ClassCastException
    // instead.
    missingId: {
      id = R.id.dlg_play_list_clear;
      CheckButton dlgPlayListClear = (CheckButton) ViewBindings.findChildViewById(rootView, id);
      if (dlgPlayListClear == null) {
        break missingId;
      }

      id = R.id.dlg_play_list_done;
      AnimatedButton dlgPlayListDone = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (dlgPlayListDone == null) {
        break missingId;
      }

      id = R.id.dlg_play_list_items;
      ListView dlgPlayListItems = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (dlgPlayListItems == null) {
        break missingId;
      }

      id = R.id.dlg_play_list_play;
      AnimatedButton dlgPlayListPlay = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (dlgPlayListPlay == null) {
        break missingId;
      }

      id = R.id.dlg_play_list_shuffle;
      AnimatedButton dlgPlayListShuffle = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
      if (dlgPlayListShuffle == null) {
        break missingId;
      }

      // The root cast happens only after all five lookups succeed, so a missing child is reported
      // before a wrong root type.
      return new DialogPlayListBinding((RelativeLayout) rootView, dlgPlayListClear, dlgPlayListDone,
          dlgPlayListItems, dlgPlayListPlay, dlgPlayListShuffle);
    }
    // Turns the numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
