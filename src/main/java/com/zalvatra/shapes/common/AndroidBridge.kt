package com.zalvatra.shapes.common

/**
 * What the shapes game asks of the activity that hosts it.
 */
interface AndroidBridge {
    val isPremium: Boolean
    fun showBtns(show: Boolean)
    fun onBuyPremium()
    fun onBack()
}
