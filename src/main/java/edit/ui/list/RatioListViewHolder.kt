/*
 * Wraps an ImageTextBinding row and exposes its ivRatio image and tvRatio text as ratioIcon and
 * ratioText for whichever adapter binds it.
 */
package edit.ui.list

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.ImageTextBinding

class RatioListViewHolder(itemView: ImageTextBinding) : RecyclerView.ViewHolder(itemView.getRoot()) {
    val ratioIcon: ImageView
    val ratioText: TextView

    init {
        this.ratioIcon = itemView.ivRatio
        this.ratioText = itemView.tvRatio
    }
}
