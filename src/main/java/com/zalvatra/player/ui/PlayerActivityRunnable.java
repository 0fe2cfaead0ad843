/*
 * Runnable that performs one of two PlayerActivity actions on the held activity, chosen by the
 * selector.
 */
package com.zalvatra.player.ui;

public final class PlayerActivityRunnable implements Runnable {
    public final int selector;

    public final PlayerActivity activity;

    public PlayerActivityRunnable(PlayerActivity playerActivity, int selector) {
        this.selector = selector;
        this.activity = playerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int selector = this.selector;
        PlayerActivity activity = this.activity;
        // Only 0 opens the playlist dialog; every other value, not just 1, shows the info dialog.
        switch (selector) {
            case 0:
                PlayerActivity.openPlayListDialog(activity);
                return;
            default:
                PlayerActivity.showInfoDialog(activity);
                return;
        }
    }
}
