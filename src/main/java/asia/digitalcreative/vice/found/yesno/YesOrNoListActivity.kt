/*
 * Shows a two-column grid of YesNo items fetched page by page from the app's viceApi. onCreate
 * requests page 0 and builds the adapter when it succeeds. onLoadMore runs from the scroll view's
 * load-more listener or after pull-to-refresh, and appends each fetched page to dataList, which
 * the adapter also holds. Only one subscription is kept: each new request unsubscribes the
 * previous one, and onDestroy unsubscribes the last.
 */
package asia.digitalcreative.vice.found.yesno

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.YesNoAdapter
import asia.digitalcreative.vice.data.YesNo
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener
import asia.digitalcreative.vice.widget.reachEnd
import asia.digitalcreative.vice.widget.resetLoadMore

import com.baoyz.widget.PullRefreshLayout
import com.quavoria.core.BaseActivity

import org.jetbrains.anko.horizontalMargin

import rx.Subscription

import unnamed.process

class YesOrNoListActivity : BaseActivity(), LoadMoreListener {

    var subscription: Subscription? = null
    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes what
     * the grid shows.
     */
    val dataList = ArrayList<YesNo>()
    var adapter: YesNoAdapter? = null
    /**
     * Number of the next page to request; it advances only after a non-empty result.
     */
    var page: Int = 0
    var app: App? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yes_or_no_list)
        findViewById<TextView>(R.id.text_title).text = "行不行"
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        app = application as App
        // On success page becomes 1, so the next onLoadMore asks for the second page; on failure
        // only the stack trace is printed.
        subscription = app?.viceApi?.getYesOrNoList(0)?.process()?.subscribe({
            findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
            dataList.addAll(it)
            adapter = YesNoAdapter(this)
            adapter?.yesNos = dataList
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            page = 1
        }, {
            it.printStackTrace()
        })
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<NestedScrollView>(R.id.nestedScrollView).addLoadMoreListener(this)
        // Refresh resets page and the end-of-list state, empties the shared list, then refetches
        // from page 0 through onLoadMore.
        findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            page = 0
            findViewById<NestedScrollView>(R.id.nestedScrollView).resetLoadMore()
            dataList.clear()
            adapter?.notifyDataSetChanged()
            onLoadMore()
        }
        // Margin scales with screen width: 1080 px gives 1080*8/375 = 23, and half of that, 11 by
        // integer division, is the horizontal margin.
        var margin = resources.displayMetrics.widthPixels * 8 / 375
        (findViewById<RecyclerView>(R.id.recyclerView).layoutParams as LinearLayout.LayoutParams).horizontalMargin = margin / 2
    }

    override fun onLoadMore() {
        // Cancelling the earlier request means only the latest response appends to dataList.
        subscription?.unsubscribe()
        subscription = app?.viceApi?.getYesOrNoList(page)?.process()?.subscribe({
            findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
            dataList.addAll(it)
            // The first page may have failed, leaving no adapter yet.
            if (adapter == null) {
                adapter = YesNoAdapter(this)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }
            adapter?.yesNos = dataList
            // An empty page marks the end so scrolling stops triggering loads; after an error page
            // is unchanged, so the next load asks for the same page.
            if (it.isEmpty()) {
                findViewById<NestedScrollView>(R.id.nestedScrollView).reachEnd()
            } else
                page++
        }, {
            findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
            it.printStackTrace()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending callbacks from touching this activity's views after it is destroyed.
        subscription?.unsubscribe()
    }
}
