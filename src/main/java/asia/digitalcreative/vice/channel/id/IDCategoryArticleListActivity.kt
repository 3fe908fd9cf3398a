/*
 * Shows a paginated list of articles for one category, whose JSON arrives in the "category" intent
 * extra. The first page (index 0) is fetched in onCreate, pull-to-refresh fetches page 0 again,
 * and onLoadMore fetches the next page. All three paths share the articles list, the page counter
 * and the single subscription field. Each new refresh or page request cancels the one before it,
 * and onDestroy cancels whatever is still running.
 */
package asia.digitalcreative.vice.channel.id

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

import com.baoyz.widget.PullRefreshLayout
import com.google.gson.Gson
import com.quavoria.core.BaseActivity

import kotlinx.android.synthetic.main.activity_noisey_article_list.*

import rx.Subscription

import unnamed.process

class IDCategoryArticleListActivity : BaseActivity(), LoadMoreListener {
    var app: App? = null
    var adapter: ChannelArticleAdapter? = null
    /**
     * Each adapter is given this same list, so items added here show up in the adapter once it is
     * notified.
     */
    val articles: ArrayList<Article> = ArrayList()
    /**
     * Index of the last page added to the list: after the first load it is 0, and after two
     * load-mores it is 2.
     */
    var page: Int = 0
    var category: Category? = null
    var subscription: Subscription? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noisey_article_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // If the extra cannot be parsed, the activity closes before any request is made.
        try {
            category = Gson().fromJson(intent.getStringExtra("category"), Category::class.java)
        } catch (e: Exception) {
            finish()
            return
        }
        app = application as App
        subscription = app?.viceApi
                ?.getIDArticleListByCategoryId(category!!.id, 0)
                ?.process()
                ?.subscribe({
                    articles.addAll(it)
                    // The adapter is only created once the first page arrives, so it stays null
                    // until then.
                    adapter = ChannelArticleAdapter(this@IDCategoryArticleListActivity).apply { this.articles = this@IDCategoryArticleListActivity.articles }
                    recyclerView.adapter = adapter
                    page = 0
                }, { it.printStackTrace() })
        recyclerView.addLoadMoreListener(this)
        back.setOnClickListener { finish() }
        text_title.text = category?.name
        // The divider follows the layout manager's orientation, which is vertical by default.
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager).orientation)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider))
        recyclerView.addItemDecoration(dividerItemDecoration)
        swipeRefreshLayout.setOnRefreshListener {
            subscription?.unsubscribe()
            subscription = app?.viceApi
                    ?.getIDArticleListByCategoryId(category!!.id, 0)
                    ?.process()
                    ?.subscribe({
                        swipeRefreshLayout.isRefreshing = false
                        // A refresh reloads from the first page, so the old list is replaced
                        articles.clear()
                        articles.addAll(it)
                        adapter = ChannelArticleAdapter(this@IDCategoryArticleListActivity).apply { this.articles = this@IDCategoryArticleListActivity.articles }
                        recyclerView.adapter = adapter
                        page = 0
                    }, { swipeRefreshLayout.isRefreshing = false })
        }
    }

    override fun onLoadMore() {
        // A running refresh is left to finish; any earlier page request is cancelled first so two
        // responses never append to the list at once.
        if (swipeRefreshLayout.isRefreshing) return
        subscription?.unsubscribe()
        subscription = app?.viceApi
                ?.getIDArticleListByCategoryId(category!!.id, page + 1)
                ?.process()
                ?.subscribe({
                    articles.addAll(it)
                    // If the first page has not arrived yet the adapter is still null, so this
                    // result only grows the list.
                    adapter?.articles = articles
                    adapter?.notifyDataSetChanged()
                    // The counter only moves on success, so after a failed request the next
                    // load-more asks for the same page again.
                    page += 1
                }, { it.printStackTrace() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a late response from touching views after the activity is gone.
        subscription?.unsubscribe()
    }
}
