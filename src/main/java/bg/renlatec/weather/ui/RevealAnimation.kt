/*
 * Animates a view to full opacity and zero Y translation, showing it in place.
 */
package bg.renlatec.weather.ui

import android.view.View

object RevealAnimation : (View) -> Unit {
    override fun invoke(view: View) {
        view.animate().translationY(0f).alpha(1f)
    }
}
