/*
 * Binds a list of SubscribeInfo items to cells with an image, title and description, and lets the
 * user toggle an item by tapping it. Selection is kept in each SubscribeInfo's own selected flag
 * rather than in the adapter, so any holder of the same list can read what was picked.
 * onCreateViewHolder inflates a cell, ViewHolder finds its three views once, and onBindViewHolder
 * fills them.
 */
package asia.digitalcreative.vice.home.subscribe

import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.SubscribeInfo

import com.bumptech.glide.Glide

class SubscribeAdapter(var fragment: Fragment, var subscribeInfos: List<SubscribeInfo>?) : RecyclerView.Adapter<SubscribeAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        // A null list, as when the adapter is built before data arrives, reports zero rows, so
        // onBindViewHolder is not called.
        return if (subscribeInfos != null) {
            subscribeInfos!!.size
        } else {
            0
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView? = itemView?.let { it.findViewById<ImageView>(R.id.image) }
        val title: TextView? = itemView?.let { it.findViewById<TextView>(R.id.title) }
        val desc: TextView? = itemView?.let { it.findViewById<TextView>(R.id.desc) }

    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val subscribeInfo = subscribeInfos!![position]
        Glide.with(fragment).load(subscribeInfo.imgPath)
                .placeholder(R.drawable.vice_default_3)
                .error(R.drawable.vice_default_3)
                .into(holder?.image)
        holder?.title?.text = subscribeInfo.title
        holder?.desc?.text = subscribeInfo.descr

        // Both branches are needed because a recycled holder keeps the previous item's background:
        // fully transparent when unselected, opaque orange-red when selected.
        if (!subscribeInfo.selected) {
            holder?.image?.setBackgroundColor(Color.parseColor("#00FFFFFF"))
        } else {
            holder?.image?.setBackgroundColor(Color.parseColor("#fd4f23"))
        }
        // A tap flips the model flag and repaints only this holder's image directly, without
        // notifying the adapter.
        holder?.itemView?.setOnClickListener {
            subscribeInfo.selected = !subscribeInfo.selected
            if (!subscribeInfo.selected) {
                holder?.image?.setBackgroundColor(Color.parseColor("#00FFFFFF"))
            } else {
                holder?.image?.setBackgroundColor(Color.parseColor("#fd4f23"))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_subscribe, parent, false)
        return ViewHolder(view)
    }
}
