/*
 * Packs a GameActivity and an int selector into a Runnable, so one class can hand any of five
 * activity actions to code that accepts a Runnable. run calls the matching static handler with the
 * stored activity.
 */
package com.zalvatra.games;

/** Forwards to one of the GameActivity handlers, chosen by type. */
public final class GameActivityRunnable implements Runnable {
    public final int type;
    public final GameActivity activity;

    public GameActivityRunnable(GameActivity gameActivity, int i) {
        this.type = i;
        this.activity = gameActivity;
    }

    @Override
    public final void run() {
        // Values 0 to 3 pick fixed handlers; any other value, including negatives, falls through
        // to playingRequested.
        switch (this.type) {
            case 0:
                GameActivity.onVideoEndedRequested(this.activity);
                return;
            case 1:
                GameActivity.onBackPressedRequested(this.activity);
                return;
            case 2:
                GameActivity.onBackRequested(this.activity);
                return;
            case 3:
                GameActivity.onBuyPremiumRequested(this.activity);
                return;
            default:
                GameActivity.playingRequested(this.activity);
                return;
        }
    }
}
