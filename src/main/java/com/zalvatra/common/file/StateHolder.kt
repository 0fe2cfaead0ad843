/*
 * Tracks a download state code and byte progress for one path; as a data class, its equality and
 * hash cover the path and all three mutable fields.
 */
package com.zalvatra.common.file

data class StateHolder(val path: String, var state: Int,
                       var bytesDownloaded: Long = 0, var bytesTotal: Long = 0) {

    // The path is left out of the string form.
    override fun toString(): String =
        "StateHolder(state=$state, bytesDownloaded=$bytesDownloaded, bytesTotal=$bytesTotal)"

    companion object {
        const val STATE_DOWNLOAD: Int = 0
        const val STATE_DOWNLOADING: Int = 1
        const val STATE_DOWNLOADED: Int = 2
        const val STATE_DELETE: Int = 3
    }
}
