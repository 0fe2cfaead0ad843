package com.zalvatra.core

import m3.TouchCallback

interface GdxBridge {

    fun loadLevel(name: String)

    fun startDrawScene()

    /**
     * Both defaults forward to TouchCallback, passing this bridge along.
     */
    fun goToMenu() { TouchCallback.goToMenu(this) }

    fun setStarted(started : Boolean)

    fun setIsPremium(isPremium: Boolean?)

    fun isOnMenu(): Boolean  { return TouchCallback.isOnMenu(this) }

}
