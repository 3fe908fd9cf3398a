/*
 * Shows the TCP channel and reuses the Noisey layout: a header card, a two-column grid of
 * categories and a button that opens TCPLatestArticleListActivity. afterCreate gives the header a
 * fixed title, sizes the views from the screen width, loads the data and wires pull-to-refresh.
 * updateData fetches TCP categories, moves a leading id-0 entry into the header and gives the rest
 * to TCPAdapter. Only the latest request is kept in subscription; it is cancelled before each
 * reload and in onDestroyView.
 */
package asia.digitalcreative.vice.channel

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.channel.tcp.TCPLatestArticleListActivity
import com.bumptech.glide.Glide
import com.quavoria.core.BaseFragment
import kotlinx.android.synthetic.main.fragment_noisey.*
import org.jetbrains.anko.horizontalMargin
import rx.Subscription
import rx.functions.Action1
import android.content.Intent

class ChannelTCPFragment: BaseFragment() {

    var subscription: Subscription? = null
    var imageView: ImageView? = null

    override fun afterCreate(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // This is null when mRootView is null, and the header image load then has no target view.
        imageView = mRootView?.let { it.findViewById<ImageView>(R.id.imageView) }
        showLatest.setOnClickListener {
            activity.startActivity(Intent(activity, TCPLatestArticleListActivity::class.java))
        }
        // This title shows until a result with a leading id-0 entry replaces it, and stays if no
        // such entry comes.
        textView.text = "今日创想计划"
        val dm = resources.displayMetrics

        val margin = dm.widthPixels * 8 / 375

        top.layoutParams = (top.layoutParams as FrameLayout.LayoutParams).apply {
            horizontalMargin = margin
            topMargin = margin
            bottomMargin = margin/2
            // This gives the header a 16:9 shape inside its side margins. For example, at 750 px
            // width the margin is 16 and the height is (750 - 32) * 9 / 16 = 403.
            height = (dm.widthPixels - margin * 2) * 9 / 16
        }

        // This cast requires the grid's parent to be a LinearLayout, while the header's parent
        // must be a FrameLayout.
        recyclerView.layoutParams = (recyclerView.layoutParams as LinearLayout.LayoutParams).apply {
            horizontalMargin = margin/2
            topMargin = 0
        }
        recyclerView.requestLayout()
        top.requestLayout()

        updateData()
        swipeRefreshLayout.setOnRefreshListener {
            updateData()
        }
    }

    override fun getLayoutId(): Int {
        // The TCP page inflates the same layout as the Noisey page, so both rely on the same view
        // ids.
        return R.layout.fragment_noisey
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.unsubscribe()
    }

    private fun updateData() {
        val app = activity.application as App
        subscription?.unsubscribe()
        subscription = app.viceApi?.getTCPCategory()?.process()?.subscribe(Action1{
            swipeRefreshLayout.isRefreshing = false
            // a leading category with id 0 is shown as the header
            if (it.isNotEmpty() && it[0].id == 0) {
                textView.text = it[0].name
                Glide.with(this).load(it[0].imagePath).placeholder(R.drawable.vice_default_1).error(R.drawable.vice_default_1).into(imageView)
            }
            // Every id-0 entry is filtered out, so the header category is not repeated in the
            // grid.
            recyclerView.adapter = TCPAdapter(this,it.filter { it.id != 0 })
        }, Action1<Throwable> {
            swipeRefreshLayout.isRefreshing = false
        })
    }

}
