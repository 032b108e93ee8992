/*
 * Lists aspect-ratio choices with one row selected. The selected row shows a gradient label and,
 * when the item has one, its selected drawable. Every selection change goes through
 * setSelectedIndex, which rebinds the old and new rows so only one appears selected. A click also
 * passes the row's item to the listener set by setOnItemClickListener.
 */
package edit.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.ImageTextBinding
import app.editor.effect.ImageRatio
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.edit.ColorIds

class RatioAdapter(
    specify: List<ImageRatio>? = null
) : RecyclerView.Adapter<RatioListViewHolder>() {

    /**
     * With null, the adapter holds an empty list.
     */
    val items: List<ImageRatio> = specify ?: ArrayList()

    private var selectedIndex = 0
    /**
     * Reading this on an empty list throws, because selectedIndex starts at 0.
     */
    val selectedItem: ImageRatio
        get() = items[selectedIndex]

    private var onItemClickListener: ((item: ImageRatio) -> Unit)? = null

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RatioListViewHolder, position: Int) {
        val item = items[position]
        val select = selectedIndex == position
        holder.ratioIcon.setImageResource(if (select && item.selectedDrawable != null) item.selectedDrawable!! else item.drawable)
        holder.ratioText.text = item.ratio
        holder.itemView.isSelected = select
        if (select) {
            GradientTextUtil.applyGradient(
                holder.ratioText,
                ColorIds.gradientStartColor,
                ColorIds.gradientEndColor
            )
        } else {
            // A recycled view can still carry the gradient from an earlier selected binding, so it
            // is removed here; without this, an unselected row could keep the gradient.
            holder.ratioText.paint.shader = null
            holder.ratioText.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    ColorIds.defaultTextColor
                )
            )
        }
        holder.itemView.setOnClickListener { onItemClicked(position, item, it) }
    }

    private fun onItemClicked(i: Int, item: ImageRatio, view: View) {
        if (DoubleClickUtils.isFastClick()) {
            setSelectedIndex(i)
            if (onItemClickListener != null) {
                onItemClickListener!!.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatioListViewHolder =
        RatioListViewHolder(
            ImageTextBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )

    fun selectByRatio(ratio: ImageRatio) {
        // Matches on the ratio text, not on object identity. The first match wins, and no match
        // leaves the selection unchanged.
        val index = items.indexOfFirst { it.ratio == ratio.ratio }
        if (index >= 0) {
            setSelectedIndex(index)
        }
    }

    fun setSelectedIndex(i: Int) {
        val old = selectedIndex
        selectedIndex = i
        // For example, moving from 0 to 2 rebinds rows 0 and 2, while selecting 2 again rebinds
        // row 2 only.
        if (old != i) {
            notifyItemChanged(old)
        }
        notifyItemChanged(i)
    }

    fun setOnItemClickListener(listener: ((item: ImageRatio) -> Unit)?) {
        onItemClickListener = listener
    }

}
