/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, not served): the one call
 * the app makes. Packs are installed by the Play Store, which this host has none of, so no pack has a
 * location and the app reads its bundled assets.
 */
package com.google.android.play.core.assetpacks

interface AssetPackManager {
    /** Where an installed pack lies on disk; null while it is not installed. */
    fun getPackLocation(packName: String): AssetPackLocation?
}
