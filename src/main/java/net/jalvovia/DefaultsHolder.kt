/*
 * Holds one shared HttpPolicy, created once and reused by client configurations.
 */
package net.jalvovia

interface DefaultsHolder {
    companion object {
        @JvmField
        val defaultDns = HttpPolicy()
    }
}
