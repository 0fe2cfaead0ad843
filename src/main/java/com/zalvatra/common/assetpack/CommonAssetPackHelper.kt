package com.zalvatra.common.assetpack

import android.content.Context
import android.util.Log
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Helper class to abstract whether assets are loaded from the games asset pack or bundled assets.
 * If the pack path doesn't exist, openAsset() falls back to context.assets.
 */
object CommonAssetPackHelper {
    private const val TAG = "CommonAssetPackHelper"
    
    // Asset pack name for games
    const val GAMES_ASSET_PACK = "games_assets"
    // Asset path prefixes that should be loaded from asset pack
    private val assetPackPrefixes = listOf(
        "letters/",
        "numbers/",
        "shapes/",
        "puzzle/",
        "common/"
    )
    
    // Asset pack manager for getting asset pack paths
    private var assetPackManager: AssetPackManager? = null
    
    // Base path of the games asset pack, set by initialize()
    private var cachedAssetPackPath: String? = null

    private fun getAssetPackBasePath(): String? {
        // Returns null until initialize() has set a manager.
        val manager = assetPackManager ?: return null
        // The pack name matches GAMES_ASSET_PACK.
        return manager.getPackLocation("games_assets")?.assetsPath()
    }
    
    /**
     * Initialize the asset pack manager.
     */
    fun initialize(context: Context) {
        // Calling this again replaces the manager and re-reads the cached path.
        assetPackManager = AssetPackManagerFactory.getInstance(context)
        // Cache the asset pack path
        cachedAssetPackPath = getAssetPackBasePath()
        // The path logs as null when the pack is not present yet.
        Log.d(TAG, "Initialized. Asset pack path: $cachedAssetPackPath")
    }
    
    /**
     * Check if the games asset pack is available.
     * If it is not, openAsset() falls back to bundled assets.
     */
    fun isAssetPackReady(): Boolean = assetPackManager?.getPackLocation("games_assets") != null
    
    /**
     * Opens a file from either the asset pack or the regular assets directory,
     * depending on the path prefix.
     */
    @Throws(IOException::class)
    fun openAsset(path: String, context: Context): InputStream {
        // Try asset pack first for game assets
        if (shouldLoadFromAssetPack(path)) {
            // A null path or a missing file both fall through to the bundled assets.
            val assetPackFilePath = getAssetPackFilePath(path)
            if (assetPackFilePath != null) {
                val file = File(assetPackFilePath)
                if (file.exists()) {
                    Log.d(TAG, "Loading from asset pack: $path")
                    return FileInputStream(file)
                }
            }
        }
        
        // Fallback to regular assets
        Log.d(TAG, "Loading from bundled assets: $path")
        // Throws IOException if the path is in neither the pack nor the bundled assets.
        return context.assets.open(path)
    }
    
    /**
     * Check if an asset exists in the asset pack or regular assets.
     */
    fun assetExists(path: String, context: Context): Boolean {
        // Check asset pack first for game assets
        if (shouldLoadFromAssetPack(path)) {
            val assetPackFilePath = getAssetPackFilePath(path)
            if (assetPackFilePath != null && File(assetPackFilePath).exists()) {
                return true
            }
        }
        
        // Check regular assets
        return try {
            // use() closes the stream. A missing asset throws from open() and is reported as
            // false.
            context.assets.open(path).use { true }
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Determine if an asset path should load from the asset pack.
     */
    fun shouldLoadFromAssetPack(path: String): Boolean {
        // The match is case-sensitive and needs the trailing slash with no leading slash.
        // "letters/a.png" matches, but "/letters/a.png" and "letters" do not.
        return assetPackPrefixes.any { prefix -> 
            path.startsWith(prefix)
        }
    }
    
    /**
     * Get the file path in the asset pack for a given relative path.
     */
    fun getAssetPackFilePath(relativePath: String): String? {
        // A null cache falls back to a live lookup on each call, so a pack that appears later is
        // still found. The cache itself is not updated.
        val basePath = cachedAssetPackPath ?: getAssetPackBasePath() ?: return null
        
        // The path in the asset pack already includes the full relative path,
        // so just append it to the asset pack base path
        return "$basePath/$relativePath"
    }

}
