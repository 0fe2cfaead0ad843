package com.zalvatra.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.IOException

object ResourceUtils {
    private const val TAG = "ResourceUtils"

    /**
     * The asset's text, or null when it cannot be read.
     */
    fun loadJSONFromAsset(context: Context, path: String): String? = try {
        context.assets.open(path).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        Log.e(TAG, "Failed to read asset $path", e)
        null
    }

    /**
     * Decodes the asset "<path>.jpg"; null when it is missing.
     */
    fun getBitmapFromAssetsJPG(context: Context, path: String): Bitmap? = try {
        context.assets.open("$path${StorageUtils.EXTENSION_JPG}").use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        Log.e(TAG, "Failed to read asset $path", e)
        null
    }
}
