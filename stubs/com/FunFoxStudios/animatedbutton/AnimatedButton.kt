/*
 * Stand-in for the FunFox animated button library (outside code that no registry serves): an image
 * button that plays its out animation and then its in animation (attrs of R.styleable.AnimatedButton)
 * when it is clicked, while the click goes to its OnClickListener.
 */
package com.FunFoxStudios.animatedbutton

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import com.zalvatra.common.R

open class AnimatedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val outAnimation: Animation?
    private val inAnimation: Animation?

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedButton)
        outAnimation = load(a.getResourceId(R.styleable.AnimatedButton_out_animation, 0))
        inAnimation = load(a.getResourceId(R.styleable.AnimatedButton_in_animation, 0))
        a.recycle()
        isClickable = true
        outAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                inAnimation?.let { startAnimation(it) }
            }
        })
    }

    private fun load(id: Int): Animation? = if (id == 0) null else AnimationUtils.loadAnimation(context, id)

    override fun performClick(): Boolean {
        (outAnimation ?: inAnimation)?.let { startAnimation(it) }
        return super.performClick()
    }
}
