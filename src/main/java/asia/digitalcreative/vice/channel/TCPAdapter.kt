/*
 * Shows categories as square tiles with an image and a name, sized from the screen width so that
 * two fit across with three dividers. Sizes are set once when each tile is inflated. Binding loads
 * the image with Glide, using a default drawable while loading or on failure, and sets a click
 * handler that opens TCPCategoryArticleListActivity with the category serialized to JSON.
 */
package asia.digitalcreative.vice.channel

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.channel.tcp.TCPCategoryArticleListActivity
import asia.digitalcreative.vice.data.Category
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.jetbrains.anko.find
import org.jetbrains.anko.verticalMargin

class TCPAdapter(var fragment: Fragment, var topics: List<Category>?) : RecyclerView.Adapter<TCPViewHolder>() {

    override fun getItemCount(): Int {
        return topics?.size ?: 0
    }

    override fun onBindViewHolder(holder: TCPViewHolder?, position: Int) {
        val topic = topics!![position]
        Glide.with(fragment).load(topic.imagePath).placeholder(R.drawable.vice_default_2).error(R.drawable.vice_default_2).into(holder?.image)
        holder?.title?.text = topic.name
        holder?.itemView?.setOnClickListener {
            val intent = Intent(fragment.activity, TCPCategoryArticleListActivity::class.java)
            // The receiving activity reads the category back from this JSON string under the
            // "category" key.
            intent.putExtra("category", Gson().toJson(topic))
            fragment.activity.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): TCPViewHolder {
        // Inflates the same item layout as NoiseyAdapter, so this code relies on that layout's
        // image_view, mask, container and title ids.
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_noisey_category, parent, false)
        val displayMetrics = fragment.activity.resources.displayMetrics
        val dividerSize = (displayMetrics.widthPixels * 8) / 375
        // two square items per row with three dividers
        val itemSize = (displayMetrics.widthPixels - (dividerSize * 3)) / 2
        val imageView = itemView.find<ImageView>(R.id.image_view)
        val mask = itemView.find<View>(R.id.mask)
        imageView.layoutParams.width = itemSize
        imageView.layoutParams.height = itemSize
        mask.layoutParams.width = itemSize
        mask.layoutParams.height = itemSize
        (itemView.find<RelativeLayout>(R.id.container).layoutParams as FrameLayout.LayoutParams).verticalMargin = dividerSize / 2
        itemView.requestLayout()
        return TCPViewHolder(itemView)
    }
}

/**
 * Shows s as a short toast using the fragment's context.
 */
private fun Fragment.toast(s: String) {
    Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
}
