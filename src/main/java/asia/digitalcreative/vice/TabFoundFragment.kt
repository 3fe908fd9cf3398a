/*
 * Loads explorer data through the application's viceAppApi and shows topics and categories in two
 * three-column grids. afterCreate sizes the margins from the screen width and hides the content.
 * It then starts a first load and lets pull-to-refresh repeat it. updateData holds at most one
 * subscription at a time, cancelling the previous one, and onDestroyView cancels it so callbacks
 * do not reach released views.
 */
package asia.digitalcreative.vice

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.LinearLayout

import asia.digitalcreative.vice.home.latest.FoundTopicAdapter

import com.baoyz.widget.PullRefreshLayout
import com.quavoria.core.BaseFragment

import kotlinx.android.synthetic.main.tab_found.*

import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalMargin

import rx.Subscription

class TabFoundFragment: BaseFragment() {
    var subscription: Subscription? = null
    override fun afterCreate(savedInstanceState: Bundle?) {

        topicRecyclerView.layoutManager = GridLayoutManager(context, 3)
        catgoryRecyclerView.layoutManager = GridLayoutManager(context, 3)
        // Lets the enclosing scrolling parent handle scrolling, so the grids move with the rest of
        // the page.
        topicRecyclerView.isNestedScrollingEnabled = false
        catgoryRecyclerView.isNestedScrollingEnabled = false

        imgBtn_right.visibility = View.GONE
        imgBtn_left.visibility = View.GONE
        val displayMetrics = resources.displayMetrics
        // Scales 8 units of a 375-wide design to the real screen width: 1080px gives 1080 * 8 /
        // 375 = 23 after integer division.
        val dividerSize = displayMetrics.widthPixels * 8 / 375
        (linear1.layoutParams as LinearLayout.LayoutParams).horizontalMargin = dividerSize

        (linear2.layoutParams as LinearLayout.LayoutParams).horizontalMargin = dividerSize
        linear1.requestLayout()
        linear2.requestLayout()

        val params = topicRecyclerView.layoutParams as LinearLayout.LayoutParams
        // Half the divider on each grid; 23 gives 11 with integer division.
        params.horizontalMargin = dividerSize / 2
        params.verticalMargin = dividerSize / 2
        topicRecyclerView.layoutParams = params

        val params2 = catgoryRecyclerView.layoutParams as LinearLayout.LayoutParams
        params2.horizontalMargin = dividerSize / 2
        params2.verticalMargin = dividerSize / 2
        catgoryRecyclerView.layoutParams = params2

        topicRecyclerView.requestLayout()
        catgoryRecyclerView.requestLayout()

        // INVISIBLE keeps the layout space while the content stays hidden until the first response
        // with code 200.
        content.visibility = View.INVISIBLE
        updateData()
        swipeRefreshLayout.setOnRefreshListener(PullRefreshLayout.OnRefreshListener {
            updateData()
        })
    }

    private fun updateData() {
        // Cancels any earlier request so an older response cannot overwrite newer results or stop
        // the spinner early.
        subscription?.unsubscribe()
        swipeRefreshLayout.setRefreshing(true)
        subscription = (activity!!.application as App).viceAppApi?.getExplorerData()?.process()
                ?.subscribe({
                    swipeRefreshLayout.setRefreshing(false)
                    // Any other code only stops the spinner and leaves the grids as they were.
                    if(it.code == 200) {
                        content.visibility = View.VISIBLE
                        // Both grids use the same adapter type and are told apart only by the last
                        // argument.
                        topicRecyclerView.adapter = FoundTopicAdapter(this@TabFoundFragment, it.data.topicList, 1)
                        catgoryRecyclerView.adapter = FoundTopicAdapter(this@TabFoundFragment, it.data.catgoryList, 2)
                    }
                }, {
                    // Errors only stop the refresh indicator; content already shown stays visible.
                    swipeRefreshLayout.setRefreshing(false)
                })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cancelled before the views are torn down so a late response cannot touch view references
        // that no longer exist.
        subscription?.unsubscribe()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.tab_found
}
