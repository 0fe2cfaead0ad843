/*
 * Event listener for PictureScreen whose kind picks a static handler and decides how target is
 * cast. Kinds 0 to 2 expect a PictureScreen and any other kind a Level.Pair.
 */
package com.zalvatra.shapes.screen;

import com.zalvatra.shapes.picture.Level;

import e2.g_2;

final public class PictureScreenEventListener implements g_2 {
    public final int kind;
    public final Object target;

    public PictureScreenEventListener(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onEvent(int type, e2.a_2 source) {
        switch (kind) {
            case 0: PictureScreen.advancePicture((PictureScreen) target, type, source); break;
            case 1: PictureScreen.clearSelection((PictureScreen) target, type, source); break;
            case 2: PictureScreen.swapToNextLevel((PictureScreen) target, type, source); break;
            // Here target must be a Level.Pair; a kind paired with the wrong target type fails
            // with ClassCastException.
            default: PictureScreen.markPairDone((Level.Pair) target, type, source); break;
        }
    }
}
