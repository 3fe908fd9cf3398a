/*
 * Fills the shared tab pager with video pages, laid out by the tab_video layout.
 */
package asia.digitalcreative.vice

import asia.digitalcreative.vice.vedio.VideoPageAdapter

class TabVideoFragment : TabPagerFragment() {
    override fun pagerAdapter() = VideoPageAdapter(childFragmentManager)

    override fun getLayoutId(): Int = R.layout.tab_video
}
