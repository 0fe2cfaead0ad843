/*
 * Supplies a libGDX FileHandleResolver, which maps asset file names to file handles.
 */
package com.zalvatra.core.asset

import com.badlogic.gdx.assets.loaders.FileHandleResolver

interface AssetFileResolverProvider {
    val fileHandleResolver: FileHandleResolver
}
