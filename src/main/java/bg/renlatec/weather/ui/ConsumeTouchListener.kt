/*
 * Claims every touch by returning true, so it never passes on.
 */
package bg.renlatec.weather.ui

import android.view.MotionEvent
import android.view.View

object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?) = true
}
