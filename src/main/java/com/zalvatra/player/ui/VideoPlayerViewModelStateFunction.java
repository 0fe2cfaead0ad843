/*
 * Function1 that applies one of two VideoPlayerViewModel transforms to a VideoPlayerUiState,
 * passing the stored int and view model. Which transform runs is set only by which constructor was
 * used, since neither one takes a selector.
 */
package com.zalvatra.player.ui;

import kotlin.jvm.functions.Function1;

public final class VideoPlayerViewModelStateFunction implements Function1 {
    public final int selector;

    public final VideoPlayerViewModel viewModel;
    public final int value;

    /**
     * Taking the view model first sets selector 1, so invoke calls withOfflineObject$lambda$12.
     */
    public VideoPlayerViewModelStateFunction(VideoPlayerViewModel videoPlayerViewModel, int value) {
        this.selector = 1;
        this.viewModel = videoPlayerViewModel;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int selector = this.selector;
        VideoPlayerViewModel videoPlayerViewModel = this.viewModel;
        int value = this.value;
        switch (selector) {
            case 0:
                return VideoPlayerViewModel.withFileAndOfflineObject$lambda$1(value, videoPlayerViewModel, (VideoPlayerUiState) obj);
            default:
                return VideoPlayerViewModel.withOfflineObject$lambda$12(value, videoPlayerViewModel, (VideoPlayerUiState) obj);
        }
    }

    /**
     * Taking the int first sets selector 0, so invoke calls withFileAndOfflineObject$lambda$1; new
     * VideoPlayerViewModelStateFunction(3, vm) passes 3 and vm to it.
     */
    public VideoPlayerViewModelStateFunction(int value, VideoPlayerViewModel videoPlayerViewModel) {
        this.selector = 0;
        this.value = value;
        this.viewModel = videoPlayerViewModel;
    }
}
