/*
 * Shows a paged list of articles for one category, which is read as JSON from the "category"
 * intent extra. onCreate parses the category, requests page 0, and wires up back navigation, the
 * title, dividers, pull-to-refresh and load-more. Every request is held in the single subscription
 * field, which refresh and load-more replace and onDestroy cancels. Every adapter instance gets
 * the same articles list, and page holds the index of the last page added.
 */
package asia.digitalcreative.vice.channel.noisey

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

class NoiseyCategoryArticleListActivity : BaseActivity(), LoadMoreListener {

    /**
     * Lives as long as the activity; each new adapter is handed this same list rather than a copy.
     */
    val articles = ArrayList<Article>()
    var subscription: Subscription? = null
    /**
     * Load-more asks for page + 1 and only increments this once that page arrives.
     */
    var page = 0
    var adapter: ChannelArticleAdapter? = null

    var app: App? = null

    var category: Category? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noisey_article_list)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // If parsing throws, the activity finishes and returns before any request is made.
        try {
            category = Gson().fromJson(intent.getStringExtra("category"), Category::class.java)
        } catch (ex: Exception) {
            finish()
            return
        }
        app = application as App
        // The adapter is only created once page 0 arrives; until then a load-more result is added
        // to articles alone. Errors are only printed.
        subscription = app?.viceApi
                ?.getNoiseyArticleListByCategoryId(category!!.id,0)
                ?.process()
                ?.subscribe({
                    articles.addAll(it)
                    adapter = ChannelArticleAdapter(this)
                    adapter?.articles = articles
                    recyclerView.adapter = adapter
                    page = 0
                }, Throwable::printStackTrace)

        recyclerView.addLoadMoreListener(this)

        back.setOnClickListener {
            finish()
        }
        text_title.text = category?.name

        val dividerItemDecor = DividerItemDecoration(recyclerView.context,
                (recyclerView.layoutManager as LinearLayoutManager).orientation)
        dividerItemDecor.setDrawable(resources.getDrawable(R.drawable.divider))
        recyclerView.addItemDecoration(dividerItemDecor)

        swipeRefreshLayout.setOnRefreshListener(PullRefreshLayout.OnRefreshListener {
            // Cancels any pending request, so a late load-more result cannot append to the
            // refreshed list; the old items stay until page 0 arrives.
            subscription?.unsubscribe()
            subscription = app?.viceApi
                    ?.getNoiseyArticleListByCategoryId(category!!.id,0)
                    ?.process()
                    ?.subscribe({
                        swipeRefreshLayout.setRefreshing(false)
                        // Clearing first leaves only page 0. For example, after pages 0 to 2 are
                        // loaded, page is 2; a refresh sets it to 0, so the next load-more asks
                        // for page 1 again.
                        articles.clear()
                        articles.addAll(it)
                        adapter = ChannelArticleAdapter(this)
                        adapter?.articles = articles
                        recyclerView.adapter = adapter
                        page = 0
                    }, {
                        // On error only the spinner stops; the old articles and page are kept.
                        swipeRefreshLayout.setRefreshing(false)
                    })
        })
    }

    override fun onLoadMore() {
        // Only one request runs at a time; nothing loads while a refresh runs, and a load
        // replaces an earlier load.
        if (swipeRefreshLayout.isRefreshing) return
        subscription?.unsubscribe()
        subscription = app?.viceApi
                ?.getNoiseyArticleListByCategoryId(category!!.id, page + 1)
                ?.process()
                ?.subscribe({
                    articles.addAll(it)
                    // Assigns the same list again, so notifyDataSetChanged is what makes the new
                    // rows appear. For example, with only page 0 shown, this request was for page
                    // 1, and page becomes 1.
                    adapter?.articles = articles
                    adapter?.notifyDataSetChanged()
                    page++
                }, Throwable::printStackTrace)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending request so that no result reaches the views after the activity is
        // destroyed.
        subscription?.unsubscribe()
    }

}
