/*
 * A LinearSnapHelper whose snapping can be switched off by setIsDisabled: while disabled it finds
 * no snap view and leaves every fling unhandled by returning false.
 */
package com.zalvatra.player.ui.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

class ZoomLinearSnapHelper : LinearSnapHelper() {
    private var mIsDisabled = false

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return if (mIsDisabled) null else super.findSnapView(layoutManager)
    }

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        if (mIsDisabled) return false

        return super.onFling(velocityX, velocityY)
    }

    fun setIsDisabled(isDisabled: Boolean) {
        mIsDisabled = isDisabled
    }
}
