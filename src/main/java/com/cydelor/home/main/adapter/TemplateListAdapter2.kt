/*
 * Shows a template group's items followed by one trailing placeholder cell, and reports shown
 * templates through its own TemplateShowTracker. The items are read from the group once, at
 * construction. On top of the WebP handling inherited from WebpSupportAdapter, the caller must
 * pass the RecyclerView to setRecyclerView. That enables clicks and adds a second scroll listener
 * that reports the visible range to the tracker whenever scrolling stops.
 */
package com.cydelor.home.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.TemplateShowTracker
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.home.HomeLayout

/**
 * 模板列表，末尾附加一个占位格
 */
class TemplateListAdapter2(group: TemplateGroup, clickBlock: (TemplateGroup, TemplateItem, Int) -> Unit) : WebpSupportAdapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    companion object {
        private const val VIEW_TYPE_NORMAL = 1
        private const val VIEW_TYPE_PLACEHOLDER = 2
        private const val TRACKER_POSITION_LIST_PAGE = "template_list_page"
    }

    override val tag: String = "AiPhotoTemplateListAdapter"
    private var group: TemplateGroup
    override var items: List<TemplateItem>
        private set
    private var recyclerView3: RecyclerView? = null
    private val tracker = TemplateShowTracker()

    private var clickCallback: (TemplateGroup, TemplateItem, Int) -> Unit = clickBlock
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.post { tracker.reportVisibleRange() }
            }
        }
    }

    init {
        this.group = group
        // A null resourceList becomes an empty list, and the tracker is given this same list.
        this.items = group.resourceList ?: arrayListOf()
        tracker.items = items
        tracker.fromPage = TRACKER_POSITION_LIST_PAGE
    }

    override fun getItemViewType(position: Int): Int {
        // 最后一项为占位格
        return if (position == items.size) {
            VIEW_TYPE_PLACEHOLDER
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int = items.size + 1
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding runs only for MediaViewHolder holders, and the tracker is told the item was
        // loaded on every such bind.
        if (holder is MediaViewHolder) {
            val item = items[position]
            holder.bindTemplate(item, true, tracker)
            holder.itemView.setOnClickListener(this)
            tracker.resumeDeferredRefresh()
            tracker.onTemplateLoaded(item)
        }
    }

    override fun onClick(v: View) {
        // When isFastClickWithin(300) returns false the click is dropped.
        if (!DoubleClickUtils.isFastClickWithin(300)) {
            return // 拦截重复点击
        }
        // Clicks do nothing until setRecyclerView has supplied a RecyclerView.
        val recyclerView = recyclerView3 ?: return
        val layoutPosition = recyclerView.getChildAdapterPosition(v)
        if (layoutPosition != RecyclerView.NO_POSITION) {
            clickCallback(group, items[layoutPosition], layoutPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_PLACEHOLDER) {
            // 末尾占位格
            val placeholderView = LayoutInflater.from(parent.context)
                .inflate(HomeLayout.item_placeholder, parent, false)
            return PlaceholderViewHolder(placeholderView)
        }
        val itemView = LayoutInflater.from(parent.context)
            .inflate(HomeLayout.item_template_list, parent, false)
        return MediaViewHolder(itemView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only the RecyclerView given to setRecyclerView is unlinked; any other one just loses the
        // scroll listener.
        if (recyclerView3 === recyclerView) {
            setRecyclerView(null)
        } else {
            recyclerView.removeOnScrollListener(scrollListener)
        }
        // Done in both branches, so after any detach the tracker holds no RecyclerView and has
        // been reset.
        tracker.recyclerView = null
        tracker.reset()
    }

    fun setRecyclerView(value: RecyclerView?) {
        // The listener is removed from the previous RecyclerView first, so switching views leaves
        // it on one view only; the posted call reports the first visible range once the new view
        // runs its queued work.
        recyclerView3?.removeOnScrollListener(scrollListener)
        recyclerView3 = value
        tracker.recyclerView = value
        value?.addOnScrollListener(scrollListener)
        value?.post { tracker.reportVisibleRange() }
    }
}
