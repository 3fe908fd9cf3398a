/*
 * Fills popular-article rows with an image, a title and a line that joins tag and date, using a
 * Fragment both as the Glide scope and to launch detail screens. A tap opens ArticleDetailActivity
 * by default, or PictureArticleDetailActivity when the article type equals a fixed literal. Either
 * way it passes the id, the title and the whole article as JSON. The list is a plain constructor
 * property with no setter, so assigning a new list does not notify the adapter.
 */
package asia.digitalcreative.vice.article.adapter

import android.content.Intent
import android.support.v4.app.Fragment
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

class PopularArticleAdapter (
        var fragment: Fragment,
        var articles: List<Article>?
) : RecyclerView.Adapter<PopularArticleAdapter.PopularArticleViewHolder>() {

    override fun getItemCount(): Int {
        return articles?.size ?: 0
    }

    override fun onBindViewHolder(holder: PopularArticleViewHolder?, position: Int) {
        // The !! holds because getItemCount reports 0 for a null list, so nothing is bound then.
        val article = articles!![position]

        Glide.with(fragment)
                .load(article.articleImagePath)
                .placeholder(R.drawable.vice_default_1)
                .error(R.drawable.vice_default_1)
                .into(holder?.image)

        holder?.title?.text = article.articleTitle
        // For example, tag "News" and showDate "3 days" become "News - 3 days".
        holder?.channel?.text = article.articleTag + " - " + article.showDate

        holder?.itemView?.setOnClickListener {
            var intent = Intent(fragment.activity, ArticleDetailActivity::class.java)
            // This is an exact string comparison. Any other type keeps the default detail screen.
            if (article.articleType == "图片文章")
                intent = Intent(fragment.activity, PictureArticleDetailActivity::class.java)
            intent.putExtra("articleId", article.articleId)
            intent.putExtra("article", Gson().toJson(article))
            intent.putExtra("articleTitle", article.articleTitle)
            // The fragment must be attached when tapped, because its activity is force-unwrapped
            // here.
            fragment.activity!!.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PopularArticleViewHolder {
        val v = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_article_popular, parent, false)
        return PopularArticleViewHolder(v)
    }

    /**
     * Holds the image, title and channel views of one inflated popular row.
     */
    class PopularArticleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val image = itemView?.let { it.findViewById<ImageView>(R.id.image_article) }
        val title = itemView?.let { it.findViewById<TextView>(R.id.text_article_title) }
        val channel = itemView?.let { it.findViewById<TextView>(R.id.text_article_channel) }
    }
}
