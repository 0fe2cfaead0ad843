/*
 * Routes a click to one of four PlayerActivity handlers, chosen by the selector given at
 * construction, passing both the held activity and the clicked view.
 */
package com.zalvatra.player.ui;

import android.view.View;

public final class PlayerActivityClickListener implements View.OnClickListener {
    public final int selector;

    public final PlayerActivity activity;

    public PlayerActivityClickListener(PlayerActivity playerActivity, int selector) {
        this.selector = selector;
        this.activity = playerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int selector = this.selector;
        PlayerActivity activity = this.activity;
        // Selectors 0, 1 and 2 map to home, info and playlist; 3 and any other value, including
        // negatives, reach onSubscriptionEscClick.
        switch (selector) {
            case 0:
                PlayerActivity.onHomeButtonClick(activity, view);
                return;
            case 1:
                PlayerActivity.onInfoButtonClick(activity, view);
                return;
            case 2:
                PlayerActivity.onPlayListButtonClick(activity, view);
                return;
            default:
                PlayerActivity.onSubscriptionEscClick(activity, view);
                return;
        }
    }
}
