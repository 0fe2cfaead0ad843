package com.zalvatra.player.ui.list

import com.zalvatra.common.file.StateHolder

/**
 * A download's new state, keyed by the file name the download was started under.
 */
data class DownloadStateUpdate(val fileName: String, val state: StateHolder)
