/*
 * Shows a paged list of the hottest video articles in a NormalArticleAdapter. afterCreate sets up
 * the list and fetches page 0, replacing the adapter's articles. onLoadMore, called through the
 * load-more listener, fetches page + 1 and appends the result. page only advances after a page
 * arrives, so a request that fails is sent again with the same number next time. Only one
 * subscription is held; it is cancelled before each new load and when the view is destroyed.
 */
package asia.digitalcreative.vice.vedio

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.NormalArticleAdapter
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener
import com.quavoria.core.BaseFragment
import kotlinx.android.synthetic.main.fragment_video_list.view.*
import rx.Subscription

class VideoHotFragment : BaseFragment(), LoadMoreListener {

    var adapter: NormalArticleAdapter? = null
    /**
     * This is the index of the last page loaded, starting at 0 to match the first request.
     */
    var page = 0

    var subscription: Subscription? = null

    override fun getLayoutId() = R.layout.fragment_video_list

    override fun afterCreate(savedInstanceState: Bundle?) {
        adapter = NormalArticleAdapter(this)
        view!!.recyclerView.layoutManager = LinearLayoutManager(context)
        view!!.recyclerView.adapter = adapter
        view!!.recyclerView.isNestedScrollingEnabled = false

        view!!.recyclerView.addItemDecoration(DividerItemDecoration(view!!.recyclerView.context,
                (view!!.recyclerView.layoutManager as LinearLayoutManager).orientation).apply {
            setDrawable(resources.getDrawable(R.drawable.divider))
        })
        // The fragment registers itself, so scrolling near the end calls onLoadMore.
        view!!.recyclerView.addLoadMoreListener(this)

        subscription = (activity!!.application as App).viceApi?.getHotestVideoArticleList(0)
                ?.process()
                ?.subscribe({
                    adapter?.articles = it
                    adapter?.notifyDataSetChanged()
                }, {})
    }


    override fun onLoadMore() {
        // Cancelling the pending request means a slow page cannot arrive after a newer one and be
        // appended out of order.
        subscription?.unsubscribe()
        subscription = (activity!!.application as App).viceApi?.getHotestVideoArticleList(page + 1)
                ?.process()
                ?.subscribe({
                    // For example, with page at 2, page 3 is requested, and page becomes 3 only
                    // when that response arrives.
                    page++
                    adapter?.articles = adapter?.articles.orEmpty() + it
                    adapter?.notifyDataSetChanged()
                }, {})
    }

    override fun onDestroyView() {
        // The request is cancelled before the view goes away, so no callback updates a dead list.
        subscription?.unsubscribe()
        super.onDestroyView()
    }
}
