/*
 * Shows ImageRatio choices as badge rows, each with a drawable and ratio text. The row at
 * selectedIndex gets its selected drawable when present, a gradient label and the selected view
 * state. A click goes through setSelectedIndex, which rebinds the previous and new rows, and then
 * hands the item to the optional listener. Rows are inflated from BadgeItemBinding into
 * RatioViewHolder.
 */
package edit.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.BadgeItemBinding
import app.editor.effect.ImageRatio
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.edit.ColorIds

class TextRatioAdapter(
    specify: List<ImageRatio>? = null
) : RecyclerView.Adapter<RatioViewHolder>() {

    val items: List<ImageRatio> = specify ?: ArrayList()

    private var selectedIndex = 0
    val selectedItem: ImageRatio
        get() = items[selectedIndex]

    private var onItemClickListener: ((item: ImageRatio) -> Unit)? = null

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RatioViewHolder, position: Int) {
        val item = items[position]
        val select = selectedIndex == position
        holder.ratioIcon.setImageResource(if (select && item.selectedDrawable != null) item.selectedDrawable!! else item.drawable)
        holder.ratioText.text = item.ratio
        if (select) {
            GradientTextUtil.applyGradient(
                holder.ratioText,
                ColorIds.gradientStartColor,
                ColorIds.gradientEndColor
            )
        } else {
            // A recycled view may still hold an earlier gradient shader, so it is removed before
            // the plain color is set.
            holder.ratioText.paint.shader = null
            holder.ratioText.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    ColorIds.defaultTextColor
                )
            )
        }

        holder.itemView.isSelected = select
        // The click lambda captures the position and item as they were at bind time.
        holder.itemView.setOnClickListener { onItemClicked(position, item, it) }
    }

    private fun onItemClicked(i: Int, item: ImageRatio, view: View) {
        // Selection and the listener run only when DoubleClickUtils.isFastClick() returns true.
        if (DoubleClickUtils.isFastClick()) {
            setSelectedIndex(i)
            if (onItemClickListener != null) {
                onItemClickListener!!.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatioViewHolder {
        return RatioViewHolder(
            BadgeItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    fun setSelectedIndex(i: Int) {
        val old = selectedIndex
        selectedIndex = i
        // For example, moving from 1 to 3 rebinds rows 1 and 3, while choosing the current index
        // rebinds only that row.
        if (old != i) {
            notifyItemChanged(old)
        }
        notifyItemChanged(i)
    }

    fun setOnItemClickListener(listener: ((item: ImageRatio) -> Unit)?) {
        onItemClickListener = listener
    }
}
