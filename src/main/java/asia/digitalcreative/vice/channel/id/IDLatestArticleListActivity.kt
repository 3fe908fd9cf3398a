/*
 * Shows a paged list of articles from viceApi.getIDArticles in a RecyclerView. onCreate requests
 * page 0 and builds the adapter when it arrives, pull-to-refresh replaces the list with a fresh
 * page 0, and onLoadMore appends the next page. Every request is held in the one subscription
 * field, so starting a refresh or a page load cancels whatever was outstanding, and onDestroy
 * cancels the last one.
 */
package asia.digitalcreative.vice.channel.id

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

class IDLatestArticleListActivity : BaseActivity(), LoadMoreListener {

    /**
     * Null until onCreate assigns it, so every API call goes through safe calls.
     */
    var app: App? = null
    var subscription: Subscription? = null
    var adapter: ChannelArticleAdapter? = null

    /**
     * Holds every loaded item in page order; each adapter is handed this list and later pages are
     * appended to it.
     */
    val articles = ArrayList<Article>()
    /**
     * Number of the last page that loaded successfully; the next load asks for page + 1.
     */
    var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noisey_article_list)

        this.recyclerView.layoutManager = LinearLayoutManager(this)

        app = application as App
        // The adapter is created only once this first response arrives, so the list stays empty
        // until then, and a failure only prints the stack trace.
        subscription = app?.viceApi?.getIDArticles(0)
                ?.process()
                ?.subscribe({
                    articles.addAll(it)
                    adapter = ChannelArticleAdapter(this@IDLatestArticleListActivity)
                    adapter?.articles = articles
                    recyclerView.adapter = adapter
                    page = 0
                }, { it.printStackTrace() })

        recyclerView.addLoadMoreListener(this)
        back.setOnClickListener { finish() }

        text_title.text = "最新"


        // The divider follows the layout manager's orientation, vertical by default for
        // LinearLayoutManager.
        val mDividerItemDecoration = DividerItemDecoration(
                recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager).orientation)

        mDividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider))
        recyclerView.addItemDecoration(mDividerItemDecoration)

        swipeRefreshLayout.setOnRefreshListener(PullRefreshLayout.OnRefreshListener {
            // Cancel first so a late response from the old request cannot append to the list after
            // it is replaced; the old items stay until page 0 arrives.
            subscription?.unsubscribe()
            subscription = app?.viceApi?.getIDArticles(0)
                    ?.process()
                    ?.subscribe({
                        // The spinner is stopped on success and on error alike; on error the old
                        // items remain.
                        swipeRefreshLayout.setRefreshing(false)
                        articles.clear()
                        articles.addAll(it)
                        adapter = ChannelArticleAdapter(this@IDLatestArticleListActivity)
                        adapter?.articles = articles
                        recyclerView.adapter = adapter
                        page = 0
                    }, { swipeRefreshLayout.setRefreshing(false) })
        })
    }

    override fun onLoadMore() {
        // Only one request is tracked, so no page loads while a refresh runs, and a page load
        // cancels an earlier one still in flight.
        if (swipeRefreshLayout.isRefreshing) return
        subscription?.unsubscribe()
        subscription = app?.viceApi?.getIDArticles(page + 1)
                ?.process()
                ?.subscribe({
                    articles.addAll(it)
                    adapter?.articles = articles
                    adapter?.notifyDataSetChanged()
                    // Incremented only on success: after page 0, a failed request for page 1
                    // leaves page at 0, so the next scroll asks for page 1 again.
                    page += 1
                }, { it.printStackTrace() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the outstanding request so its callbacks do not touch the views after the
        // activity is destroyed.
        subscription?.unsubscribe()
    }
}
