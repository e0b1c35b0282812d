/*
 * Animates weather backgrounds by adding ImageView particles to a ViewGroup: shooting stars,
 * lightning flashes, sun rays and drifting mist. The looping effects pass a block to the every
 * helper with an interval and a Handler. Each block builds or reuses a view and moves it with its
 * ViewPropertyAnimator, then uses the delay helper for later steps such as starting a vector
 * animation, fading out or removing the view. Lightning keeps one overlay view for the whole loop,
 * while stars, rays and mist add a new view each time and remove it afterwards. Mist does not
 * loop: generateMist adds a fixed set of seven particles once.
 */
package bg.renlatec.weather.ui.current

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import bg.renlatec.weather.R
import bg.renlatec.weather.utils.delay
import bg.renlatec.weather.utils.every
import java.util.Random
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay

fun loopShootingStar(background: ViewGroup, handler: Handler) {
    val rand = Random()

    every({
        val starParticle = ImageView(background.context)
        starParticle.layoutParams = LinearLayout.LayoutParams(400, 400)
        starParticle.rotation = -45F
        starParticle.setImageDrawable(AnimatedVectorDrawableCompat.create(starParticle.context, R.drawable.animated_icon_star))
        // nextInt(width) is halved and shifted, so on a 1080 px wide screen x falls between -300
        // and 239.5. This keeps starts in the upper left so the diagonal move crosses the screen.
        starParticle.x = rand.nextInt(starParticle.context.resources.displayMetrics.widthPixels).toFloat() / 2 - 300
        starParticle.y = rand.nextInt(starParticle.context.resources.displayMetrics.heightPixels).toFloat() / 2 - 300
        starParticle.alpha = 0F

        background.addView(starParticle)

        val animatable = starParticle.drawable as AnimatedVectorDrawableCompat
        // The star fades in while it moves 800 px down and to the right over 500 ms. It is removed
        // at 700 ms, so it stays fully visible for only about 200 ms.
        starParticle.animate()
                .xBy(800f)
                .yBy(800f)
                .alpha(1F)
                .setDuration(500)
        delay(500){
            animatable.start()
        }

        delay(700) {
            background.removeView(starParticle)
        }
    }, interval = (rand.nextInt(6000) + 3000).toLong(), handler = handler)
}

fun loopLightning(background: ViewGroup, handler: Handler) {

    // One overlay is created and added before the loop starts, and each tick only changes its
    // alpha. The extra 400 px of height covers more than the screen height.
    val lightningParticle = ImageView(background.context)
    lightningParticle.layoutParams = LinearLayout.LayoutParams(lightningParticle.context.resources.displayMetrics.widthPixels, lightningParticle.context.resources.displayMetrics.heightPixels + 400)
    lightningParticle.setImageDrawable(ColorDrawable(lightningParticle.context.resources.getColor(R.color.white)))
    lightningParticle.alpha = 0F

    background.addView(lightningParticle)

    every({
        // Double flash: fade in and out twice in quick succession
        async(UI) {
            lightningParticle.animate()
                    .alpha(0.6F).setDuration(50)

            delay(50)

            lightningParticle.animate()
                    .alpha(0F).setDuration(50)

            delay(90)

            lightningParticle.animate()
                    .alpha(0.6F).setDuration(50)

            delay(50)

            lightningParticle.animate()
                    .alpha(0F).setDuration(50)
        }
    }, interval = 5000, handler = handler)
}

fun loopSunRays(background: ViewGroup, handler: Handler) {

    every({

        val rayParticle = ImageView(background.context)
        rayParticle.layoutParams = LinearLayout.LayoutParams((rayParticle.context.resources.displayMetrics.widthPixels * 1.5).toInt(), (rayParticle.context.resources.displayMetrics.heightPixels * 1.5).toInt())
        rayParticle.alpha = 0.025f
        rayParticle.rotation = -15f
        rayParticle.y = -2000f

        // animate() returns the view's single animator, so the y move queued here and the x move
        // below run together as one 20 s linear drift.
        rayParticle.animate()
                .setInterpolator(LinearInterpolator())
                .yBy(4000f)
                .setDuration(20000)

        rayParticle.animate()
                .setInterpolator(LinearInterpolator())
                .xBy(-1000f)
                .setDuration(20000)

        rayParticle.setImageDrawable(rayParticle.context.resources.getDrawable(R.drawable.single_ray))

        background.addView(rayParticle)

        // Removal waits until the 20 s drift ends, plus a 1 s fade. A new ray starts every 1800
        // ms, so about a dozen can overlap.
        delay(20000) {

            rayParticle.animate()
                    .alpha(0F)
                    .setDuration(1000)
            delay(1000) {
                try {
                    background.removeView(rayParticle)
                } catch (e: Exception) {
                }
            }
        }

    }, interval = 1800, handler = handler)
}

fun generateMist(background: ViewGroup, imageId: Int, endToEndTime: Int, scatter: Int, particleSize: Int) {

    // Each particle gets its own start position and a duration offset from endToEndTime, so the
    // mist drifts at staggered speeds.
    addStartingMist(background, imageId, endToEndTime - 3600, scatter, particleSize, 450F, 1522F)
    addStartingMist(background, imageId, endToEndTime + 3600, scatter, particleSize, 450F, -550F)
    addStartingMist(background, imageId, endToEndTime - 600, scatter, particleSize, -450F, 0F)
    addStartingMist(background, imageId, endToEndTime + 2400, scatter, particleSize, 0F, 550F)
    addStartingMist(background, imageId, endToEndTime - 1400, scatter, particleSize, 450F, 1000F)
    addStartingMist(background, imageId, endToEndTime + 5300, scatter, particleSize, -450F, 1000F)
    addStartingMist(background, imageId, endToEndTime, scatter, particleSize, -650F, 1400F)
}

fun addStartingMist(background: ViewGroup, imageId: Int, endToEndTime: Int, scatter: Int, particleSize: Int, startingX: Float, startingY: Float) {
    val mistParticle = ImageView(background.context)
    val rand = Random()
    mistParticle.layoutParams = LinearLayout.LayoutParams(particleSize, particleSize)
    mistParticle.alpha = 1F

    // This early fade starts after a random 2000 to 8999 ms, often before the particle has crossed
    // the screen.
    delay(2000 + rand.nextInt(7000).toLong()) {
        mistParticle.animate()
                .alpha(0f)
                .setDuration(2000)
    }

    mistParticle.scaleX = 1f
    mistParticle.scaleY = 1f
    mistParticle.y = startingY
    mistParticle.x = startingX
    // The move is screen width plus 400 px to the left. With endToEndTime 10000, travel takes
    // 10800 ms, the final fade begins at 11000 ms and removal comes at about 11500 ms.
    mistParticle.animate()
            .setInterpolator(LinearInterpolator())
            .xBy(-(mistParticle.context.resources.displayMetrics.widthPixels.toFloat() + 400))
            .setDuration(endToEndTime.toLong() + 800)

    mistParticle.setImageDrawable(mistParticle.context.getDrawable(imageId))

    background.addView(mistParticle)

    delay(endToEndTime + 1000L) {
        mistParticle.animate()
                .alpha(0f)
                .setDuration(500)
        delay(500) {
            try {
                background.removeView(mistParticle)
            } catch (e: Exception) {
            }
        }
    }
}
