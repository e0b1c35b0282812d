/*
 * Serves a fixed list of fragments as pages, and the page count is the list size.
 */
package bg.renlatec.weather.ui.current

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class PageAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
        FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment? {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // The title is only the index, so the first page is "0".
        return position.toString()
    }
}
