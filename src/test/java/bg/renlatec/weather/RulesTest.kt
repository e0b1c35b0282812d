/*
 * Robolectric tests pinning the rules the weather screens rest on: the WeatherState a condition
 * and time give, when a city counts as day, which forecast items each list shows, how long effects
 * and their timers live, and how city picks fail. JUnit makes a new RulesTest, and so a new Host,
 * for each test, and the tests launch through it before they pick places or read pages. The
 * helpers below turn inputs and views into plain texts, counts and sizes to compare.
 */
package bg.renlatec.weather

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout

import bg.renlatec.weather.data.model.current.Main
import bg.renlatec.weather.data.model.current.Weather
import bg.renlatec.weather.data.model.forecast.ApiForecast
import bg.renlatec.weather.data.model.forecast.List
import bg.renlatec.weather.ui.MistParticleSpawner
import bg.renlatec.weather.ui.ParticleSpawner
import bg.renlatec.weather.ui.WeatherFragment
import bg.renlatec.weather.ui.current.CityInfo
import bg.renlatec.weather.ui.forecast.ForecastAdapter
import bg.renlatec.weather.utils.ViewMovement
import bg.renlatec.weather.utils.WeatherState
import bg.renlatec.weather.utils.isDay
import bg.renlatec.weather.utils.isItDay
import bg.renlatec.weather.utils.loadWeatherState

import com.google.android.gms.location.places.ui.PlaceAutocomplete

