/*
 * Sets up the two forecast lists of a WeatherFragment when invoked as a no-argument function. It
 * shows the right arrow, then gives each list a touch listener, an adapter over the fragment's
 * forecast and a linear layout manager, and keeps the list hidden. After delay(500) each list gets
 * its height and becomes visible, and the second list is placed past the right edge of the screen.
 */
package bg.renlatec.weather.ui

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import bg.renlatec.weather.R
import bg.renlatec.weather.ui.forecast.ForecastAdapter
import bg.renlatec.weather.utils.delay
import bg.renlatec.weather.utils.getNavbarHeight
import bg.renlatec.weather.utils.getScreenHeight
import bg.renlatec.weather.utils.getScreenWidth

/**
 * Gives each list a touch listener that hands its touches to the fragment's card drag.
 */
internal class UpdateForecastAction(private val fragment: WeatherFragment) : () -> Unit {
    override fun invoke() {
        // The view!! calls throw if the fragment has no view, so invoke must run only while the
        // fragment's view exists.
        fragment.view!!.findViewById<ImageView>(R.id.arrow_right).visibility = View.VISIBLE

        listOf<RecyclerView>(
                fragment.view!!.findViewById(R.id.list_forecast),
                fragment.view!!.findViewById(R.id.list_forecast_daily))
                .forEachIndexed { index, recycler ->
                    recycler.setOnTouchListener(
                            ForecastItemTouchListener(index, recycler, fragment))
                    // Stays invisible until the delayed block below has set its height.
                    recycler.visibility = View.INVISIBLE
                    // The flag is true only for the second list, the daily one.
                    recycler.adapter =
                            ForecastAdapter(fragment.forecast, index == 1)
                    recycler.layoutManager = LinearLayoutManager(recycler.context)

                    // Size the list to fill the space below the placeholder card once layout is done
                    delay(500) {
                        // Fills the space from the placeholder card's bottom down to the screen
                        // bottom, plus the navbar height. For example, a 1920 screen, a card
                        // bottom of 800 and a navbar of 126 give 1920 - 800 + 126 = 1246.
                        recycler.layoutParams.height =
                                fragment.getScreenHeight() -
                                        fragment.view!!
                                                .findViewById<View>(R.id.placeholder_card)
                                                .bottom +
                                        fragment.getNavbarHeight()

                        recycler.visibility = View.VISIBLE

                        // The daily list starts off-screen to the right
                        if (index == 1) recycler.x = fragment.getScreenWidth().toFloat() + 40
                    }
                }
    }
}
