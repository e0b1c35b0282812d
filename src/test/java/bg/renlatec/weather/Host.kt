/*
 * Each Host owns one weather server together with the current activity and its controller, and
 * launch replaces that activity and controller. The helpers read whichever activity is current, so
 * they need a launch first. Time moves only through run, which advances the main looper in 50 ms
 * steps after the io threads go quiet; posted work, request results and animation frames reach the
 * views there. Storage helpers go through the app's own component.
 */
package bg.renlatec.weather

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import bg.renlatec.weather.ui.MainActivity
import bg.renlatec.weather.ui.WeatherFragment

import com.google.android.gms.location.places.ui.PlaceAutocomplete

import java.io.File
import java.time.Duration

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

import weatherserver.WeatherServer

/**
 * Plays the host's part for the start and the tests: it runs the weather server replacement and
 * points the app at it, launches the app through its launcher intent, answers the place chooser
 * as a user's pick would, follows the activity's restarts and lets the main looper run.
 */
class Host {
    val server = WeatherServer("stubs/weatherserver/cities.csv", 0)
    val app = RuntimeEnvironment.getApplication()!!
    lateinit var activity: MainActivity
    lateinit var controller: ActivityController<MainActivity>

    init {
        // The property is read when the component first builds Retrofit, so it has to be set
        // before the app's first request.
        System.setProperty("weather.url", server.url())
        // The app animates without end: frames come only as the looper's clock is moved on.
        ShadowChoreographer.setPaused(true)
        // An exception that nothing catches ends the app, as on a device, and so the test.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
    }

    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)): MainActivity {
        // setup drives the activity through create, start, resume and visible, and the new
        // controller and activity replace the previous pair.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        return activity
    }

    /** Launches the app with the given city ids saved and returns its pages once they are shown. */
    fun launchWith(vararg ids: String): List<WeatherFragment> {
        launch()
        // The ids are written through the component's DataManager, so they are in
        // SharedPreferences before the restart.
        save(*ids)
        // The restarted activity is relaunched by run, which watches isFinishing.
        activity.restartActivity()
        run(4000)
        return pages()
    }

    /**
     * Lets the main looper run for [millis] of its own time, in steps that wait for the requests
     * under way on RxJava's io threads, and, when the activity restarts the app, destroys it and
     * launches the app again, as Android does.
     */
    fun run(millis: Long) {
        // Integer division: run(4000) makes 80 steps, and any value under 50 makes none.
        for (step in 0 until millis / 50) {
            // Gives work just handed to the io pool a moment to start before the check below.
            Thread.sleep(2)
            // Waits at most 1000 × 10 ms, about 10 s of real time, and then carries on even if a
            // request is still running.
            for (wait in 0 until 1000) {
                if (Thread.getAllStackTraces().keys.none { it.name.startsWith("RxCachedThreadScheduler") && it.state == Thread.State.RUNNABLE }) break
                Thread.sleep(10)
            }
            // The paused looper's clock moves only here, running every message due within these 50
            // ms, Choreographer frames included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (activity.isFinishing) {
                // Destroys the finishing activity, then drains the started intents up to the first
                // that targets MainActivity and launches it. Intents before that one are dropped,
                // and if none matches, the destroyed activity stays current.
                controller.pause().stop().destroy()
                generateSequence { shadowOf(app).nextStartedActivity }
                    .firstOrNull { it.component?.className == MainActivity::class.java.name }?.let { launch(it) }
            }
        }
    }

    /** Answers the place chooser that the activity opened with [data]. */
    fun answerChooser(resultCode: Int, data: Intent) {
        // Intents started for a result before the chooser are consumed too, and if no chooser was
        // opened, first throws NoSuchElementException.
        val chooser = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.action == PlaceAutocomplete.ACTION_PICK_PLACE }
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data)
    }

    /** Picks a place in the chooser; with cities shown, a tap on the city name opens it first. */
    fun pick(latitude: Double, longitude: Double) {
        // With no page the call chain stops at null, and the chooser opened at first start is
        // answered instead.
        pages().firstOrNull()?.view?.findViewById<View>(R.id.view_city)?.performClick()
        answerChooser(Activity.RESULT_OK, Intent().putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude)
            .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude))
        run(3000)
    }

    /** The saved city ids, read and written through the app's own DataManager. */
    fun cities() = WeatherApp.getAppComponent(app)!!.getDataManager().getCities()

    /**
     * toSet drops duplicate ids, and apply makes the set readable at once, before it reaches disk.
     */
    fun save(vararg ids: String) = WeatherApp.getAppComponent(app)!!.getDataManager().setCities(ids.toSet())

    fun snackbar(): CharSequence? = activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text

    fun pages(): List<WeatherFragment> = try {
        // Both the activity here and pagerFragments are lateinit, so until they are set the catch
        // returns an empty list.
        activity.pagerFragments.map { it as WeatherFragment }
    } catch (e: UninitializedPropertyAccessException) {
        listOf()
    }

    fun text(page: WeatherFragment, id: Int): String = page.view!!.findViewById<TextView>(id).text.toString()

    fun rows(page: WeatherFragment, id: Int): Int = page.view!!.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /** What the screen shows: toasts, the snackbar and each city's page. */
    fun screen(): String {
        // Toasts come first, then the snackbar, then one line per page, for example: page: London
        // | date | temp | Rain | light rain | hourly rows: 9 | daily rows: 5.
        val lines = toasts().map { "toast: $it" }.toMutableList()
        snackbar()?.let { lines.add("snackbar: $it") }
        pages().forEach {
            lines.add("page: " + listOf(R.id.view_city, R.id.view_date, R.id.view_temp, R.id.view_state, R.id.view_desc)
                .joinToString(" | ") { id -> text(it, id) } +
                " | hourly rows: ${rows(it, R.id.list_forecast)} | daily rows: ${rows(it, R.id.list_forecast_daily)}")
        }
        return lines.joinToString("\n")
    }

    /** How many messages and callbacks wait in the main looper's queue. */
    fun pending(): Int = MessageQueue::class.java.getDeclaredField("mMessages").let { head ->
        val next = Message::class.java.getDeclaredField("next")
        head.isAccessible = true
        next.isAccessible = true
        // Walks the messages from the queue head along next until null, so an empty queue counts
        // 0; both fields are private framework fields, opened with isAccessible.
        generateSequence(head.get(Looper.getMainLooper().queue) as Message?) { next.get(it) as Message? }.count()
    }

    /** The texts of the toasts shown so far; ShadowToast keeps each one's text in a private field. */
    fun toasts(): List<String> = ShadowToast::class.java.getDeclaredField("text").let { field ->
        field.isAccessible = true
        // shownToasts keeps every toast shown since the app started, so earlier texts stay in the
        // list.
        shadowOf(app).shownToasts.map { field.get(shadowOf(it)) as String }
    }

    /** Writes a PNG of the window. */
    fun png(file: File) {
        val view = activity.window.decorView
        // createBitmap rejects a zero width or height, so the window must already be laid out, as
        // launch's setup does.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        // use closes the stream even if compress throws; PNG is lossless, so the quality of 100
        // has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
