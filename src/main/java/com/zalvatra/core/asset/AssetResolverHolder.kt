/*
 * Holds one settable provider globally; resolver stays null until a provider is assigned.
 */
package com.zalvatra.core.asset

import com.badlogic.gdx.assets.loaders.FileHandleResolver

object AssetResolverHolder {

    var provider: AssetFileResolverProvider? = null

    val resolver: FileHandleResolver?
        get() = provider?.fileHandleResolver
}
