/*
 * Callback contract for reporting download byte progress, a finished file, or a failure with an
 * optional message.
 */
package com.zalvatra.player.api

import java.io.File

interface ProgressListener {
    fun onProgressUpdate(totalBytesRead: Long, length: Long, done: Boolean, videoId: String)
    fun onSuccess(file: File, fileId: String)
    fun onError(videoId: String, errorMsg: String?)
}
