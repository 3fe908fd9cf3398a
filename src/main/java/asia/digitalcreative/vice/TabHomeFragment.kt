/*
 * Fills the shared tab pager with home pages, laid out by the tab_home layout.
 */
package asia.digitalcreative.vice

import asia.digitalcreative.vice.home.HomePageAdapter

class TabHomeFragment : TabPagerFragment() {
    override fun pagerAdapter() = HomePageAdapter(childFragmentManager)

    override fun getLayoutId(): Int = R.layout.tab_home
}
