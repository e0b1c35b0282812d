package bg.renlatec.weather.data.local

import bg.renlatec.weather.utils.WeatherState

/**
 * Declares the local storage that DataManager exposes: the saved set of city ids and a free text
 * kept per weather state.
 */
interface PreferencesHelper {
    /**
     * The ids of the saved cities.
     */
    fun getCities(): Set<String>

    fun setCities(cities: Set<String>)

    /**
     * The user's own description for a weather state, or "" when none is saved.
     */
    fun getWeatherText(state: WeatherState): String

    fun setWeatherText(state: WeatherState, text: String)
}
