/*
 * Walks the channel tab's three pages, each a grid of category cards, and records the intent that
 * each "latest" button and each page's first card starts. Every recorded intent is then used to
 * build its target activity. checkPaging is run on it, and for a category list the title and the
 * tag of every article are checked against the category sent as a JSON extra. The five intents are
 * compared by class name in the order they were collected.
 */
package asia.digitalcreative.vice.channel

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.TabChannelFragment
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.article.adapter.ChannelArticleAdapter
import asia.digitalcreative.vice.channel.id.IDCategoryArticleListActivity
import asia.digitalcreative.vice.channel.noisey.NoiseyCategoryArticleListActivity
import asia.digitalcreative.vice.channel.noisey.NoiseyLatestArticleListActivity
import asia.digitalcreative.vice.channel.tcp.TCPCategoryArticleListActivity
import asia.digitalcreative.vice.channel.tcp.TCPLatestArticleListActivity
import asia.digitalcreative.vice.data.Category
import asia.digitalcreative.vice.found.checkPaging
import asia.digitalcreative.vice.found.count
import asia.digitalcreative.vice.found.opened
import asia.digitalcreative.vice.found.page
import asia.digitalcreative.vice.found.row
import asia.digitalcreative.vice.found.tab
import asia.digitalcreative.vice.waitFor
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(ViceTestRunner::class)
class ChannelTest {
    @Test
    fun channelCardsOpenListsThatPageAndRefresh() {
        // Tab 3 of the main screen holds TabChannelFragment; tab and page come from the found-test
        // helpers.
        val channels = tab<TabChannelFragment>(3)
        val intents = ArrayList<Intent>()
        // A null header means the page has no "latest" button, so only its first card is recorded.
        fun cards(page: Fragment, header: String?, count: Int) {
            val grid = page.view!!.findViewById<RecyclerView>(R.id.recyclerView)
            waitFor("categories") { grid.count() == count }
            if (header != null) {
                assertEquals(header, page.view!!.findViewById<TextView>(R.id.textView).text.toString())
                intents += opened(page.activity) { page.view!!.findViewById<View>(R.id.showLatest).performClick() }
            }
            intents += opened(page.activity) { grid.row(0).performClick() }
        }
        cards(channels.page<ChannelNoiseyFragment>(), "NOISEY 最新", 2)
        cards(channels.page<ChannelTCPFragment>(), "TCP 最新", 2)
        // A ViewPager first creates only the current page and its neighbour, so the third page is
        // reached by switching to it.
        channels.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        cards(channels.page<ChannelIDFragment>(), null, 2)

        // For each channel the order is latest then category, matching the order of the clicks
        // above.
        assertEquals(listOf(NoiseyLatestArticleListActivity::class.java, NoiseyCategoryArticleListActivity::class.java,
                TCPLatestArticleListActivity::class.java, TCPCategoryArticleListActivity::class.java,
                IDCategoryArticleListActivity::class.java).map { it.name }, intents.map { it.component!!.className })
        for (intent in intents) {
            // The activity class is looked up from the intent's component and built with that same
            // intent, so its extras reach the screen.
            val a = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                    .asSubclass(Activity::class.java), intent).setup().get()
            checkPaging(a)
            // Latest lists send no category extra, so only category lists get the title and tag
            // checks.
            val category = intent.getStringExtra("category")?.let { Gson().fromJson(it, Category::class.java) }
            if (category != null) {
                assertEquals(category.name, a.findViewById<TextView>(R.id.text_title).text.toString())
                val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
                assertTrue((rv.adapter as ChannelArticleAdapter).articles!!.all { it.articleTag == category.name })
            }
        }
    }
}
