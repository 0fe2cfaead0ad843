/*
 * Function1 that applies a state transform driven by the stored boolean: selectors 0 and 1 act on
 * a PlayerUiState through PlayerViewModel, while 2 and any other value act on a
 * VideoPlayerUiState.
 */
package com.zalvatra.player.ui;

import kotlin.jvm.functions.Function1;

public final class ViewModelStateFunction implements Function1 {
    public final int selector;
    public final boolean flag;

    public ViewModelStateFunction(boolean flag, int selector) {
        this.selector = selector;
        this.flag = flag;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int selector = this.selector;
        boolean flag = this.flag;
        // The expected argument type depends on the selector, so passing a PlayerUiState with
        // selector 2 or above throws ClassCastException.
        switch (selector) {
            case 0:
                return PlayerViewModel.zoomModeState$lambda$2(flag, (PlayerUiState) obj);
            case 1:
                return PlayerViewModel.subscriptionVisibleState$lambda$4(flag, (PlayerUiState) obj);
            case 2:
                return VideoPlayerViewModel.withLocked$lambda$1(flag, (VideoPlayerUiState) obj);
            default:
                return VideoPlayerViewModel.withControlsVisible$lambda$0(flag, (VideoPlayerUiState) obj);
        }
    }
}
