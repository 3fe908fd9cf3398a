/*
 * Fills RecyclerView rows from the item_article_channel layout with Article data. Each row gets a
 * Glide-loaded image, the title, tag and date, and the summary. A duration shows only for one
 * articleType, and a strip is tinted by channel name. Tapping a row opens a detail screen. The
 * adapter is built from either an Activity or a Fragment, and that host scopes the Glide requests
 * and supplies the Context for the launch Intent. Assigning articles redraws the whole list.
 */
package asia.digitalcreative.vice.article.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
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

class ChannelArticleAdapter : RecyclerView.Adapter<ChannelArticleAdapter.ChannelArticleViewHolder>{
    /**
     * Each constructor sets exactly one of fragment and activity; binding and the click handler
     * both try activity first.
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
     * Only assigning a new list notifies the RecyclerView; changing a list already assigned does
     * not redraw any rows.
     */
    var articles: List<Article>? = null
        set(values) {
            field = values
            notifyDataSetChanged()
        }
    
    override fun getItemCount(): Int {
        return articles?.size ?: 0
    }

    override fun onBindViewHolder(holder: ChannelArticleViewHolder?, position: Int) {
        // The assertion holds because RecyclerView binds only positions below getItemCount, which
        // is zero while articles is null.
        val article = this.articles!![position]
        // Glide.with on the host ties the request to its lifecycle; vice_default_1 shows while
        // loading and when the load fails.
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
        holder?.channel?.text = article.articleTag +" - "+ article.showDate
        holder?.summary?.text = article.articleSummary
        
        // Holders are reused, so the view is hidden first; otherwise a recycled row would keep a
        // duration from its previous article.
        holder?.duration?.visibility = View.GONE
        if(article.articleType == "视频文章"){
            holder?.duration?.visibility = View.VISIBLE
            if(!TextUtils.isEmpty(article.videoDuration)){
                holder?.duration?.text = article.videoDuration
            }else{
                // TextUtils.isEmpty is also true for null, so a missing duration shows this fixed
                // text.
                holder?.duration?.text = "5:21"
            }
        }
        
        holder?.itemView?.setOnClickListener {
            // For a fragment host the Context is its activity, which is non-null only while the
            // fragment is attached, as the !! below requires.
            var context:Context? = null
            if(this.activity != null ){
                context = this.activity
            }else  if(this.fragment != null ){
                context = this.fragment?.activity
            }

            var intent = Intent(context, ArticleDetailActivity::class.java)
            if(article.articleType == "图片文章"){
                intent = Intent(context, PictureArticleDetailActivity::class.java)
            }
            intent.putExtra("articleId", article.articleId)
            intent.putExtra("articleTitle", article.articleTitle)
            // The whole Article also travels as a Gson JSON string under the article key, next to
            // the id and title.
            intent.putExtra("article", Gson().toJson(article))
            context!!.startActivity(intent)
        }

        // Black is the default, so a channel name that none of the cases match, or a null one,
        // keeps the strip black; "i-D", for example, gives #e42f7b.
        var channelColor = Color.parseColor("#000000")
        when (article?.articleChannel){
            "VICE" -> { channelColor = Color.parseColor("#000000") }
            "i-D" -> { channelColor = Color.parseColor("#e42f7b") }
            "The Creators Project" -> { channelColor = Color.parseColor("#A6A6A6") }
            "NOISEY" -> { channelColor = Color.parseColor("#5d3348") }
        }
        holder?.viewChannelColor?.setBackgroundColor(channelColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ChannelArticleViewHolder {
        var itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_article_channel, parent, false)
        return ChannelArticleViewHolder(itemView)
    }
    
    /**
     * Finds each child once per holder, so binding never searches the tree; a field is null if
     * itemView is null or the id is absent.
     */
    class ChannelArticleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val mItemView: View? = itemView
        val image: ImageView? = itemView?.let { it.findViewById<ImageView>(R.id.image_article) }
        val title: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_article_title) }
        val channel: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_article_channel) }
        val summary: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_article_summary) }
        val duration: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_article_duration) }
        var viewChannelColor: View? = itemView?.let { it.findViewById<View>(R.id.viewChannelColor) }
    }
}
