/*
 * Shows a paged list of articles from viceApi.getNoiseyArticles, loading page 0 on creation and
 * again on each pull-to-refresh. Further pages are requested when the RecyclerView signals it
 * wants more. Every load goes through the single subscription field, which is cancelled before a
 * new request starts and again in onDestroy. All results go into the shared articles list, and
 * page tracks the last page loaded.
 */
package asia.digitalcreative.vice.channel.noisey

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.ChannelArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener

import com.quavoria.core.BaseActivity

import kotlinx.android.synthetic.main.activity_noisey_article_list.*

import rx.Subscription

import unnamed.process

class NoiseyLatestArticleListActivity: BaseActivity(), LoadMoreListener {
    var app: App?=null
    var adapter: ChannelArticleAdapter?=null
    var subscription: Subscription?=null
    /**
     * Holds the index of the last page added to the list. Every page-0 load resets it to 0, and
     * each successful load-more raises it by one, so the next request asks for page+1.
     */
    var page=0
    /**
     * This one list is shared by every load and is handed to each adapter.
     */
    val articles= arrayListOf<Article>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noisey_article_list)
        recyclerView.layoutManager=LinearLayoutManager(this)
        app=application as App
        subscription=app?.viceApi?.getNoiseyArticles(0)?.process()?.subscribe({
            articles.addAll(it)
            adapter=ChannelArticleAdapter(this)
            adapter?.articles=articles
            recyclerView.adapter=adapter
            page=0
        },{
            it.printStackTrace()
        })
        recyclerView.addLoadMoreListener(this)
        back.setOnClickListener {
            finish()
        }
        text_title.text="最新";
        val decoration= DividerItemDecoration(recyclerView.context,(recyclerView.layoutManager as LinearLayoutManager).orientation)
        decoration.setDrawable(resources.getDrawable(R.drawable.divider))
        recyclerView.addItemDecoration(decoration)
        swipeRefreshLayout.setOnRefreshListener {
            // Cancelling the previous request first means its callback no longer runs after the
            // refresh starts.
            subscription?.unsubscribe()
            subscription=app?.viceApi?.getNoiseyArticles(0)?.process()?.subscribe({
                swipeRefreshLayout.setRefreshing(false)
                // The list is emptied when page 0 arrives, so the fresh page replaces the old
                // items instead of extending them.
                articles.clear()
                articles.addAll(it)
                adapter=ChannelArticleAdapter(this)
                adapter?.articles=articles
                recyclerView.adapter=adapter
                page=0
            },{
                swipeRefreshLayout.setRefreshing(false)
            })
        }
    }

    override fun onLoadMore() {
        // A running refresh is left to finish.
        if (swipeRefreshLayout.isRefreshing) return
        subscription?.unsubscribe()
        // For example, after page 2 has loaded, page is 2 and page 3 is requested. Because page is
        // only raised in the success callback, a failed request is retried with the same number.
        subscription=app?.viceApi?.getNoiseyArticles(page+1)?.process()?.subscribe({
            articles.addAll(it)
            adapter?.articles = articles
            page+=1
        },{
            it.printStackTrace()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing here keeps a pending response from touching the views after the activity
        // is destroyed.
        subscription?.unsubscribe()
    }
}
