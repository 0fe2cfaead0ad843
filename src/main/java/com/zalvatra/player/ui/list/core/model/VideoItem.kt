/*
 * Plain holder of a number, a title, a replaceable StateHolder and a nullable path.
 */
package com.zalvatra.player.ui.list.core.model

import com.zalvatra.common.file.StateHolder

class VideoItem(
        val number: Int,
        val title: String,
        var state: StateHolder,
        val path: String?
)
