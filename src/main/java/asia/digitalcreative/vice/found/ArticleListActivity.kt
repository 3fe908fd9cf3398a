/*
 * Shows a paged list of articles for a category that arrives as JSON in the intent, fetched
 * through the app's viceApi with an endpoint name picked by the tag extra. onCreate loads page 0,
 * pull-to-refresh reloads page 0 in place, and onLoadMore appends the page held in page. All
 * requests share one subscription field, so a newer request replaces the stored one and onDestroy
 * cancels whatever is pending.
 */
package asia.digitalcreative.vice.found

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.NormalArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.data.Category
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener

import com.google.gson.Gson
import com.quavoria.core.BaseActivity

import kotlinx.android.synthetic.main.activity_noisey_article_list.*

import rx.Subscription

import unnamed.process

class ArticleListActivity : BaseActivity(), LoadMoreListener {
    /**
     * Endpoint name passed to getArticleList; stays empty if tag is neither 1 nor 2.
     */
    var type = ""
    /**
     * Next page index to request: 1 after page 0 loads, then incremented after each appended page.
     */
    var page = 0
    var app: App? = null
    var category: Category? = null
    var subscription: Subscription? = null
    val articles = ArrayList<Article>()
    var adapter: NormalArticleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noisey_article_list)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // A missing extra defaults to 1 and so selects the topic endpoint.
        val tag = intent.getIntExtra("tag", 1)
        if (tag == 1) {
            type = "getArticleListByTopicId"
        }
        if (tag == 2) {
            type = "getArticleListByCategoryId"
        }
        try {
            // A category string Gson cannot parse closes the activity before any request is made.
            category = Gson().fromJson(intent.getStringExtra("category"), Category::class.java)
        } catch (any: Exception) {
            finish()
            return
        }
        app = application as App
        // On error only the stack trace is printed, so no adapter is set and page stays 0.
        subscription = app?.viceApi?.getArticleList(type, category!!.id, 0)?.process()?.subscribe(
                {
                    articles.addAll(it)
                    adapter = NormalArticleAdapter(this)
                    adapter!!.articles = articles
                    recyclerView.adapter = adapter
                    page = 1
                }, { it.printStackTrace() })
        back.setOnClickListener {
            finish()
        }
        text_title.text = category?.name

        val dividerItemDecoration = DividerItemDecoration(recyclerView.context,
                (recyclerView.layoutManager as LinearLayoutManager).orientation)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider))
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.addLoadMoreListener(this)

        swipeRefreshLayout.setOnRefreshListener {
            // Cancel first so a pending load-more cannot append to the refreshed list.
            subscription?.unsubscribe()
            subscription = app?.viceApi?.getArticleList(type, category!!.id, 0)?.process()?.subscribe(
                    {
                        // Clears and refills the same list instance, then rebuilds the adapter and
                        // resets page to 1.
                        swipeRefreshLayout.setRefreshing(false)
                        articles.clear()
                        articles.addAll(it)
                        adapter = NormalArticleAdapter(this)
                        adapter!!.articles = articles
                        recyclerView.adapter = adapter
                        page = 1
                    }, { swipeRefreshLayout.setRefreshing(false) })
        }
    }

    override fun onLoadMore() {
        // Load-more does nothing while a refresh runs, and cancels the previous request; page
        // advances only on success, so a failed or cancelled page is fetched again.
        if (swipeRefreshLayout.isRefreshing) return
        subscription?.unsubscribe()
        subscription = app?.viceApi?.getArticleList(type, category!!.id, page)?.process()?.subscribe(
                {
                    articles.addAll(it)
                    // The adapter already holds this same list, so the appended items are what it
                    // shows.
                    adapter?.articles = articles
                    page += 1
                }, { it.printStackTrace() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending request so its callback cannot reach the views after destruction.
        subscription?.unsubscribe()
    }
}
