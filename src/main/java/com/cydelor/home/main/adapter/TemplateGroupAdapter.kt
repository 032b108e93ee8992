package com.cydelor.home.main.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.TemplateItemType
import com.cydelor.base.util.TemplateShowTracker
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil

class TemplateGroupAdapter : WebpSupportAdapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {
    /**
     * tag, items, group, clickCallback, tracker and layoutResId must be assigned before the adapter
     * is used.
     * getItemCount, binding and clicks read them, and reading them unset throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var tag: String
    override lateinit var items: List<TemplateItem>
    lateinit var group: TemplateGroup
    lateinit var clickCallback: (TemplateGroup, TemplateItem, Int) -> Unit
    var layoutResId: Int = 0
    private var recyclerView2: RecyclerView? = null

    override fun startAnimation(data: TemplateItem, holder: ImageViewHolder) {
        // Passes the tracker so the display is recorded for this group.
        holder.getImageView().startAnim(data, tracker)
    }
    lateinit var tracker: TemplateShowTracker

    override fun getItemViewType(position: Int): Int {
        // 覆盖但不处理，保持原样
        return TemplateItemType.ITEM_TYPE_1
    }

    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MediaViewHolder) {
            val item = items[position]
            holder.bindTemplate(item, false, tracker)
            holder.itemView.setOnClickListener(this)
        }

        // Runs on every bind, including for holders that are not MediaViewHolder.
        tracker.resumeDeferredRefresh()
    }

    override fun onClick(v: View) {
        if (!DoubleClickUtils.isFastClickWithin(200)) {
            Log.w(tag, "Click filtered!")
            return // 拦截重复点击
        }
        // This is separate from the base class's RecyclerView; while it is null the clicked view's
        // parent is used, and clicks are dropped if neither is available.
        val recyclerView = recyclerView2 ?: v.parent as? RecyclerView ?: run {
            Log.w(tag, "View illegal!")
            return
        }
        val layoutPosition = recyclerView.getChildAdapterPosition(v)
        // NO_POSITION is returned for a view being removed or during a pending update.
        if (layoutPosition != RecyclerView.NO_POSITION) {
            clickCallback(group, items[layoutPosition], layoutPosition)
        } else {
            Log.w(tag, "Layout illegal!")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // layoutResId defaults to 0, and inflating id 0 throws Resources.NotFoundException.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(layoutResId, parent, false)
        val holder = MediaViewHolder(itemView)
        LogUtil.log("homePage", "$tag onCreateViewHolder group id:${group.id}")
        return holder

    }

}