import kotlinx.android.synthetic.main.list_item_forecast.view.*
import kotlinx.android.synthetic.main.weather_layout.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RulesTest {
    private val host = Host()
    private val london = "2643743"

    @After
    fun stopServer() = host.server.stop()

    @Test
    fun weatherStateFollowsTheConditionAndClearAndCloudsTheTimeOfDay() {
        // With sunrise 100 and sunset 200, 150 lies in the day and 250 after it, so the time alone
        // turns Clear from SUNNY to NIGHT.
        assertEquals(WeatherState.SUNNY, loadWeatherState("Clear", 150, 100, 200))
        assertEquals(WeatherState.NIGHT, loadWeatherState("Clear", 250, 100, 200))
        assertEquals(WeatherState.CLOUDY, loadWeatherState("Clouds", 100, 100, 200))
        // Lowercase clouds before sunrise must give NIGHT, so the condition is matched ignoring
        // case.
        assertEquals(WeatherState.NIGHT, loadWeatherState("clouds", 50, 100, 200))
        // Drizzle and Thunderstorm keep their states at night; only Clear and Clouds follow the
        // clock.
        assertEquals(WeatherState.RAIN, loadWeatherState("Drizzle", 50, 100, 200))
        assertEquals(WeatherState.STORM, loadWeatherState("Thunderstorm", 50, 100, 200))
        assertEquals(WeatherState.SNOWY, loadWeatherState("Snow"))
        assertEquals(WeatherState.MIST, loadWeatherState("Fog"))
        // A condition outside the known set falls back to SUNNY.
        assertEquals(WeatherState.SUNNY, loadWeatherState("light rain"))
    }

    @Test
    fun dayRunsFromSunriseToSunsetInclusive() {
        assertTrue(isItDay(100, 100, 200))
        assertTrue(isItDay(200, 100, 200))
        assertFalse(isItDay(201, 100, 200))
        assertTrue(CityInfo(sunRise = "100", sunSet = "200", currentTime = "150").isDay())
        assertFalse(CityInfo(sunRise = "100", sunSet = "200", currentTime = null).isDay())
        assertFalse(CityInfo(sunRise = "300", sunSet = null, currentTime = "400").isDay())
    }

    /**
     * List is the imported forecast item, not Kotlin's. Item i has time 1000*i and temperature i,
     * with Rain for even i and Clear for odd i.
     */
    private fun forecast(size: Int) = ApiForecast((0 until size).map {
        List(1000L * it, Main(it.toDouble()), listOf(Weather(if (it % 2 == 0) "Rain" else "Clear")))
    })

    private fun row(adapter: ForecastAdapter, position: Int) =
        adapter.onCreateViewHolder(FrameLayout(host.app), 0).also { adapter.onBindViewHolder(it, position) }.itemView

    @Test
    fun forecastRowsSkipTheFirstHourAndTakeEveryNinthForDays() {
        val hourly = ForecastAdapter(forecast(40))
        val daily = ForecastAdapter(forecast(40), true)
        // Forty items give nine hourly rows and five daily rows, while three items still give
        // three hourly rows.
        assertEquals(9, hourly.itemCount)
        assertEquals(5, daily.itemCount)
        assertEquals(3, ForecastAdapter(forecast(3)).itemCount)
        assertEquals(0, ForecastAdapter(ApiForecast()).itemCount)
        // Hourly row 0 is item 1 (1°, odd so Clear), so item 0 is skipped, and item_date holds the
        // condition text.
        assertEquals("1°", row(hourly, 0).item_temp.text.toString())
        assertEquals("Clear", row(hourly, 0).item_date.text.toString())
        // Daily row n is item 9n: row 2 is item 18, even so Rain, and items 0, 9, 18, 27 and 36
        // make the five rows.
        assertEquals("18°", row(daily, 2).item_temp.text.toString())
        assertEquals("Rain", row(daily, 2).item_date.text.toString())
        // With ten items, daily row 4 would be item 36, so the expected 9° means the last item is
        // shown instead.
        assertEquals("9°", row(ForecastAdapter(forecast(10), true), 4).item_temp.text.toString())
    }

    @Test
    fun aReboundStormRowKeepsOneRestartTimer() {
        val adapter = ForecastAdapter(ApiForecast(listOf(List(0L, Main(1.0), listOf(Weather("Thunderstorm"))))))
        val holder = adapter.onCreateViewHolder(FrameLayout(host.app), 0)
        adapter.onBindViewHolder(holder, 0)
        // Three more binds must leave the pending count unchanged, so a rebind replaces the storm
        // row's restart timer instead of adding one.
        val once = host.pending()
        repeat(3) { adapter.onBindViewHolder(holder, 0) }
        assertEquals(once, host.pending())
    }

    /**
     * Width tells particle kinds apart: 400 is the size given to the cloud spawner, and 40 the
     * size given to the snow.
     */
    private fun particles(page: WeatherFragment, size: Int) =
        (0 until page.background.childCount).map { page.background.getChildAt(it) }.filter { it.layoutParams.width == size }

    @Test
    fun weatherEffectsEndWithTheirParticlesAndTheirScreen() {
        val page = host.launchWith(london)[0]
        page.generateWeatherViews(R.drawable.single_snow, ViewMovement.VERTICAL, 40, 100, 1000, isUneasy = true, isRotating = true)
        val stars = async(UI) { ParticleSpawner(page, 20, 100, R.drawable.star, 1000).run(this) }
        val clouds = async(UI) { MistParticleSpawner(page, false, R.drawable.single_cloud, 100, 100, 400, true).run(this) }
        host.run(1000)
        assertTrue(particles(page, 400).isNotEmpty())
        stars.cancel()
        clouds.cancel()
        // Eleven seconds after cancelling, all clouds must be gone, so particles leave once their
        // spawner stops.
        host.run(11000)
        assertTrue(particles(page, 400).isEmpty())
        // Tearing the activity down must end every remaining effect timer within four seconds.
        host.controller.pause().stop().destroy()
        host.run(4000)
        assertEquals(0, host.pending())
    }

    @Test
    fun generatedParticlesTakeTimeToFallAndKeepSpinning() {
        val page = host.launchWith(london)[0]
        page.generateWeatherViews(R.drawable.single_snow, ViewMovement.VERTICAL, 40, 50, 20000, isRotating = true)
        host.run(9500)
        // Within 9.5 s some flake must pass a full turn, so spinning goes on past one rotation.
        assertTrue(particles(page, 40).any { it.rotationY > 360f })
        page.generateWeatherViews(R.drawable.single_snow, ViewMovement.VERTICAL, 40, 10, 1000)
        host.run(300)
        assertTrue(particles(page, 40).none { it.animate().duration == 0L })
    }

    @Test
    fun noCityIsAddedPastTheLimit() {
        host.launch()
        val ids = (1..11).map { it.toString() }.toSet()
        // With eleven cities saved, the pick must be refused with the limit snackbar, and the
        // saved set must stay as it was.
        host.save(*ids.toTypedArray())
        host.pick(42.70, 23.32)
        assertEquals(host.app.getString(R.string.error_limit),
            host.snackbar())
        assertEquals(ids, host.cities())
    }

    @Test
    fun aFailedFetchAsksToTryAgainLater() {
        host.launch()
        host.server.stop()
        host.pick(42.70, 23.32)
        assertEquals("Try again later", host.toasts().last())
        assertTrue(host.cities().isEmpty())
    }

    @Test
    fun aChooserErrorShowsItsMessage() {
        host.launch()
        host.answerChooser(PlaceAutocomplete.RESULT_ERROR,
            Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, "quota exceeded"))
        assertEquals("Place error: quota exceeded", host.toasts().last())
        host.activity.findViewById<android.view.View>(R.id.search_field).performClick()
        host.answerChooser(Activity.RESULT_CANCELED, Intent())
        host.run(1000)
        assertEquals(2, host.toasts().size)
    }

    @Test
    fun anUnknownCityIdShowsTheServersError() {
        host.launchWith("727011", "1")
        // The toast doubles as the failure message. WeatherServer answers an id it does not list
        // with status 404.
        assertTrue(host.toasts().last(), host.toasts().last().contains("404"))
        assertTrue(host.pages().isEmpty())
    }
}
