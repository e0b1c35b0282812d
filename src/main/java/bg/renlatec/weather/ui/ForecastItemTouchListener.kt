package bg.renlatec.weather.ui

import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View

/*
Forwards touches on a forecast list to the fragment's animation
while that animation is not finished.
*/
class ForecastItemTouchListener(
    private val position: Int,
    private val list: RecyclerView,
    private val fragment: WeatherFragment
) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // Once the animation is fully done, touches are ignored.
        if (fragment.percentDone == 1f)
            return false
        else {
            fragment.animateBaseOnAction(event!!)
            // Always false, so the list still scrolls normally; a null event throws above.
            return false
        }
    }
}
