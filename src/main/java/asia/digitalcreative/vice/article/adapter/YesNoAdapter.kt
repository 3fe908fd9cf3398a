/*
 * Shows YesNo items as a two-column grid of images whose size is worked out from the screen width.
 * Each constructor stores either an activity or a fragment, and the same host is used both for
 * Glide image loading and as the context for starting YesOrNoActivity on a tap. Assigning a new
 * list to yesNos refreshes the whole list.
 */
package asia.digitalcreative.vice.article.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.YesNo
import asia.digitalcreative.vice.found.yesno.YesOrNoActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.gson.Gson

import org.jetbrains.anko.verticalMargin

class YesNoAdapter : RecyclerView.Adapter<YesNoAdapter.ViewHolder> {
    var activity: Activity? = null
    var fragment: Fragment? = null
    /**
     * The setter calls notifyDataSetChanged on every assignment; a null list yields zero items.
     */
    var yesNos: List<YesNo>? = null
        set(v) { field = v; notifyDataSetChanged() }
    var displayMetrics: DisplayMetrics? = null

    constructor(activity: Activity) {
        this.activity = activity
        displayMetrics = activity.resources.displayMetrics
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
        displayMetrics = fragment.activity.resources.displayMetrics
    }

    override fun getItemCount(): Int = yesNos?.count() ?: 0

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val yesNo: YesNo = yesNos!![position]
        // Glide is tied to whichever host the constructor stored; if neither is set, no image is
        // loaded.
        val glide: RequestManager? = if (activity != null) Glide.with(activity) else if (fragment != null) Glide.with(fragment) else null
        glide?.let {
            it.load(yesNo.imagePath).into(holder?.image)
        }

        holder?.itemView?.setOnClickListener {
            val context: Context? = if (activity != null) activity else if (fragment != null) fragment?.activity else null

            val intent = Intent(context, YesOrNoActivity::class.java)
            // The tapped item travels to YesOrNoActivity as a Gson JSON string under the "yesno"
            // extra.
            intent.putExtra("yesno", Gson().toJson(yesNo))
            context!!.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_yes_no, parent, false)
        // The base gap of 8 scales against a 375-pixel reference width; for a 750-pixel screen,
        // padding is 16.
        val padding = 8 * displayMetrics!!.widthPixels / 375
        val viewHolder = ViewHolder(itemView)

        // Two columns separated by three dividers, image ratio 175:250
        viewHolder.image.layoutParams.width = (displayMetrics!!.widthPixels - (padding * 3)) / 2
        // With width 750 and padding 16, the image width is (750 - 48) / 2 = 351 and its height is
        // 351 * 250 / 175 = 501 after integer division.
        viewHolder.image.layoutParams.height = viewHolder.image.layoutParams.width * 250 / 175

        (viewHolder.image.layoutParams as RelativeLayout.LayoutParams).verticalMargin = padding / 2

        itemView.requestLayout()
        return viewHolder
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mItemView: View = itemView
        val image: ImageView = itemView.findViewById<ImageView>(R.id.item_yesno_image)
    }
}
