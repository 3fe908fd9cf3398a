/*
 * Shows the Noisey channel: a header card with an image and a title, a two-column grid of
 * categories below it, and a button that opens NoiseyLatestArticleListActivity. afterCreate sizes
 * the header and grid from the screen width, wires pull-to-refresh and then loads. updateData
 * fetches categories, sends a leading id-0 entry to the header and gives the rest to
 * NoiseyAdapter. Only the latest request is kept in subscription; it is cancelled before each
 * reload and in onDestroyView.
 */
package asia.digitalcreative.vice.channel

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.channel.noisey.NoiseyLatestArticleListActivity
import com.bumptech.glide.Glide
import com.quavoria.core.BaseFragment
import kotlinx.android.synthetic.main.fragment_noisey.*
import org.jetbrains.anko.horizontalMargin
import rx.Subscription
import rx.functions.Action1

class ChannelNoiseyFragment: BaseFragment() {

    var subscription: Subscription? = null
    var imageView: ImageView? = null

    override fun afterCreate(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // This is null when mRootView is null, and the header image load then has no target view.
        imageView = mRootView?.let { it.findViewById<ImageView>(R.id.imageView) }
        showLatest.setOnClickListener {
            activity.startActivity(Intent(activity, NoiseyLatestArticleListActivity::class.java))
        }

        val dm = resources.displayMetrics

        // The margin is 8/375 of the screen width with integer division. For example, 750 px gives
        // 16.
        val margin = dm.widthPixels * 8 / 375

        // The cast requires the header's parent to be a FrameLayout; any other parent throws here.
        top.layoutParams = (top.layoutParams as FrameLayout.LayoutParams).apply {
            horizontalMargin = margin
            topMargin = margin
            bottomMargin = margin/2
            // This gives the header a 16:9 shape across the width left between its side margins.
            // With 750 px, (750 - 32) * 9 / 16 = 403 px.
            height = (dm.widthPixels - margin * 2) * 9 / 16
        }

        // This cast requires the grid's parent to be a LinearLayout. Half the header's side margin
        // is used here.
        recyclerView.layoutParams = (recyclerView.layoutParams as LinearLayout.LayoutParams).apply {
            horizontalMargin = margin/2
            topMargin = 0
        }
        recyclerView.requestLayout()
        top.requestLayout()

        swipeRefreshLayout.setOnRefreshListener {
            updateData()
        }
        updateData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_noisey
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.unsubscribe()
    }

    private fun updateData() {
        val app = activity.application as App
        subscription?.unsubscribe()
        subscription = app.viceApi?.getNoiseyCategory()?.process()?.subscribe(Action1{
            swipeRefreshLayout.isRefreshing = false
            // a leading category with id 0 is shown as the header
            if (it.isNotEmpty() && it[0].id == 0) {
                textView.text = it[0].name
                Glide.with(this).load(it[0].imagePath).placeholder(R.drawable.vice_default_1).error(R.drawable.vice_default_1).into(imageView)
            }
            // The filter removes every id-0 entry, not only the first, so the header category
            // never appears again as a grid cell.
            recyclerView.adapter = NoiseyAdapter(this,it.filter { it.id != 0 })
        }, Action1<Throwable> {
            swipeRefreshLayout.isRefreshing = false
        })
    }

}
