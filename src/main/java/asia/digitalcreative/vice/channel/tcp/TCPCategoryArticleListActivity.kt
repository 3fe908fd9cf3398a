/*
 * Shows a paged list of articles for one category, which is passed as JSON in the intent. It loads
 * page 0 on start, the next page whenever the list signals load-more, and page 0 again on
 * pull-to-refresh. All three paths share the articles list, the page counter and one subscription
 * field. Refresh and load-more unsubscribe that field before replacing it, so only the latest of
 * their requests can deliver.
 */
package asia.digitalcreative.vice.channel.tcp

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.ChannelArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.data.Category
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener

import com.google.gson.Gson
import com.quavoria.core.BaseActivity

import kotlinx.android.synthetic.main.activity_noisey_article_list.*

import rx.Subscription

import unnamed.process

class TCPCategoryArticleListActivity : BaseActivity(), LoadMoreListener {
    var subscription: Subscription? = null
    var app: App? = null
    val articles = ArrayList<Article>()

    var adapter: ChannelArticleAdapter? = null
    var category: Category? = null
    /**
     * Index of the last page appended. It rises only after a load succeeds, so a failed request
     * asks for the same page next time.
     */
    var page = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noisey_article_list)

        recyclerView.layoutManager = LinearLayoutManager(this)

        // Every request needs the category id, so a parse failure closes the screen at once.
        try {
            category = Gson().fromJson<Category>(intent.getStringExtra("category"), Category::class.java)

        } catch (e: Exception) {
            finish()
            return
        }
        app = application as App
        // The adapter is first created when page 0 arrives. Errors on this first load are only
        // printed.
        subscription = app?.viceApi?.getTCPArticleListByCategoryId(category!!.id, 0)?.process()?.subscribe({ pageArticles: List<Article> ->
            articles.addAll(pageArticles)
            adapter = ChannelArticleAdapter(this)
            adapter?.articles = articles
            recyclerView.adapter = adapter
            page = 0
        }, Throwable::printStackTrace)

        recyclerView.addLoadMoreListener(this)

        back.setOnClickListener { finish() }
        text_title.text = category?.name
        val divider = DividerItemDecoration(recyclerView.context,
                (recyclerView.layoutManager as LinearLayoutManager).orientation)
        divider.setDrawable(resources.getDrawable(R.drawable.divider))
        recyclerView.addItemDecoration(divider)

        swipeRefreshLayout.setOnRefreshListener {
            // Cancels any pending request, so an older response can't append to the fresh list;
            // the old items stay until page 0 arrives.
            subscription?.unsubscribe()
            // On success the list is cleared and refilled with page 0. The counter resets, so the
            // next load-more asks for page 1.
            subscription = app?.viceApi?.getTCPArticleListByCategoryId(category!!.id, 0)?.process()?.subscribe({ pageArticles: List<Article> ->
                articles.clear()
                articles.addAll(pageArticles)
                swipeRefreshLayout.isRefreshing = false
                adapter = ChannelArticleAdapter(this)
                adapter?.articles = articles
                recyclerView.adapter = adapter
                page = 0
            }, {
                swipeRefreshLayout.isRefreshing = false

            })
        }
    }

    override fun onLoadMore() {
        // A running refresh is left to finish.
        if (swipeRefreshLayout.isRefreshing) return
        subscription?.unsubscribe()
        // Example: after page 0 and two load-mores, page is 2, so this requests page 3.
        subscription = app?.viceApi?.getTCPArticleListByCategoryId(category!!.id, page + 1)?.process()?.subscribe({
            articles.addAll(it)
            adapter?.articles = articles
            adapter?.notifyDataSetChanged()
            page++
        }, Throwable::printStackTrace)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending request so no callback runs after the views are destroyed.
        subscription?.unsubscribe()
    }
}
