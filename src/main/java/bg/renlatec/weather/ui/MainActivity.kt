/*
 * The main weather screen. On create it checks the network, injects the presenter, builds the
 * place-picker intent and asks the presenter for all saved locations; with no network it only
 * shows a no-network layout. The presenter answers through the Contract.View methods.
 * showAllLocations builds one WeatherFragment per city into the view pager, and showForecast then
 * hands each of those fragments its forecast by index, so it relies on pagerFragments being filled
 * first. A picked place returns through onActivityResult to the presenter, and a location change
 * restarts the whole activity instead of updating the pager.
 */
package bg.renlatec.weather.ui

import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import bg.renlatec.weather.R
import bg.renlatec.weather.WeatherApp
import bg.renlatec.weather.data.model.current.ApiWeather
import bg.renlatec.weather.data.model.forecast.ApiForecast
import bg.renlatec.weather.ui.current.CityInfo
import bg.renlatec.weather.ui.current.Contract
import bg.renlatec.weather.ui.current.PageAdapter
import bg.renlatec.weather.utils.NetworkUtils
import bg.renlatec.weather.utils.WeatherViewPager
import bg.renlatec.weather.utils.every

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.location.places.Places
import com.google.android.gms.location.places.ui.PlaceAutocomplete

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.android.UI

import org.jetbrains.anko.toast

class MainActivity : AppCompatActivity(), Contract.View {

    /**
     * Built once in createIntentForLocationChooser and reused by every onLocationInputClicked call
     * to open the place picker.
     */
    private lateinit var googlePlayServicesIntent: Intent

    private lateinit var geoDataClient: GeoDataClient
    /**
     * Filled once by showAllLocations; showForecast and the scroll listener index into it by pager
     * position.
     */
    lateinit var pagerFragments: ArrayList<Fragment>

    @Inject
    @JvmField
    var presenter: Contract.Presenter? = null
    /**
     * Passed to startActivityForResult and matched in onActivityResult; results with any other
     * request code are ignored.
     */
    private val placeAutoCompleteRequestCode = 16
    /**
     * Created on the thread that builds the activity; the periodic task is posted to it, and
     * onDestroy clears it.
     */
    private val garbageCollection = Handler()

    override fun retryLocations() {
        presenter?.getAllLocations()
    }

