/*
 * Shows a paged list of the latest video articles loaded through the app's viceApi. afterCreate
 * connects the RecyclerView to a NormalArticleAdapter, sends pull-to-refresh to refresh() and
 * reaching the bottom of the NestedScrollView to onLoadMore(), then loads the first page. Both
 * loaders share the one subscription slot, the articles list and the page counter. refresh()
 * restarts at page 0 and replaces the list, while onLoadMore() asks for page + 1 and appends to
 * it.
 */
package asia.digitalcreative.vice.vedio

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.NormalArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener

import com.baoyz.widget.PullRefreshLayout
import com.quavoria.core.BaseFragment

import rx.Subscription

class VideoLatestFragment : BaseFragment(), LoadMoreListener {
    /**
     * Holds the request now running; refresh() and onLoadMore() unsubscribe it before starting a
     * new one, and onDestroyView cancels it.
     */
    var subscription: Subscription? = null
    /**
     * Collects items across pages; this same list instance is given to the adapter after every
     * load.
     */
    var articles = ArrayList<Article>()
    /**
     * The last page that was appended. It only moves forward after a page has arrived.
     */
    var page = 0
    var adapter: NormalArticleAdapter? = null

    override fun getLayoutId() = R.layout.fragment_video_list

    override fun afterCreate(savedInstanceState: Bundle?) {
        adapter = NormalArticleAdapter(this)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Nested scrolling is off so the list scrolls with the enclosing NestedScrollView, whose
        // bottom triggers onLoadMore through addLoadMoreListener.
        view.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        // The divider follows the layout manager's orientation, vertical by default, and uses the
        // app's divider drawable.
        view.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                DividerItemDecoration(view.findViewById<RecyclerView>(R.id.recyclerView).context,
                        (view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).orientation).apply {
                    setDrawable(context.resources.getDrawable(R.drawable.divider))
                })
        view.findViewById<NestedScrollView>(R.id.nestedScrollView).addLoadMoreListener(this)
        view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            refresh()
        }
        refresh()
    }

    private fun refresh() {
        // A refresh always asks for page 0 and replaces the whole list; a running load-more is
        // dropped so its page cannot land on the fresh one.
        subscription?.unsubscribe()
        // If viceApi is null, the safe calls yield null, the subscription becomes null and no
        // request starts.
        subscription = (activity.application as App).viceApi?.getLastesVideoArticleList(0)
                ?.process()
                ?.subscribe({
                    view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // The list now holds only the first page again
                    page = 0
                    articles.clear()
                    articles.addAll(it)
                    adapter?.articles = articles
                    adapter?.notifyDataSetChanged()
                }, {
                    view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                })

    }

    override fun onLoadMore() {
        // A running refresh is left to finish; any other request still running is cancelled so an
        // older response cannot change the list after this one.
        if (view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) return
        subscription?.unsubscribe()
        // Example: after a refresh and two successful load-mores, page is 2, so this call requests
        // page 3.
        subscription = (activity.application as App).viceApi?.getLastesVideoArticleList(page + 1)
                ?.process()
                ?.subscribe({
                    // The counter advances only on success, so a failed request leaves page as it
                    // was and the next scroll asks for the same page again.
                    page++
                    articles.addAll(it)
                    adapter?.articles = articles
                    adapter?.notifyDataSetChanged()
                }, {
                })
    }

    override fun onDestroyView() {
        // Cancelling here keeps late responses from reaching view.findViewById after the view is
        // gone.
        subscription?.unsubscribe()
        super.onDestroyView()
    }
}
