/*
 * Interface for a callback that receives a file name together with a new StateHolder for it.
 */
package com.zalvatra.player.ui.list.core

import com.zalvatra.common.file.StateHolder

interface DownloadListener {
  fun onStateChange(fileName: String, stateHolder: StateHolder)
}
