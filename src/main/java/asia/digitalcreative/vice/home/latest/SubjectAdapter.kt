/*
 * Shows a list of Subject banner images and routes each tap by the subject's type.
 * onCreateViewHolder inflates the item layout. onBindViewHolder loads the image with Glide and
 * installs a click listener. The listener opens an article detail screen, an article list built
 * from a Category of the subject's contentID and title, or the subject's url in a browser. The
 * last two also send an "openSubject" analytics event, with the title or the url as its target.
 */
package asia.digitalcreative.vice.home.latest

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.data.Category
import asia.digitalcreative.vice.data.Subject
import asia.digitalcreative.vice.found.ArticleListActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.util.HashMap

import org.jetbrains.anko.support.v4.browse

class SubjectAdapter(var fragment: Fragment, var subjects: List<Subject>?) : RecyclerView.Adapter<SubjectViewHolder>() {

    override fun getItemCount(): Int {
        // A null list counts as zero items, so onBindViewHolder's subjects!! is reached only once
        // a list is set.
        return subjects?.size ?: 0
    }

    override fun onBindViewHolder(holder: SubjectViewHolder?, position: Int) {
        val subject = subjects!![position]
        Glide.with(fragment).load(subject.img).into(holder?.imageView)
        holder?.itemView?.setOnClickListener {
            // "inner" opens the article by contentID. "list" needs a non-null contentID.
            // Any other type needs a non-null url.
            if(subject.type.equals("inner")){
                val articleId = subject.contentID
                fragment.activity.startActivity(
                    Intent(fragment.activity, ArticleDetailActivity::class.java).apply {
                        putExtra("articleId",articleId )
                        putExtra("articleTitle",subject.title)
                    }
                )
            }else if (subject.type.equals("list")){
                val intent = Intent(fragment.activity, ArticleListActivity::class.java)
                // Only the category JSON and tag 1 are sent here, with no url extra.
                intent.putExtra("category", Gson().toJson(Category(subject.contentID!!,subject.title)))
                intent.putExtra("tag",1)
                fragment.activity.startActivity(intent)
                //友盟
                val param =HashMap<String, String>()
                param.put("target", subject.title!!)
                MobclickAgent.onEvent(fragment.activity,"openSubject",param)
            }else {
                // Passing true asks Anko's browse to start the browser intent as a new task.
                fragment.browse(subject.url!!, true)
                //友盟
                val param =HashMap<String, String>()
                param.put("target", subject.url!!)
                MobclickAgent.onEvent(fragment.activity,"openSubject",param)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SubjectViewHolder {
        val view =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_home_latest_subject, parent, false)
        return SubjectViewHolder(view)
    }
}

private fun Fragment.toast(s: String) {
    Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
}
