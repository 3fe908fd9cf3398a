/*
 * Shows video categories as image tiles in a two-column grid and opens
 * VideoCategoryArticleListActivity for the tapped tile. onCreateViewHolder sizes each image from
 * the screen width so that two tiles and three gaps fill a row. onBindViewHolder loads the
 * category image with Glide, hides the title, and passes the whole Category as JSON.
 */
package asia.digitalcreative.vice.vedio

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.Category

import com.bumptech.glide.Glide
import com.google.gson.Gson

import org.jetbrains.anko.verticalMargin

class VideoTagAdapter(var fragment: Fragment, var topics : List<Category>?) : RecyclerView.Adapter<VideoTagAdapter.VideoTagViewHolder>() {

    /**
     * A null topic list shows as an empty grid.
     */
    override fun getItemCount() = topics?.size ?: 0

    override fun onBindViewHolder(holder: VideoTagViewHolder?, position: Int) {
        // With a null list getItemCount is 0, so normal binding does not reach this throw.
        val topic = topics?.get(position) ?: throw  NullPointerException()
        // The same default drawable is shown while loading and when the load fails.
        Glide.with(fragment).load(topic.imagePath).placeholder(R.drawable.vice_default_3).error(R.drawable.vice_default_3).into(holder?.image)
        holder?.title?.text = topic.name
        holder?.title?.visibility = View.GONE
        holder?.itemView?.setOnClickListener {
            // The opened activity gets the category only as a Gson JSON string under the
            // "category" extra.
            fragment.activity.startActivity(Intent(fragment.activity, VideoCategoryArticleListActivity::class.java).apply {
                putExtra("category", Gson().toJson(topic))
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): VideoTagViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_video_tag, parent, false)
        val dm = fragment.activity.resources.displayMetrics
        // Example: a screen 1080 px wide gives padding 8640/375 = 23 by integer division, so
        // picWidth = (1080 - 69) / 2 = 505.
        val padding = dm.widthPixels * 8 / 375
        val picWidth = (dm.widthPixels - padding * 3) / 2
        view.findViewById<ImageView>(R.id.image).apply {
            (layoutParams as RelativeLayout.LayoutParams).apply {
                verticalMargin = padding / 2
                width = picWidth
                // Height keeps the 1072:750 ratio to the width; for a width of 505, 541360/750
                // gives 721.
                height = picWidth * 1072 / 750
            }
        }
        view.requestLayout()
        return VideoTagViewHolder(view)
    }

    class VideoTagViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView? = itemView?.run { findViewById<ImageView>(R.id.image) }
        val title: TextView? = itemView?.run { findViewById<TextView>(R.id.title) }
    }

}
