/*
 * Runs the app once for looking at rather than for asserting. A Host launches it, each place in
 * the places property is picked in order, and the screen text is printed. Each pager page is then
 * shown, settled and saved through host.png. The one Canvas over a window-sized bitmap serves only
 * as a draw target for the frames.
 */
package bg.renlatec.weather

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.time.Duration

import kotlinx.android.synthetic.main.activity_main.*

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric as Android would, against the weather server replacement:
 * `mvn test -Dtest=Start -Dplaces="42.70,23.32;51.51,-0.13"` picks each place in the chooser,
 * prints what the screen shows and writes a PNG of the window for each city's page (with none,
 * of the first-start screen) to target/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val host = Host()
        host.launch()
        host.run(1000)
        System.getProperty("places", "").split(";").filter { it.isNotBlank() }.forEach {
            val (latitude, longitude) = it.split(",").map { it.trim().toDouble() }
            host.pick(latitude, longitude)
        }
        host.run(5000)
        println(host.screen())
        val window = host.activity.window.decorView
        val frame = Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888))
        host.pages().indices.forEach {
            host.activity.view_pager.currentItem = it
            // The pager settles as the window is drawn, so it is drawn after each frame's time, as on a device.
            repeat(60) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                window.draw(frame)
            }
            host.run(1000)
            host.png(File("target/screen-$it.png"))
        }
        if (host.pages().isEmpty()) host.png(File("target/screen.png"))
    }
}
