/*
 * Shows a paged list of album articles in a RecyclerView. It loads page 0 on creation and on
 * pull-to-refresh, and loads the next page when the list asks for more. All three loads share the
 * articles list, the page counter and one subscription slot. The first load and each refresh build
 * a fresh adapter and set page to 1, while load-more appends and increments page. Only the latest
 * request is held, and onDestroy releases it.
 */
package asia.digitalcreative.vice.article

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.PictureArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener
import com.quavoria.core.BaseActivity
import kotlinx.android.synthetic.main.activity_noisey_article_list.*
import rx.Subscription
import unnamed.process

class PictureArticleListActivity : BaseActivity(), LoadMoreListener {
    val articles = arrayListOf<Article>()
    /**
     * Index of the next page to request: 0 until the first page arrives, then one past the last
     * page loaded, so after page 1 loads it becomes 2.
     */
    var page = 0
    var adapter: PictureArticleAdapter? = null
    /**
     * Holds only the request in flight; each new load overwrites it, so only the newest one can be
     * cancelled.
     */
    var subscription: Subscription? = null
    var app: App? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noisey_article_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        text_title.text = "图集"
        app = application as App

        subscription = app?.viceApi?.getAlbumsArticleList(0)?.process()?.subscribe({
            articles.addAll(it)
            adapter = PictureArticleAdapter(this)
            adapter?.articles = articles
            recyclerView.adapter = adapter
            page = 1
        }, {
            it.printStackTrace()
        })

        back.setOnClickListener {
            finish()
        }

        // The divider follows the layout manager's orientation, which is vertical for this default
        // LinearLayoutManager.
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager).orientation)

        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider))
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.addLoadMoreListener(this)
        swipeRefreshLayout.setOnRefreshListener {
            // Drops any request still pending so its result isn't added to the list after it is
            // replaced.
            subscription?.unsubscribe()
            subscription = app?.viceApi?.getAlbumsArticleList(0)?.process()?.subscribe({
                swipeRefreshLayout.setRefreshing(false)
                articles.clear()
                articles.addAll(it)
                adapter = PictureArticleAdapter(this)
                adapter?.articles = articles
                recyclerView.adapter = adapter
                page = 1
            }, {
                swipeRefreshLayout.setRefreshing(false)
                it.printStackTrace()
            })
        }
    }

    override fun onLoadMore() {
        // Only one request runs at a time; nothing loads while a refresh runs, and a load cancels
        // an earlier load.
        if (swipeRefreshLayout.isRefreshing) return
        subscription?.unsubscribe()
        subscription = app?.viceApi?.getAlbumsArticleList(page)?.process()?.subscribe({
            articles.addAll(it)
            // Reuses the existing adapter; if the first load has not finished, adapter is null and
            // the new items are kept only in articles.
            adapter?.articles = articles
            page++
        }, {
            it.printStackTrace()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.unsubscribe()
    }
}
