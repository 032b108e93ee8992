/*
 * Binds a list of EffectTpl entries to image tiles, loading each preview with Glide and marking at
 * most one tile as selected through its container background and foreground. A tap passes the
 * template and its current adapter position to the click listener but does not change the
 * selection. The caller decides the selection and calls setSelectedPosition or clearSelection,
 * which rebind only the rows whose highlight changes.
 */
package edit.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.FrameImageBinding
import com.bumptech.glide.Glide
import com.cydelor.base.bean.EffectTpl
import com.cydelor.edit.EditResourceIds

class EffectTplAdapter(refToVideoStyleList: MutableList<EffectTpl>? = null) : RecyclerView.Adapter<EffectTplViewHolder>() {
    /**
     * -1 is the same value as RecyclerView.NO_POSITION and means no tile is selected.
     */
    private var selectedPosition = -1
    private var itemClickListener: ((EffectTpl, Int) -> Unit)? = null
    /**
     * When a list is passed, the adapter uses that same list; otherwise it starts with a new empty
     * one. Changing or reassigning the list sends no notification from this adapter.
     */
    var tplList: MutableList<EffectTpl> = refToVideoStyleList ?: mutableListOf<EffectTpl>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectTplViewHolder {
        val itemView = FrameImageBinding.inflate(
            LayoutInflater.from(parent.context),parent, false)
        return EffectTplViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: EffectTplViewHolder, position: Int) {
        val tpl: EffectTpl = tplList.get(position)
        val  isSelected = position == selectedPosition
        Glide.with(holder.itemView).load(tpl.effectVideoImageUrl).into(holder.imageView)

        holder.containerLayout.setBackground(ContextCompat.getDrawable(holder.containerLayout.context, if (isSelected) EditResourceIds.styleItemSelectedBackground else EditResourceIds.styleItemNormalBackground))
        // The foreground is set back to null for unselected tiles, so a recycled holder that last
        // showed a selected tile loses its overlay.
        holder.containerLayout.setForeground(if (isSelected) ContextCompat.getDrawable(holder.containerLayout.context, EditResourceIds.styleItemSelectedForeground) else null)
        // The listener is set again on every bind so that it captures the template this holder now
        // shows.
        holder.itemView.setOnClickListener({ view: View? ->
            this.handleItemClick(holder, tpl, view)
        })
    }

    private  fun handleItemClick(holder: EffectTplViewHolder, tpl: EffectTpl, view: View?) {
        // The position is read at tap time rather than taken from bind time. Taps are ignored
        // while the row has no position, for example while it is being removed.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        itemClickListener?.invoke(tpl,position)
    }

    override fun getItemCount(): Int {
        return tplList.size
    }

    fun setItemClickListener(listener: ((EffectTpl, Int) ->  Unit)?) {
        this.itemClickListener = listener
    }

    /**
     * Only the old and new rows are rebound. For example, moving from 2 to 5 notifies 2 and then
     * 5, and passing -1 only refreshes the old row.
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

    fun clearSelection() {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return
        }
        val previouslySelectedPosition = selectedPosition
        selectedPosition = RecyclerView.NO_POSITION
        notifyItemChanged(previouslySelectedPosition)
    }
}
