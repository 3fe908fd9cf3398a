/*
 * Lists the comments the signed-in user has received, and tapping a row opens the article it
 * belongs to. onCreate attaches a MessageAdapter to the RecyclerView. Only if the App holds
 * userInfo does it call getComments, which asks the API for that user's received comments. A code
 * 200 reply replaces the adapter's list and redraws it, while errors are only printed. Without
 * userInfo the login screen is started and no request is made.
 */
package asia.digitalcreative.vice.user

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.data.Comment
import asia.digitalcreative.vice.network.CodeResult
import asia.digitalcreative.vice.util.GlideCircleTransform

import com.bumptech.glide.Glide
import com.quavoria.core.BaseActivity

import unnamed.process

class MessageActivity : BaseActivity() {

    override fun onStop() {
        super.onStop()
    }

    /**
     * Binds Comment items to item_message rows. Its list stays null until the first successful
     * reply, and the activity is kept to load avatars and start the detail screen.
     */
    class MessageAdapter(val activity: AppCompatActivity) : RecyclerView.Adapter<MessageAdapter.ViewHolder>() {
        var comments: List<Comment>? = null

        override fun getItemCount(): Int {
            // A null list counts as empty, so onBindViewHolder, which forces the list non-null, is
            // not reached before data arrives.
            return comments?.size?: 0
        }

        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)  {
            /**
             * Each view is nullable because the holder accepts a null itemView; binding then skips
             * those views.
             */
            val image: ImageView? = itemView?.let { it.findViewById<ImageView>(R.id.image_avatar) }
            val text_from: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_from) }
            val text_to: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_to) }
            val text_comment: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_comment) }
            val text_time: TextView? = itemView?.let { it.findViewById<TextView>(R.id.text_time) }
        }

        override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
            comments!![position].let {
                comment ->
                Glide.with(activity)
                        .load(comment.fromAvatorPath)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .transform(GlideCircleTransform(activity))
                        .into(holder?.image)
                holder?.text_from?.text = comment.from
                // Rows are recycled, so the else branch clears text left by an earlier comment. A
                // null or empty `to` leaves the line blank; otherwise the article title is shown
                // inside a fixed phrase.
                if (comment.to != null && comment.to!!.length > 0) {
                    holder?.text_to?.text = "在 ${comment.articleTitle} 中"
                } else {
                    holder?.text_to?.text = ""
                }
                holder?.text_comment?.text = comment.comment
                holder?.text_time?.text = comment.commentTime
                // Passes the comment's article id and title as extras under these keys.
                holder?.itemView?.setOnClickListener {
                    val intent = Intent(activity, ArticleDetailActivity::class.java)
                    intent.putExtra("articleId", comment.articleID)
                    intent.putExtra("articleTitle", comment.articleTitle)
                    activity.startActivity(intent)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.item_message, parent, false)
            return ViewHolder(view)
        }
    }

    var adapter: MessageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        findViewById<TextView>(R.id.text_title).text = "我的消息"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        adapter = MessageAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // This activity requests comments only here, once per creation.
        if ((application as App).userInfo != null) {
            getComments()
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    fun getComments() {
        // Relies on the userInfo check in onCreate; calling this without userInfo throws.
        val userInfo = (application as App).userInfo!!
        (application as App).viceAppApi?.getUserReceiveComment(userInfo.userID)?.process()?.subscribe({
            result: CodeResult<List<Comment>> ->
            when (result.code) {
                // Only 200 updates the list; any other code leaves the current rows shown.
                200 -> {
                    adapter?.comments = result.data
                    adapter?.notifyDataSetChanged()
                }
                else -> {
                }
            }
        }, {
            error: Throwable ->
            error.printStackTrace()
        })
    }
}
