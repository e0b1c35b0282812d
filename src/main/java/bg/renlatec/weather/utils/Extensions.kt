/*
 * Extension helpers for views, fragments and activities: asset fonts, Glide image loading,
 * tinting, click wiring, delayed and repeating work on a Handler, screen and nav-bar sizes, and
 * day/night and weather classification. The day checks test whether a current time falls
 * inclusively between sunrise and sunset. loadWeatherState maps a condition string to a
 * WeatherState and calls isItDay only for clear and cloudy conditions to choose a day state or
 * NIGHT.
 */
package bg.renlatec.weather.utils

import android.app.Activity
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import bg.renlatec.weather.ui.current.CityInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Handler() binds to the Looper of the thread that first touches this file's top-level values, and
 * delay posts to it.
 */
val handler = Handler()

/**
 * Kotlin's nullable toString gives "null" for a null receiver instead of throwing.
 */
fun Double?.text() : String {
    return this.toString()
}

fun TextView.setFont(name: String) {
    // Builds the asset path from the name, so "Roboto.ttf" becomes "fonts/Roboto.ttf"; Locale.US
    // keeps formatting independent of the device locale.
    this.typeface = Typeface.createFromAsset(context.applicationContext.assets, String.format(Locale.US, "fonts/%s", name))
}

fun Button.setFont(name: String) {
    this.typeface = Typeface.createFromAsset(context.applicationContext.assets, String.format(Locale.US, "fonts/%s", name))
}

fun ImageView.load(url: String) {
    // URL images are center-cropped; the resource-id overload below skips cropping.
    val options = RequestOptions().centerCrop().priority(Priority.HIGH)
    Glide.with(this.context).load(url).apply(options).into(this)
}

fun ImageView.load(id: Int) {
    val options = RequestOptions().priority(Priority.HIGH)
    Glide.with(this.context).load(id).apply(options).into(this)
}

fun ImageView.setTint(colorId: Int) {
    // colorId is a color resource id, resolved first; SRC_ATOP paints the color only over the
    // drawable's opaque pixels.
    setColorFilter(ContextCompat.getColor(context, colorId), android.graphics.PorterDuff.Mode.SRC_ATOP)
}

fun View.getDrawable(id: Int) : Drawable {
    return context.getDrawable(id)
}

fun View.onClick(func: (() -> Unit)?) {
    // The listener is set even when func is null, and clicks then do nothing.
    setOnClickListener { func?.invoke() }
}

fun delay(delay : Long, func: () -> Unit) {
    // Exceptions from func are caught and dropped so a failing callback does not end the app.
    handler.postDelayed({
        try {
            func()
        } catch (e : Exception) {

        }
    } , delay)
}

fun CityInfo.isDay() : Boolean{
    // Missing sunrise or sunset becomes 0, and a missing current time makes the result false.
    val sunrise = this.sunRise?.toInt() ?: 0
    val sunset = this.sunSet?.toInt() ?: 0
    val currentTime = this.currentTime?.toInt()
    // The range is inclusive: with sunrise 100 and sunset 200, both 100 and 200 count as day, 201
    // does not.
    return currentTime != null && currentTime in sunrise..sunset
}

fun isItDay(currentTime: Int, sunRise: Int, sunSet: Int) : Boolean{
    // Same inclusive test without nulls; loadWeatherState uses it for clear and cloudy states.
    return sunRise <= currentTime && sunSet >= currentTime
}

// Runs the function right away, then again after every delay
fun every(func: () -> Unit, interval: Long, handler: Handler) {
    // The first call runs at once, outside the try; later calls swallow exceptions and repeat
    // until the handler's callbacks are removed.
    func()
    handler.postDelayed(object : Runnable {
        override fun run() {
            try {
                func()
            } catch (e: Exception) {
            }
            // The same Runnable is reposted, so each call to every starts its own independent
            // chain on that handler.
            handler.postDelayed(this, interval)
        }
    }, interval)
}

fun Fragment.getScreenWidth(): Int {
    val size = Point()
    // activity!! throws when the fragment is detached; size is in pixels.
    activity!!.windowManager.defaultDisplay.getSize(size)
    return size.x
}

fun Fragment.getScreenHeight(): Int {
    val size = Point()
    activity!!.windowManager.defaultDisplay.getSize(size)
    return size.y
}

fun Activity.getScreenWidth(): Int {
    val size = Point()
    windowManager.defaultDisplay.getSize(size)
    return size.x
}

fun Activity.getScreenHeight(): Int {
    val size = Point()
    windowManager.defaultDisplay.getSize(size)
    return size.y
}

fun Fragment.getNavbarHeight() : Int{
    val resources = context!!.resources
    // Looks up the system dimen by name; an id of 0 means it wasn't found, so 0 is returned.
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else
        0
}


/**
 * Day names by Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday.
 */
val dayOfWeek = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")

fun getFormattedDate() : String {
    // Gives e.g. "Monday, 03/7"; the day name follows the default locale.
    return SimpleDateFormat("EEEE, MM/d").format(Calendar.getInstance().time)
}

/**
 * The defaults 1, 0 and 2 make isItDay true, so callers without times get daytime states.
 */
fun loadWeatherState(state: String, currentTime: Int = 1, sunRise: Int = 0, sunSet: Int = 2): WeatherState {
    return when {
        // Each regex is anchored with ^ and $, so only an exact keyword matches; "light rain"
        // falls through to SUNNY.
        state.toLowerCase().contains(Regex("^(tornado|storm|hurricane|hail|thunderstorm)$")) -> WeatherState.STORM
        state.toLowerCase().contains(Regex("^(drizzle|rain)$")) -> WeatherState.RAIN
        state.toLowerCase().contains(Regex("^(snow|sleet)$")) -> WeatherState.SNOWY
        state.toLowerCase().contains(Regex("^(clear)$")) -> if (isItDay(currentTime, sunRise, sunSet)) WeatherState.SUNNY else WeatherState.NIGHT
        state.toLowerCase().contains(Regex("^(breeze|clouds)$")) -> if (isItDay(currentTime, sunRise, sunSet)) WeatherState.CLOUDY else WeatherState.NIGHT
        state.toLowerCase().contains(Regex("^(haze|mist|fog|dust|smoke)$")) -> WeatherState.MIST
        else -> WeatherState.SUNNY
    }
}
