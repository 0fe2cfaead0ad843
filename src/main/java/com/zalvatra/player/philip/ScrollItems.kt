/*
 * A three-slot icon carousel built from left, center and right ImageViews that reads its icons
 * from GameManager. scroll shifts all three views by a scaled distance, and a view pushed past an
 * edge jumps by one slot width to the other side and loads the icon for the newly exposed
 * position. centerPosition is the position shown in the middle view, with its neighbours at one
 * below and one above. setBigWidth must run before scroll has any effect, and scrollStart or
 * reDraw lays the views out again at 0, one and two view widths.
 */
package com.zalvatra.player.philip

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalvatra.player.R

class ScrollItems(context: Context, attributes: AttributeSet) :
    RelativeLayout(context, attributes) {
    private val maskItem: ImageView
    private val leftItem: ImageView
    private val centerItem: ImageView
    private val rightItem: ImageView
    private val rootItems: RelativeLayout

    /**
     * The left and right views show centerPosition minus one and plus one; the wrap handlers keep
     * this value in step as views cycle.
     */
    private var centerPosition: Int
    /**
     * This property hides View.width, so this.width is the toolbar dimension while item.width is
     * the measured width of an ImageView.
     */
    private var width: Float
    private var bigWidth: Float
    /**
     * Zero until setBigWidth runs, so a scroll before that moves nothing.
     */
    private var scale: Float = 0f

    init {
        this.centerPosition = 1
        this.bigWidth = 1f
        inflate(context, R.layout.scroll_items, this)
        this.width =
            context.resources.getDimension(R.dimen.toolbar_button_width_long)
        this.maskItem = findViewById<ImageView>(R.id.maskItem)!!
        this.leftItem = findViewById<ImageView>(R.id.leftItem)!!
        this.centerItem = findViewById<ImageView>(R.id.centerItem)!!
        this.rightItem = findViewById<ImageView>(R.id.rightItem)!!
        this.rootItems = findViewById<RelativeLayout>(R.id.rootItems)!!
        this.maskItem.setX(this.maskItem.getX() + this.maskItem.width * 0.1f)

        this.leftItem.setImageDrawable(GameManager.getInstance(context).getIcon(1))
        this.centerItem.setImageDrawable(GameManager.getInstance(context).getIcon(1))
        this.rightItem.setImageDrawable(
            GameManager.getInstance(context)
                .getIcon(2)
        )
        this.leftItem.setVisibility(VISIBLE)
        this.centerItem.setVisibility(VISIBLE)
        this.rightItem.setVisibility(VISIBLE)
    }

    private fun leftOverScroll(item: ImageView) {
        this.centerPosition++
        item.setImageDrawable(
            GameManager.getInstance(this.context)
                .getIcon((this.centerPosition + 1))
        )
        // The view leaving on the left moves right by one slot width, and it shows the position
        // after the new center.
        item.setX(item.getX() + this.width)
    }

    private fun moveItem(item: ImageView, dist: Float) {
        item.setX(item.getX() + dist)
        // With width 300, a view moved to x 310 wraps back to 10 and takes the position before the
        // new center.
        if (item.getX() > this.width) rightOverScroll(item)
        else if (item.getX() < -item.width) leftOverScroll(item)
    }

    private fun rightOverScroll(item: ImageView) {
        this.centerPosition--
        item.setImageDrawable(
            GameManager.getInstance(this.context)
                .getIcon((this.centerPosition - 1))
        )
        item.setX(item.getX() - this.width)
    }

    fun getBigWidth(): Float {
        return this.bigWidth
    }

    fun reDraw() {
        Log.d("ScrollItems", "redraw")
        this.leftItem.setImageDrawable(
            GameManager.getInstance(this.context)
                .getIcon((this.centerPosition - 1))
        )
        this.leftItem.setX(0f)

        this.centerItem.setImageDrawable(
            GameManager.getInstance(this.context)
                .getIcon(this.centerPosition)
        )
        this.centerItem.setX(centerItem.width.toFloat())

        this.rightItem.setImageDrawable(
            GameManager.getInstance(this.context)
                .getIcon((this.centerPosition + 1))
        )
        this.rightItem.setX(2.0f * this.centerItem.width.toFloat())
    }

    fun scroll(dist: Int) {
        // With width 300 and bigWidth 1200, scale is 0.25, so dist 40 moves each view 10 pixels
        // left.
        val fullDist = -dist * this.scale
        this.moveItem(this.leftItem, fullDist)
        this.moveItem(this.centerItem, fullDist)
        this.moveItem(this.rightItem, fullDist)
    }

    fun scrollStart(item: Int) {
        this.show(true)
        // Item 0 gives center position 1, so the left, center and right views show 0, 1 and 2.
        this.centerPosition = item + 1
        this.leftItem.setImageDrawable(
            GameManager.getInstance(this.context)
                .getIcon((this.centerPosition - 1))
        )
        this.leftItem.setX(0f)

        this.centerItem.setImageDrawable(
            GameManager.getInstance(this.context)
                .getIcon(this.centerPosition)
        )
        this.centerItem.setX(this.centerItem.width.toFloat())

        this.rightItem.setImageDrawable(
            GameManager.getInstance(this.context)
                .getIcon((this.centerPosition + 1))
        )
        this.rightItem.setX(2.0f * this.centerItem.width.toFloat())
    }

    fun setBigWidth(bw: Float) {
        this.bigWidth = bw
        // Maps a distance scrolled in the larger view onto this strip's width.
        this.scale = this.width / bw
    }

    fun show(show: Boolean) {
        if (show) {
            this.rootItems.setVisibility(VISIBLE)
        } else if (!show) {
            this.rootItems.setVisibility(GONE)
        }
    }
}
