/*
 * Turns image names into file Uris by copying each asset once into the app cache directory and
 * reusing that copy afterwards. getScreen and getScreenshot build a relative path from a prefix, a
 * subfolder and the name plus ".jpg", then hand it to getAssetUri. That method reads from the
 * asset pack path when AssetPackHelper returns one that exists, and otherwise from the app's
 * bundled assets.
 */
package com.zalvatra.games

import android.content.Context
import android.net.Uri
import android.util.Log
import com.zalvatra.games.assetpack.AssetPackHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class AssetsManager {

    companion object {
        private const val TAG = "AssetsManager"
        private const val LETTERS_PREFIX = "letters/"
        private const val NUMBERS_PREFIX = "numbers/"

        /**
         * Copies an asset into the cache directory, preferring the asset pack and falling back to bundled assets.
         * @param assetPath The relative path to the asset
         * @param ctx Android Context
         * @return Uri for the cached file, or Uri.EMPTY if loading failed
         */
        private fun getAssetUri(assetPath: String, ctx: Context): Uri {
            val cacheFile = File(ctx.cacheDir, assetPath)
            // An existing cache file is reused as is, without comparing it to the asset pack or
            // bundled copy.
            if (!cacheFile.exists()) {
                // Creates nested folders such as letters/img so that FileOutputStream can open the
                // target file.
                cacheFile.parentFile?.mkdirs()
                try {
                    val assetPackPath = AssetPackHelper.getAssetPackFilePath(assetPath)
                    
                    if (assetPackPath != null && File(assetPackPath).exists()) {
                        Log.d(TAG, "Loading from asset pack: $assetPath")
                        FileInputStream(assetPackPath).use { input ->
                            FileOutputStream(cacheFile).use { output ->
                                input.copyTo(output)
                            }
                        }
                    } else {
                        Log.d(TAG, "Loading from bundled assets: $assetPath")
                        // fallback default
                        ctx.assets.open(assetPath).use { input ->
                            FileOutputStream(cacheFile).use { output ->
                                input.copyTo(output)
                            }
                        }
                    }
                    
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to load asset: $assetPath", e)
                    // Deletes any partly written copy so the next call retries instead of reusing
                    // a broken file.
                    cacheFile.delete()
                    return Uri.EMPTY
                }
            }
            return Uri.fromFile(cacheFile)
        }

        
        /**
         * Example: the name "a" resolves to letters/img/a.jpg under the cache directory.
         */
        fun getScreen(name: String, ctx: Context): Uri = getAssetUri("${LETTERS_PREFIX}img/$name.jpg", ctx)
        fun getScreenshot(name: String, ctx: Context): Uri = getAssetUri("${NUMBERS_PREFIX}screenshots/$name.jpg", ctx)
    }
}
