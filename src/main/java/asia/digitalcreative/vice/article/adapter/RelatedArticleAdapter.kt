/*
 * Fills related-article rows with an image and a title for a screen hosted by an Activity. That
 * Activity acts as both the Glide scope and the context that starts the detail screen. Tapping a
 * row chooses PictureArticleDetailActivity when the article type equals a fixed literal and
 * ArticleDetailActivity otherwise. It passes the id, the title and the article serialized by Gson.
 * The list is fixed at construction, and getItemCount treats null as empty.
 */
package asia.digitalcreative.vice.article.adapter

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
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

class RelatedArticleAdapter (
        var activity: Activity,
        var articles: List<Article>?
) : RecyclerView.Adapter<RelatedArticleAdapter.ArticleViewHolder>() {

    override fun getItemCount(): Int {
        return articles?.size ?: 0
    }

    override fun onBindViewHolder(holder: ArticleViewHolder?, position: Int) {
        // The !! holds because no position is bound while getItemCount returns 0 for a null list.
        val article = articles!![position]

        Glide.with(activity)
                .load(article.articleImagePath)
                .placeholder(R.drawable.vice_default_1)
                .error(R.drawable.vice_default_1)
                .into(holder?.image)

        holder?.title?.text = article.articleTitle

        holder?.itemView?.setOnClickListener {
            var intent = Intent(activity, ArticleDetailActivity::class.java)
            // Only an exact match on the type switches to the picture screen. A null or different
            // type keeps ArticleDetailActivity.
            if (article.articleType == "图片文章")
                intent = Intent(activity, PictureArticleDetailActivity::class.java)
            intent.putExtra("articleId", article.articleId)
            intent.putExtra("articleTitle", article.articleTitle)
            // The detail screen receives the full article as JSON under the key article, in
            // addition to the id and title extras.
            intent.putExtra("article", Gson().toJson(article))
            activity.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ArticleViewHolder {
        val v = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_article_related, parent, false)
        return ArticleViewHolder(v)
    }

    class ArticleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val image = itemView?.let { it.findViewById<ImageView>(R.id.image_article) }
        val title = itemView?.let { it.findViewById<TextView>(R.id.text_article_title) }
    }
}
