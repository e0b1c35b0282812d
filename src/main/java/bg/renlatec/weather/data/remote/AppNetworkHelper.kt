/*
 * Turns Retrofit's WeatherApi into the NetworkHelper calls. Each method adds the injected key as
 * the appid query, asks for metric units through the endpoint path, and moves the request off the
 * main thread. A city can be fetched by its id or by latitude and longitude, both passed as
 * strings.
 */
package bg.renlatec.weather.data.remote

import bg.renlatec.weather.data.model.current.ApiWeather
import bg.renlatec.weather.data.model.forecast.ApiForecast

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject
import javax.inject.Named

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Results are delivered on the main thread, because the presenter's callbacks touch views.
 */
class AppNetworkHelper @Inject constructor(retrofit: Retrofit, @Named("apiKey") private val apiKey: String) :
    NetworkHelper {

    /**
     * Retrofit builds the WeatherApi implementation once per helper, and the relative paths below
     * resolve against the module's base URL.
     */
    private val api = retrofit.create(WeatherApi::class.java)

    override fun getWeatherFromCoords(lat: String, lon: String): Observable<ApiWeather> =
        api.getWeatherFromCoords(lat, lon, apiKey).onMainThread()

    override fun getWeatherFromId(id: String): Observable<ApiWeather> =
        api.getWeatherFromId(id, apiKey).onMainThread()

    override fun getForecastFromId(id: String): Observable<ApiForecast> =
        api.getForecastFromId(id, apiKey).onMainThread()

    /**
     * subscribeOn runs the HTTP call on RxJava's io pool, and observeOn then delivers values and
     * errors to the Android main looper.
     */
    private fun <T> Observable<T>.onMainThread(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    interface WeatherApi {
        @GET("weather?units=metric")
        fun getWeatherFromCoords(@Query("lat") lat: String, @Query("lon") lon: String, @Query("appid") apiKey: String):
            Observable<ApiWeather>

        @GET("weather?units=metric")
        fun getWeatherFromId(@Query("id") id: String, @Query("appid") apiKey: String): Observable<ApiWeather>

        @GET("forecast?units=metric")
        fun getForecastFromId(@Query("id") id: String, @Query("appid") apiKey: String): Observable<ApiForecast>
    }
}
