/*
 * Stand-in for Play Asset Delivery (not served): the location of an installed pack.
 */
package com.google.android.play.core.assetpacks

abstract class AssetPackLocation {
    /** The folder holding the pack's assets. */
    abstract fun assetsPath(): String?
}
