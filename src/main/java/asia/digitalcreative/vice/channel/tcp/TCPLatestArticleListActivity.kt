/*
 * Shows a paged list of articles from viceApi.getTCPArticles in a RecyclerView, with
 * pull-to-refresh and load-more on scroll. onCreate fetches page 0 and builds the adapter. A
 * refresh replaces the list with page 0, and onLoadMore appends page + 1. All three paths share
 * the articles list, the page counter and the single subscription field, which holds the pending
 * request and is cancelled in onDestroy.
 */
package asia.digitalcreative.vice.channel.tcp

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.ChannelArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener

import com.baoyz.widget.PullRefreshLayout
import com.quavoria.core.BaseActivity

import kotlinx.android.synthetic.main.activity_noisey_article_list.*

import rx.Subscription

import unnamed.process

/**
 * 今日创想计划 article list
 */
class TCPLatestArticleListActivity: BaseActivity(), LoadMoreListener {
    /**
     * Grows as pages arrive and is cleared only when a refresh succeeds.
     */
    val articles: ArrayList<Article> = ArrayList()
    var adapter: ChannelArticleAdapter? = null
    var subscription: Subscription? = null
    var app: App? = null

    /**
     * Index of the last page loaded; it is reset to 0 when page 0 arrives and raised only after a
     * later page succeeds, so a failed load asks for the same page again. For example, after pages
     * 0 and 1 have loaded, page is 1 and the next load requests 2.
     */
    var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noisey_article_list)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        
        app = application as App
        // On success this creates and attaches the adapter, so no adapter exists until the first
        // page arrives; errors are only printed.
        subscription = app?.viceApi?.getTCPArticles(0)?.process()?.subscribe({
            articles.addAll(it)
            adapter = ChannelArticleAdapter(this@TCPLatestArticleListActivity)
            adapter?.articles = articles
            recyclerView.adapter = adapter
            page = 0
        }, { it.printStackTrace() })
        recyclerView.addLoadMoreListener(this)
        back.setOnClickListener { finish() }
        text_title.text = "今日创想计划"

        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, 
                (recyclerView.layoutManager as LinearLayoutManager).orientation)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider))
        recyclerView.addItemDecoration(dividerItemDecoration)


        swipeRefreshLayout.setOnRefreshListener(object : PullRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Cancel the pending request, so a late page can't be appended to the refreshed
                // list; the old items stay until page 0 arrives.
                subscription?.unsubscribe()
                subscription = app?.viceApi?.getTCPArticles(0)?.process()?.subscribe({
                    // The spinner is stopped on both success and failure.
                    swipeRefreshLayout.isRefreshing = false
                    articles.clear()
                    articles.addAll(it)
                    adapter = ChannelArticleAdapter(this@TCPLatestArticleListActivity)
                    adapter?.articles = articles
                    recyclerView.adapter = adapter
                    page = 0
                }, { swipeRefreshLayout.isRefreshing = false })
            }
        })
    }

    override fun onLoadMore() {
        // Only one request is kept; no page loads while a refresh runs, and a page load cancels
        // an earlier one.
        if (swipeRefreshLayout.isRefreshing) return
        subscription?.unsubscribe()
        subscription = app?.viceApi?.getTCPArticles(page + 1)?.process()?.subscribe({
            articles.addAll(it)
            adapter?.articles = articles
            adapter?.notifyDataSetChanged()
            page ++
        }, { it.printStackTrace() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending request so its callback no longer runs after the activity is gone.
        subscription?.unsubscribe()
    }
}
