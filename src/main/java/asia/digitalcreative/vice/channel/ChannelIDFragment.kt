/*
 * Shows the ID channel's categories in a vertical list. The list loads from app.viceApi when the
 * view is created and again on each pull-to-refresh. Only the latest request is kept in
 * subscription: it is cancelled before each reload and in onDestroyView, so late results don't
 * reach destroyed views.
 */
package asia.digitalcreative.vice.channel

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.FrameLayout
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import com.quavoria.core.BaseFragment
import kotlinx.android.synthetic.main.fragment_id.*
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalMargin
import rx.Subscription
import rx.functions.Action1

class ChannelIDFragment: BaseFragment() {

    var subscription: Subscription? = null

    override fun afterCreate(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        val dm = resources.displayMetrics
        // The margin is 8/375 of the screen width, using integer division. For example, a width of
        // 750 px gives 16, so the list gets 8 px top and bottom and 16 px left and right.
        val margin = dm.widthPixels * 8 / 375
        (recyclerView.layoutParams as FrameLayout.LayoutParams).verticalMargin = margin/2
        (recyclerView.layoutParams as FrameLayout.LayoutParams).horizontalMargin = margin
        updateData()
        swipeRefreshLayout.setOnRefreshListener {
            updateData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_id
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.unsubscribe()
    }

    private fun updateData() {
        val app = activity.application as App
        subscription?.unsubscribe()
        // If viceApi is null, the safe calls leave subscription null and no request runs. Both
        // outcomes clear the spinner, but only a success replaces the adapter, so an error keeps
        // the old list.
        subscription = app.viceApi?.getIDCategory()?.process()?.subscribe(Action1{
            swipeRefreshLayout.isRefreshing = false
            recyclerView.adapter = IDAdapter(this,it)
        }, Action1<Throwable> {
            swipeRefreshLayout.isRefreshing = false
        })
    }
}
