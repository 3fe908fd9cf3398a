/*
 * Fills the shared tab pager with channel pages, laid out by the tab_channel layout.
 */
package asia.digitalcreative.vice

import asia.digitalcreative.vice.channel.ChannelPageAdapter

class TabChannelFragment : TabPagerFragment() {
    override fun pagerAdapter() = ChannelPageAdapter(childFragmentManager)

    override fun getLayoutId(): Int = R.layout.tab_channel
}
