/*
 * Interface for span size, span index and span count queries keyed by item position.
 */
package com.zalvatra.player.ui.view

interface SpanLookup {

    fun getSpanSize(itemPosition: Int): Int
    fun getSpanIndex(itemPosition: Int): Int
    fun getSpanCount(): Int
}
