/*
 * Immutable screen flags; by default music is on, the subscription view hidden and zoom off.
 */
package com.zalvatra.player.ui

data class PlayerUiState(
    val isSubscriptionVisible: Boolean = false,
    val isMusicEnabled: Boolean = true,
    val isZoomMode: Boolean = false
)
