/*
 * Shows RefToImageStyleItem entries as image tiles with a Glide-loaded preview and highlights at
 * most one tile through selectedPosition. The selection is driven from outside: a tap only passes
 * the item and its live adapter position to the listener. setSelectedPosition or clearSelection
 * then rebind the rows whose highlight changes.
 */
package edit.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.FrameImageBinding
import com.bumptech.glide.Glide
import com.cydelor.base.bean.RefToImageStyleItem
import com.cydelor.edit.EditResourceIds

class RefStyleAdapter(refToImageStyleList: MutableList<RefToImageStyleItem>? = null) : RecyclerView.Adapter<RefStyleViewHolder>() {
    private var selectedPosition = -1
    private var itemClickListener: ((RefToImageStyleItem, Int) -> Unit)? = null
    /**
     * When a list is given, the caller's list is kept by reference. Edits to it are not announced
     * by this adapter.
     */
    var styleList: MutableList<RefToImageStyleItem> = refToImageStyleList ?: ArrayList<RefToImageStyleItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RefStyleViewHolder {
        return RefStyleViewHolder(
            FrameImageBinding.inflate(LayoutInflater.from(parent.context),parent, false))
    }

    override fun onBindViewHolder(holder: RefStyleViewHolder, position: Int) {
        val refToImageStyleDataItem: RefToImageStyleItem = styleList.get(position)
        val  isSelected = position == selectedPosition
        Glide.with(holder.itemView).load(refToImageStyleDataItem.effectVideoImageUrl).into(holder.imageView)

        // The background always switches between the selected and normal drawables. The foreground
        // overlay exists only for the selected tile and is cleared otherwise, so a recycled holder
        // keeps no stale highlight.
        holder.containerLayout.setBackground(ContextCompat.getDrawable(holder.containerLayout.context, if (isSelected) EditResourceIds.styleItemSelectedBackground else EditResourceIds.styleItemNormalBackground))
        holder.containerLayout.setForeground(if (isSelected) ContextCompat.getDrawable(holder.containerLayout.context, EditResourceIds.styleItemSelectedForeground) else null)
        holder.itemView.setOnClickListener({ view: View? ->
            this.handleItemClick(holder, refToImageStyleDataItem, view)
        })
    }

    private  fun handleItemClick(
        holder: RefStyleViewHolder,
        styleDataItem: RefToImageStyleItem,
        view: View?
    ) {
        // The position is read when the tile is tapped, so a tile shifted by later changes reports
        // its current index. Taps with NO_POSITION, such as on a row being removed, are dropped.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        itemClickListener?.invoke(styleDataItem,position)
    }

    override fun getItemCount(): Int {
        return styleList.size
    }

    fun setItemClickListener(listener: ((styleDataItem: RefToImageStyleItem, position: Int) ->  Unit)?) {
        this.itemClickListener = listener
    }

    /**
     * Equal positions return early. Otherwise the old row is rebound unless it was -1, then the
     * new row unless it is -1, so setSelectedPosition(-1) acts like clearSelection.
     */
    fun setSelectedPosition(position: Int) {
        if (selectedPosition == position) {
            return
        }
        val previousSelectedPosition = selectedPosition
        selectedPosition = position
        if (previousSelectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousSelectedPosition)
        }
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * Does nothing when no tile is selected, so repeated calls cause no rebinds.
     */
    fun clearSelection() {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return
        }
        val previouslySelectedPosition = selectedPosition
        selectedPosition = RecyclerView.NO_POSITION
        notifyItemChanged(previouslySelectedPosition)
    }
}
