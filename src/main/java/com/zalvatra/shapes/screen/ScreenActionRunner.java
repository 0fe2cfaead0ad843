/*
 * Runnable that starts one screen step by kind: kinds 0 to 3 call StudyScreen handlers, and any
 * other kind calls a PhysicsScreen one.
 */
package com.zalvatra.shapes.screen;

import com.zalvatra.shapes.utils.KtxGestureDetector;

final public class ScreenActionRunner implements Runnable {
    public final int kind;
    public final KtxGestureDetector detector;

    public ScreenActionRunner(KtxGestureDetector detector, int i) {
        this.kind = i;
        this.detector = detector;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // The stored detector must actually be a StudyScreen for kinds 0 to 3, or the cast
            // throws ClassCastException.
            case 0: StudyScreen.startNextLevel((StudyScreen) detector); break;
            case 1: StudyScreen$connectToFrame$1$1.startFaces((StudyScreen) detector); break;
            case 2: StudyScreen$connectToFrame$1$2.openPictureScreen((StudyScreen) detector); break;
            case 3: StudyScreen$connectToFrame$1$3.startFaces((StudyScreen) detector); break;
            // For any kind above 3 the detector must be a PhysicsScreen.
            default: PhysicsScreen$createPairs$2.showFacesAfterPairs((PhysicsScreen) detector); break;
        }
    }
}
