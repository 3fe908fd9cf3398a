/*
 * Lists the videos of one category. The category arrives as JSON in an intent extra, and its id
 * drives a single API request. The response fills the header views and the videoList field that
 * the inner adapter reads. The adapter is created empty and reports zero items until the response
 * sets videoList and notifies it. Tapping a row opens the article detail screen for that video's
 * article, and the request's subscription is kept so onDestroy can cancel it.
 */
package asia.digitalcreative.vice.vedio

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.data.Category
import asia.digitalcreative.vice.data.VideoInfo
import asia.digitalcreative.vice.network.VideoTagDetailResult
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.quavoria.core.BaseActivity
import kotlinx.android.synthetic.main.activity_video_category_article_list.*
import rx.Subscription
import rx.functions.Action1
import unnamed.process

class VideoCategoryArticleListActivity : BaseActivity() {

    /**
     * This is parsed from the "category" extra, and its id is read with !! when the request is
     * built.
     */
    var category: Category? = null
    /**
     * This stays null until the response arrives, and the adapter counts null as zero items.
     */
    var videoList: List<VideoInfo>? = null
    var adapter: VideoItemAdapter? = null
    var app: App? = null
    /**
     * This is held so onDestroy can cancel a request that is still running.
     */
    var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_category_article_list)

        adapter = VideoItemAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        // If the JSON is malformed, Gson throws, and the activity finishes and returns before any
        // request or listener is set up.
        try {
            category = Gson().fromJson(intent.getStringExtra("category"), Category::class.java)
        } catch (e: Exception) {
            finish()
            return
        }

        app = application as App

        // On success, the list is replaced and refreshed before the header is filled; an error
        // only prints its stack trace.
        subscription = app?.viceApi?.getVideoArticleListByVideoTagId(category!!.id)
                ?.process()
                ?.subscribe(Action1<VideoTagDetailResult> {
                    videoList = it.videoList
                    adapter?.notifyDataSetChanged()
                    Glide.with(this)
                            .load(it.featureImageUrl)
                            .placeholder(R.drawable.vice_default_1)
                            .error(R.drawable.vice_default_1)
                            .into(imageView)
                    textview.text = it.channelName
                    name.text = it.title
                    description.text = it.description

                    // Only these three channel names get their own icon and label colour; any
                    // other name leaves the icon and the label background as the layout defines
                    // them.
                    if (it.channelName == "NOISEY") {
                        icon.setImageResource(R.drawable.icon_noisey)
                        textview.setBackgroundColor(Color.parseColor("#5d3348"))
                    } else if (it.channelName == "TCP") {
                        icon.setImageResource(R.drawable.icon_tcp)
                        textview.setBackgroundColor(Color.parseColor("#a6a6a6"))
                    } else if (it.channelName == "i-D") {
                        icon.setImageResource(R.drawable.icon_id)
                        textview.setBackgroundColor(Color.parseColor("#e42f7b"))
                    }

                }, Action1 {
            it.printStackTrace()
        })

        back.setOnClickListener { finish() }
        // The toolbar title comes from the parsed category straight away, while the header fields
        // wait for the response.
        text_title.text = category?.name

        // The divider follows the layout manager's orientation and draws the app's divider
        // drawable.
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context,
                (recyclerView.layoutManager as LinearLayoutManager).orientation).apply {
            setDrawable(resources.getDrawable(R.drawable.divider))
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing keeps a late response from writing into the views of a destroyed activity.
        subscription?.unsubscribe()
    }

    /**
     * As an inner class, the adapter reads the activity's videoList directly rather than holding
     * its own copy.
     */
    inner class VideoItemAdapter : RecyclerView.Adapter<VideoItemAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return videoList?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
            // The RecyclerView only binds positions below getItemCount, which is zero while
            // videoList is null, so the list is set here.
            val video = videoList!![position]

            // Glide is tied to the activity's lifecycle, and the same default image serves as both
            // the placeholder and the error image.
            Glide.with(this@VideoCategoryArticleListActivity)
                    .load(video.imageUrl)
                    .placeholder(R.drawable.vice_default_1)
                    .error(R.drawable.vice_default_1)
                    .into(holder?.image)

            holder?.duration?.text = video.duration
            holder?.episode?.text = video.episode
            holder?.title?.text = video.name

            holder?.itemView?.setOnClickListener {
                // The detail screen receives the article (built from articleId) as JSON plus
                // separate id and title extras.
                val article = Article(video.articleId!!)
                val intent = Intent(this@VideoCategoryArticleListActivity,
                        ArticleDetailActivity::class.java)
                intent.putExtra("article", Gson().toJson(article))
                intent.putExtra("articleId", article.articleId)
                intent.putExtra("articleTitle", article.articleTitle)
                startActivity(intent)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_video, parent, false)
            return ViewHolder(view)
        }

        /**
         * Each lookup asserts that the view exists in item_video, so a missing id fails when the
         * holder is created rather than when it is bound.
         */
        inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            val image = itemView?.let { it.findViewById<ImageView>(R.id.image_article)!! }
            val duration = itemView?.let { it.findViewById<TextView>(R.id.text_duration)!! }
            val episode = itemView?.let { it.findViewById<TextView>(R.id.text_episode)!! }
            val title = itemView?.let { it.findViewById<TextView>(R.id.text_title)!! }
        }

    }
}
