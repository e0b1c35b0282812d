/*
 * Each test builds a fresh Host and so gets its own server. It then drives the real app through
 * clicks, key events and touch events, and checks views, toasts and storage after host.run has
 * advanced the looper. The qualifiers give a 360 × 640 dp screen at xhdpi, twice the base density,
 * which is why a 720 px width appears in the drag and arrow checks.
 */
package bg.renlatec.weather

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.support.constraint.ConstraintLayout
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import bg.renlatec.weather.data.manager.AppDataManager
import bg.renlatec.weather.di.ApplicationModule
import bg.renlatec.weather.di.DaggerApplicationComponent
import bg.renlatec.weather.ui.MainActivity
import bg.renlatec.weather.ui.WeatherFragment
import bg.renlatec.weather.utils.dayOfWeek
import bg.renlatec.weather.utils.isItDay

import com.google.android.gms.location.places.ui.PlaceAutocomplete

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.list_item_forecast.view.*
import kotlinx.android.synthetic.main.weather_layout.*

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * One test for each job of the app, started from its manifest against the weather server
 * replacement (Sofia 727011 and London 2643743 in stubs/weatherserver/cities.csv).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class JobsTest {
    private val host = Host()
    private val sofia = "727011"
    private val london = "2643743"

    @After
    fun stopServer() = host.server.stop()

    private fun string(id: Int) = host.app.getString(id)

    /**
     * Counts and consumes the chooser intents, so a later call sees only choosers opened since
     * then.
     */
    private fun choosersOpened() = generateSequence { shadowOf(host.activity).nextStartedActivityForResult }
        .count { it.intent.action == PlaceAutocomplete.ACTION_PICK_PLACE }

    @Test
    fun firstStartAsksForALocation() {
        host.launch()
        host.run(500)
        assertEquals(listOf(string(R.string.message_enter_location)), host.toasts())
        assertEquals(View.VISIBLE, host.activity.search_field.visibility)
        assertEquals(View.VISIBLE, host.activity.logo.visibility)
        assertTrue(host.activity.main_background.background is GradientDrawable)
        // With no saved cities, the chooser opens without any tap.
        assertEquals(1, choosersOpened())
        // The count is 1 again because the first chooser was consumed above, so this 1 is the
        // tap's.
        host.activity.search_field.performClick()
        assertEquals(1, choosersOpened())
    }

    @Test
    fun startWithoutNetworkShowsOnlyTheMessage() {
        val connectivity = host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes NetworkUtils.isNetworkConnected return false from the first
        // launch on.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        host.launch()
        val content = host.activity.findViewById<ViewGroup>(android.R.id.content)
        // The content view holds only the message TextView, and the presenter field stays null, so
        // injection was skipped.
        assertEquals(1, content.childCount)
        assertEquals(string(R.string.message_no_network), (content.getChildAt(0) as TextView).text)
        assertEquals(null, host.activity.presenter)
    }

    @Test
    fun pickingAPlaceSavesItsCityAndShowsIt() {
        host.launch()
        // The stub resolves these coordinates to Sofia, so Sofia's id is the one saved.
        host.pick(42.6, 23.4)
        assertEquals(setOf(sofia), host.cities())
        assertEquals(listOf("Sofia"), host.pages().map { it.view_city.text.toString() })
        assertEquals(View.GONE, host.activity.search_field.visibility)
        // containsAll is used because the first-start prompt can also be in the toast list.
        assertTrue(host.toasts().containsAll(listOf("Click city name to add city", "Slide up for forecast")))
    }

    @Test
    fun everySavedCityIsAPage() {
        // Both ids are saved before the restart; pager order is not checked, hence the set
        // comparison.
        val pages = host.launchWith(sofia, london)
        assertEquals(setOf("Sofia", "London"), pages.map { it.view_city.text.toString() }.toSet())
        assertFalse(host.toasts().contains("Click city name to add city"))
        val london = pages.first { it.view_city.text == "London" }
        assertEquals("Rain", london.view_state.text.toString())
        assertEquals("light rain", london.view_desc.text.toString())
        // The temperature string is parsed and truncated toward zero, so 12.7 shows as 12 and -0.5
        // shows as 0.
        assertEquals(london.data.temperature.toDouble().toInt().toString(), london.view_temp.text.toString())
        assertTrue(london.icon.drawable is AnimatedVectorDrawableCompat)
        // The page's own times decide day or night, and the !! operators fail the test if any time
        // is missing.
        val night = !isItDay(london.data.currentTime!!.toInt(), london.data.sunRise!!.toInt(), london.data.sunSet!!.toInt())
        // At night, the night colour replaces the rain colour at the top of the gradient.
        val top = host.app.resources.getColor(if (night) R.color.night_top else R.color.rain_top)
        assertEquals(top, (london.background.background as GradientDrawable).colors!![0])
        assertTrue(london.background.childCount > 2)
    }

    @Test
    fun eachPageListsTheHourlyAndDailyForecast() {
        val page = host.launchWith(london)[0]
        assertEquals(9, page.list_forecast.adapter!!.itemCount)
        assertEquals(5, page.list_forecast_daily.adapter!!.itemCount)
        assertEquals(View.VISIBLE, page.arrow_right.visibility)
        val hour = page.list_forecast.getChildAt(0)
        // The first hourly row shows forecast step 1, not step 0, with its temperature truncated
        // and a degree sign added.
        assertEquals("${page.forecast.list!![1].main!!.temp!!.toInt()}°", hour.item_temp.text.toString())
        assertEquals(page.forecast.list!![1].weather!![0].main, hour.item_date.text.toString())
        // DAY_OF_WEEK counts from SUNDAY = 1, so subtracting 1 indexes dayOfWeek from 0; Tuesday,
        // which is 3, gives index 2.
        val today = dayOfWeek[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]
        assertEquals(today, page.list_forecast_daily.getChildAt(0).item_state.text.toString())
    }

    @Test
    fun arrowsAndDragsSwitchHourlyAndDaily() {
        val page = host.launchWith(london)[0]
        val hourlyX = page.list_forecast.x
        page.arrow_right.performClick()
        host.run(500)
        // 720 px is one page width, 360 dp at xhdpi, and the hourly list slides that far left,
        // within 1 px.
        assertEquals(hourlyX - 720, page.list_forecast.x, 1f)
        assertEquals(View.VISIBLE, page.arrow_left.visibility)
        assertEquals(View.GONE, page.arrow_right.visibility)
        page.arrow_left.performClick()
        host.run(500)
        assertEquals(hourlyX, page.list_forecast.x, 1f)
        // A 300 px leftward move, from x 500 to 200, fed to the pager's intercept path does what
        // the right arrow does.
        host.activity.view_pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 500f, 0))
        host.activity.view_pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200f, 500f, 0))
        host.run(500)
        assertEquals(hourlyX - 720, page.list_forecast.x, 1f)
    }

    private fun touch(page: WeatherFragment, action: Int, y: Float) {
        // Every event has time 0 and x 100, so only y shapes the gesture; 100 ms of looper time,
        // two steps, follows each event.
        page.screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        host.run(100)
    }

    @Test
    fun draggingTheCardContractsAndExpandsIt() {
        val pages = host.launchWith(sofia, london)
        val card = pages[0].card_background
        // An upward drag from y 1000 to 500 leaves the pager not contracted, with the card's top
        // margin equal to the placeholder's top.
        touch(pages[0], MotionEvent.ACTION_DOWN, 1000f)
        touch(pages[0], MotionEvent.ACTION_MOVE, 600f)
        touch(pages[0], MotionEvent.ACTION_UP, 500f)
        host.run(500)
        assertEquals(pages[0].placeholder_card.top, (card.layoutParams as ConstraintLayout.LayoutParams).topMargin)
        assertEquals(27f, card.radius)
        assertFalse(host.activity.view_pager.isContracted)
        // A downward drag from y 200 to 300 sets the top margin to 0 and makes the pager
        // contracted.
        touch(pages[0], MotionEvent.ACTION_DOWN, 200f)
        touch(pages[0], MotionEvent.ACTION_UP, 300f)
        host.run(500)
        assertEquals(0, (card.layoutParams as ConstraintLayout.LayoutParams).topMargin)
        assertTrue(host.activity.view_pager.isContracted)
        // Scrolls half a page, 360 of 720 px, toward the second page, and the checks read the
        // offsets both pages' views get at that scroll.
        host.activity.view_pager.scrollTo(360, 0)
        assertEquals(300f, pages[0].icon.translationX)
        assertEquals(-360f, pages[1].view_city.translationX)
    }

    @Test
    fun longPressOnTheCityDeletesIt() {
        val page = host.launchWith(sofia, london).first { it.view_city.text == "Sofia" }
        // The snackbar shows within 200 ms, and after a further 2000 ms Sofia's id is gone from
        // storage and its page from the pager.
        page.view_city.performLongClick()
        host.run(200)
        assertEquals(string(R.string.message_deleted), host.snackbar())
        host.run(2000)
        assertEquals(setOf(london), host.cities())
        assertEquals(listOf("London"), host.pages().map { it.view_city.text.toString() })
    }

    @Test
    fun enterKeepsTheOwnDescriptionForThatWeather() {
        val london = host.launchWith(sofia, london).first { it.view_city.text == "London" }
        // Enter stores the text, and the preferences key it by WeatherState name, not by city.
        // After the restart it returns on London's rain page, while Sofia, in another state, keeps
        // the server's clear sky.
        london.view_desc.setText("Take an umbrella")
        london.view_desc.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        host.activity.restartActivity()
        host.run(4000)
        val descriptions = host.pages().associate { it.view_city.text.toString() to it.view_desc.text.toString() }
        assertEquals("Take an umbrella", descriptions["London"])
        assertEquals("clear sky", descriptions["Sofia"])
    }

    @Test
    fun tapOnTheCityOpensTheChooser() {
        val page = host.launchWith(sofia)[0]
        // Drains choosers opened earlier, so only the one the tap opens is counted.
        choosersOpened()
        page.view_city.performClick()
        assertEquals(1, choosersOpened())
    }

    @Test
    fun componentHandsOutTheAppsObjects() {
        // A second component beside the app's own, so its singletons are separate from the ones
        // the app uses.
        val component = DaggerApplicationComponent.builder().applicationModule(ApplicationModule(host.app)).build()
        assertTrue(component.getDataManager() is AppDataManager)
        assertSame(component.getDataManager(), component.getDataManager())
        assertSame(host.app, component.context())
        assertSame(host.app, component.application())
        // The activity is built directly, outside Robolectric's lifecycle, because only field
        // injection is checked; inject returns the same activity with a presenter set.
        val activity = MainActivity()
        assertSame(activity, component.inject(activity))
        assertNotNull(activity.presenter)
    }
}
