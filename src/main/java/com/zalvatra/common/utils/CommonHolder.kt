/*
 * Holds two class references and a spin flag as shared mutable state; reset clears them all.
 */
package com.zalvatra.common.utils

object CommonHolder {
    var parallaxClass: Class<*>? = null
    var playerActivityClass: Class<*>? = null
    var spinned = false

    fun reset() {
        parallaxClass = null
        playerActivityClass = null
        spinned = false

    }
}
