package bg.renlatec.weather.ui

import android.view.MotionEvent
import android.view.View

/**
 * Declines every touch by returning false, letting it reach other handlers.
 */
object PassTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?) = false
}
