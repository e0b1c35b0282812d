/*
 * A Dagger component over ApplicationModule. Each @Singleton binding is built once per component
 * instance, and inject fills MainActivity's @Inject fields and returns that same activity.
 */
package bg.renlatec.weather.di

import android.app.Application
import android.content.Context

import bg.renlatec.weather.data.manager.DataManager
import bg.renlatec.weather.ui.MainActivity

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun getDataManager(): DataManager

    fun inject(activity: MainActivity): MainActivity

    fun context(): Context

    fun application(): Application
}
