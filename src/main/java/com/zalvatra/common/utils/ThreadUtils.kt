package com.zalvatra.common.utils

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs the block on the main thread's looper.
     */
    fun runOnUiThread(block: () -> Unit) {
        mainHandler.post(block)
    }
}
