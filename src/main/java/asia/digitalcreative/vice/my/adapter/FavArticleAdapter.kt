/*
 * Lists saved favourite articles from a live Realm collection and opens a detail screen when one
 * is tapped. The adapter passes true for auto-update, so edits to the collection refresh the list.
 * onCreateViewHolder inflates item_article_small, and ViewHolder finds its image and title views
 * once. onBindViewHolder fills those views, then attaches a click listener that rebuilds an
 * Article from the stored fields and sends it to the detail screen as Intent extras.
 */
package asia.digitalcreative.vice.my.adapter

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
import asia.digitalcreative.vice.db.FavArticle

import com.bumptech.glide.Glide
import com.google.gson.Gson

import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.RealmRecyclerViewAdapter

class FavArticleAdapter(val realm: Realm, val fragment: Fragment, data: OrderedRealmCollection<FavArticle>) : RealmRecyclerViewAdapter<FavArticle, FavArticleAdapter.ViewHolder>(fragment.activity, data, true){
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val favArticle = getItem(position)

        // Glide is bound to the fragment, so loads follow the fragment's lifecycle instead of the
        // activity's.
        Glide.with(fragment)
                .load(favArticle?.articleImagePath)
                .into(holder?.image)

        holder?.title?.text = favArticle?.articleTitle

        // The listener captures favArticle at bind time and is replaced on every rebind, so
        // recycled rows open the right article.
        holder?.itemView?.setOnClickListener {
            var intent = Intent(fragment.activity, ArticleDetailActivity::class.java)
            // A null articleType never matches this literal, so the standard detail screen is the
            // default.
            if(favArticle?.articleType.equals("图片文章")) {
                intent = Intent(fragment.activity, PictureArticleDetailActivity::class.java)
            }
            val article = Article()
            article.articleChannel = favArticle?.articleChannel
            // Missing numeric fields fall back to 0, because Article needs non-null values here.
            article.articleId = favArticle?.articleId ?: 0
            article.articleImagePath = favArticle?.articleImagePath
            article.articlePublishTime = favArticle?.articlePublishTime ?: 0
            article.articleSummary = favArticle?.articleSummary
            article.articleTag = favArticle?.articleTag
            article.articleTitle = favArticle?.articleTitle
            article.articleType = favArticle?.articleType
            // The whole Article is sent as one JSON string, alongside separate id and title
            // extras.
            val articleStr = Gson().toJson(article)

            intent.putExtra("articleId", article.articleId)
            intent.putExtra("articleTitle", article.articleTitle)
            intent.putExtra("article", articleStr)

            fragment.activity.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_article_small, parent, false))
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val image: ImageView? = itemView.findViewById<ImageView>(R.id.image_article)
        val title: TextView? = itemView.findViewById<TextView>(R.id.text_article_title)
    }
}
