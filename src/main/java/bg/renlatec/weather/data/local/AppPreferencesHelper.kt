/*
 * Keeps the saved city ids and one text per weather state in a private SharedPreferences file
 * whose name the component injects. Writes use apply, so a later read sees the new value at once
 * while the disk write happens in the background.
 */
package bg.renlatec.weather.data.local

import android.content.Context

import bg.renlatec.weather.utils.WeatherState

import javax.inject.Inject
import javax.inject.Named

class AppPreferencesHelper @Inject constructor(context: Context, @Named("prefFileName") prefFileName: String) :
    PreferencesHelper {

    private val prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)

    /**
     * An empty set is returned until cities are first saved.
     */
    override fun getCities(): Set<String> = prefs.getStringSet(KEY_CITIES, emptySet())

    override fun setCities(cities: Set<String>) {
        prefs.edit().putStringSet(KEY_CITIES, cities).apply()
    }

    /**
     * The key is the enum name, so one text serves every city in that state; for example, all
     * cities showing rain share one text.
     */
    override fun getWeatherText(state: WeatherState): String = prefs.getString(state.name, "")

    override fun setWeatherText(state: WeatherState, text: String) {
        prefs.edit().putString(state.name, text).apply()
    }

    companion object {
        private const val KEY_CITIES = "cities"
    }
}
