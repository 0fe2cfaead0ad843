package com.zalvatra.games.game

import com.zalvatra.core.video.VideoPlayer
import com.zalvatra.core.video.VideoPlayerDelegate

/** Gives the games a video player that plays on Android's MediaPlayer (see VideoPlayerAndroid). */
class VideoPlayerDelegateAndroid : VideoPlayerDelegate {
    override fun createPlayer(w: Float, h: Float): VideoPlayer = VideoPlayerAndroid(w, h)
}
