package com.zalvatra.games.movie

/**
 * Paces decoded frames by their presentation times: the first frame starts the clock, and each
 * later one waits until as much time has passed since then as its timestamp says.
 */
class SpeedControlCallback : MoviePlayer.FrameCallback {
    private var firstPtsUsec = -1L
    private var startNanos = 0L

    override fun preRender(presentationTimeUsec: Long) {
        if (firstPtsUsec < 0) {
            firstPtsUsec = presentationTimeUsec
            startNanos = System.nanoTime()
            return
        }
        val waitNanos = startNanos + (presentationTimeUsec - firstPtsUsec) * 1000 - System.nanoTime()
        if (waitNanos > 0) Thread.sleep(waitNanos / 1_000_000, (waitNanos % 1_000_000).toInt())
    }
}
