/*
 * Reads screen size in pixels, the full real display metrics, and a tablet test from the current
 * configuration.
 */
package com.zalvatra.common.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

object ScreenUtils {
    /**
     * This uses the resources' display metrics, which can be smaller than the real size that
     * getDisplayMetrics gives.
     */
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * The whole display, system bars included, as the full-screen activities show it.
     */
    @Suppress("DEPRECATION")
    fun getDisplayMetrics(activity: Activity): DisplayMetrics =
        DisplayMetrics().also { activity.windowManager.defaultDisplay.getRealMetrics(it) }

    /**
     * This uses the smallest width, so rotation does not change it; for example, a 360dp phone
     * gives false and an 800dp tablet gives true.
     */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
