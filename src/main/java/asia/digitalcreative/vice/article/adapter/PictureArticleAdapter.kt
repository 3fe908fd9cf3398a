/*
 * Fills picture-style list rows from a list of Article objects, showing each article's image, its
 * title and a coloured strip chosen by channel name. The adapter is built from either an Activity
 * or a Fragment. Whichever one was given serves as the Glide request scope and as the context that
 * starts PictureArticleDetailActivity when a row is tapped. Assigning articles replaces the whole
 * list and redraws every row. onCreateViewHolder inflates the row layout, and ViewHolder looks up
 * its child views once, so onBindViewHolder only has to fill them in.
 */
package asia.digitalcreative.vice.article.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.PictureArticleDetailActivity
import asia.digitalcreative.vice.data.Article

import com.bumptech.glide.Glide
import com.google.gson.Gson

class PictureArticleAdapter : RecyclerView.Adapter<PictureArticleAdapter.ViewHolder> {
    /**
     * Only one of fragment and activity is set, by whichever constructor ran. Binding and click
     * handling check activity first.
     */
    var fragment: Fragment? = null
    var activity: Activity? = null

    constructor(activity: Activity) {
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * Every assignment, including null, calls notifyDataSetChanged, so all visible rows rebind.
     */
    var articles: List<Article>? = null
        set(values) {
            field = values
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return articles?.size ?: 0
    }

    override fun onBindViewHolder(holder: PictureArticleAdapter.ViewHolder?, position: Int) {
        // The !! depends on getItemCount returning 0 for a null list, so no position is bound
        // while articles is null.
        val article = articles!![position]

        when {
            activity != null ->
                Glide.with(activity)
                        .load(article.articleImagePath)
                        .placeholder(R.drawable.vice_default_1)
                        .error(R.drawable.vice_default_1)
                        .into(holder?.image)
            fragment != null ->
                Glide.with(fragment)
                        .load(article.articleImagePath)
                        .placeholder(R.drawable.vice_default_1)
                        .error(R.drawable.vice_default_1)
                        .into(holder?.image)
        }

        holder?.title?.text = article.articleTitle

        holder?.itemView?.setOnClickListener {
            // Starts as activity. When built from a fragment it is replaced by the fragment's host
            // activity.
            var context = activity

            when {
                activity != null -> context = activity
                // The !! below requires the fragment to still be attached when the row is tapped.
                fragment != null -> context = fragment?.activity
            }

            val intent = Intent(context, PictureArticleDetailActivity::class.java)
            intent.putExtra("articleId", article.articleId)
            // Passes the whole article as a Gson JSON string under the key article, alongside its
            // id and title as separate extras.
            intent.putExtra("article", Gson().toJson(article))
            intent.putExtra("articleTitle", article.articleTitle)
            context!!.startActivity(intent)
        }

        // Black is the fallback for any channel not listed. Matching is exact and case-sensitive,
        // so a channel of "Vice" or null stays black, while "i-D" gets its own colour.
        var channelColor = Color.parseColor("#000000")
        when (article.articleChannel) {
            "VICE" -> channelColor = Color.parseColor("#000000")
            "i-D" -> channelColor = Color.parseColor("#e42f7b")
            "The Creators Project" -> channelColor = Color.parseColor("#A6A6A6")
            "NOISEY" -> channelColor = Color.parseColor("#5d3348")
        }
        holder?.viewChannelColor?.setBackgroundColor(channelColor)

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_article_picture, parent, false)
        return ViewHolder(v)
    }

    /**
     * Holds the lookups for one row. Each field is null when itemView is null, and the adapter's
     * ?. calls then skip that view.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        val mItemView = itemView
        val image = itemView?.let { it.findViewById<ImageView>(R.id.image_article) }
        val title = itemView?.let { it.findViewById<TextView>(R.id.text_article_title) }
        var viewChannelColor = itemView?.let { it.findViewById<View>(R.id.viewChannelColor) }
    }

}
