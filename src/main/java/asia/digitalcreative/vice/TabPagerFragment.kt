package asia.digitalcreative.vice

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager

import asia.digitalcreative.vice.search.SearchActivity
import asia.digitalcreative.vice.user.MessageActivity

import com.quavoria.core.BaseFragment

import kotlinx.android.synthetic.main.title_bar.*

/**
 * A tab of MainActivity: the title bar over a tab strip and its pager. The layout holds the
 * title bar and the views `tabLayout` and `viewPager`.
 */
abstract class TabPagerFragment : BaseFragment() {
    /** The pages are child fragments, so they live and die with this tab. */
    abstract fun pagerAdapter(): PagerAdapter

    override fun afterCreate(savedInstanceState: Bundle?) {
        // MessageActivity sends a logged-out user on to the login screen itself.
        imgBtn_left.setOnClickListener {
            startActivity(Intent(activity, MessageActivity::class.java))
        }
        imgBtn_right.setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
        val viewPager = view!!.findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = pagerAdapter()
        view!!.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }
}
