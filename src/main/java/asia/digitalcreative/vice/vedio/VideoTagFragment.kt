/*
 * Shows the video tag list as a two-column grid with pull-to-refresh. afterCreate sets a
 * GridLayoutManager, connects refresh to updateData, loads once, then gives the RecyclerView
 * margins of half the same screen-width padding that VideoTagAdapter uses. Each successful load
 * builds a new VideoTagAdapter over the returned list instead of updating an existing one.
 */
package asia.digitalcreative.vice.vedio

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R

import com.baoyz.widget.PullRefreshLayout
import com.quavoria.core.BaseFragment

import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalMargin

import rx.Subscription

class VideoTagFragment : BaseFragment() {
    var subscription: Subscription? = null
    override fun getLayoutId() = R.layout.fragment_video_list

    override fun afterCreate(savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 2)
        view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { updateData() }
        updateData()

        val dm = resources.displayMetrics
        // Example: a screen 1080 px wide gives padding 23, so each margin is 11.
        val padding = dm.widthPixels * 8 / 375

        (view.findViewById<RecyclerView>(R.id.recyclerView).layoutParams as LinearLayout.LayoutParams).apply {
            verticalMargin = padding / 2
            horizontalMargin = padding / 2
        }.let { view.findViewById<RecyclerView>(R.id.recyclerView).layoutParams = it }

        view.findViewById<RecyclerView>(R.id.recyclerView).requestLayout()
        // Nested scrolling is turned off so the grid scrolls with its enclosing scroll container.
        view.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
    }

    private fun updateData() {
        // Only the latest request is stored here, and onDestroyView cancels it; a null viceApi
        // leaves it null and nothing loads.
        subscription = (activity.application as App).viceApi?.getVideoTagList()?.process()
                ?.subscribe({
                    view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // Replacing the adapter redraws the whole grid with the new categories.
                    view.findViewById<RecyclerView>(R.id.recyclerView).adapter = VideoTagAdapter(this, it)
                }, {
                    // On error the grid keeps its current adapter, and the spinner is stopped so
                    // the user can pull again.
                    view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    it.printStackTrace()
                }, {
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a load that is still pending so its callbacks do not run after the view is
        // destroyed.
        subscription?.unsubscribe()
    }
}
