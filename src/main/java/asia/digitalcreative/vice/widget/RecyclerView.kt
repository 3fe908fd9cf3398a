/*
 * Adds load-more detection to RecyclerView and NestedScrollView through extension functions that
 * call a LoadMoreListener. For RecyclerView, onScrolled records the last visible position and
 * onScrollStateChanged fires the listener once scrolling goes idle with that position on the final
 * adapter item. For NestedScrollView, a progress bar view is appended to a LinearLayout first
 * child, and the listener fires on scroll changes while that view's visible rect starts at its
 * top-left. reachEnd and resetLoadMore hide and show the ProgressBar with id pb_loading under that
 * child.
 */
package asia.digitalcreative.vice.widget

import android.graphics.Rect
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import asia.digitalcreative.vice.R

/**
 * add load more to recyclerview
 * @param listener LoadMoreListener
 */
fun RecyclerView.addLoadMoreListener(listener: LoadMoreListener) {
    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // Starts at 0 and is updated only by onScrolled, and only for a LinearLayoutManager.
        var lastVisibleItem = 0
        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (this@addLoadMoreListener.adapter == null) return
            val layoutManger: RecyclerView.LayoutManager = this@addLoadMoreListener.layoutManager ?:
                return
            // With 20 items, this fires only when position 19 was last seen visible and scrolling
            // has gone idle, and it fires again on each later idle state there.
            if (layoutManger is LinearLayoutManager && newState == RecyclerView.
                SCROLL_STATE_IDLE && lastVisibleItem + 1 == this@addLoadMoreListener
                .adapter.itemCount) {
                listener.onLoadMore()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManger: RecyclerView.LayoutManager = this@addLoadMoreListener.layoutManager ?:
                return
            if (layoutManger is LinearLayoutManager)
                lastVisibleItem = layoutManger.findLastVisibleItemPosition()
        }

    })
}

/**
 * add load more to nest scroll view
 * @param listener LoadMoreListener
 */
fun NestedScrollView.addLoadMoreListener(listener: LoadMoreListener) {
    // Inflated with no parent; it is attached only when the first child is a LinearLayout.
    val view = LayoutInflater.from(context).inflate(R.layout.progressbar, null)
    if (this.getChildAt(0) is LinearLayout) {
        (this.getChildAt(0) as LinearLayout).addView(view)
    }
    this.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
        val rect = Rect()
        view.getLocalVisibleRect(rect)
        // Left and top of 0 mean the bar's top-left corner lies in the visible area, so this can
        // fire on every scroll event while that holds.
        if(rect.left == 0 && rect.top == 0) {
            listener.onLoadMore()
        }
    })
}

/**
 * hide the load more progress bar of nest scroll view
 */
fun NestedScrollView.reachEnd() {
    if (this.getChildAt(0) is LinearLayout) {
        val child = this.getChildAt(0) as LinearLayout
        try {
            val pb = child.findViewById<ProgressBar>(R.id.pb_loading)
            pb?.visibility = View.GONE
        } catch (e: Exception) {
        }
    }
}

/**
 * set load more visible for nest scroll view
 */
fun NestedScrollView.resetLoadMore() {
    if (this.getChildAt(0) is LinearLayout) {
        val child = this.getChildAt(0) as LinearLayout
        try {
            val pb = child.findViewById<ProgressBar>(R.id.pb_loading)
            pb?.visibility = View.VISIBLE
        } catch (e: Exception) {

        }
    }
}
