/*
 * Supplies the three channel pages and their tab titles to a FragmentPagerAdapter. Positions 0, 1
 * and 2 map to the Noisey, TCP and ID fragments.
 */
package asia.digitalcreative.vice.channel

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class ChannelPageAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        // This count must match the branches in getItem and getPageTitle. Positions outside 0..2
        // give a null fragment and an empty title.
        return 3
    }

    override fun getItem(position: Int): Fragment? {
        when(position) {
            0 -> return ChannelNoiseyFragment()
            1 -> return ChannelTCPFragment()
            2 -> return ChannelIDFragment()
        }
        return null
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when(position) {
            0 -> "Noisy"
            1 -> "TCP"
            2 -> "ID"
            else -> ""
        }
    }
}
