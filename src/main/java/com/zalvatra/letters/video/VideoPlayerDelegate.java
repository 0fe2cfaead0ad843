/*
 * Factory contract for building a VideoPlayer sized to the given display dimensions.
 */
package com.zalvatra.letters.video;

public interface VideoPlayerDelegate {
    VideoPlayer createPlayer(float displayWidth, float displayHeight);
}
