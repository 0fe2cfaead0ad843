/*
 * Linear layout manager that rescales every attached child after each horizontal scroll, based on
 * how far the child's center is from the middle of the list. The item at the center stays at full
 * size and items further out shrink to at least 0.8. Vertical scrolls and the initial layout leave
 * the scale unchanged.
 */
package com.zalvatra.player.ui.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CenterZoomLayoutManager(
  context: Context,
  orientation: Int,
  reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout){

  private val shrinkDistance = 1f

  override fun scrollHorizontallyBy(
    dx: Int,
    recycler: RecyclerView.Recycler,
    state: RecyclerView.State
  ): Int {
    val scrolled = super.scrollHorizontallyBy(dx, recycler, state)

    val mid = width / 2.0f
    // Because shrinkDistance is 1, d1 equals mid. Example: with width 1000, mid is 500; a child
    // centered at 750 has d 250, so scale is 1 - 0.2 * 250 / 500 = 0.9.
    val d1 = shrinkDistance * mid

    for (i in 0 until childCount) {
      val child = getChildAt(i)
      if(child != null){
        val childMid = (getDecoratedLeft(child) +
            getDecoratedRight(child)) / 2.0f
        val d = abs(mid - childMid)
        // Scale shrinks linearly from 1 at the center down to 0.8
        val scale = 1f + -0.19999999f * d / d1
        // Once d exceeds mid the raw scale drops below 0.8, so the clamp holds far children at
        // 0.8.
        child.scaleX = min(1f, max(0.8f, scale))
        child.scaleY = min(1f, max(0.8f, scale))
      }
    }
    return scrolled
  }
}
