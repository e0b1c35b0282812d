/*
 * Shows one city's weather on a pager page and animates it behind the text. setViews fills the
 * views and picks a WeatherState, and setWeatherState starts the icon, particle coroutines,
 * gradient sway and effect loops; all of these hang off the effects job and the loops handler,
 * which onDestroyView clears. A vertical drag on the screen view becomes percentDone, and
 * animatedBasedOnPercent uses it to blend the card margins, temperature position and text alpha
 * between the bounds that setTransitionViews captured. That listener and those bounds are set up
 * only in the 3000 ms delay block in setViews. The two forecast lists slide sideways between
 * hourly and daily pages, and forecastSemaphore guards each slide.
 */
package bg.renlatec.weather.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import bg.renlatec.weather.R
import bg.renlatec.weather.data.model.forecast.ApiForecast
import bg.renlatec.weather.ui.current.CityInfo
import bg.renlatec.weather.ui.current.Contract
import bg.renlatec.weather.ui.current.loopLightning
import bg.renlatec.weather.ui.current.loopShootingStar
import bg.renlatec.weather.ui.current.loopSunRays
import bg.renlatec.weather.utils.delay
import bg.renlatec.weather.utils.every
import bg.renlatec.weather.utils.getScreenHeight
import bg.renlatec.weather.utils.getScreenWidth
import bg.renlatec.weather.utils.isItDay
import bg.renlatec.weather.utils.loadWeatherState
import bg.renlatec.weather.utils.onClick
import bg.renlatec.weather.utils.setFont
import bg.renlatec.weather.utils.ViewMovement
import bg.renlatec.weather.utils.WeatherState

import java.util.Random

import kotlinx.android.synthetic.main.weather_layout.*
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.cancelChildren
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

import kotlin.jvm.internal.Ref

/**
 * One pager page showing a city's weather; data, pager, presenter and posInPager must be set
 * before the view is created, because onViewCreated reads data and pager straight away. It
 * animates weather particles over its layout.
 */
class WeatherFragment: Fragment() {

    /**
     * Supplies the city, date, temperature, description and time fields read by setViews and
     * getWeatherState; it must be assigned before onViewCreated runs.
     */
    lateinit var data: CityInfo
    /**
     * Optional until UpdateForecastAction can use it: onViewCreated checks isInitialized first,
     * and the long-click delete catches the exception an unset value raises.
     */
    lateinit var forecast: ApiForecast
    /**
     * Nullable, so every text, delete and lookup call goes through the safe-call operator.
     */
    var presenter: Contract.Presenter? = null
    /**
     * Serves as the base of the onScroll offset, is compared with pager.currentItem before
     * particles are attached, and when 0 selects the first-page reveal animation.
     */
    var posInPager: Int = 0
    lateinit var pager: ViewPager
    /**
     * Assigned by getWeatherState inside setWeatherState, then used as the key for the presenter's
     * saved description text.
     */
    private lateinit var weatherState: WeatherState

    /**
     * Replaced by setLogoDrawable every time the icon changes; it must be set before any
     * avd.start().
     */
    private lateinit var avd: AnimatedVectorDrawableCompat

    /**
     * Absolute temperature positions at percentDone 0, recorded in setTransitionViews; the new*
     * points hold offsets scaled by percentDone, not absolute positions.
     */
    private lateinit var originalTempPoint: Point
    private lateinit var originalTempCPoint: Point
    private lateinit var newTempPoint: Point
    private var newTempCPoint: Point? = null

    /**
     * Original values come from the screen view, final ones from placeholder_card; the new* values
     * are the margins applied for the current percentDone.
     */
    private var originalBottom: Int = 0
    private var finalBottom: Int = 0
    private var originalLeft: Int = 0
    private var newBottom: Int =0
    private var newTop: Int =0
    private var newLeft: Int =0
    private var finalLeft: Int =0
    private var originalTop: Int =0
    private var finalTop: Int =0
    /**
     * Refreshed 20 ms after each qualifying move; on release it tells whether the finger was still
     * travelling upward.
     */
    private var lastKnownY: Int = 0
    /**
     * Raw Y of the last ACTION_DOWN; every drag distance is measured from here.
     */
    private var downY: Int = 0

