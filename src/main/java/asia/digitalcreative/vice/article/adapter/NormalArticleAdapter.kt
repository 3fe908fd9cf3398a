/*
 * Binds Article items into rows of the item_article_normal layout, in the same way as
 * ChannelArticleAdapter. It loads each image through the hosting Activity or Fragment, sets the
 * text, and shows a duration only for one articleType. It colours a strip by channel and launches
 * a detail activity when a row is tapped. The articles setter is the only update path, and it
 * refreshes every row. Rows whose duration is empty hide that view instead of filling in default
 * text.
 */
package asia.digitalcreative.vice.article.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.article.PictureArticleDetailActivity
import asia.digitalcreative.vice.data.Article
import com.bumptech.glide.Glide
import com.google.gson.Gson

class NormalArticleAdapter : RecyclerView.Adapter<NormalArticleAdapter.NormalArticleViewHolder>{
    /**
     * Which of these is non-null depends on the constructor used; activity is preferred wherever
     * both are checked.
     */
    var fragment:Fragment? = null
    var activity:Activity? = null
    
    constructor(activity: Activity){
        this.activity = activity
    }

    constructor(fragment: Fragment){
        this.fragment = fragment
    }
    
    /**
     * Assigning a list calls notifyDataSetChanged, so every visible row is rebound; edits made
     * inside the current list reach the screen only after another assignment.
     */
    var articles: List<Article>? = null
        set(values) {
            field = values
            notifyDataSetChanged()
        }
    
    /**
     * With articles still null the RecyclerView sees zero rows and never calls onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return articles?.size ?: 0
    }

    override fun onBindViewHolder(holder: NormalArticleViewHolder?, position: Int) {
        // Safe to assert non-null here, because positions come from the count above.
        val article = this.articles!![position]
        // If both host fields are null, no image request is made and the ImageView keeps whatever
        // the recycled holder last showed.
        if(this.activity != null){
            Glide.with(this.activity!!).load(article.articleImagePath)
                    .placeholder(R.drawable.vice_default_1)
                    .error(R.drawable.vice_default_1)
                    .into(holder?.image)
        }else if (this.fragment != null){
            Glide.with(this.fragment!!).load(article.articleImagePath)
                    .placeholder(R.drawable.vice_default_1)
                    .error(R.drawable.vice_default_1)
                    .into(holder?.image)
        }

        holder?.title?.text = article.articleTitle
        holder?.summary?.text = article.articleSummary
        holder?.channel?.text = article.articleTag+" - "+article.showDate
        
        // Hiding the view before the type check keeps recycled holders from showing a stale
        // duration.
        holder?.duration?.visibility = View.GONE
        if(article.articleType == "视频文章"){
            holder?.duration?.visibility = View.VISIBLE
            if(!TextUtils.isEmpty(article.videoDuration)){
                holder?.duration?.text = article.videoDuration
            }else{
                // No duration is shown when an article of that type has an empty one.
                holder?.duration?.visibility = View.GONE
            }

        }

        holder?.itemView?.setOnClickListener {
            var context:Context? = null
            if(this.activity != null ){
                context = this.activity
            }else  if(this.fragment != null ){
                context = this.fragment?.activity
            }

            // Defaults to ArticleDetailActivity; only the articleType tested below selects
            // PictureArticleDetailActivity instead.
            var intent = Intent(context, ArticleDetailActivity::class.java)
            if(article.articleType == "图片文章"){
                intent = Intent(context, PictureArticleDetailActivity::class.java)
            }
            intent.putExtra("articleId", article.articleId)
            intent.putExtra("articleTitle", article.articleTitle)
            // The article is serialized to JSON with Gson, so the receiving activity gets its
            // fields as a string extra rather than as a Parcelable.
            intent.putExtra("article", Gson().toJson(article))
            // Logs the intent, extras included, in URI form under the tag viceApp on every tap.
            Log.d("viceApp", intent.toURI())
            // The Context comes from the host, so for a fragment host this needs the fragment to
            // be attached when the row is clicked.
            context!!.startActivity(intent)
        }

        // Any channel not listed, and a null channel, keeps this black default; for example NOISEY
        // becomes #5d3348.
        var channelColor = Color.parseColor("#000000")
        when (article.articleChannel){
            "VICE" -> { channelColor = Color.parseColor("#000000") }
            "i-D" -> { channelColor = Color.parseColor("#e42f7b") }
            "The Creators Project" -> { channelColor = Color.parseColor("#A6A6A6") }
            "NOISEY" -> { channelColor = Color.parseColor("#5d3348") }
        }
        holder?.viewChannelColor?.setBackgroundColor(channelColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): NormalArticleViewHolder {
        // Passing parent with attachToRoot false lets the layout params resolve without adding the
        // row, which RecyclerView attaches itself.
        var itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_article_normal, parent, false)
        return NormalArticleViewHolder(itemView)
    }

    //实现我们自己的ViewHolder类，集成自RecyclerView.ViewHolder
    class NormalArticleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the same view as the base class's itemView; the lookups below each run once per
         * holder, giving null if the id is missing.
         */
        val mItemView: View? = itemView
        val image: ImageView? = itemView?.let { it.findViewById<ImageView>(R.id.image_article) }
        val title: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_article_title) }
        val channel: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_article_channel) }
        val summary: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_article_summary) }
        val duration: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_article_duration) }
        var viewChannelColor: View? = itemView?.let { it.findViewById<View>(R.id.viewChannelColor) }
    }
}
