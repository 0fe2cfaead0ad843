/*
 * Turns a view click into a call to a static GameActivity handler, passing along the stored
 * activity and the clicked view.
 */
package com.zalvatra.games;

import android.view.View;

/** Forwards clicks to one of the GameActivity button handlers, chosen by type. */
public final class GameActivityClickListener implements View.OnClickListener {
    public final int type;
    public final GameActivity activity;

    public GameActivityClickListener(GameActivity gameActivity, int i) {
        this.type = i;
        this.activity = gameActivity;
    }

    @Override
    public final void onClick(View view) {
        // Only type 0 reaches the info handler; every other value, not just 1, goes to the home
        // handler.
        switch (this.type) {
            case 0:
                GameActivity.onInfoButtonClicked(this.activity, view);
                return;
            default:
                GameActivity.onHomeButtonClicked(this.activity, view);
                return;
        }
    }
}
