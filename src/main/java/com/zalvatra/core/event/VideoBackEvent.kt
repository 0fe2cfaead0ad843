/*
 * Event carrying one name; as a data class, equal names make equal events.
 */
package com.zalvatra.core.event

data class VideoBackEvent(val name: String)
