/*
 * A single Function1 class whose behaviour is fixed by the selector given at construction, so one
 * type stands in for several unrelated one-argument functions. Selectors 0 to 2 apply
 * VideoPlayerViewModel transforms to a VideoPlayerUiState. Selector 3 passes its argument to
 * FirebaseSessionsComponent.MainModule.Companion.c. Selectors 4 and 5 filter a
 * CoroutineContext.Element by type, and the rest pass a Character to InstantKt functions.
 */
package com.zalvatra.player.ui;

import com.google.firebase.sessions.FirebaseSessionsComponent;

import j6.u0_2;
import j6.u_2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

public final class MixedCaseFunction implements Function1 {
    public final int selector;

    public MixedCaseFunction(int selector) {
        this.selector = selector;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Each case casts obj to the type its target expects, so an argument of the wrong type
        // throws ClassCastException.
        switch (this.selector) {
            case 0:
                return VideoPlayerViewModel.withToggledControls$lambda$7((VideoPlayerUiState) obj);
            case 1:
                return VideoPlayerViewModel.withFileCleared$lambda$24((VideoPlayerUiState) obj);
            case 2:
                return VideoPlayerViewModel.withNoFile$lambda$8((VideoPlayerUiState) obj);
            case 3:
                return FirebaseSessionsComponent.MainModule.Companion.c((w0.b_2) obj);
            case 4:
                CoroutineContext.Element element = (CoroutineContext.Element) obj;
                // Works as a type filter: the element comes back unchanged when it is a u_2, and
                // any other element yields null.
                if (element instanceof u_2) {
                    return (u_2) element;
                }
                return null;
            case 5:
                CoroutineContext.Element element2 = (CoroutineContext.Element) obj;
                if (element2 instanceof u0_2) {
                    return (u0_2) element2;
                }
                return null;
            case 6:
                return InstantKt.b((Character) obj);
            case 7:
                return InstantKt.e((Character) obj);
            case 8:
                return InstantKt.c((Character) obj);
            case 9:
                return InstantKt.a((Character) obj);
            case 10:
                return InstantKt.f((Character) obj);
            // Any selector outside 0 to 10, including negative values, lands here and calls
            // InstantKt.d.
            default:
                return InstantKt.d((Character) obj);
        }
    }
}
