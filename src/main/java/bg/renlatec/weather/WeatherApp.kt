/*
 * Holds the app's single dependency component. onCreate builds it from an ApplicationModule
 * wrapping this application, and getAppComponent hands it to any code that has a Context.
 */
package bg.renlatec.weather

import android.app.Application
import android.content.Context

import bg.renlatec.weather.di.ApplicationComponent
import bg.renlatec.weather.di.ApplicationModule
import bg.renlatec.weather.di.DaggerApplicationComponent

/**
 * Builds the DI component once, when the application starts.
 */
class WeatherApp : Application() {

    lateinit var appComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()
    }

    companion object {
        fun getAppComponent(context: Context): ApplicationComponent? {
            // The safe cast yields null, rather than throwing, when the application context is not
            // a WeatherApp.
            return (context.applicationContext as? WeatherApp)?.appComponent
        }
    }
}
