/*
 * Image view that draws a BaseArc progress ring behind its image and an extra drawable on top.
 * That drawable spins while the view is in progress. A CountDownTimer ticks every 16 ms, adds 4
 * degrees to the rotation and invalidates; when its 2000 ms run ends it starts again.
 * setInProgress starts and stops the timer, and window attach and detach stop it or resume it.
 * onSizeChanged sizes the ring, its shadow and the drawable bounds. setProgress maps 0 to 100 onto
 * the arc's end angle.
 */
package com.zalvatra.player.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zalvatra.player.R
import com.zalvatra.player.ui.view.base.BaseArc
import kotlin.math.min

class SpinningStateView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {
  
  private var spinningDrawable: Drawable? = null
  
  /**
   * This is read from attributes before the paint is built, and it stays 0 (transparent) when no
   * attributes are given.
   */
  private var spinningCircleColor = 0
  private var isInProgress = false

  private lateinit var progressArc: BaseArc
  
  /**
   * This is advanced by fpsTimer's onTick and read in drawState.
   */
  @Volatile
  private var rotationAngle = 0f
  
  private var strokeWidth = 0f

  private fun cancelAnimator() {
    fpsTimer.cancel()
  }

  private fun drawShadowBackground(canvas: Canvas) {
    progressArc.draw(canvas)
  }

  private fun drawState(canvas: Canvas) {
    if (isInProgress) {
      canvas.save()
      // Rotating around the view center makes the drawable spin in place.
      canvas.rotate(rotationAngle, width / 2f, height / 2f)
      spinningDrawable?.draw(canvas)
      canvas.restore()
    } else {
      spinningDrawable?.draw(canvas)
    }
  }

  // Restarts itself on finish so the rotation keeps going until cancelled
  private val fpsTimer = object: CountDownTimer(2000, 16){
    override fun onTick(millisUntilFinished: Long) {
      // At 4 degrees every 16 ms, the drawable turns about 250 degrees per second, or one full
      // turn every 90 ticks.
      rotationAngle += 4
      invalidate()
    }
    override fun onFinish() {
      start()
    }
  }

  private fun startAnimator() {
    fpsTimer.start()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Cancelling before starting makes the countdown begin again from its full 2000 ms.
    if (isInProgress) {
      cancelAnimator()
      startAnimator()
    }
  }

  override fun onDetachedFromWindow() {
    // Cancelling here stops ticks from invalidating a view that is no longer attached.
    cancelAnimator()
    super.onDetachedFromWindow()
  }

  /**
   * This runs from the init block at the end of the class, after fpsTimer is created, and it sets
   * the lateinit progressArc that onSizeChanged relies on.
   */
  private fun initView(context: Context, attrs: AttributeSet?) {
    if (attrs != null) {
      val typedArray = context.theme.obtainStyledAttributes(
        attrs,
        R.styleable.SpinningView,
        0,
        0
      )
      try {
        spinningDrawable = typedArray.getDrawable(R.styleable.SpinningView_spinningDrawable)
        spinningCircleColor = typedArray.getColor(R.styleable.SpinningView_spinningCircleColor, 0)
      } finally {
        typedArray.recycle()
      }
    }
    val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    progressPaint.color = spinningCircleColor
    progressPaint.style = Paint.Style.STROKE
    // The arc starts at the top (-90 degrees), with an end angle of 0 until setProgress is called.
    progressArc = BaseArc(progressPaint, START_ANGLE, 0f)
  }

  override fun onDraw(canvas: Canvas) {
    // Draw order is the ring first, then the image, then the spinning drawable on top.
    drawShadowBackground(canvas)
    super.onDraw(canvas)
    drawState(canvas)
  }

  override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(width, height, oldw, oldh)
    // Example: width 340 and height 300 give size 300, shadowWidth 340 / 17 = 20 (taken from
    // width) and strokeWidth about 26.2. The arc rect is then 20..280, and the drawable bounds are
    // 13..287.
    val size = min(width, height)
    setMeasuredDimension(size, size)
    val shadowWidth = width / SHADOW_PROPORTION
    strokeWidth = width / 13f
    progressArc.rect[shadowWidth, shadowWidth, (size - shadowWidth)] = (size - shadowWidth)
    // The shadow blur is a quarter of shadowWidth, offset -1 and 3, in black at alpha 60.
    progressArc.paint.setShadowLayer(shadowWidth / 4, -1f, 3f, DEFAULT_SHADOW_COLOR)
    progressArc.setStrokeWidth(strokeWidth)
    spinningDrawable?.setBounds(
      (strokeWidth / 2).toInt(),
      (strokeWidth / 2).toInt(),
      size - (strokeWidth / 2).toInt(),
      size - (strokeWidth / 2).toInt()
    )
  }

  fun setDrawable(drawable: Drawable) {
    this.spinningDrawable = drawable
    // These bounds cover the whole view and are inset again on the next onSizeChanged.
    drawable?.setBounds(0, 0, width, height)
  }

  fun setInProgress(inProgress: Boolean) {
    // Returning on an unchanged value keeps a running timer from being restarted.
    if (isInProgress == inProgress) {
      return
    }
    if (inProgress) {
      startAnimator()
    } else {
      cancelAnimator()
    }
    isInProgress = inProgress
  }

  fun setProgress(progress: Int) {
    // Progress is a percentage: 25 sets endAngle to 90 and 100 sets it to 360.
    val angle = (progress * 360f / 100f)
    progressArc.endAngle = angle
    invalidate()
  }

  companion object {
    const val START_ANGLE = -90f
    /**
     * The shadow inset is the view width divided by this value.
     */
    private const val SHADOW_PROPORTION = 17f
    private val DEFAULT_SHADOW_COLOR = Color.argb(60, 0, 0, 0)
  }

  init {
    initView(context, attrs)
  }
}
