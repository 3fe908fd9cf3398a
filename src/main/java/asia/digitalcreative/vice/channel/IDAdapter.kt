/*
 * Shows a list of categories as full-width rows, each with a 16:9 image loaded through Glide and
 * the category name. onCreateViewHolder sizes the image and its overlay mask from the screen width
 * once for each inflated row, so the size does not change when a row is recycled. onBindViewHolder
 * fills the held views and sets a click handler that opens IDCategoryArticleListActivity for that
 * category.
 */
@file:JvmName("IdAdapterKt")

package asia.digitalcreative.vice.channel

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.channel.id.IDCategoryArticleListActivity
import asia.digitalcreative.vice.data.Category
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.jetbrains.anko.find
import org.jetbrains.anko.verticalMargin

class IDAdapter(var fragment: Fragment, var topics: List<Category>?) : RecyclerView.Adapter<IDViewHolder>() {

    override fun getItemCount(): Int {
        // A null topics list counts as empty, so the adapter can be attached before any data is
        // set.
        return topics?.size ?: 0
    }

    override fun onBindViewHolder(holder: IDViewHolder?, position: Int) {
        val topic = topics!![position]
        Glide.with(fragment).load(topic.imagePath).into(holder?.image)
        holder?.title?.text = topic.name
        holder?.itemView?.setOnClickListener {
            val intent = Intent(fragment.activity, IDCategoryArticleListActivity::class.java)
            // The whole Category is passed as a JSON string under the "category" key, so the
            // receiving screen must parse it back with Gson-compatible field names.
            intent.putExtra("category", Gson().toJson(topic))
            fragment.activity.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): IDViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_id_category, parent, false)
        val displayMetrics = fragment.activity.resources.displayMetrics
        // The divider scales with screen width at 8 parts in 375; on a 1080 px wide screen this
        // gives 8640 / 375 = 23 px after integer division.
        val dividerSize = (displayMetrics.widthPixels * 8) / 375
        val imageView = itemView.find<ImageView>(R.id.image_view)
        val mask = itemView.find<View>(R.id.mask)
        val params = imageView.layoutParams as RelativeLayout.LayoutParams
        // 16:9 image spanning the width minus a divider on each side
        params.width = displayMetrics.widthPixels - (dividerSize * 2)
        // At 1080 px the image is 1080 - 46 = 1034 px wide and 1034 * 9 / 16 = 581 px high.
        params.height = (params.width * 9) / 16
        mask.layoutParams.width = params.width
        mask.layoutParams.height = params.height
        // Half a divider above and below each row adds up to one full divider between neighbouring
        // rows.
        params.verticalMargin = dividerSize / 2
        return IDViewHolder(itemView)
    }
}

/**
 * Shows s as a short toast using the fragment's context.
 */
private fun Fragment.toast(s: String) {
    Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
}
