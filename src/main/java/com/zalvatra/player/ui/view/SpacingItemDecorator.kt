/*
 * Item decoration that gives every item top and bottom spacing of paddingH. It also adds padding
 * on the left of the first item and on the right of the last item.
 */
package com.zalvatra.player.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecorator(
        private val padding: Int,
        private val paddingH: Int)
    : RecyclerView.ItemDecoration() {

  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    super.getItemOffsets(outRect, view, parent, state)
    val position = parent.getChildAdapterPosition(view)
    // NO_POSITION means the view has no adapter position, so no offsets are set.
    if (position != RecyclerView.NO_POSITION) {
      val itemCount = state.itemCount
      when (position) {
        // The outRect index assignment sets left, top, right and bottom. When there is only one
        // item, position 0 matches here first, so it gets only the left padding.
        0 -> outRect[padding, paddingH, 0] = paddingH
        itemCount - 1 -> outRect[0, paddingH, padding] = paddingH
        else -> outRect[0, paddingH, 0] = paddingH
      }
    }
  }
}
