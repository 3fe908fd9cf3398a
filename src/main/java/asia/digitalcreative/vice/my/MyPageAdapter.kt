/*
 * Supplies the two tabs of the My section: favourites at position 0 and subscriptions at 1, each
 * with a matching title.
 */
package asia.digitalcreative.vice.my

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyPageAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        return when(position) {
            0 -> MyFavoriteFragment()
            1 -> MySubscribeFragment()
            else -> null
        }
    }

    override fun getCount(): Int {
        // The pager only asks for positions 0 and 1, so the null and empty fallbacks are not
        // reached.
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when(position) {
            0 -> "我的收藏"
            1 -> "订阅管理"
            else -> ""
        }
    }
}
