/*
 * Makes a view transparent and shifts it 40 px down; RevealAnimation undoes both.
 */
package bg.renlatec.weather.ui

import android.view.View

object InitialHiddenState : (View) -> Unit {
    override fun invoke(view: View) {
        view.apply {
            alpha = 0f
            translationY = 40f
        }
    }
}
