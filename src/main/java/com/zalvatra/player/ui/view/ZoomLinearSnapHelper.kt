package com.zalvatra.player.ui.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.d0_2

class ZoomLinearSnapHelper : d0_2() {
    private var mIsDisabled = false

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        // While disabled, no snap view is returned.
        if (!mIsDisabled) {
            // Vertical scrolling is checked first.
            if (layoutManager.canScrollVertically()) {
                return b(layoutManager, d(layoutManager))
            }
            if (layoutManager.canScrollHorizontally()) {
                return b(layoutManager, c(layoutManager))
            }
        }
        return null
    }

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        // Returning false leaves the fling unhandled here.
        if (mIsDisabled) return false

        return super.onFling(velocityX, velocityY)
    }

    fun setIsDisabled(isDisabled: Boolean) {
        mIsDisabled = isDisabled
    }
}
