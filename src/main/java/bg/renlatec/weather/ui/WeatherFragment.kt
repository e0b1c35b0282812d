package bg.renlatec.weather.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import bg.renlatec.weather.R
import bg.renlatec.weather.utils.ViewMovement
import bg.renlatec.weather.utils.delay
import bg.renlatec.weather.utils.every
import bg.renlatec.weather.utils.getScreenHeight
import bg.renlatec.weather.utils.getScreenWidth
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import java.util.Random

/**
 * Fragment that animates weather particles over its layout.
 */
class WeatherFragment : Fragment() {

    @JvmField
    val rand = Random()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var rootView = inflater.inflate(R.layout.fragment_weather, container, false)

        return rootView
    }

    /**
     * Does nothing when the fragment has no view or its root is not a ViewGroup.
     */
    fun addParticle(particle: ImageView) {
        (view as? ViewGroup)?.addView(particle)
    }

    fun removeParticle(particle: ImageView) {
        (view as? ViewGroup)?.removeView(particle)
    }

    fun generateWeatherViews(
        imageId: Int,
        movement: ViewMovement,
        particleSize: Int,
        scatter: Int,
        lifeSpan: Int,
        isTilted: Boolean = false,
        isUneasy: Boolean = false,
        isRotating: Boolean = false,
        isPermanent: Boolean = false,
        hasMist: Boolean = false
    ) {
        when (movement) {
            ViewMovement.VERTICAL, ViewMovement.HORIZONTAL -> launch(UI) {
                // Spawns a falling particle every [scatter] milliseconds
                while (true) {
                    val particle = ImageView(this@WeatherFragment.context)
                    particle.layoutParams = LinearLayout.LayoutParams(particleSize, particleSize)
                    delay(scatter.toLong())
                    // Gives scale 1.0 to 3.9 in steps of 0.1, and the same value drives size,
                    // opacity and speed.
                    val scale = 1f + rand.nextInt(30) / 10f
                    particle.apply {
                        scaleX = scale
                        scaleY = scale
                        y = -30f
                        x = if (isTilted) {
                            rotation = -15f
                            // X ranges from -300 to the screen width, so particles drifting 700 px
                            // right also cover the left edge.
                            rand.nextInt(getScreenWidth() + 300).toFloat() - 300
                        } else {
                            rand.nextInt(getScreenWidth()).toFloat()
                        }
                        // Larger particles are more opaque: scale 1.0 gives 0, 2.0 gives 0.5, 3.9
                        // gives about 0.74.
                        alpha = 1 - 1 / scale
                        if (isUneasy) {
                            every({
                                animate().setInterpolator(AccelerateDecelerateInterpolator())
                                        .xBy(if (rand.nextInt(2) == 0) 20f else -20f).duration = 700
                            }, 700)
                        }
                        if (isRotating) {
                            animate().rotationY(360f).duration = 3000
                            every({
                                animate().rotationY(360f).duration = 3000
                            }, 6000)
                        }
                        if (isTilted) {
                            // The factor (4 - scale) is cut to a whole number, so with lifeSpan
                            // 1000 and scale 2.5 the fall lasts 1000 ms; larger particles fall
                            // faster.
                            animate().setInterpolator(LinearInterpolator())
                                    .xBy(700f).duration = lifeSpan * (4 - scale).toLong()
                        }
                        animate().setInterpolator(LinearInterpolator())
                                .yBy(getScreenHeight().toFloat() + 400).duration = lifeSpan * (4 - scale).toLong()
                        setImageDrawable(context.getDrawable(imageId))
                    }
                    addParticle(particle)
                    // Removal waits 500 ms beyond the fall so the view leaves only after its
                    // animation ends.
                    delay(500 + lifeSpan * (4 - scale).toLong()) {
                        removeParticle(particle)
                    }
                }
            }
            ViewMovement.STATIC -> launch(UI) {
                // Spawns a fading particle every [scatter] milliseconds
                while (true) {
                    val particle = ImageView(this@WeatherFragment.context)
                    particle.layoutParams = LinearLayout.LayoutParams(particleSize, particleSize)
                    delay(scatter.toLong())
                    val scale = 1f + rand.nextInt(30) / 10f
                    val finalAlpha = 1 - 1 / scale
                    val repeatTime = lifeSpan.toLong()
                    particle.apply {
                        scaleX = scale
                        scaleY = scale
                        x = rand.nextInt(getScreenWidth()).toFloat()
                        y = rand.nextInt(getScreenHeight()).toFloat()
                        // Starts invisible and fades in after a further scatter delay.
                        alpha = 0f
                        setImageDrawable(context.getDrawable(imageId))
                        delay(scatter.toLong()) {
                            // Permanent particles stop at the scale-based opacity; others reach
                            // full opacity.
                            if (isPermanent) {
                                animate().alpha(finalAlpha).duration = 2200
                            } else {
                                animate().alpha(1f).duration = 2200
                            }
                            if (!isPermanent && !hasMist) {
                                delay(2200) {
                                    // Blink the particle out and back in at a randomized interval
                                    every({
                                        animate().alpha(0f)
                                        delay(repeatTime) {
                                            animate().alpha(1f).duration = 2200
                                        }
                                    }, repeatTime + rand.nextInt(repeatTime.toInt()))
                                }
                            }
                        }
                    }
                    addParticle(particle)
                    // Static particles live four times lifeSpan regardless of scale.
                    delay(lifeSpan * 4L) {
                        removeParticle(particle)
                    }
                }
            }
        }
    }
}
