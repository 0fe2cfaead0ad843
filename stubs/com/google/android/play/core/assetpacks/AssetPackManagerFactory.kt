/*
 * Stand-in for Play Asset Delivery (not served): hands out the asset pack manager. With no Play
 * Store on this host no pack is ever installed.
 */
package com.google.android.play.core.assetpacks

import android.content.Context

object AssetPackManagerFactory {
    @JvmStatic
    fun getInstance(context: Context): AssetPackManager = object : AssetPackManager {
        override fun getPackLocation(packName: String): AssetPackLocation? = null
    }
}
