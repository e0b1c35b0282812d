/*
 * Spawns twinkling particles at random screen points in an endless loop. After each scatter ms
 * wait, a new image view is placed, faded in, spun once and then pulsed to random sizes until it
 * is removed after lifespan ms. Each particle gets its own Handler for the pulse.
 */
package bg.renlatec.weather.ui

import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout

import bg.renlatec.weather.utils.delay
import bg.renlatec.weather.utils.every
import bg.renlatec.weather.utils.getScreenHeight
import bg.renlatec.weather.utils.getScreenWidth

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.delay

class ParticleSpawner(
    private val fragment: WeatherFragment,
    private val particleSize: Int,
    private val scatter: Int,
    private val imageId: Int,
    private val lifespan: Int
) {

    suspend fun run(scope: CoroutineScope) {
        while (true) {
            // Each particle is created, then spawned after the scatter delay
            val particle = ImageView(fragment.context)
            particle.layoutParams = LinearLayout.LayoutParams(particleSize, particleSize)
            delay(scatter.toLong())
            // The starting scale is 0 to 0.9 in steps of 0.1, and the pulse later replaces it.
            val scale = fragment.rand.nextInt(10) / 10f
            particle.alpha = 0f
            delay(500) {
                particle
                    .animate()
                    .alpha(1f)
                    .setDuration(200)
            }
            // Handler() binds to the calling thread's Looper, so this loop must run on a thread
            // that has one, such as the main thread.
            val pulse = Handler()
            every({
                // Each pulse grows or shrinks to a random scale in [0, 1) over 650 ms, which is
                // shorter than the 700 passed to every.
                val scaleByAnimation = Math.random().toFloat()
                particle.animate().scaleX(scaleByAnimation)
                    .scaleY(scaleByAnimation)
                    .setDuration(650)
            }, 700, pulse)
            // A single 400 degree spin over 3 s that is never repeated.
            particle.animate().rotation(400f).setDuration(3000)
            particle.scaleX = scale
            particle.scaleY = scale
            particle.y = fragment.rand.nextInt(fragment.getScreenHeight()).toFloat()
            particle.x = fragment.rand.nextInt(fragment.getScreenWidth()).toFloat()
            particle.setImageDrawable(particle.context.getDrawable(imageId))
            fragment.addParticle(particle)
            // Removal depends only on lifespan, not on the pulse or spin; the pulse ends with it.
            delay(lifespan.toLong()) {
                fragment.removeParticle(particle)
                pulse.removeCallbacksAndMessages(null)
            }
        }
    }
}
