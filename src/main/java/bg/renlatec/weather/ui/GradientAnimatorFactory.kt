/*
 * Moves a gradient's center to a random point on each call by starting two eased animators, one
 * per axis, each lasting singleGradientMovement ms. The shared refs hold the current center, so
 * each new move starts where the last one stopped.
 */
package bg.renlatec.weather.ui

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.animation.AccelerateDecelerateInterpolator

import kotlin.jvm.internal.Ref

class GradientAnimatorFactory(
    private val drawable: GradientDrawable,
    private val changeX: Ref.FloatRef,
    private val changeY: Ref.FloatRef,
    private val singleGradientMovement: Long
) : () -> ValueAnimator {

    override fun invoke(): ValueAnimator {
        // Y runs from its current value to a random value in [0, 1), and each update sets the
        // center from both refs so the X in flight is kept; only the X animator below is returned.
        ValueAnimator.ofFloat(changeY.element, Math.random().toFloat()).apply {
            duration = singleGradientMovement
            addUpdateListener { animation ->
                changeY.element = animation.animatedValue as Float
                drawable.setGradientCenter(changeX.element, changeY.element)
            }
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
        return ValueAnimator.ofFloat(changeX.element, Math.random().toFloat()).apply {
            duration = singleGradientMovement
            addUpdateListener { animation ->
                changeX.element = animation.animatedValue as Float
                drawable.setGradientCenter(changeX.element, changeY.element)
            }
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

    }
}
