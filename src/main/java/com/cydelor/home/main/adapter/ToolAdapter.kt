/*
 * Lists tool templates as name cells followed by one trailing placeholder cell. Assigning items
 * replaces the list and redraws every row. A click on a cell goes to the listener set through
 * setOnItemClickListener, together with the template and its position.
 */
package com.cydelor.home.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.engine.isContextDestroyed
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.home.HomeLayout

class ToolAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    companion object {
        private const val VIEW_TYPE_NORMAL = 1
        private const val VIEW_TYPE_PLACEHOLDER = 2
    }
    
    var items: List<TemplateItem> = arrayListOf()
        set(value) {
            field = value
            // Every assignment refreshes all rows, even when the same list is assigned again.
            notifyDataSetChanged()
        }
    
    // 点击监听器
    private var clickListener: ((TemplateItem, Int) -> Unit)? = null
    
    /**
     * Passing null turns click reporting off.
     */
    fun setOnItemClickListener(listener: ((TemplateItem, Int) -> Unit)?) {
        clickListener = listener
    }
    
    /**
     * With an empty list the count is 1, and position 0 is the placeholder.
     */
    override fun getItemCount(): Int = items.size + 1
    
    override fun getItemViewType(position: Int): Int {
        return if (position == items.size) VIEW_TYPE_PLACEHOLDER else VIEW_TYPE_NORMAL
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TemplateItemViewHolder) {
            val tool = items[position]
            
            // Templates without a display name show an empty label.
            holder.nameView.text = getName(tool)
            
            // 页面未销毁时读取屏宽
            holder.itemView.context?.takeIf { !it.isContextDestroyed }?.let {
                ScreenUtils.getScreenWidth()
            }
            holder.itemView.setOnClickListener {
                // The position is captured at bind time, so a click reports the position the cell
                // had when it was last bound.
                clickListener?.invoke(tool, position)
            }
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_PLACEHOLDER) {
            val placeholderView = LayoutInflater.from(parent.context)
                .inflate(HomeLayout.item_placeholder, parent, false)
            return PlaceholderViewHolder(placeholderView)
        }
        val itemView = LayoutInflater.from(parent.context)
            .inflate(HomeLayout.item_tool, parent, false)
        return TemplateItemViewHolder(itemView)
    }
}
