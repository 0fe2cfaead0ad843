package com.zalvatra.games.assetpack

import android.content.Context
import android.util.Log
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.zalvatra.common.assetpack.CommonAssetPackHelper
import java.io.File

/**
 * Helper class to load assets from Play Asset Delivery packs.
 * Provides utility methods for loading assets from the asset pack with fallback
 * to internal assets.
 *
 * This class delegates to [CommonAssetPackHelper] from the common module.
 */
object AssetPackHelper {

    private const val TAG = "AssetPackHelper"
    /**
     * Same value as AssetPackFileHandleResolver.GAMES_ASSET_PACK; both name one pack, so change
     * them together.
     */
    const val GAMES_ASSET_PACK = "games_assets"

    /**
     * Initialize the helper with a context.
     * This delegates to [CommonAssetPackHelper.initialize].
     */
    fun initialize(context: Context) {
        CommonAssetPackHelper.initialize(context)
        Log.d(TAG, "Initialized via CommonAssetPackHelper")
    }

    /**
     * Get the LibGDX FileHandle for the given path.
     * Uses the asset pack file if it exists, otherwise the internal asset.
     *
     * @param path The asset path (e.g., "sprites/apple.png")
     * @return FileHandle pointing to the asset
     */
    fun getFileHandle(path: String): FileHandle {
        // Unlike AssetPackFileHandleResolver, the pack file must also exist on disk. A path routed
        // to the pack but missing from it falls back to the internal asset.
        if (CommonAssetPackHelper.shouldLoadFromAssetPack(path)) {
            CommonAssetPackHelper.getAssetPackFilePath(path)?.let { filePath ->
                val file = File(filePath)
                if (file.exists()) {
                    Log.d(TAG, "Loading from asset pack: $path")
                    return FileHandle(file)
                }
            }
        }
        // Reached for unprefixed paths, when the pack path is null, and when the pack file is
        // missing. It logs every lookup at debug level.
        Log.d(TAG, "Loading from internal: $path")
        return Gdx.files.internal(path)
    }


    /**
     * Get the local file path for an asset from the asset pack.
     * For LibGDX, use getFileHandle() instead.
     *
     * @param relativePath The path relative to assets directory (e.g., "sprites/apple.png")
     * @return The path in the asset pack, or null if not available
     */
    fun getAssetPackFilePath(relativePath: String): String? {
        // Returns a path only and does not check that the file exists; getFileHandle adds that
        // check.
        return CommonAssetPackHelper.getAssetPackFilePath(relativePath)
    }

    /**
     * Check whether the given path should be loaded from the asset pack.
     * @param path The asset path to check
     * @return true if path should be loaded from asset pack
     */
    fun shouldLoadFromAssetPack(path: String): Boolean {
        return CommonAssetPackHelper.shouldLoadFromAssetPack(path)
    }

    /**
     * Check if the asset pack is ready for use.
     */
    fun isAssetPackReady(): Boolean {
        return CommonAssetPackHelper.isAssetPackReady()
    }
}