    private var avdId: Int = 0
    private var topGradientId: Int = 0
    private var bottomGradientId: Int = 0

    private var delta: Int = 0

    /**
     * True while both lists sit one screen width to the left, showing the daily list.
     */
    private var isForecastOnDailyPage = false

    /**
     * Cleared for 400 ms after a slide starts, so repeated taps cannot stack xBy offsets and push
     * the lists out of place.
     */
    private var forecastSemaphore = true

    /**
     * 0 means the card fills the screen and 1 means it has shrunk into placeholder_card; onScroll
     * only acts at 0 or below.
     */
    internal var percentDone: Float = 0f
    /**
     * Taken from card_background and changed in place; requestLayout then applies the new margins.
     */
    private lateinit var layoutParams: ConstraintLayout.LayoutParams
    /**
     * Shared by every particle spawner on this page for positions, scales and timing.
     */
    @JvmField
    val rand = Random()

    /**
     * Parent of the particle loops and handler of the repeating tasks of this page's view; both
     * stop when the view is destroyed and start again with the next one.
     */
    private val effects = Job()
    /**
     * Runs the repeating gradient sway, effect loops and icon restarts on the main thread.
     */
    private val loops = Handler()

    /**
     * Corner radius at percentDone 1; during a drag it scales linearly, so 0.5 gives 13.5.
     */
    private val cardRadius: Float = 27f
    /**
     * Drag distance that maps to percentDone 1; on a 1920 px tall screen it is 960, so a 480 px
     * drag gives 0.5.
     */
    private val fullExpand: Int by lazy { getScreenHeight() / 2 }

