package asia.digitalcreative.vice

import android.content.Intent
import android.os.Bundle

import asia.digitalcreative.vice.channel.ChannelPageAdapter
import asia.digitalcreative.vice.search.SearchActivity
import asia.digitalcreative.vice.user.MessageActivity

import com.quavoria.core.BaseFragment

import kotlinx.android.synthetic.main.tab_channel.*
import kotlinx.android.synthetic.main.title_bar.*

class TabChannelFragment : BaseFragment() {
    override fun afterCreate(savedInstanceState: Bundle?) {
        // MessageActivity sends a logged-out user on to the login screen itself.
        imgBtn_left.setOnClickListener {
            startActivity(Intent(activity, MessageActivity::class.java))
        }
        imgBtn_right.setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
        // The pages are child fragments, so they live and die with this tab.
        viewPager.adapter = ChannelPageAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun getLayoutId(): Int = R.layout.tab_channel
}
