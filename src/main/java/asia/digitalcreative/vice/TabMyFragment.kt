/*
 * Fills the shared tab pager with "my" pages, laid out by the tab_my layout.
 */
package asia.digitalcreative.vice

import asia.digitalcreative.vice.my.MyPageAdapter

class TabMyFragment : TabPagerFragment() {
    override fun pagerAdapter() = MyPageAdapter(childFragmentManager)

    override fun getLayoutId(): Int = R.layout.tab_my
}