    /**
     * Inflated without attaching, because the fragment manager adds the view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.weather_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view_city.setFont("city.TTF")
        view_date.setFont("date.TTF")
        view_temp.setFont("temp.ttf")
        view_c.setFont("temp.ttf")
        view_desc.setFont("desc.otf")
        view_state.setFont("desc.otf")
        // Any failure while filling the views makes the host MainActivity restart; the cast means
        // this fragment only works inside MainActivity.
        try {
            setViews(data)
        } catch (e: Exception) {
            (activity as MainActivity).restartActivity()
        }
        // When the forecast arrived before the view existed, it is applied here; later updates
        // come through updateForecast.
        if (::forecast.isInitialized) UpdateForecastAction(this)()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // cancelChildren, unlike cancel, keeps the effects job usable, so the next onViewCreated
        // can start new spawners under it.
        effects.cancelChildren()
        // A null token removes every posted callback, which stops the sway, the sun, lightning and
        // star loops and the storm icon restarts.
        loops.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun setViews(data: CityInfo) {
        // The pager keeps ConsumeTouchListener for the first 3000 ms and gets PassTouchListener in
        // the delayed block below.
        pager.setOnTouchListener(ConsumeTouchListener)
        // By the time this block runs, layout has placed the screen, card and placeholders, so
        // setTransitionViews reads real bounds.
        delay(3000) {
            pager.setOnTouchListener(PassTouchListener)
            setTransitionViews()
            setExpandListener()
        }
        // Each page selection reinstalls the expand touch listener on this page's screen view.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                setExpandListener()
            }
        })

        view_city.onClick { (activity as MainActivity).onLocationInputClicked() }
        // A long press deletes the city whose id comes from forecast; returning true stops a click
        // from also firing.
        view_city.setOnLongClickListener {
            try {
                presenter?.deleteLocationById(forecast.city?.id.toString())
            } catch (e: Exception) {

            }
            true
        }
        // Enter saves the edited description under the current weatherState, drops focus and hides
        // the keyboard; other keys return false so the EditText still handles them.
        view_desc.setOnKeyListener { _, keyCode, event ->
            var handled = false
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                presenter?.setWeatherText(weatherState, view_desc.text.toString())
                view_desc.clearFocus()
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view_desc.windowToken, 0)

                handled = true
            }
            handled
        }

        // Only the first page fades in: the text starts hidden, the backgrounds fade in at once,
        // and after 1000 ms the icon and the staggered text reveal follow.
        if (posInPager == 0) {
            background.alpha = 0f
            background_1.alpha = 0f
            icon.alpha = 0f

            bulkAction(InitialHiddenState)

            background.animate().alpha(1f)
            background_1.animate().alpha(1f)

            delay(1000) {
                icon.animate().alpha(1f)
                bulkActionWithDelay(RevealAnimation)
            }
        }

        arrow_right.setOnClickListener {
            scrollToForecastDaily()
        }

        arrow_left.setOnClickListener {
            scrollToForecast()
        }

        // isNight is true when isItDay reports false; any missing time is passed as 0.
        setWeatherState(data.state ?: "", !isItDay(
                data.currentTime?.toInt() ?: 0,
                data.sunRise?.toInt() ?: 0,
                data.sunSet?.toInt() ?: 0))

        view_city.text = data.city
        view_date.text = data.date
        // The temperature is truncated through Double to Int, so "-3.7" becomes -3 and moves the
        // view left by 70 px, while "-0.4" becomes 0 and does not move it.
        if (data.temperature.toDouble().toInt() < 0) view_temp.x = view_temp.x - 70
        view_temp.text = data.temperature.toDouble().toInt().toString()
        val fromPres = presenter?.getWeatherText(weatherState)
        // Saved presenter text wins unless it is the empty string; only then is the API
        // description used.
        if (fromPres != "") {
            view_desc.setText(fromPres, TextView.BufferType.EDITABLE)
        } else {
            view_desc.setText(data.desc, TextView.BufferType.EDITABLE)
        }
        view_state.text = data.state
    }


    fun updateForecast() {
        // The forecast is applied at once only while a view exists; the adapters are refreshed
        // 3000 ms later either way.
        if (view != null) UpdateForecastAction(this)()
        delay(3000) {
            list_forecast.adapter?.notifyDataSetChanged()
            list_forecast_daily.adapter?.notifyDataSetChanged()
        }
    }

    fun scrollToForecastDaily() {
        // Both lists move one screen width to the left over 200 ms, and the arrows swap so only
        // the back arrow shows.
        if (!isForecastOnDailyPage && forecastSemaphore) {
            forecastSemaphore = false
            isForecastOnDailyPage = true
            list_forecast.animate().xBy(-getScreenWidth().toFloat()).duration = 200L
            list_forecast_daily.animate().xBy(-getScreenWidth().toFloat()).duration = 200L
            arrow_right.visibility = View.GONE
            arrow_left.visibility = View.VISIBLE
            delay(400) { forecastSemaphore = true }
        }
    }

    fun scrollToForecast() {
        // Mirror of scrollToForecastDaily: the lists move one screen width back to the right, and
        // the semaphore reopens 400 ms later.
        if (isForecastOnDailyPage && forecastSemaphore) {
            forecastSemaphore = false
            isForecastOnDailyPage = false
            list_forecast.animate().xBy(getScreenWidth().toFloat()).duration = 200L
            list_forecast_daily.animate().xBy(getScreenWidth().toFloat()).duration = 200L
            arrow_right.visibility = View.VISIBLE
            arrow_left.visibility = View.GONE
            delay(400) { forecastSemaphore = true }
        }
    }

    // UI transitions

    private fun setTransitionViews() {
        // Records both ends of the drag interpolation; the bounds only hold real values after
        // layout, which is why this runs in the delayed block.
        layoutParams = card_background.layoutParams as ConstraintLayout.LayoutParams
        originalTop = screen.top
        finalTop = placeholder_card.top

        originalLeft = card_background.left
        finalLeft = placeholder_card.left

        originalBottom = screen.bottom
        finalBottom = placeholder_card.bottom
        originalTempPoint = Point(view_temp.x.toInt(), view_temp.y.toInt())
        originalTempCPoint = Point(view_c.x.toInt(), view_c.y.toInt())

    }

    private fun setExpandListener() {
        // Returning true consumes every touch on the screen view, so the drag gesture receives the
        // whole event stream.
        screen.setOnTouchListener { _, event ->
            animateBaseOnAction(event)
            true
        }
    }

    internal fun animateBaseOnAction(event: MotionEvent) {
        // Nothing moves until the finger is more than 200 px above downY. On release, the card
        // contracts only when the finger ended above lastKnownY and more than 200 px above downY;
        // for example, down at 1500 and up at 1200 with lastKnownY 1250 contracts. Every other
        // release expands the card back to 0.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downY = event.rawY.toInt()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.rawY < lastKnownY) {
                    if (event.rawY < downY - 200) {
                        animate(true)
                    } else {
                        animate(false)
                    }
                } else {
                    animate(false)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (downY - event.rawY.toInt() > 200) {
                    // Recording the position a little later lets lastKnownY trail the finger, so
                    // the comparison on release sees the final direction.
                    delay(20) {
                        lastKnownY = event.rawY.toInt()
                    }
                    // Progress only grows while it is below 1 and the upward distance lies between
                    // 0 and fullExpand; farther drags keep the last value.
                    if (percentDone < 1 && downY - event.rawY < fullExpand && downY - event.rawY > 0) {
                        // Uses the full distance from downY, so the first update after the 200 px
                        // threshold already jumps; 210 px over a fullExpand of 960 gives about
                        // 0.22.
                        percentDone = ((downY - event.rawY) / fullExpand).toFloat()
                        card_background.radius = cardRadius * percentDone

                        if (percentDone > 0 && percentDone < 1) {
                            animatedBasedOnPercent()
                        }
                    }
                }
            }
        }
    }

    private fun animatedBasedOnPercent() {
        try {
            // Each bound moves linearly toward the placeholder. With originalBottom 1920,
            // finalBottom 1400 and percentDone 0.5, the bottom margin becomes 260 px.
            newBottom = ((originalBottom - finalBottom) * percentDone).toInt()
            newTop = ((finalTop - originalTop) * percentDone).toInt()

            newLeft = ((finalLeft - originalLeft) * percentDone).toInt()

            // The temperature target is the placeholder's position moved up by half its height;
            // only the scaled offset from the original point is stored.
            newTempPoint = Point(((placeholder_view_temp.x.toInt() - originalTempPoint.x) * percentDone).toInt(),
                    ((placeholder_view_temp.y.toInt() - placeholder_view_temp.height / 2 - originalTempPoint.y) * percentDone).toInt())

            newTempCPoint = Point(((placeholder_view_temp_c.x.toInt() - originalTempCPoint.x) * percentDone).toInt(),
                    ((placeholder_view_temp_c.y.toInt() - placeholder_view_temp_c.height / 2 - originalTempCPoint.y) * percentDone).toInt())

            view_temp.x = originalTempPoint.x.toFloat() + newTempPoint.x
            view_temp.y = originalTempPoint.y.toFloat() + newTempPoint.y

            view_c.x = originalTempCPoint.x.toFloat() + newTempPoint.x
            view_c.y = originalTempCPoint.y.toFloat() + newTempPoint.y

            // Reads card_background.bottom from the previous layout pass, because requestLayout
            // below applies the new margins later.
            list_forecast.y = card_background.bottom.toFloat()

            // view_desc fades twice as fast as the others, reaching 0 at percentDone 0.5.
            arrayOf(view_state, view_line2).forEach { el -> el.alpha = (1 - percentDone) }
            view_desc.alpha = (1 - percentDone*2)

            // The same newLeft is used for both sides, so the card shrinks evenly toward the
            // middle.
            layoutParams.setMargins(newLeft, newTop, newLeft, newBottom)
            card_background.requestLayout()
        } catch (e: Exception) {
        }
    }

    private fun animate(isContract: Boolean) {
        (activity as MainActivity).setPagerFlag(!isContract)
        // The radius snaps to its end value before the animation, because the frame updates below
        // do not touch it.
        card_background.radius = if (isContract) cardRadius else 0f
        // Animates from the current percentDone, so a release mid-drag continues from where the
        // finger stopped, reaching 1 when contracting and 0 when expanding, over 200 ms.
        val animator = if (isContract) {
            // The light status bar flag only exists from API 23; the expand branch drops it by
            // overwriting the whole visibility value.
            if (Build.VERSION.SDK_INT >= 23) {
                activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
            ValueAnimator.ofFloat(percentDone, 1f)
        } else {
            activity!!.window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            ValueAnimator.ofFloat(percentDone, 0f)
        }
        animator.duration = 200
        animator.addUpdateListener { animation ->
            percentDone = animation.animatedValue as Float
            animatedBasedOnPercent()
        }
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

    private fun setWeatherState(state: String, isNight: Boolean = false) {
        // Each branch sets avdId and calls setLogoDrawable before avd.start(), because avd is
        // lateinit.
        getWeatherState(state)
        when(weatherState) {
            WeatherState.SUNNY -> {
                avdId = R.drawable.animated_icon_sunny
                setLogoDrawable()
                loopSunRays(background, loops)
                topGradientId = R.color.sunny_top
                bottomGradientId = R.color.sunny_bottom
                avd.start()
            }

            WeatherState.RAIN -> {
                avdId = R.drawable.animated_icon_rain
                setLogoDrawable()
                // The ViewMovement first argument selects the private overload (movement, image,
                // lifeSpan, scatter, size): a drop every 30 ms, 80 px wide, falling for 420 ms.
                generateWeatherViews(ViewMovement.VERTICAL, R.drawable.single_drop, 420, 30, 80)
                topGradientId = R.color.rain_top
                bottomGradientId = R.color.rain_bottom
                avd.start()
            }

            WeatherState.CLOUDY -> {
                avdId = R.drawable.animated_icon_cloudy
                setLogoDrawable()
                generateWeatherViews(ViewMovement.HORIZONTAL, R.drawable.single_cloud, 8000, 400, 400, isPermanent = true)
                topGradientId = R.color.cloudy_top
                bottomGradientId = R.color.cloudy_bottom
                avd.start()
            }

            WeatherState.STORM -> {
                avdId = R.drawable.animated_icon_storm
                setLogoDrawable()
                loopLightning(background, loops)
                generateWeatherViews(ViewMovement.VERTICAL, R.drawable.single_drop, 300, 4, 80, isTilted = true)
                topGradientId = R.color.storm_top
                bottomGradientId =R.color.storm_bottom
                // The storm icon is restarted from full alpha every 2000 ms on the loops handler,
                // rather than played once like the others.
                every({
                    icon.alpha = 1f
                    avd.start()
                }, 2000L, loops)
            }

            WeatherState.NIGHT -> {
                avdId = R.drawable.animated_icon_night
                setLogoDrawable()
                topGradientId = R.color.night_top
                bottomGradientId = R.color.night_bottom
                loopShootingStar(background, loops)
                generateWeatherViews(ViewMovement.HORIZONTAL, R.drawable.single_cloud, 8000, 5300, 400, isPermanent = true)
                generateWeatherViews(ViewMovement.STATIC, R.drawable.star, 6000, 100, 20)
                avd.start()
            }

            WeatherState.SNOWY -> {
                avdId = R.drawable.animated_icon_snowy
                setLogoDrawable()
                generateWeatherViews(ViewMovement.VERTICAL, R.drawable.single_snow, 10000, 100, 40, isUneasy = true, isRotating = true)
                topGradientId = R.color.snowy_top
                bottomGradientId = R.color.snowy_bottom
            }

            WeatherState.MIST -> {
                avdId = R.drawable.animated_icon_mist
                setLogoDrawable()
                generateWeatherViews(ViewMovement.HORIZONTAL, R.drawable.mist, 4000, 1000, 1200, hasMist = true)
                topGradientId = R.color.mist_top
                bottomGradientId = R.color.mist_bottom
                avd.start()
            }
        }

        // At night every state except SUNNY takes the night gradient colours; its particle effects
        // stay unchanged.
        if (isNight && weatherState != WeatherState.SUNNY) {
            topGradientId = R.color.night_top
            bottomGradientId = R.color.night_bottom
        }

        setDynamicBackgroundGradient()

        background_1.visibility = View.INVISIBLE
    }

    // WEATHER EFFECTS


    private fun generateWeatherViews(movement: ViewMovement,
                                     imageId: Int,
                                     lifeSpan: Int,
                                     scatter: Int,
                                     particleSize: Int,
                                     isUneasy: Boolean = false,
                                     hasMist: Boolean = false,
                                     isRotating: Boolean = false,
                                     isTilted: Boolean = false,
                                     isPermanent: Boolean = false) {

        when(movement) {
            // Each pass creates a particle at a random x just above the top edge, lets it fall the
            // screen height plus its size over lifeSpan, and removes it afterwards. The suspending
            // delay at the end of the loop is where cancelling effects stops the loop.
            ViewMovement.VERTICAL -> {
                // particles falling from the top of the screen
                async(UI, parent = effects) {
                    while (true) {
                        val particle = ImageView(activity)
                        particle.setImageResource(imageId)
                        particle.layoutParams = ViewGroup.LayoutParams(particleSize, particleSize)
                        particle.x = rand.nextInt(getScreenWidth()).toFloat()
                        particle.y = -particleSize.toFloat()
                        if (isTilted) particle.rotation = 20f
                        addParticle(particle)
                        // With isUneasy the sideways drift is nextInt(2 * size) - size; for size
                        // 40 that is -40 to 39 px.
                        val drift = if (isUneasy) (rand.nextInt(particleSize * 2) - particleSize).toFloat() else 0f
                        val fall = particle.animate()
                                .translationYBy(getScreenHeight().toFloat() + particleSize)
                                .translationXBy(drift)
                                .setDuration(lifeSpan.toLong())
                        if (isRotating) fall.rotationBy(360f)
                        // The lambda form of delay only schedules the removal and does not
                        // suspend, unlike the call on the next line.
                        delay(lifeSpan.toLong()) { removeParticle(particle) }
                        delay(scatter.toLong())
                    }
                }
            }

            ViewMovement.HORIZONTAL -> {
                // particles drifting across the screen, over a mist layer when hasMist is set
                async(UI, parent = effects) {
                    // Passes this coroutine to the spawner so its work runs under effects and ends
                    // with it.
                    MistParticleSpawner(this@WeatherFragment, hasMist, imageId, lifeSpan, scatter, particleSize, isPermanent).run(this)
                }
            }

            ViewMovement.STATIC -> {
                // particles twinkling at random places
                async(UI, parent = effects) {
                    ParticleSpawner(this@WeatherFragment, particleSize, scatter, imageId, lifeSpan).run(this)
                }
            }
        }
    }

    /**
     * Parameters come in a different order from the private overload. Both VERTICAL and HORIZONTAL
     * produce falling particles here, and STATIC produces fading ones. Every particle gets its own
     * repeats handler, which is cleared when the particle is removed.
     */
    fun generateWeatherViews(
        imageId: Int,
        movement: ViewMovement,
        particleSize: Int,
        scatter: Int,
        lifeSpan: Int,
        isTilted: Boolean = false,
        isUneasy: Boolean = false,
        isRotating: Boolean = false,
        isPermanent: Boolean = false,
        hasMist: Boolean = false
    ) {
        when (movement) {
            ViewMovement.VERTICAL, ViewMovement.HORIZONTAL -> launch(UI, parent = effects) {
                // Spawns a falling particle every [scatter] milliseconds
                while (true) {
                    val particle = ImageView(this@WeatherFragment.context)
                    particle.layoutParams = LinearLayout.LayoutParams(particleSize, particleSize)
                    delay(scatter.toLong())
                    // Scale ranges from 1.0 to 3.9 in steps of 0.1; alpha 1 - 1/scale makes the
                    // smallest particles invisible and gives 0.5 at scale 2.
                    val scale = 1f + rand.nextInt(30) / 10f
                    val repeats = Handler()
                    particle.apply {
                        scaleX = scale
                        scaleY = scale
                        y = -30f
                        // Tilted particles start up to 300 px left of the screen and are rotated,
                        // so their 700 px sideways slide still crosses the view.
                        x = if (isTilted) {
                            rotation = -15f
                            rand.nextInt(getScreenWidth() + 300).toFloat() - 300
                        } else {
                            rand.nextInt(getScreenWidth()).toFloat()
                        }
                        alpha = 1 - 1 / scale
                        if (isUneasy) {
                            // With isUneasy, every 700 ms the particle shifts 20 px left or right
                            // at random.
                            every({
                                animate().setInterpolator(AccelerateDecelerateInterpolator())
                                        .xBy(if (rand.nextInt(2) == 0) 20f else -20f).duration = 700
                            }, 700, repeats)
                        }
                        if (isRotating) {
                            // A first 3000 ms Y-axis spin runs now, then every 6000 ms adds
                            // another full turn.
                            animate().rotationY(360f).duration = 3000
                            every({
                                animate().rotationYBy(360f).duration = 3000
                            }, 6000, repeats)
                        }
                        if (isTilted) {
                            // With lifeSpan 1000 and scale 2.5 the fall lasts 1500 ms; larger
                            // particles fall faster.
                            animate().setInterpolator(LinearInterpolator())
                                    .xBy(700f).duration = (lifeSpan * (4 - scale)).toLong()
                        }
                        // The fall lasts lifeSpan * (4 - scale): at scale 1 it is three times
                        // lifeSpan, and at 3.9 one tenth of it.
                        animate().setInterpolator(LinearInterpolator())
                                .yBy(getScreenHeight().toFloat() + 400).duration = (lifeSpan * (4 - scale)).toLong()
                        setImageDrawable(context.getDrawable(imageId))
                    }
                    addParticle(particle)
                    // Removal starts 500 ms after the fall ends, and this particle's repeats
                    // handler is cleared at the same moment.
                    delay(500 + (lifeSpan * (4 - scale)).toLong()) {
                        removeParticle(particle)
                        repeats.removeCallbacksAndMessages(null)
                    }
                }
            }
            ViewMovement.STATIC -> launch(UI, parent = effects) {
                // Spawns a fading particle every [scatter] milliseconds
                while (true) {
                    val particle = ImageView(this@WeatherFragment.context)
                    particle.layoutParams = LinearLayout.LayoutParams(particleSize, particleSize)
                    delay(scatter.toLong())
                    val scale = 1f + rand.nextInt(30) / 10f
                    val finalAlpha = 1 - 1 / scale
                    val repeatTime = lifeSpan.toLong()
                    val repeats = Handler()
                    particle.apply {
                        scaleX = scale
                        scaleY = scale
                        // Static particles appear at a random point anywhere on the screen,
                        // starting fully transparent.
                        x = rand.nextInt(getScreenWidth()).toFloat()
                        y = rand.nextInt(getScreenHeight()).toFloat()
                        alpha = 0f
                        setImageDrawable(context.getDrawable(imageId))
                        delay(scatter.toLong()) {
                            // Permanent particles fade in once to their scale-based alpha; the
                            // others fade to full alpha.
                            if (isPermanent) {
                                animate().alpha(finalAlpha).duration = 2200
                            } else {
                                animate().alpha(1f).duration = 2200
                            }
                            if (!isPermanent && !hasMist) {
                                delay(2200) {
                                    // Blink the particle out and back in at a randomized interval
                                    every({
                                        animate().alpha(0f)
                                        delay(repeatTime) {
                                            animate().alpha(1f).duration = 2200
                                        }
                                    }, repeatTime + rand.nextInt(repeatTime.toInt()), repeats)
                                }
                            }
                        }
                    }
                    addParticle(particle)
                    // Static particles are removed after four times lifeSpan.
                    delay(lifeSpan * 4L) {
                        removeParticle(particle)
                        repeats.removeCallbacksAndMessages(null)
                    }
                }
            }
        }
    }

