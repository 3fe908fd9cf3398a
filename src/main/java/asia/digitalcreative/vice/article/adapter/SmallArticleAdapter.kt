/*
 * Fills small-article rows with an image and a title, following the same flow as the related list
 * but inflating the small row layout. The Activity passed in scopes Glide loads and starts the
 * detail screen on tap. That screen is PictureArticleDetailActivity for one literal article type
 * and ArticleDetailActivity for all others. The id, title and Gson JSON of the article go along as
 * extras. The list is read as given, and null counts as empty.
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

class SmallArticleAdapter(
        var activity: Activity,
        var articles: List<Article>?
) : RecyclerView.Adapter<SmallArticleAdapter.ArticleViewHolder>() {

    override fun getItemCount(): Int {
        return articles?.size ?: 0
    }

    override fun onBindViewHolder(holder: ArticleViewHolder?, position: Int) {
        // The !! relies on getItemCount returning 0 for a null list, so binding only happens while
        // a list is present.
        val article = articles!![position]

        // The placeholder shows while loading, and the same drawable replaces any image that fails
        // to load.
        Glide.with(activity)
                .load(article.articleImagePath)
                .placeholder(R.drawable.vice_default_1)
                .error(R.drawable.vice_default_1)
                .into(holder?.image)

        holder?.title?.text = article.articleTitle

        holder?.itemView?.setOnClickListener {
            var intent = Intent(activity, ArticleDetailActivity::class.java)
            // This is an exact, case-sensitive match. Every other type, including null, opens
            // ArticleDetailActivity.
            if (article.articleType == "图片文章")
                intent = Intent(activity, PictureArticleDetailActivity::class.java)
            intent.putExtra("articleId", article.articleId)
            intent.putExtra("articleTitle", article.articleTitle)
            intent.putExtra("article", Gson().toJson(article))
            activity.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ArticleViewHolder {
        // The row is inflated without attaching it, because RecyclerView adds the view itself.
        val v = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_article_small, parent, false)
        return ArticleViewHolder(v)
    }

    class ArticleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val image = itemView?.let { it.findViewById<ImageView>(R.id.image_article) }
        val title = itemView?.let { it.findViewById<TextView>(R.id.text_article_title) }
    }
}
