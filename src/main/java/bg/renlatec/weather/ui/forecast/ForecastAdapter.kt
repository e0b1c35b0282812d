/*
 * Shows a weather forecast in a RecyclerView, either hourly or daily depending on isDaily. The
 * adapter maps each row position to an entry index and caps the row count. The ViewHolder fills
 * the row's text and fonts, tints the icon and picks an animated vector icon from the weather
 * state. For storms it replays the animation on a timer owned by the holder.
 */
package bg.renlatec.weather.ui.forecast

import android.os.Handler
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bg.renlatec.weather.R
import bg.renlatec.weather.data.model.forecast.ApiForecast
import bg.renlatec.weather.data.model.forecast.List
import bg.renlatec.weather.utils.WeatherState
import bg.renlatec.weather.utils.dayOfWeek
import bg.renlatec.weather.utils.every
import bg.renlatec.weather.utils.loadWeatherState
import bg.renlatec.weather.utils.setFont
import bg.renlatec.weather.utils.setTint

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_forecast.*

class ForecastAdapter(private val dataSet: ApiForecast, private val isDaily: Boolean = false) :
        RecyclerView.Adapter<ForecastAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val containerView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_forecast, parent, false)
        return ViewHolder(containerView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Daily rows step nine entries apart starting at index 0, so position 2 reads index
            // 18; hourly rows read the next entry and skip index 0, so position 0 reads index 1.
            holder.setup(dataSet.list?.get(position * (if (isDaily) 9 else 1) + if (isDaily) 0 else 1), isDaily, position)
        } catch (e: IndexOutOfBoundsException) {
            // A list too short for that step shows its last entry.
            holder.setup(dataSet.list?.last(), isDaily, position)
        }
    }

    override fun getItemCount(): Int {
        // The count is the list size capped at 5 for daily or 9 for hourly: a 40-entry list gives
        // 9 hourly rows, a 3-entry list gives 3, and a missing list gives 0.
        return if ((dataSet.list?.size ?: 0) <= if (isDaily) 5 else 9) dataSet.list?.size ?: 0 else if (isDaily) 5 else 9
    }


    class ViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Resource id of the animation chosen in setup; setLogoDrawable reads it, so it must be
         * assigned first.
         */
        private var avdId = 0
        /**
         * Set by setLogoDrawable; reading it before that call throws.
         */
        private lateinit var avd: AnimatedVectorDrawableCompat
        /**
         * Carries this holder's repeating storm callbacks so setup can cancel them.
         */
        private val storm = Handler()

        fun setup(data: List?, isDaily: Boolean = false, currentPosition: Int = 0) {
            // A rebound holder stops the storm restarts of the row it showed before.
            storm.removeCallbacksAndMessages(null)
            // The ninth row, position 8, keeps its space but is hidden; only hourly lists reach
            // it, since daily lists stop at 5 rows.
            if (currentPosition == 8) {
                container.visibility = View.INVISIBLE
            } else {
                container.visibility = View.VISIBLE
            }
            item_state.setFont("date.TTF")
            item_date.setFont("city.TTF")
            item_temp.setFont("temp.ttf")
            item_date.text = data?.weather?.get(0)?.main
            item_state.text = if (isDaily) {
                val calendar = Calendar.getInstance()
                // DAY_OF_WEEK runs 1 to 7, so subtracting one gives 0 to 6, and adding the
                // position can reach 10; a value of 6 with position 3 gives 8, which wraps to 1.
                val day = calendar.get(Calendar.DAY_OF_WEEK) - 1 + currentPosition
                // wrap around past the end of the week
                dayOfWeek[if (day > 6) {
                    day - 7
                } else {
                    day
                }]
            } else {
                // dt is in seconds; appending three zeros turns it into milliseconds for Date, and
                // the pattern prints the short day, hour and AM/PM marker.
                SimpleDateFormat("EE h a").format(Date((data?.dt?.toString() + "000").toLong()))
            }
            // toInt truncates, so 21.8 shows as 21°.
            item_temp.text = "${data?.main?.temp?.toInt()}°"
            item_icon.setTint(R.color.black)
            // A missing description falls back to the sunny state.
            val weatherState = loadWeatherState(data?.weather?.get(0)?.main ?: "sunny")
            when (weatherState) {
                WeatherState.RAIN -> {
                    avdId = R.drawable.animated_icon_rain
                    setLogoDrawable()
                    avd.start()
                }
                WeatherState.SNOWY -> {
                    avdId = R.drawable.animated_icon_snowy
                    setLogoDrawable()
                    avd.start()
                }
                WeatherState.CLOUDY -> {
                    avdId = R.drawable.animated_icon_cloudy
                    setLogoDrawable()
                    avd.start()
                }
                WeatherState.NIGHT -> {
                    avdId = R.drawable.animated_icon_night
                    setLogoDrawable()
                    avd.start()
                }
                WeatherState.MIST -> {
                    avdId = R.drawable.animated_icon_mist
                    setLogoDrawable()
                    avd.start()
                }
                WeatherState.STORM -> {
                    avdId = R.drawable.animated_icon_storm
                    setLogoDrawable()
                    // Only the storm state replays its animation, every 2000 ms on the storm
                    // handler, and it also resets the temperature alpha on each run.
                    every({
                        item_temp.alpha = 1F
                        avd.start()
                    }, 2000, storm)
                }
                WeatherState.SUNNY -> {
                    avdId = R.drawable.animated_icon_sunny
                    setLogoDrawable()
                    avd.start()
                }
            }
        }

        private fun setLogoDrawable() {
            item_icon.setImageDrawable(
                    AnimatedVectorDrawableCompat.create(item_icon.context, avdId))
            avd = item_icon.drawable as AnimatedVectorDrawableCompat
        }
    }
}