    internal fun addParticle(particle: ImageView) {
        // Only the page the pager is currently showing attaches particles; spawners on other pages
        // keep creating views that are never attached.
        if (posInPager == pager.currentItem) background.addView(particle)
    }

    internal fun removeParticle(particle: ImageView) {
        // The view fades out for 500 ms and is then removed, and the removal's exceptions are
        // caught.
        particle.animate().alpha(0f).duration = 500L
        delay(500) { try { background.removeView(particle) } catch (e: Exception) { } }
    }

    private fun setDynamicBackgroundGradient() {

        val gradient = GradientDrawable()
        // Builds a large radial gradient from the chosen state colours; its centre starts at the
        // right edge, halfway down.
        gradient.colors = intArrayOf(context!!.resources.getColor(topGradientId), context!!.resources.getColor(bottomGradientId))
        gradient.gradientType = GradientDrawable.RADIAL_GRADIENT
        gradient.gradientRadius = 2600f
        val singleGradientMovement = 5000L
        // The Ref holders are shared by reference, so the centre position persists from one sway
        // to the next.
        val centerX = Ref.FloatRef().apply { element = 1f }
        val centerY = Ref.FloatRef().apply { element = 0.5f }
        // sways the gradient centre to a random point; every sway lasts the full 5000 ms period,
        // so the motion never pauses
        val sway = GradientAnimatorFactory(gradient, centerX, centerY, singleGradientMovement)
        every({ sway() }, singleGradientMovement, loops)
        gradient.shape = GradientDrawable.RECTANGLE
        // When set as a background, the gradient stretches to the view's bounds.
        gradient.setSize(200, 200)
        background.background = gradient
    }

