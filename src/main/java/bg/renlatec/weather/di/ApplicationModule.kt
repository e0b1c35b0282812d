/*
 * Wires the object graph. Gson and an OkHttp client with a disk cache feed Retrofit, and Retrofit
 * feeds AppNetworkHelper; the application and a file name feed AppPreferencesHelper; both helpers
 * feed AppDataManager, and the presenter is bound to its contract. Bindings marked @Singleton are
 * built once per component, the others on every request.
 */
package bg.renlatec.weather.di

import android.app.Application
import android.content.Context

import bg.renlatec.weather.data.local.AppPreferencesHelper
import bg.renlatec.weather.data.local.PreferencesHelper
import bg.renlatec.weather.data.manager.AppDataManager
import bg.renlatec.weather.data.manager.DataManager
import bg.renlatec.weather.data.remote.AppNetworkHelper
import bg.renlatec.weather.data.remote.NetworkHelper
import bg.renlatec.weather.ui.Presenter
import bg.renlatec.weather.ui.current.Contract

import com.google.gson.Gson

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The weather service's address and API key are read from the system properties
 * `weather.url` and `weather.key`, so a run can point the app at another server.
 */
@Module
class ApplicationModule(private val application: Application) {

    @Provides
    @Singleton
    internal fun provideGson(): Gson = Gson()

    /**
     * This binding is unscoped but returns the stored field, so the same application comes back
     * every time.
     */
    @Provides
    internal fun provideApplication(): Application = application

    /**
     * The cache is 10L * 1024 * 1024 bytes, which is 10 MiB, under the app's cache directory, and
     * the OkHttp client below is built on it.
     */
    @Provides
    @Singleton
    internal fun provideHttpCache(application: Application): Cache =
        Cache(application.cacheDir, 10L * 1024 * 1024)

    @Provides
    @Singleton
    internal fun provideOkhttpClient(cache: Cache): OkHttpClient =
        OkHttpClient.Builder().cache(cache).build()

    /**
     * Retrofit requires the base URL to end in a slash, and WeatherApi's relative paths resolve
     * against it, so a replacement URL must keep that slash.
     */
    @Provides
    @Singleton
    internal fun provideRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty("weather.url", "https://api.openweathermap.org/data/2.5/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

    /**
     * Unscoped, so each request for the key reads the property again.
     */
    @Provides
    @Named("apiKey")
    fun provideApiKey(): String = System.getProperty("weather.key", "")

    @Provides
    @Singleton
    internal fun provideNetworkHelper(appNetworkHelper: AppNetworkHelper): NetworkHelper = appNetworkHelper

    @Provides
    internal fun provideContext(): Context = application

    @Provides
    @Named("prefFileName")
    fun providePrefFileName(): String = "weather_prefs"

    @Provides
    @Singleton
    internal fun providePreferencesHelper(appPreferencesHelper: AppPreferencesHelper): PreferencesHelper =
        appPreferencesHelper

    @Provides
    @Singleton
    internal fun provideDataManager(appDataManager: AppDataManager): DataManager = appDataManager

    @Provides
    @Singleton
    internal fun provideMainPresenter(presenter: Presenter): Contract.Presenter = presenter
}
