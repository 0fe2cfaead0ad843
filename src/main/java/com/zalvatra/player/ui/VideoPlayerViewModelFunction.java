/*
 * Function1 that applies one of three VideoPlayerViewModel state transforms to a
 * VideoPlayerUiState, passing the stored int as the first argument.
 */
package com.zalvatra.player.ui;

import kotlin.jvm.functions.Function1;

public final class VideoPlayerViewModelFunction implements Function1 {
    public final int selector;
    public final int value;

    /**
     * The value comes first and the selector second; for example, new
     * VideoPlayerViewModelFunction(7, 1) calls withFileIdCleared$lambda$22(7, state).
     */
    public VideoPlayerViewModelFunction(int value, int selector) {
        this.selector = selector;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int selector = this.selector;
        int value = this.value;
        // Any selector other than 0 or 1 uses withFileId$lambda$6.
        switch (selector) {
            case 0:
                return VideoPlayerViewModel.withFileIdSet$lambda$18(value, (VideoPlayerUiState) obj);
            case 1:
                return VideoPlayerViewModel.withFileIdCleared$lambda$22(value, (VideoPlayerUiState) obj);
            default:
                return VideoPlayerViewModel.withFileId$lambda$6(value, (VideoPlayerUiState) obj);
        }
    }
}
