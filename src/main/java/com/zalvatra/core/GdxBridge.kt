package com.zalvatra.core

interface GdxBridge {

    fun loadLevel(name: String)

    fun startDrawScene()

    /**
     * A game without a menu of its own stays where it is and counts as being on its menu.
     */
    fun goToMenu() {}

    fun setStarted(started : Boolean)

    fun setIsPremium(isPremium: Boolean?)

    fun isOnMenu(): Boolean = true

}
