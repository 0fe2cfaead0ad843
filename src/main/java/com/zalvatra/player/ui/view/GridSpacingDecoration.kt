package com.zalvatra.player.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the two-row grid: hWidth around every item, and paddingH above the first row and below
 * the second.
 */
class GridSpacingDecoration(
        private val hWidth: Int,
        private val paddingH: Int)
    : RecyclerView.ItemDecoration() {

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val position = parent.getChildAdapterPosition(view)
    if (position != RecyclerView.NO_POSITION) {
      val firstRow = position % 2 == 0
      outRect.set(hWidth, if (firstRow) paddingH else hWidth, hWidth, if (firstRow) hWidth else paddingH)
    }
  }
}
