/*
 * Mutable record for one episode, filled by Gson or PhilipDataManager.
 */
package com.zalvatra.player.philip

class VideoObject {
    var episode: Int = 0
    var start: Int = 0
    var duration: Int = 0
    var name: String = ""
    var change: String? = null
}
