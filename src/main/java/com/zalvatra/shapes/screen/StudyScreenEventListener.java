/*
 * Event listener that passes an event's type and source to one of three static StudyScreen
 * handlers for the stored screen.
 */
package com.zalvatra.shapes.screen;

import e2.g_2;

public final class StudyScreenEventListener implements g_2 {
    public final int kind;
    public final StudyScreen screen;

    public StudyScreenEventListener(StudyScreen screen, int i) {
        this.kind = i;
        this.screen = screen;
    }

    @Override
    public final void onEvent(int type, e2.a_2 source) {
        // Kind 0 turns sounds off, kind 1 finishes the move to the next level, and any other value
        // finishes the start animation.
        switch (kind) {
            case 0: StudyScreen.disableSounds(screen, type, source); break;
            case 1: StudyScreen.finishMoveNextLevel(screen, type, source); break;
            default: StudyScreen.finishStartAnimation(screen, type, source); break;
        }
    }
}
