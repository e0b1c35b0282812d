/*
 * Spawns drifting particles over the fragment in an endless loop. When hasMist is set, it first
 * lays a mist layer on the background view. Then each pass creates an image view, waits scatter
 * ms, places it at a random point, fades it in, slides it left and removes it once the slide is
 * done. Both modes use the same loop and differ only in fade time, scale and removal.
 */
package bg.renlatec.weather.ui

import android.support.constraint.ConstraintLayout
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import bg.renlatec.weather.R
import bg.renlatec.weather.ui.current.generateMist
import bg.renlatec.weather.utils.delay
import bg.renlatec.weather.utils.getScreenHeight
import bg.renlatec.weather.utils.getScreenWidth

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.delay

class MistParticleSpawner(
    private val fragment: WeatherFragment,
    private val hasMist: Boolean,
    private val imageId: Int,
    private val lifeSpan: Int,
    private val scatter: Int,
    private val particleSize: Int,
    private val isPermanent: Boolean
) {

    suspend fun run(scope: CoroutineScope) {
        if (hasMist)
            generateMist(
                fragment.view!!.findViewById<ConstraintLayout>(R.id.background),
                imageId,
                lifeSpan,
                scatter,
                particleSize
            )

        while (true) {
            // Each particle is created, then spawned after the scatter delay
            val particle = ImageView(fragment.context)
            particle.layoutParams = LinearLayout.LayoutParams(particleSize, particleSize)
            delay(scatter.toLong())
            // Mist particles fade in over 1.7 s at double size; other particles take 3 s and get a
            // random scale from 0 to 1.5 in steps of 0.1.
            val renderTime = if (!hasMist)
                3000L
            else
                1700L
            val scale = if (!hasMist)
                fragment.rand.nextInt(16) / 10f
            else
                2f
            // This one value sets both the target opacity and the slide time, so fainter particles
            // drift more slowly: 0.25 gives opacity 0.25 and adds 7.5 s to lifeSpan.
            val random = Math.random().toFloat()
            particle.alpha = 0f
            delay(500) {
                particle
                    .animate()
                    .withLayer()
                    .alpha(random)
                    .setDuration(renderTime)
            }

            particle.scaleX = scale
            particle.scaleY = scale
            particle.y = fragment.rand.nextInt(fragment.getScreenHeight()).toFloat()

            // X can start up to 500 px past the right edge, so some particles drift in from off
            // screen.
            particle.x = fragment.rand.nextInt(fragment.getScreenWidth() + 500).toFloat()

            // The slide covers the screen width plus two particle sizes, so a particle starting at
            // x 0 ends fully off the left edge.
            particle
                .animate()
                .setInterpolator(LinearInterpolator())
                .xBy(-(fragment.getScreenWidth().toFloat() + particleSize * 2)).duration =
                lifeSpan.toLong() + ((1 - random) * 10000).toLong()

            particle.setImageDrawable(particle.context.getDrawable(imageId))
            fragment.addParticle(particle)
            // Waits as long as the move takes; permanent particles fade out before removal, others
            // vanish at once.
            delay(lifeSpan + ((1 - random) * 10000).toLong()) {
                if(!isPermanent) {
                    particle.setImageDrawable(null)
                }
                fragment.removeParticle(particle)
            }
        }
    }
}
