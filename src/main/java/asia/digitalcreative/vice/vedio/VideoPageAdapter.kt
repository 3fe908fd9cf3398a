/*
 * Supplies the video pager with two tabs: position 0 is VideoLatestFragment and position 1 is
 * VideoTagFragment, each with a fixed title.
 */
package asia.digitalcreative.vice.vedio

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class VideoPageAdapter(fm : FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getCount() = 2

    /**
     * Positions outside 0..1 give null; getCount keeps the pager inside that range.
     */
    override fun getItem(position: Int): Fragment? = when (position) {
        0 -> VideoLatestFragment()
        1 -> VideoTagFragment()
        else -> null
    }

    override fun getPageTitle(position: Int): CharSequence? =
            when (position) {
                0 -> "最新"
                1 -> "节目单"
                else -> ""
            }

}
