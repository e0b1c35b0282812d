/*
 * ViewPager that pages only while isContracted is true. Otherwise it neither intercepts nor
 * consumes touches, and instead watches horizontal drags past 200 px to scroll the current page's
 * WeatherFragment. Its context must be a MainActivity.
 */
package bg.renlatec.weather.utils

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import bg.renlatec.weather.ui.MainActivity
import bg.renlatec.weather.ui.WeatherFragment

class WeatherViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private var downX: Int = 0
    var isContracted: Boolean = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!isContracted) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> downX = event.x.toInt()
                MotionEvent.ACTION_MOVE -> {
                    // A drag right, e.g. from down at 100 to a move at 320, calls
                    // scrollToForecast, and a drag left calls scrollToForecastDaily; this fires on
                    // every MOVE past the threshold.
                    if (event.x.toInt() - downX > 200) {
                        ((context as MainActivity).pagerFragments[(context as MainActivity).currentElement(scrollX)] as WeatherFragment).scrollToForecast()
                    } else if (downX - event.x.toInt() > 200) {
                        ((context as MainActivity).pagerFragments[(context as MainActivity).currentElement(scrollX)] as WeatherFragment).scrollToForecastDaily()
                    }
                }
            }
        }
        // Returning false while expanded leaves the touch to child views.
        return if (isContracted) super.onInterceptTouchEvent(event) else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isContracted) super.onTouchEvent(event) else false
    }


}
