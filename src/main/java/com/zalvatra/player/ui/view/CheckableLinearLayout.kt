/*
 * LinearLayout that implements Checkable and exposes its checked flag as android state_checked, so
 * state-list drawables on it react to checking. When attributes are given, it loads a required
 * pair of out and in animations from the AnimatedButton styleable. It listens only to the out
 * animation, and when that animation ends it starts the in animation, chaining the two.
 */
package com.zalvatra.player.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Checkable
import android.widget.LinearLayout
import com.zalvatra.common.R

class CheckableLinearLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?
) : LinearLayout(context, attrs), Checkable, Animation.AnimationListener {

  private var outAnimation: Animation? = null

  private var inAnimation: Animation? = null
  private var mChecked = false

  init {
    initView(context, attrs)
  }

  private fun initView(context: Context, attrs: AttributeSet?) {
    // Without attributes no animations are loaded, and both stay null.
    if (attrs == null) {
      return
    }
    val typedArray = context.theme
      .obtainStyledAttributes(attrs, R.styleable.AnimatedButton, 0, 0)
    try {
      val outAnimId = typedArray.getResourceId(
        R.styleable.AnimatedButton_out_animation,
        UNKNOWN_RES_ID
      )
      val inAnimId = typedArray.getResourceId(
        R.styleable.AnimatedButton_in_animation,
        UNKNOWN_RES_ID
      )
      // Both animations are mandatory: if either one is missing, an exception is thrown, and the
      // finally block still recycles the typed array.
      if (outAnimId == UNKNOWN_RES_ID || inAnimId == UNKNOWN_RES_ID) {
        throw IllegalStateException("Set animations")
      }
      outAnimation = AnimationUtils.loadAnimation(context, outAnimId)
      // Only the out animation gets this listener, so onAnimationEnd below runs only when the out
      // animation finishes.
      outAnimation?.setAnimationListener(this)
      inAnimation = AnimationUtils.loadAnimation(context, inAnimId)
    } finally {
      typedArray.recycle()
    }
  }

  override fun isChecked(): Boolean {
    return mChecked
  }

  override fun onAnimationEnd(animation: Animation?) {
    inAnimation?.start()
  }

  override fun onCreateDrawableState(extraSpace: Int): IntArray {
    // Add the state for checked
    val drawableState = super.onCreateDrawableState(extraSpace + 1)
    // The extra slot requested above leaves room for state_checked, so merging it does not
    // overflow the array.
    if (isChecked) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET)
    }
    return drawableState
  }

  override fun onAnimationStart(animation: Animation?) {
    /*nop*/
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    return super.onTouchEvent(event)
  }

  override fun onAnimationRepeat(animation: Animation?) {
    /*nop*/
  }

  override fun setChecked(checked: Boolean) {
    // The drawable state is refreshed only on a real change, so repeated calls with the same value
    // do nothing.
    if (checked != mChecked) {
      mChecked = checked
      refreshDrawableState()
    }
  }

  override fun toggle() {
    // Toggling goes through setChecked, so the drawable state is refreshed as well.
    isChecked = !mChecked
  }

  companion object {
    const val UNKNOWN_RES_ID = -1
    private val CHECKED_STATE_SET = intArrayOf(
      android.R.attr.state_checked
    )
  }

}
