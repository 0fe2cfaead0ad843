/*
 * Builds a two-phase animation for an ImageView and returns it unstarted. First the view pulses in
 * scale. Then it follows a quadratic curve from (x, y) toward the top centre of a w by h area
 * while it grows and spins. The whole set stops as soon as the path animator ends.
 */
package com.zalvatra.player.ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import kotlin.math.abs
import kotlin.math.min

class AnimatorBuilder {
    companion object {
        fun createItemAnimation(iv: ImageView, x: Float, y: Float, w: Int, h: Int): AnimatorSet {
            val animSetXY = AnimatorSet()

            val objectAnimatorX = ObjectAnimator.ofFloat(iv, "scaleX", 1.0f, 2.0f)
            // REVERSE with repeatCount 3 gives four 300 ms runs (up, down, up, down), so this
            // phase lasts 1200 ms and ends back at scale 1.
            objectAnimatorX.repeatMode = ValueAnimator.REVERSE
            objectAnimatorX.duration = 300
            objectAnimatorX.repeatCount = 3

            val objectAnimatorY = ObjectAnimator.ofFloat(iv, "scaleY", 1.0f, 2.0f)
            objectAnimatorY.repeatMode = ValueAnimator.REVERSE
            objectAnimatorY.duration = 300
            objectAnimatorY.repeatCount = 3

            animSetXY.play(objectAnimatorX).with(objectAnimatorY)

            //Rotation
            val rotation = ObjectAnimator.ofFloat(iv,"rotation", 0f, 359f)
            rotation.interpolator = LinearInterpolator()
            rotation.duration = 490
            // Five runs of 490 ms come to 2450 ms, longer than the 2100 ms path animator, so the
            // spin is cut off when that animator cancels the set.
            rotation.repeatCount = 4

            
            var x1: Float
            val y1: Float = h * 1.1f
            // Control point on the side edge farther from the start
            x1 = if ((abs(w - x)) > (abs(0 - x)))w.toFloat() else 0f
            val path = Path()
            path.moveTo(x, y)
            path.quadTo(x1, y1, (w/2).toFloat(), -0.3F * h)

            val anim = ValueAnimator.ofFloat(0.0f, 1.0f)
            anim.duration = 2100
            anim.interpolator = AccelerateInterpolator()

            anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

                // One buffer is reused on every frame to receive the position.
                val point = FloatArray(2)

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val animPosition = animation.animatedFraction
                    // The fraction is capped at 0.65, so the view stops at 65% of the measured
                    // length and holds there for the rest of the 2100 ms.
                    val finalPosition = min(animPosition, 0.65f)

                    // Get the current position
                    val pathMeasure = PathMeasure(path, true)
                    pathMeasure.getPosTan(pathMeasure.length * finalPosition, point, null)

                    iv.x = point[0]
                    iv.y = point[1]
                }
            })

            val animSet = AnimatorSet()
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Cancelling the set here also stops the rotation and any other animator still
                    // running.
                    animSet.cancel()
                }
            })

            // The fly phase starts only after the 1200 ms pulse; its 1900 ms scale-ups finish
            // before the 2100 ms path run.
            animSet
                .play(anim)
                .with(ObjectAnimator.ofFloat(iv, "scaleX", 1.0f, 2.0f).setDuration(1900))
                .with(ObjectAnimator.ofFloat(iv, "scaleY", 1.0f, 2.0f).setDuration(1900))
                .with(rotation)
                .after(animSetXY)

            return animSet
        }
    }
}
