/*
 * Pairs a View and a Presenter interface for the current-weather screen. The presenter gets, saves
 * and deletes locations, selects places and stores weather text by state, and is given its view
 * through setV. The view takes addresses, locations, forecasts, errors and a city-limit notice.
 */
package bg.renlatec.weather.ui.current

import bg.renlatec.weather.data.model.current.ApiWeather
import bg.renlatec.weather.data.model.forecast.ApiForecast
import bg.renlatec.weather.utils.WeatherState
import com.google.android.gms.location.places.Place

class Contract {
    interface View {
        fun setAddress(address: String)

        fun showOnboarding()

        fun askLocation()

        /**
         * isDeleted defaults to false, so callers may leave it out.
         */
        fun onLocationChanged(isDeleted: Boolean = false)

        fun showAllLocations(conditions: List<CityInfo>)

        fun showForecast(forecast: List<ApiForecast>)

        fun addWeatherLocation(conditions: ApiWeather)

        fun showError(errorMsg: String)

        fun retryLocations()

        fun onCityLimitExceeded()
    }

    interface Presenter {
        fun setWeatherText(state: WeatherState, text: String)

        fun getWeatherText(state: WeatherState): String

        fun getAllLocations()

        fun saveLocation(place: ApiWeather)

        fun deleteLocation(place: ApiWeather)

        /**
         * Deletes by id alone, where deleteLocation needs the whole ApiWeather.
         */
        fun deleteLocationById(id: String)

        fun onLocationSelected(place: Place)

        fun setV(view: View)
    }
}