    private fun isNetworkConnected(): Boolean {
        return NetworkUtils.isNetworkConnected(applicationContext)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied every time the window regains focus, so the navigation bar stays hidden and
        // the layout stays stable behind it.
        if (hasFocus) {
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = uiOptions
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The network is checked only here. Without it no presenter is injected and the main
        // layout is never set, so none of its views exist.
        if (isNetworkConnected()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setContentView(R.layout.activity_main)
            val appComponent = WeatherApp.getAppComponent(this)
            appComponent?.inject(this)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            // The view must be attached before getAllLocations, because the presenter answers
            // through it. The picker intent is built before anything can call
            // onLocationInputClicked.
            presenter?.setV(this)
            createIntentForLocationChooser()
            geoDataClient = Places.getGeoDataClient(this, null)
            setupLocationView()
            presenter?.getAllLocations()

            // Periodically requests garbage collection
            every({
                System.gc()
                Runtime.getRuntime().gc()
            }, 10000, garbageCollection)
        } else {
            showNetworkError()
        }

    }

    override fun onDestroy() {
        // A null token removes every pending callback on this handler, which stops the periodic
        // task once the activity is gone.
        garbageCollection.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun setAddress(address: String) {

    }

    override fun onLocationChanged(isDeleted: Boolean) {
        // Runs on the UI thread. After a deletion, delay suspends for 500 ms without blocking, so
        // the snackbar can show before the restart.
        async(UI) {
            if (isDeleted) {
                showSnackBar(getString(R.string.message_deleted))
                delay(500)
            }
            restartActivity()
        }
    }

    fun setPagerFlag(flag: Boolean) {
        view_pager.isContracted = flag
    }

    /**
     * Finishes this screen, then relaunches the package's launch intent with NEW_TASK and
     * CLEAR_TASK. The app starts from a fresh task and loads its locations again.
     */
    fun restartActivity() {
        finish()
        val packageManager = baseContext.packageManager
        val intent = packageManager.getLaunchIntentForPackage(baseContext.packageName)
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun showAllLocations(conditions: List<CityInfo>) {
        // A forecast that comes before the pages makes the presenter fetch everything again; the
        // pages first shown stay, so that the forecast coming after them finds them.
        if (::pagerFragments.isInitialized) return
        pagerFragments = getFragments(view_pager, conditions)
        val pageAdapter = PageAdapter(supportFragmentManager, pagerFragments)
        view_pager.adapter = pageAdapter
        // Keeps up to 10 pages on each side of the current one alive, so fragments are not
        // destroyed while the user swipes.
        view_pager.offscreenPageLimit = 10
        // setOnScrollChangeListener exists only from API 23, so older devices get no scroll
        // callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The page under scrollX gets onScroll with false and the next page gets it with true.
            // The empty catch absorbs the out-of-range index on the last page, which has no next
            // page.
            view_pager.setOnScrollChangeListener { _: View, scrollX: Int, _: Int, _: Int, _: Int ->
                (pagerFragments[currentElement(scrollX)] as WeatherFragment).onScroll(scrollX, false)
                try {
                    (pagerFragments[currentElement(scrollX) + 1] as WeatherFragment).onScroll(scrollX, true)
                } catch (exception: Exception) {
                }
            }
        }
    }

    /**
     * Forecast i goes to fragment i, so the list must follow the same order as the conditions
     * passed to showAllLocations.
     */
    override fun showForecast(forecast: List<ApiForecast>) {
        forecast.forEachIndexed { index, apiForecast ->
            (pagerFragments[index] as WeatherFragment).forecast = apiForecast
            (pagerFragments[index] as WeatherFragment).updateForecast()
        }
    }

    /**
     * Each fragment gets its pager position, the pager itself, its city data and the activity's
     * shared presenter.
     */
    private fun getFragments(pager: ViewPager, list: List<CityInfo>): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        list.forEachIndexed { index, cityInfo ->
            with(WeatherFragment()) {
                posInPager = index
                this.pager = pager
                data = cityInfo
                presenter = this@MainActivity.presenter
                fragments.add(this)
            }
        }
        return fragments
    }

    /**
     * Opens the picker at once, and leaves the search field visible and clickable so the user can
     * open it again after cancelling.
     */
    override fun askLocation() {
        toast(getString(R.string.message_enter_location))
        onLocationInputClicked()
        main_background.background = getDrawable(R.drawable.gradient_cloudy)
        search_field.visibility = View.VISIBLE
        logo.visibility = View.VISIBLE
        search_field.setOnClickListener {
            onLocationInputClicked()
        }
    }

    override fun showOnboarding() {
        Toast.makeText(this, "Click city name to add city", Toast.LENGTH_LONG).show()
        Toast.makeText(this, "Hold city name to delete city", Toast.LENGTH_LONG).show()
        Toast.makeText(this, "Swipe right to switch cities", Toast.LENGTH_LONG).show()
        Toast.makeText(this, "Slide up for forecast", Toast.LENGTH_LONG).show()
    }

    override fun addWeatherLocation(conditions: ApiWeather) {

    }

    /**
     * If Play Services is missing, the screen shows a toast and finishes. A repairable error is
     * only logged, which leaves the intent unset.
     */
    private fun createIntentForLocationChooser() {
        try {
            val builder = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
            googlePlayServicesIntent = builder.build(this)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
            Toast.makeText(this, "Google Play Services Not Available", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On success the search field and logo are hidden and the chosen place goes to the
        // presenter. On error the status message is shown as a toast, and a cancel does nothing.
        if (requestCode == placeAutoCompleteRequestCode) {
            when (resultCode) {
                RESULT_OK -> {
                    search_field.visibility = View.GONE
                    logo.visibility = View.GONE
                    presenter?.let {
                        val place = PlaceAutocomplete.getPlace(this, data)
                        it.onLocationSelected(place)
                    }
                }
                PlaceAutocomplete.RESULT_ERROR -> {
                    val status = PlaceAutocomplete.getStatus(this, data)
                    Toast.makeText(this, "Place error: " + status.statusMessage, Toast.LENGTH_SHORT).show()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Integer division of the scroll offset by the screen width in pixels. For example, width 1080
     * and scrollX 1620 give page 1.
     */
    fun currentElement(pos: Int): Int {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return pos / size.x
    }

    private fun setupLocationView() {
    }

    fun onLocationInputClicked() {
        startActivityForResult(googlePlayServicesIntent, placeAutoCompleteRequestCode)
    }

    override fun onCityLimitExceeded() {
        showSnackBar(getString(R.string.error_limit))
    }

    private fun showNetworkError() {
        // This replaces the whole content, so the main layout's views are absent afterwards.
        setContentView(R.layout.no_network_layout)
    }

    override fun showError(errorMsg: String) {
        toast(errorMsg)
    }

    private fun showSnackBar(message: String) {
        // Anchored to the content root; the snackbar's own text view is recoloured with the
        // primary colour before it is shown.
        val snackView = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        val textView = snackView.view.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        snackView.show()
    }
}
