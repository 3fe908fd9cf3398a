/*
 * Shows a list of Category topics as a grid of square image tiles and opens a screen when a tile
 * is tapped. onCreateViewHolder sizes each tile from the screen width. onBindViewHolder loads the
 * image with Glide, sets the title and installs a click listener. That listener picks a request
 * URL and a target screen. Topic ids -3 and -2 open their own list screens. Every other topic goes
 * to ArticleListActivity with the topic as JSON, the URL and this adapter's tag.
 */
package asia.digitalcreative.vice.home.latest

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.PictureArticleListActivity
import asia.digitalcreative.vice.data.Category
import asia.digitalcreative.vice.found.ArticleListActivity
import asia.digitalcreative.vice.found.yesno.YesOrNoListActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson

import org.jetbrains.anko.find
import org.jetbrains.anko.verticalMargin

class FoundTopicAdapter(var fragment: Fragment, var topics: List<Category>?, val tag:Int) : RecyclerView.Adapter<FoundTopicViewHolder>() {

    override fun getItemCount(): Int {
        // A null list counts as zero items. This keeps onBindViewHolder, which uses topics!!, from
        // being called until a list is set.
        return topics?.size ?: 0
    }

    override fun onBindViewHolder(holder: FoundTopicViewHolder?, position: Int) {
        val topic = topics!![position]
        Glide.with(fragment).load(topic.imagePath)
            .placeholder(R.drawable.vice_default_2).error(R.drawable.vice_default_2).into(holder?.image)
        holder?.title?.text = topic.name
        holder?.itemView?.setOnClickListener { _ ->
            var requestUrl:String?="www.vice.cn/newApi/GetArticleListByTopicId/" + topic.id
            if(tag==2)requestUrl="www.vice.cn/newApi/getArticleListByCategoryId/" + topic.id
            if(topic.id<0 && topic.requestPath!=null&&topic.requestPath!!.isNotEmpty()) {
                 requestUrl = topic.requestPath!!
                requestUrl= requestUrl!!.removePrefix("http://")
            }
            Log.d("ypy", "request url=" + requestUrl)
            // Ids -3 and -2 return before any extras are built, so their screens get no url,
            // category or tag.
            if (topic.id == -3) {
                fragment.activity.startActivity(
                    Intent(
                        fragment.activity,
                        YesOrNoListActivity::class.java
                    )
                )
                return@setOnClickListener
            }
            if (topic.id == -2) {
                fragment.activity.startActivity(
                    Intent(
                        fragment.activity,
                        PictureArticleListActivity::class.java
                    )
                )
                return@setOnClickListener
            }
            val intent = Intent(fragment.activity, ArticleListActivity::class.java)
            intent.putExtra("category", Gson().toJson(topic))
            intent.putExtra("url",requestUrl);
            intent.putExtra("tag",tag)
            fragment.activity.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FoundTopicViewHolder {
        val view =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_found_topic, parent, false)
        val metrics = fragment.activity.resources.displayMetrics
        // The margin scales 8 against a 375-wide reference, with integer maths multiplying first.
        // At 1080 pixels wide this is 8640 / 375 = 23.
        val margin = 8 * metrics.widthPixels / 375
        val relativeLayout: RelativeLayout = view.find<RelativeLayout>(R.id.content)
        val mLayoutParams = relativeLayout.layoutParams as FrameLayout.LayoutParams
        // The cast requires the content view's parent in the layout to be a FrameLayout. Otherwise
        // onCreateViewHolder throws ClassCastException.
        mLayoutParams.verticalMargin = margin/2
        // three square items per row, separated by four dividers
        val size = (metrics.widthPixels - margin * 4) / 3
        Log.d("viceApp", "itemSize=" + size)

        val imageView: ImageView = view.find<ImageView>(R.id.img)
        val mask: View = view.find<View>(R.id.mask)
        // The image and the mask get the same size, so the mask exactly covers the image. With
        // width 1080 and margin 23, each side is (1080 - 92) / 3 = 329 pixels.
        imageView.layoutParams.width = size
        imageView.layoutParams.height = size
        mask.layoutParams.width = size
        mask.layoutParams.height = size
        view.requestLayout()

        return FoundTopicViewHolder(view)
    }
}

private fun Fragment.toast(s: String) {
    Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
}