    private fun setLogoDrawable() {
        icon.setImageDrawable(AnimatedVectorDrawableCompat.create(icon.context, avdId))
        // The cast reads back the drawable just set, so avd and the icon share one drawable.
        avd = icon.drawable as AnimatedVectorDrawableCompat
    }

    private fun getWeatherState(desc: String) {
        // Missing times fall back to 0, 1 and 2, so the current time still comes before sunrise.
        weatherState = loadWeatherState(desc, data.currentTime?.toInt() ?: 0, data.sunRise?.toInt() ?: 1, data.sunSet?.toInt() ?: 2)
    }

    // ANIMATIONS


    fun onScroll(x: Int, isTheNewScreen: Boolean) {
        // Parallax applies only while the card is fully expanded. delta is the pager scroll minus
        // this page's left edge: with width 1080, page 2 and x 2000 it is -160, which moves the
        // icon -133 px and the description about -53 px. City and date follow fully only on the
        // incoming screen.
        if (percentDone <= 0) {
            delta = x - getScreenWidth() * posInPager
            icon.translationX = delta / 1.2f
            view_desc.translationX = delta / 3f
            if (isTheNewScreen) {
                view_city.translationX = delta.toFloat()
                view_date.translationX = delta.toFloat()
            }
        }
    }

    /**
     * Applies the same action to all eight text and divider views.
     */
    private fun bulkAction(func: (View) -> Unit) {
        arrayOf(view_city, view_date, view_temp, view_c, view_desc, view_state, view_line1,
                view_line2).forEach { el -> func(el) }
    }

    private fun bulkActionWithDelay(func: (View) -> Unit) {
        // Reveals the views in steps: temperature after 100 ms, description at 200, city, date and
        // first line at 300, and state with the second line at 350.
        async(UI) {
            delay(100)
            func(view_temp)
            func(view_c)
            delay(100)
            func(view_desc)
            delay(100)
            func(view_city)
            func(view_date)
            func(view_line1)
            delay(50)
            func(view_state)
            func(view_line2)
        }
    }
}
