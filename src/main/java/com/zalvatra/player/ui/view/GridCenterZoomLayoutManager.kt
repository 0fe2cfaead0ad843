/*
 * Grid layout manager that, with a single span, scales children toward 0.8 by their distance from
 * the horizontal middle and reports scrolling to an optional ScrollItems. On each single-span
 * scroll, scrollStart receives the position of any child centered exactly on the middle. If no
 * child is centered, scroll receives the distance actually scrolled. When scrolling goes idle with
 * item 0 as the last fully visible item, scrollStart(0) is sent. With more than one span,
 * scrolling is passed through unchanged.
 */
package com.zalvatra.player.ui.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvatra.player.philip.ScrollItems
import kotlin.math.abs
import kotlin.math.max

class GridCenterZoomLayoutManager(
  context: Context?,
  spanCount: Int,
  orientation: Int,
  reverseLayout: Boolean
) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

  private var scrollItems: ScrollItems? = null
  private val mShrinkDistance = 1f

  override fun onScrollStateChanged(state: Int) {
    super.onScrollStateChanged(state)
    if(state == RecyclerView.SCROLL_STATE_IDLE){
      // A result of 0 means the first item is the only, or last, fully visible one, so the list is
      // treated as back at its start.
      if (findLastCompletelyVisibleItemPosition() == 0) {
        scrollItems?.scrollStart(0)
      }
    }
  }

  override fun scrollHorizontallyBy(
    dx: Int,
    recycler: RecyclerView.Recycler,
    state: RecyclerView.State
  ): Int {
    return if (spanCount == 1) {
      val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
      val mid = width / 2.0f
      val d1 = mShrinkDistance * mid

      var found = false
      for (i in 0 until childCount) {
        val child = getChildAt(i)
        if(child != null){
          val childMid = (getDecoratedLeft(child) +
              getDecoratedRight(child)) / 2.0f
          val d = abs(mid - childMid)
          val scale = 1f + -0.19999999f * d / d1
          // Only a lower bound is needed here, because d is never negative and so scale never
          // exceeds 1.
          child.scaleX = max(0.8f, scale)
          child.scaleY = max(0.8f, scale)
          // This uses exact float equality, so it matches only when the two centers coincide
          // exactly after the scroll.
          if(d == 0f) {
            found = true
            scrollItems?.scrollStart(getPosition(child))
          }
        }
      }
      // The strip follows the scroll once, unless a child landed exactly on the middle.
      if(!found){
        scrollItems?.scroll(scrolled)
      }
      scrolled
    } else super.scrollHorizontallyBy(dx, recycler, state)
  }

  /**
   * Passing null turns off all notifications, because every call is made null-safe.
   */
  fun setScrollItems(scrollItems: ScrollItems?) {
    this.scrollItems = scrollItems
  }
}
