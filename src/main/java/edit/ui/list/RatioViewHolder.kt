/*
 * Exposes the ivRatio icon and tvRatio label of a BadgeItemBinding row as ratioIcon and ratioText,
 * built the same way over a different layout.
 */
package edit.ui.list

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.BadgeItemBinding

class RatioViewHolder(itemView: BadgeItemBinding) : RecyclerView.ViewHolder(itemView.getRoot()) {
    val ratioIcon: ImageView
    val ratioText: TextView

    init {
        this.ratioIcon = itemView.ivRatio
        this.ratioText = itemView.tvRatio
    }
}
