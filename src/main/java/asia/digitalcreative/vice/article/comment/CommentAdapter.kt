/*
 * Binds a list of comments into RecyclerView rows, loading each sender's avatar as a circle and
 * showing sender, reply target, text, time and both vote counts. The like and unlike buttons call
 * the app's vote endpoints through process(); on a 200 reply they disable the button and raise the
 * count on the Comment itself. Tapping a row hides the keyboard and opens a CommentDialogFragment
 * that replies to that row's sender. Rows read the comments list at bind time.
 */
package asia.digitalcreative.vice.article.comment

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.Comment
import asia.digitalcreative.vice.extension.hideKeyboard
import asia.digitalcreative.vice.util.GlideCircleTransform
import com.bumptech.glide.Glide
import org.jetbrains.anko.enabled
import org.jetbrains.anko.find
import org.jetbrains.anko.support.v4.withArguments
import unnamed.process

class CommentAdapter(val activity: AppCompatActivity) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {
    /**
     * While null, the adapter reports zero rows, so the non-null assertion in onBindViewHolder is
     * never reached.
     */
    var comments: List<Comment>? = null

    override fun getItemCount(): Int {
        return comments?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val comment = comments!!.get(position)

        Glide.with(activity)
                .load(comment.fromAvatorPath)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .transform(GlideCircleTransform(activity))
                .into(holder?.image)
        holder?.text_from?.text = comment.from
        // Cleared first so a recycled row keeps no earlier reply target; a null or empty target
        // leaves it blank.
        holder?.text_to?.text = ""
        comment.to?.apply {
            if (!this.isEmpty() && holder != null) {
                // For example, a target "X" renders as "回复 X".
                holder.text_to?.text = "回复 ${comment.to}"
            }
        }
        holder?.text_comment?.text = comment.comment
        holder?.text_time?.text = comment.commentTime
        // For example, commentVote 3 renders as "行(3)".
        holder?.btn_like?.text = "行(${comment.commentVote})"
        holder?.btn_unlike?.text = "不行(${comment.commentVoteNot})"
        // A recycled row may carry the buttons another comment's vote disabled.
        holder?.btn_like?.isEnabled = true
        holder?.btn_unlike?.isEnabled = true
        holder?.btn_like?.setOnClickListener {
            (activity.application as App).viceAppApi?.voteComment(comment.commentID)
                    ?.process()
                    ?.subscribe({
                        // Only code 200 counts as success; any other code leaves the button
                        // enabled and the count unchanged, and failures are only printed.
                        if (it.code == 200) {
                            holder.btn_like?.enabled = false
                            comment.commentVote = comment.commentVote + 1
                            holder.btn_like?.text = "行(${comment.commentVote})"
                        }
                    }, {
                        it.printStackTrace()
                    })
        }
        holder?.btn_unlike?.setOnClickListener {
            (activity.application as App).viceAppApi?.voteCommentNot(comment.commentID)
                    ?.process()
                    ?.subscribe({
                        if (it.code == 200) {
                            holder.btn_unlike?.enabled = false
                            comment.commentVoteNot = comment.commentVoteNot + 1
                            holder.btn_unlike?.text = "不行(${comment.commentVoteNot})"
                        }
                    }, {
                        it.printStackTrace()
                    })
        }
        holder?.itemView?.setOnClickListener {
            activity.hideKeyboard()
            // Null title, sender id and sender name become empty strings in the arguments, and the
            // sender id is passed as parentID.
            CommentDialogFragment().withArguments(
                    "articleId" to comment.articleID,
                    "articleTitle" to (comment.articleTitle ?: ""),
                    "parentID" to (comment.fromID ?: ""),
                    "to" to (comment.from ?: "")
            ).show(activity.supportFragmentManager, "comment")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_comment, parent, false))
    }

    /**
     * Child views are looked up once here and reused on every bind of this holder.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val image = itemView?.find<ImageView>(R.id.image_avatar)
        val text_from = itemView?.find<TextView>(R.id.text_from)
        val text_to = itemView?.find<TextView>(R.id.text_to)
        val text_comment = itemView?.find<TextView>(R.id.text_comment)
        val text_time = itemView?.find<TextView>(R.id.text_time)
        val btn_unlike = itemView?.find<Button>(R.id.btn_unlike)
        val btn_like = itemView?.find<Button>(R.id.btn_like)
    }
}
