package com.zalvatra.player.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ScaleImageView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    try {
      val image = drawable
      // Если нет изображение, то отображать его не нужно.
      if (image == null) {
        setMeasuredDimension(0, 0)
      } else {
        // Получаем ширину и высоту
        val oldWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Only sizes are read, not modes. Example: width 300 with a 200x100 image gives height 100
        // * 300 / 200 = 150.
        val oldHeight = MeasureSpec.getSize(heightMeasureSpec)

        // Если нет размерность ноль, то и масштабировать не нужно.
        if (oldHeight == 0 && oldWidth == 0) {
          setMeasuredDimension(oldWidth, oldHeight)
        } else if (oldHeight == 0) {
          // Если нет высоты, то вычислим её
          setMeasuredDimension(oldWidth, image.intrinsicHeight * oldWidth / image.intrinsicWidth)
        } else if (oldWidth == 0) {
          // Если нет ширины, то вычислим её
          setMeasuredDimension(image.intrinsicWidth * oldHeight / image.intrinsicHeight, oldHeight)
        } else {
          setMeasuredDimension(oldWidth, oldHeight)
        }
      }
    } catch (e: Exception) {
      // Any exception, such as a zero intrinsic size dividing by zero, falls back to default
      // measuring.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
    requestLayout()
  }
}
