/*
 * Shows a paged list of articles for the stored subscription ids, loaded through the app's API.
 * Each successful response is added to one growing list that is handed to the adapter, and then
 * the page number is moved on. Creating the view and pull-to-refresh both reset the page and the
 * list before loading. Scrolling near the end calls the same loader through onLoadMore. Each load
 * first cancels the previous request, and destroying the view cancels any request still running.
 */
package asia.digitalcreative.vice.home.subscribe

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.NormalArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.util.PreferencesUtils
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener

import com.baoyz.widget.PullRefreshLayout
import com.quavoria.core.BaseFragment

import rx.Subscription

class SubscribeResultFragment : BaseFragment(), LoadMoreListener {

    var adapter: NormalArticleAdapter? = null
    /**
     * Read once in afterCreate. loadArticles asserts it is non-null, so afterCreate must run
     * before the first load.
     */
    var ids: String? = null
    /**
     * Next page to request. It goes up only after a successful response, so a failed load-more
     * asks for the same page again; after two successful loads it is 2.
     */
    var page: Int = 0
    var subscription: Subscription? = null
    /**
     * Every loaded page piles up here, and this same list object is given to the adapter.
     */
    var articles:ArrayList<Article> = ArrayList()

    override fun afterCreate(savedInstanceState: Bundle?) {
        ids = PreferencesUtils.getStringPreference(context, "subscribeIds", "")
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = NormalArticleAdapter(activity)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).addLoadMoreListener(this)

        // A view made again (tab left and shown) starts over from page 0 as well.
        page = 0
        articles.clear()
        loadArticles()
        // The list is cleared and the adapter notified before reloading, so old rows vanish at
        // once instead of staying until the first page arrives.
        this.view!!.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            page = 0
            articles.clear()
            adapter?.notifyDataSetChanged()
            loadArticles()
        }
    }

    private fun loadArticles() {
        // Dropping a pending request keeps two responses from both appending, for example when a
        // refresh starts while a load-more is still running.
        subscription?.unsubscribe()

        // If viceApi is null, the ?. chain leaves subscription null and no request is made.
        subscription = (activity.application as App).viceApi?.getArticleListByAlbumsIds(ids!!, page)?.process()?.subscribe({
            // The spinner is stopped on success and on error alike; on error the page and the list
            // stay unchanged.
            view!!.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
            articles.addAll(it)
            adapter?.articles = articles
            adapter?.notifyDataSetChanged()
            page += 1
        }, { _ ->
            view!!.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        })
    }

    override fun onLoadMore() {
        loadArticles()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_subscribe_result
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops callbacks from reaching view!! after the view is gone.
        subscription?.unsubscribe()
    }
}
