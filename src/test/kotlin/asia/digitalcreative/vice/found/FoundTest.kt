/*
 * Tests the Found tab's topic and category grids, the topic or category article list, and the
 * picture album list. It also defines the helpers the video, found and channel tests share. tab
 * and page reach a fragment once its view exists, row and count read RecyclerViews, and opened
 * captures the intent an action starts. swipeUp and scrollToEnd drive real touch gestures.
 * checkPaging sets the contract for list screens: 10 items, 20 after scrolling to the end, and
 * back to 10 on refresh.
 */
package asia.digitalcreative.vice.found

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.MainActivity
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.TabFoundFragment
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.pullToRefresh
import asia.digitalcreative.vice.article.PictureArticleDetailActivity
import asia.digitalcreative.vice.article.PictureArticleListActivity
import asia.digitalcreative.vice.article.adapter.NormalArticleAdapter
import asia.digitalcreative.vice.data.Category
import asia.digitalcreative.vice.found.yesno.YesOrNoListActivity
import asia.digitalcreative.vice.util.PreferencesUtils
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.waitFor
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

@RunWith(ViceTestRunner::class)
class FoundTest {
    @Test
    fun foundTabShowsGridsAfterAnswerAndOpensLists() {
        // Hold the app's request threads so the tab is seen before its answer arrives.
        val gate = CountDownLatch(1)
        // Four tasks block App.pool on the latch, so no answer can arrive while the tab's content
        // is checked as INVISIBLE; the finally releases them even if that assert fails.
        repeat(4) { App.pool.execute { gate.await() } }
        val found = try {
            tab<TabFoundFragment>(2).also { assertEquals(View.INVISIBLE, it.view!!.findViewById<View>(R.id.content).visibility) }
        } finally {
            gate.countDown()
        }
        val content = found.view!!.findViewById<View>(R.id.content)
        val topics = found.view!!.findViewById<RecyclerView>(R.id.topicRecyclerView)
        val cats = found.view!!.findViewById<RecyclerView>(R.id.catgoryRecyclerView)
        // Content becomes visible and both grids hold six items only once the explorer data has
        // arrived.
        waitFor("explorer data") { content.visibility == View.VISIBLE && topics.count() == 6 && cats.count() == 6 }
        assertEquals("夜生活", topics.row(2).findViewById<TextView>(R.id.title).text.toString())

        // Topic row 2 opens ArticleListActivity with tag 1 and category id 1, and category row 0
        // uses tag 2 with category id 11; topic rows 0 and 1 open the album and poll lists
        // instead.
        val topic = opened(found.activity) { topics.row(2).performClick() }
        assertEquals(ArticleListActivity::class.java.name, topic.component!!.className)
        assertEquals(1, topic.getIntExtra("tag", 0))
        assertEquals(1, Gson().fromJson(topic.getStringExtra("category"), Category::class.java).id)
        val cat = opened(found.activity) { cats.row(0).performClick() }
        assertEquals(2, cat.getIntExtra("tag", 0))
        assertEquals(11, Gson().fromJson(cat.getStringExtra("category"), Category::class.java).id)
        assertEquals(PictureArticleListActivity::class.java.name,
                opened(found.activity) { topics.row(0).performClick() }.component!!.className)
        assertEquals(YesOrNoListActivity::class.java.name,
                opened(found.activity) { topics.row(1).performClick() }.component!!.className)

        // A refresh must finish and leave the topic grid at six items.
        pullToRefresh(found.view!!.findViewById(R.id.swipeRefreshLayout))
        waitFor("refresh done") { !found.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        assertEquals(6, topics.count())
    }

    @Test
    fun articleListPagesByTopicOrCategory() {
        // The category is passed as a Gson JSON string; tag 1 selects listing by topic.
        val byTopic = Intent().putExtra("category", Gson().toJson(Category(1, "夜生活"))).putExtra("tag", 1)
        val a = Robolectric.buildActivity(ArticleListActivity::class.java, byTopic).setup().get()
        assertEquals("夜生活", a.findViewById<TextView>(R.id.text_title).text.toString())
        checkPaging(a)

        val byCategory = Intent().putExtra("category", Gson().toJson(Category(11, "现场"))).putExtra("tag", 2)
        val c = Robolectric.buildActivity(ArticleListActivity::class.java, byCategory).setup().get()
        val rv = c.findViewById<RecyclerView>(R.id.recyclerView)
        // With tag 2 the list is filtered by category, so every article's tag must equal the
        // category name.
        waitFor("category articles") { rv.count() == 10 }
        assertTrue((rv.adapter as NormalArticleAdapter).articles!!.all { it.articleTag == "现场" })
    }

    @Test
    fun pictureAlbumsPageRefreshAndOpenDetail() {
        val a = Robolectric.buildActivity(PictureArticleListActivity::class.java).setup().get()
        assertEquals("图集", a.findViewById<TextView>(R.id.text_title).text.toString())
        checkPaging(a)
        val next = opened(a) { a.findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick() }
        assertEquals(PictureArticleDetailActivity::class.java.name, next.component!!.className)
        assertTrue(next.getIntExtra("articleId", 0) > 0)
    }
}

// ---- shared by the video, found and channel tests ----

fun RecyclerView.count() = adapter?.itemCount ?: 0

/**
 * Waits until a view holder exists at adapter position i, since the row may not be laid out yet,
 * and returns its itemView for clicking.
 */
fun RecyclerView.row(i: Int): View {
    waitFor("row $i laid out") { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** MainActivity with tab [n] chosen; the tab's fragment once its view is there. */
inline fun <reified T : Fragment> tab(n: Int): T {
    // Home's foreshow dialog (at most every 6 h) is kept away: it would be shown into the tab left behind.
    PreferencesUtils.setPreference(RuntimeEnvironment.getApplication(), "forShow1", System.currentTimeMillis())
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Switching the tab creates the fragment; the wait requires an instance of T whose view
    // already exists, and the first such instance is returned.
    main.tabHost.currentTab = n
    waitFor("tab $n") { main.supportFragmentManager.fragments.any { it is T && it.view != null } }
    return main.supportFragmentManager.fragments.filterIsInstance<T>().first()
}

/**
 * Same wait as tab, but among the child fragments of a paged fragment.
 */
inline fun <reified T : Fragment> Fragment.page(): T {
    waitFor("page") { childFragmentManager.fragments.any { it is T && it.view != null } }
    return childFragmentManager.fragments.filterIsInstance<T>().first()
}

/** The activity [act] starts. */
fun opened(from: Activity, act: () -> Unit): Intent {
    // Runs the action, then takes the next started intent from the activity's shadow; this is null
    // when nothing was started.
    act()
    return shadowOf(from).nextStartedActivity
}

/** A finger drawn up the view, let go after it has stopped. */
fun swipeUp(v: View) {
    // All events share down time t, at 0, 40, 80 and 2000 ms: down 2 px above the bottom, through
    // the middle, to 2 px from the top, then up after a long still pause so the gesture ends
    // without a fling; each event is recycled after dispatch.
    val t = SystemClock.uptimeMillis()
    fun send(dt: Long, action: Int, y: Float) =
            MotionEvent.obtain(t, t + dt, action, v.width / 2f, y, 0).let { v.dispatchTouchEvent(it); it.recycle() }
    send(0, MotionEvent.ACTION_DOWN, v.height - 2f)
    send(40, MotionEvent.ACTION_MOVE, v.height / 2f)
    send(80, MotionEvent.ACTION_MOVE, 2f)
    send(2000, MotionEvent.ACTION_UP, 2f)
}

fun scrollToEnd(v: View) {
    var n = 0
    // Swipes at least once and stops when the view cannot scroll further down; the prefix ++n caps
    // the loop at 60 swipes in all.
    do swipeUp(v) while (v.canScrollVertically(1) && ++n < 60)
}

/** A list screen: first page, the next page on scroll, and a refresh back to the first page. */
fun checkPaging(a: Activity) {
    val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
    val srl = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    // The contract assumes a page size of 10, so page two makes 20.
    waitFor("first page") { rv.count() == 10 }
    scrollToEnd(rv)
    waitFor("second page") { rv.count() == 20 }
    pullToRefresh(srl)
    // The old items stay until page 0 arrives, and a load-more meanwhile leaves the refresh be.
    assertEquals(20, rv.count())
    (a as LoadMoreListener).onLoadMore()
    waitFor("refreshed") { rv.count() == 10 && !srl.isRefreshing }
}
