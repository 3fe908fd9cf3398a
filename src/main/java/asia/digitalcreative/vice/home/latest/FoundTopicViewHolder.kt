/*
 * Holds the image and title views of one topic tile. They are looked up once per inflated view so
 * FoundTopicAdapter can rebind them cheaply.
 */
package asia.digitalcreative.vice.home.latest

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import asia.digitalcreative.vice.R

import org.jetbrains.anko.find

class FoundTopicViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

    val image: ImageView? = itemView?.find<ImageView>(R.id.img)

    val title: TextView? = itemView?.find<TextView>(R.id.title)

}
