/*
 * Connects a weather view to DataManager: it adds a picked place after a saved-city limit check,
 * loads current weather and forecasts for every saved city id, and edits the stored id set. The
 * view field is lateinit, so setV must run before any method that reports back to the view. Saved
 * cities are read from dataManager and written back as a whole set, so each change copies the set,
 * edits the copy and stores it.
 */
package bg.renlatec.weather.ui

import android.util.Log

import bg.renlatec.weather.data.manager.DataManager
import bg.renlatec.weather.data.model.current.ApiWeather
import bg.renlatec.weather.data.model.forecast.ApiForecast
import bg.renlatec.weather.ui.current.CityInfo
import bg.renlatec.weather.ui.current.Contract
import bg.renlatec.weather.utils.WeatherState
import bg.renlatec.weather.utils.getFormattedDate
import bg.renlatec.weather.utils.text

import com.google.android.gms.location.places.Place

import io.reactivex.Observable

import javax.inject.Inject

class Presenter @Inject constructor(val dataManager: DataManager) : Contract.Presenter {
    lateinit var view: Contract.View

    override fun setV(view: Contract.View) {
        this.view = view
    }

    override fun onLocationSelected(place: Place) {
        dataManager.getWeatherFromCoords(
            place.latLng.latitude.toString(),
            place.latLng.longitude.toString()
        ).subscribe({
            // The limit check counts cities before the new one is added. With 10 saved, 10 is not
            // greater than 10, so an 11th is saved; only with 11 already saved is the new city
            // refused.
            if (dataManager.getCities().size > 10) {
                view.onCityLimitExceeded()
            } else {
                saveLocation(it)
                view.onLocationChanged()
            }
        }, {
            view.showError("Try again later")
            Log.d("Exception", "$it")
        })
    }

    override fun getAllLocations() {
        val size = dataManager.getCities().size
        // With no saved cities, the view is asked for a location. With exactly one, onboarding is
        // shown and that city still loads.
        if (size == 0) {
            view.askLocation()
        } else {
            if (size == 1) {
                view.showOnboarding()
            }
            // zip emits once every city's request has emitted, keeping the order of getCities. If
            // any request fails, the whole batch goes to the error handler.
            val weatherObservables: MutableList<Observable<ApiWeather>> = mutableListOf()
            dataManager.getCities()
                .forEach {
                    weatherObservables.add(dataManager.getWeatherFromId(it))
                }

            // Combines the current weather of every saved city into one list of city summaries
            Observable.zip(weatherObservables) { array ->
                array.map { element ->
                    element as ApiWeather
                    CityInfo(
                        element.name,
                        getFormattedDate(),
                        element.main?.temp.text(),
                        element.weather?.get(0)?.description,
                        element.weather?.get(0)?.main,
                        element.sys?.sunset.toString(),
                        element.sys?.sunrise.toString(),
                        element.dt.toString()
                    )
                }
            }.subscribe({
                view.showAllLocations(it)
            }, {
                view.showError(it.message.toString())
            })

            // Forecasts are requested apart from current weather, so either list may arrive first,
            // and one may fail while the other succeeds.
            val forecastObservables: MutableList<Observable<ApiForecast>> = mutableListOf()
            dataManager.getCities()
                .forEach {
                    forecastObservables.add(dataManager.getForecastFromId(it))
                }

            Observable.zip(forecastObservables) { array ->
                array.map { element ->
                    element as ApiForecast
                }
            }.subscribe({
                view.showForecast(it)
            }, {
                when (it) {
                    is UninitializedPropertyAccessException -> {
                        view.retryLocations()
                    }
                    else -> view.showError(it.message.toString())
                }
                Log.d("Exception ", it.toString())
            })
        }
    }

    override fun getWeatherText(state: WeatherState): String {
        return dataManager.getWeatherText(state)
    }

    override fun setWeatherText(state: WeatherState, text: String) {
        dataManager.setWeatherText(state, text)
    }

    override fun saveLocation(place: ApiWeather) {
        // Ids are stored as strings of place.id. Adding an id that is already saved leaves the set
        // unchanged.
        HashSet(dataManager.getCities()).apply {
            add(place.id.toString())
            dataManager.setCities(this)
        }
    }

    override fun deleteLocation(place: ApiWeather) {
        HashSet(dataManager.getCities()).apply {
            remove(place.id.toString())
            dataManager.setCities(this)
        }

    }

    override fun deleteLocationById(id: String) {
        // Removing an absent id changes nothing, but the set is still written back. Unlike
        // deleteLocation, this method then notifies the view with true.
        HashSet(dataManager.getCities()).apply {
            remove(id)
            dataManager.setCities(this)
            view.onLocationChanged(true)
        }
    }
}
