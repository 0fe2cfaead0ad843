/*
 * Converts between a semicolon-separated episode string and a list, trimming whitespace around
 * separators when splitting and dropping empty entries.
 */
package com.zalvatra.common.utils

object EpisodeUtils {

    fun getEpisodes(episodes: String): List<String> {
        if (!episodes.isNotEmpty()) {
            return emptyList()
        }

        // Split by semicolon and filter out empty strings
        return episodes.split("\\s*;\\s*".toRegex())
            .filter { it.isNotEmpty() }
    }

    fun getEpisodes(list: List<String>): String {
        return list.joinToString(";")
    }
}
