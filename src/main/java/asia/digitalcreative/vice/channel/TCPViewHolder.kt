/*
 * Looks up the image and title views of a TCPAdapter tile once, so that binding a recycled tile
 * reuses them without searching again.
 */
package asia.digitalcreative.vice.channel

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import asia.digitalcreative.vice.R
import org.jetbrains.anko.find

class TCPViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
    val image = itemView?.find<ImageView>(R.id.image_view)
    val title = itemView?.find<TextView>(R.id.title)
}
