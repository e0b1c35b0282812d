/*
 * Declares the three remote calls. Each returns a cold Retrofit Observable, so no request is sent
 * until something subscribes.
 */
package bg.renlatec.weather.data.remote

import bg.renlatec.weather.data.model.current.ApiWeather
import bg.renlatec.weather.data.model.forecast.ApiForecast

import io.reactivex.Observable

interface NetworkHelper {
    fun getWeatherFromCoords(lat: String, lon: String): Observable<ApiWeather>

    fun getWeatherFromId(id: String): Observable<ApiWeather>

    fun getForecastFromId(id: String): Observable<ApiForecast>
}
