/*
 * Callbacks for video playback, button visibility, back presses and premium purchase requests.
 */
package com.zalvatra.core.event

interface VideoEventListener {
    fun onPlay(event: VideoEvent)
    fun onPlayBack(event : VideoBackEvent)
    fun onShowBtns(showBtns : Boolean)
    fun onBackPressedEvent()
    fun onBuyPremium(buyPremiumEvent : BuyPremiumEvent)
}
