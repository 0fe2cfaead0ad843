/*
 * Inflates or wraps the letters activity layout and resolves its required child views into typed
 * final fields, so callers reach each view without repeated lookups. inflate builds the view tree
 * and hands it to bind. bind finds each child by resource ID, casts it and throws if one is
 * absent. The constructor only stores what bind found.
 */
package com.zalvatra.letters.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.FunFoxStudios.animatedbutton.AnimatedButton;
import com.FunFoxStudios.animatedbutton.CheckButton;
import com.zalvatra.common.ui.SubscriptionLayout;
import com.zalvatra.letters.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityLettersBinding {
    public final AnimatedButton activityMainBtnHome;
    public final AnimatedButton activityMainBtnInfo;
    public final CheckButton activityMainBtnSound;
    public final FrameLayout gameFragment;
    public final ImageView image;
    public final SubscriptionLayout subscriptionLetters;
    public final RelativeLayout topLevelRelativeLayout;
    public final FrameLayout videoFragment;
    private final RelativeLayout rootView;

    private ActivityLettersBinding(RelativeLayout relativeLayout, AnimatedButton animatedButton, AnimatedButton animatedButton2, CheckButton checkButton, FrameLayout frameLayout, ImageView imageView, SubscriptionLayout subscriptionLayout, RelativeLayout relativeLayout2, FrameLayout frameLayout2) {
        this.rootView = relativeLayout;
        this.activityMainBtnHome = animatedButton;
        this.activityMainBtnInfo = animatedButton2;
        this.activityMainBtnSound = checkButton;
        this.gameFragment = frameLayout;
        this.image = imageView;
        this.subscriptionLetters = subscriptionLayout;
        this.topLevelRelativeLayout = relativeLayout2;
        this.videoFragment = frameLayout2;
    }

    /**
     * Inflates with no parent, so no parent layout params are applied and the view is not attached
     * anywhere.
     */
    public static ActivityLettersBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityLettersBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The view is always inflated with attach false; when z is true it is added to the parent
        // afterwards, so viewGroup must be non-null in that case or addView throws.
        View inflate = layoutInflater.inflate(R.layout.activity_letters, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ActivityLettersBinding bind(View view) {
        // The lookups are nested so the first missing view stops the chain; each failure branch
        // sets i to the ID that was not found, e.g. a missing image leaves i equal to R.id.image.
        int i = R.id.activity_main_btn_home;
        AnimatedButton animatedButton = (AnimatedButton) ViewBindings.findChildViewById(view, i);
        if (animatedButton != null) {
            int i2 = R.id.activity_main_btn_info;
            AnimatedButton animatedButton2 = (AnimatedButton) ViewBindings.findChildViewById(view, i2);
            if (animatedButton2 != null) {
                int i3 = R.id.activity_main_btn_sound;
                CheckButton checkButton = (CheckButton) ViewBindings.findChildViewById(view, i3);
                if (checkButton != null) {
                    int i4 = R.id.game_fragment;
                    FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i4);
                    if (frameLayout != null) {
                        int i5 = R.id.image;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i5);
                        if (imageView != null) {
                            int i6 = R.id.subscription_letters;
                            SubscriptionLayout subscriptionLayout = (SubscriptionLayout) ViewBindings.findChildViewById(view, i6);
                            if (subscriptionLayout != null) {
                                // The passed view is cast directly to the root type; a view that
                                // is not a RelativeLayout fails here with ClassCastException
                                // rather than the missing-view error.
                                RelativeLayout relativeLayout = (RelativeLayout) view;
                                int i7 = R.id.video_fragment;
                                FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(view, i7);
                                if (frameLayout2 != null) {
                                    // The same root layout is passed twice, as rootView and as
                                    // topLevelRelativeLayout, so both fields refer to one object.
                                    return new ActivityLettersBinding(relativeLayout, animatedButton, animatedButton2, checkButton, frameLayout, imageView, subscriptionLayout, relativeLayout, frameLayout2);
                                }
                                i = i7;
                            } else {
                                i = i6;
                            }
                        } else {
                            i = i5;
                        }
                    } else {
                        i = i4;
                    }
                } else {
                    i = i3;
                }
            } else {
                i = i2;
            }
        }
        // Reached on any missing child; getResourceName turns the recorded ID into its resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
