/*
 * Host callbacks for toggling the subscription view, optionally also playing a file.
 */
package com.zalvatra.player.ui

import android.view.View

interface PlayerHost {
    fun showSubscriptionView(show: Boolean)
    fun showSubscriptionViewAndPlay(view: View, fileId: Int)
}
