/*
 * Package-namespaced string keys for passing an image URL, an on-screen rectangle (top, left,
 * height, width) and a list position between components.
 */
package com.zalvatra.player.ui

interface Parameters {

    companion object {
        const val KEY_INT_IMAGE_URL = "com.zalvatra.player.ui.KEY_INT_IMAGE_URL"
        const val KEY_INT_TOP = "com.zalvatra.player.ui.KEY_INT_TOP"
        const val KEY_INT_LEFT = "com.zalvatra.player.ui.KEY_INT_LEFT"
        const val KEY_INT_HEIGHT = "com.zalvatra.player.ui.KEY_INT_HEIGHT"
        const val KEY_INT_WIDTH = "com.zalvatra.player.ui.KEY_INT_WIDTH"
        const val KEY_INT_POSITION_IN_THE_LIST = "com.zalvatra.player.ui.KEY_INT_POSITION_IN_THE_LIST"
    }

}
