/*
 * Reports connectivity by returning NetworkUtils.isNetworkAvailable for the given context.
 */
package com.zalvatra.player.network

import android.content.Context
import com.zalvatra.common.utils.NetworkUtils

object ConnectivityDetector {
    fun isConnectedToInternet(context: Context): Boolean = NetworkUtils.isNetworkAvailable(context)
}
