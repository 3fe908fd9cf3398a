/*
 * Keeps a reference to the single image view of a subject banner item, found once when the holder
 * is created.
 */
package asia.digitalcreative.vice.home.latest

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import asia.digitalcreative.vice.R

import org.jetbrains.anko.find

class SubjectViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

    val imageView: ImageView? = itemView?.find<ImageView>(R.id.img)

}
