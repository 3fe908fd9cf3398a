/*
 * Supplies the two pages of the home pager: index 0 is the latest list and index 1 the
 * subscription page, with a matching tab title for each.
 */
package asia.digitalcreative.vice.home

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class HomePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment? {
        return when (position) {
            0 -> LatestFragment()
            1 -> HomeSubscribeFragment()
            else -> null
        }
    }

    override fun getCount(): Int {
        // Kept equal to the number of cases handled in getItem and getPageTitle.
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return  when (position) {
            0 -> "最新"
            1 -> "订阅"
            else -> ""
        }
    }
}
