/*
 * Wraps the splash layout's root RelativeLayout for view binding; it binds no child views, so the
 * root is the only state it keeps.
 */
package com.zalvatra.letters.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalvatra.letters.R;

public final class ActivitySplashLettersBinding {
    private final RelativeLayout rootView;

    private ActivitySplashLettersBinding(RelativeLayout relativeLayout) {
        this.rootView = relativeLayout;
    }

    public static ActivitySplashLettersBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivitySplashLettersBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The view is inflated unattached and then added when z is true, which needs a non-null
        // viewGroup.
        View inflate = layoutInflater.inflate(R.layout.activity_splash_letters, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ActivitySplashLettersBinding bind(View view) {
        // Only a null view is rejected; a view that is not a RelativeLayout throws
        // ClassCastException on the cast.
        if (view != null) {
            return new ActivitySplashLettersBinding((RelativeLayout) view);
        }
        throw new NullPointerException("rootView");
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
