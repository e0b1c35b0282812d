/*
 * Custom View that paints the drawables of a supplied list of ImageViews at their current x and y
 * positions. It invalidates itself after each draw, so it keeps redrawing continuously.
 */
package bg.renlatec.weather.utils

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView

class WeatherView : View {

    private lateinit var onScreenElements: ArrayList<ImageView>

    constructor(context: Context) : super(context) {
        invalidate()
    }

    constructor(context: Context, onScreenElements: ArrayList<ImageView>) : this(context) {
        this.onScreenElements = onScreenElements
    }

    override fun onDraw(canvas: Canvas) {
        onScreenElements.forEach {
            val image = it.drawable
            // Height also uses layoutParams.width, so each image is drawn square.
            image.setBounds(it.x.toInt(), it.y.toInt(), it.x.toInt() + it.layoutParams.width, it.y.toInt() + it.layoutParams.width)
            image.draw(canvas)
        }
        invalidate()
    }
}
