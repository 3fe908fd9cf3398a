/*
 * Two Robolectric tests of the second tab of TabVideoFragment: its latest-videos page and its
 * programme page. Each test waits for rows to appear and checks the bound texts against the
 * adapter's or activity's own data. It then exercises refresh and paging, and swaps App.viceApi
 * for a delegating or failing wrapper to see how a refresh copes with a late page or an error.
 * Finally it clicks a row and checks that the intent caught by opened targets
 * ArticleDetailActivity and carries that row's article id.
 */
package asia.digitalcreative.vice.vedio

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.TabVideoFragment
import asia.digitalcreative.vice.api.ViceApi
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.article.adapter.NormalArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.failing
import asia.digitalcreative.vice.found.count
import asia.digitalcreative.vice.found.opened
import asia.digitalcreative.vice.found.page
import asia.digitalcreative.vice.pullToRefresh
import asia.digitalcreative.vice.found.row
import asia.digitalcreative.vice.found.scrollToEnd
import asia.digitalcreative.vice.found.tab
import asia.digitalcreative.vice.waitFor
import kotlinx.android.synthetic.main.activity_video_category_article_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import rx.subjects.PublishSubject

@RunWith(ViceTestRunner::class)
class VideoTest {
    @Test
    fun latestVideosShowDurationsPageRefreshAndOpen() {
        val f = tab<TabVideoFragment>(1).page<VideoLatestFragment>()
        val rv = f.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page is expected to fill exactly 10 rows; the paging and refresh checks below
        // count in steps of 10.
        waitFor("videos") { rv.count() == 10 }
        val first = (rv.adapter as NormalArticleAdapter).articles!![0]
        val duration = rv.row(0).findViewById<TextView>(R.id.text_article_duration)
        assertEquals(View.VISIBLE, duration.visibility)
        // Without this check, an empty duration would pass the text comparison on the next line
        // with an empty TextView.
        assertTrue(first.videoDuration!!.isNotEmpty())
        assertEquals(first.videoDuration, duration.text.toString())

        // Scrolling the nested scroll view to its end is what asks for the next page, taking the
        // count from 10 to 20.
        scrollToEnd(f.view!!.findViewById(R.id.nestedScrollView))
        waitFor("next page") { rv.count() == 20 }
        val srl = f.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pullToRefresh(srl)
        // Load-more is asked for while the refresh runs; the expected count of 10 means no second
        // page ends up appended after the refresh.
        f.onLoadMore()
        waitFor("refreshed") { rv.count() == 10 && !srl.isRefreshing }
        // A refresh drops a page still on its way.
        val app = f.activity.application as App
        val api = app.viceApi!!
        val held = PublishSubject.create<List<Article>>()
        // Kotlin's "by" delegation sends every call except the one overridden to the real api kept
        // above.
        app.viceApi = object : ViceApi by api {
            // Only a request for a page above 0 gets the held subject, which emits nothing until
            // the test pushes into it; other calls still reach the real api.
            override fun getLastesVideoArticleList(page: Int) = if (page > 0) held else api.getLastesVideoArticleList(page)
        }
        f.onLoadMore()
        // Once the subject has an observer, the load-more request is in flight, so the refresh
        // below starts while that page is still on its way.
        waitFor("page on its way") { held.hasObservers() }
        pullToRefresh(srl)
        waitFor("refreshed again") { !srl.isRefreshing }
        // The late page is pushed only after the refresh has finished, fetched synchronously from
        // the real api.
        held.onNext(api.getLastesVideoArticleList(1).toBlocking().first())
        // Running the main looper delivers anything posted by the late page, so the count of 10
        // checks that it was dropped rather than merely not yet applied.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(10, rv.count())
        app.viceApi = failing(api, "getLastesVideoArticleList")
        pullToRefresh(srl)
        waitFor("failed refresh stops") { !srl.isRefreshing }

        val next = opened(f.activity) { rv.row(0).performClick() }
        assertEquals(ArticleDetailActivity::class.java.name, next.component!!.className)
        // first was read before any refresh, so this relies on the refreshed first page still
        // starting with the same article; getIntExtra's default 0 makes a missing extra fail.
        assertEquals(first.articleId, next.getIntExtra("articleId", 0))
    }

    @Test
    fun programmeOpensHeaderAndEpisodesThenDetail() {
        val f = tab<TabVideoFragment>(1).page<VideoTagFragment>()
        val grid = f.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("programmes") { grid.count() == 6 }
        // The captured intent is used below to build the programme activity directly through
        // Robolectric.
        val intent = opened(f.activity) { grid.row(0).performClick() }
        (f.activity.application as App).let { it.viceApi = failing(it.viceApi!!, "getVideoTagList") }
        val srl = f.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pullToRefresh(srl)
        waitFor("failed refresh stops") { !srl.isRefreshing }
        // setup() drives the activity through create, start and resume, so its loading starts
        // before the wait.
        val a = Robolectric.buildActivity(VideoCategoryArticleListActivity::class.java, intent).setup().get()
        waitFor("episodes") { a.recyclerView.count() == 4 }
        assertEquals("现场直击", a.text_title.text.toString())
        assertEquals("现场直击", a.name.text.toString())
        assertEquals("带着摄像机去最吵的现场。", a.description.text.toString())
        assertEquals("NOISEY", a.textview.text.toString())
        assertEquals(Color.parseColor("#5d3348"), (a.textview.background as ColorDrawable).color)
        // The shadow records which resource the icon's drawable was created from, so the check
        // needs no bitmap comparison.
        assertEquals(R.drawable.icon_noisey, shadowOf(a.icon.drawable).createdFromResId)

        val row = a.recyclerView.row(0)
        assertEquals("第4期", row.findViewById<TextView>(R.id.text_episode).text.toString())
        // The expected duration is read from the activity's own videoList, so this checks that row
        // 0 binds list entry 0.
        assertEquals(a.videoList!![0].duration, row.findViewById<TextView>(R.id.text_duration).text.toString())
        val detail = opened(a) { row.performClick() }
        assertEquals(ArticleDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(a.videoList!![0].articleId, detail.getIntExtra("articleId", 0))
    }
}
