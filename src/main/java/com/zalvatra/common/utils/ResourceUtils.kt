package com.zalvatra.common.utils

import android.content.Context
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
}
