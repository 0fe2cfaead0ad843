/*
 * Maps asset file names to LibGDX file handles. Names that begin with one of the configured folder
 * prefixes go to the installed Play Asset Delivery pack. All other names, and prefixed names whose
 * pack has no location, go to internal assets. The AssetPackManager is created lazily, so it is
 * built only when a prefixed name is resolved or readiness is checked.
 */
package com.zalvatra.games.assetpack

import android.content.Context
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.loaders.FileHandleResolver
import com.badlogic.gdx.files.FileHandle
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import java.io.File

class AssetPackFileHandleResolver : FileHandleResolver {

    private val context: Context
    private val assetPackName: String
    private val assetPrefixes: List<String>

    /**
     * Created on first access, so the context passed to the constructor must still be usable at
     * that later time.
     */
    private val assetPackManager: AssetPackManager by lazy {
        AssetPackManagerFactory.getInstance(context)
    }

    constructor(
        context: Context,
        assetPackName: String,
        assetPrefixes: List<String> = listOf("letters/", "numbers/", "shapes/", "puzzle/", "common/")
    ) {
        this.context = context
        this.assetPackName = assetPackName
        this.assetPrefixes = assetPrefixes
    }

    override fun resolve(fileName: String): FileHandle {
        if (shouldLoadFromAssetPack(fileName)) {
            val assetPackPath = getAssetPackPath(fileName)
            if (assetPackPath != null) {
                return FileHandle(File(assetPackPath))
            }
        }
        // Fall back to internal assets
        return Gdx.files.internal(fileName)
    }

    private fun shouldLoadFromAssetPack(fileName: String): Boolean {
        // This is a case-sensitive prefix match: "letters/a.png" matches, while "Letters/a.png"
        // and "letters" do not.
        return assetPrefixes.any { fileName.startsWith(it) }
    }

    private fun getAssetPackPath(fileName: String): String? {
        // Null while the pack has no location; otherwise the pack's assets path /p/assets and
        // "letters/a.png" give /p/assets/letters/a.png.
        return assetPackManager.getPackLocation(assetPackName)?.assetsPath()?.let { packPath ->
            "$packPath/$fileName"
        }
    }

    /**
     * Check if the asset pack is installed and ready for use.
     */
    fun isAssetPackReady(): Boolean {
        return assetPackManager.getPackLocation(assetPackName) != null
    }

    companion object {
        const val GAMES_ASSET_PACK = "games_assets"
    }
}
