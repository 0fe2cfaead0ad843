/*
 * Turns bundled media names (videos, icons, screenshots) into Uris that a player can open. Most
 * lookups build an asset path from PlayerConfig.assetPrefix, a folder and the name. getAssetUri
 * then copies that asset once into the app cache under the same relative path and returns a file
 * Uri, or Uri.EMPTY if the copy fails. Screenshot numbers first pass through mapEpisodeNumber,
 * which reads the swap flags in PlayerConfig. The deprecated properties only forward reads and
 * writes to PlayerConfig.
 */
package com.zalvatra.player.file

import android.content.Context
import android.net.Uri
import android.util.Log
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.PlayerConfig
import java.io.File

object AssetsManager {
    private val TAG = "AssetsManager"
    private const val VIDEO_FOLDER = "video/"
    private const val PHILIP_FOLDER = "philip/"
    private const val SCREENSHOT_FOLDER = "screenshot/"

    const val PHILIP = "philip"
    const val SCREENSHOT_FOLDER_ASSETS = "screenshot/"
    private const val PHILIP_FOLDER_ASSETS = "philip/"
    const val SPLASH = "splash"
    const val FREE = "free"

    fun getVideo(name: String, ctx: Context): Uri {
        // With prefix "p/" and name "intro", the asset path is "p/video/intro.mp4", cached as
        // cacheDir/p/video/intro.mp4.
        val fileName = "${PlayerConfig.assetPrefix}$VIDEO_FOLDER$name.mp4"
        return getAssetUri(fileName, ctx)
    }

    /**
     * Unlike the other lookups, nothing is copied to the cache; the Uri points into the APK's
     * asset folder, and ctx is not used.
     */
    fun getPhilipIconAsset(name: String, ctx: Context): Uri {
        // bundled philip icons are read straight from the APK assets
        return Uri.parse("file:///android_asset/${PHILIP_FOLDER_ASSETS}${name}.webp")
    }

    fun getPhilipIcon(name: String, ctx: Context): Uri {
        val fileName = "${PlayerConfig.assetPrefix}$PHILIP_FOLDER$name.webp"
        return getAssetUri(fileName, ctx)
    }

    fun getPhilipIconOnline(name: String, ctx: Context): Uri {
        // The Uri is whatever path StorageUtils builds for the name, parsed as is.
        val url = StorageUtils.getPathToEpisodeImageItemPng(ctx, name)
        return Uri.parse(url)
    }

    @Deprecated("Use PlayerConfig.swapEpisodes1And7", ReplaceWith("PlayerConfig.swapEpisodes1And7"))
    var swapScreenshots1And7: Boolean
        get() = PlayerConfig.swapEpisodes1And7
        set(value) { PlayerConfig.swapEpisodes1And7 = value }

    /** Maps an episode number to the number of its screenshot, applying the configured swaps. */
    internal fun mapEpisodeNumber(episodeNumber: Int): Int =
        when {
            // The 1↔7 swap is tested first, so with both flags on, episode 1 gives 7, while
            // episodes 4 and 7 both give 1.
            PlayerConfig.swapEpisodes1And7 && (episodeNumber == 1 || episodeNumber == 7) -> if (episodeNumber == 1) 7 else 1
            PlayerConfig.swapScreenshots1And4 && (episodeNumber == 1 || episodeNumber == 4) -> if (episodeNumber == 1) 4 else 1
            else -> episodeNumber
        }

    /**
     * The screenshot .webp for [episode], taken from the (possibly swapped) episode number.
     */
    fun getScreenShot(episode: Int, ctx: Context): Uri {
        val screenShotIndex = mapEpisodeNumber(episode)
        Log.d(TAG, "getScreenShot: episode=$episode -> screenshot=$screenShotIndex")
        // For example, with prefix "p/", episode 4 and only swapScreenshots1And4 on, the path
        // becomes "p/screenshot/1.webp".
        val fileName = "${PlayerConfig.assetPrefix}${SCREENSHOT_FOLDER}${screenShotIndex}.webp"
        return getAssetUri(fileName, ctx)
    }

    @Deprecated("Use PlayerConfig.hasBundledFreeEpisode", ReplaceWith("PlayerConfig.hasBundledFreeEpisode"))
    var hasBundledFreeEpisode: Boolean
        get() = PlayerConfig.hasBundledFreeEpisode
        set(value) {
            PlayerConfig.hasBundledFreeEpisode = value
        }

    /** Bundled asset path prefix. */
    @Deprecated("Use PlayerConfig.assetPrefix", ReplaceWith("PlayerConfig.assetPrefix"))
    var playerPrefix: String
        get() = PlayerConfig.assetPrefix
        set(value) {
            PlayerConfig.assetPrefix = value
        }

    private fun getAssetUri(assetPath: String, ctx: Context): Uri {
        // Only the file's existence is checked, so once an asset is copied it is served from the
        // cache and never re-read from the APK.
        val outFile = File(ctx.cacheDir, assetPath)
        if (!outFile.exists()) {
            // The asset path contains folders, so the parent directories must exist before the
            // output stream can be opened.
            outFile.parentFile?.mkdirs()
            try {
                ctx.assets.open(assetPath).use { input ->
                    outFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Asset not found: $assetPath", e)
                // Removes any partly written file; otherwise the existence check would pass on the
                // next call and return a truncated copy.
                outFile.delete()
                // Callers receive Uri.EMPTY instead of an exception when the asset is missing or
                // unreadable.
                return Uri.EMPTY
            }
        }
        return Uri.fromFile(outFile)
    }
}
