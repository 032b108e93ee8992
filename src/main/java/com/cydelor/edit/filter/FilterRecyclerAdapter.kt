/*
 * Shows a flat list: the Origin entry, then each group's filters in order, filled asynchronously
 * by FilterManager when the adapter is built. Selection is tracked by Filter object, and binding
 * highlights rows whose filter equals it. A tap first looks for the filter locally by resource id.
 * Otherwise it downloads the package and looks again on the UI thread, then reports the filter,
 * its group name and its strength.
 */
package com.cydelor.edit.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.BadgeItemBinding
import com.bumptech.glide.Glide
import com.cydelor.base.util.PathUtils
import com.cydelor.mediabridgelib.bean.Filter
import download.FileWriteCallback
import java.io.File

/**
 * The filter list: "Origin" (no filter) first, then the filters of each group from [FilterManager].
 * Tapping a filter whose package is not on the device downloads it first; the chosen filter goes to
 * the listener with its group's name and its suggested strength.
 */
class FilterRecyclerAdapter(
    private val context: Context,
    private val listener: OnFilterItemClickListener?,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<FilterRecyclerAdapter.Holder>() {

    interface OnFilterItemClickListener {
        fun onFilterItemClick(filter: Filter?, category: String?, intensity: Float)
    }

    class Holder(val binding: BadgeItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Origin points at a folder named "Origin" in the filter directory, created if missing, and
     * always reports full strength 1.
     */
    private val origin = FilterItem().apply {
        filter = Filter(context, File(PathUtils.getFilterDir(context), ORIGIN).apply { mkdirs() }.path)
        name = filter?.englishName
        intensity = 1f
    }
    /**
     * Until the request answers, only Origin is listed.
     */
    private val items = arrayListOf(origin)
    private var groups: List<FilterItem> = emptyList()
    private var selected: Filter? = null

    init {
        FilterManager.getInstance().requestFilters(context, object : FilterManager.FilterCallback {
            override fun onSuccess(filterGroups: List<FilterItem>?) {
                // Null groups leave only Origin; a failure leaves the list as it is.
                groups = filterGroups ?: emptyList()
                items.clear()
                items.add(origin)
                // Entries that are not FilterGroup add nothing.
                groups.forEach { group -> (group as? FilterGroup)?.filterList?.let { items.addAll(it) } }
                notifyDataSetChanged()
            }

            override fun onFailure(msg: String?) {}
        })
    }

    override fun getItemCount(): Int = items.size

    /** 1: "Origin"; 2: the first filter of a group; 0: any other filter. */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> 1
        // Compares each row's groupIndex with the previous one: groupIndex -1, 0, 0, 1 gives types
        // 1, 2, 0, 2.
        items[position].groupIndex != items[position - 1].groupIndex -> 2
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(BadgeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.labelView.text = item.name
        // Only rows with a preview URL load an image.
        if (item.previewUrl != null) {
            Glide.with(holder.binding.iconView).load(item.previewUrl).into(holder.binding.iconView)
        }
        holder.itemView.isSelected = item.filter != null && item.filter == selected
        holder.itemView.setOnClickListener {
            // Reads the position at click time, so the right item is used even after the list
            // changed.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onItemClick(items[index])
        }
    }

    private fun onItemClick(item: FilterItem) {
        // Stores the resolved filter on the item so later taps skip the lookup.
        item.filter = item.filter ?: FilterManager.getInstance().getFilter(context, item.resId)
        if (item.filter != null) {
            choose(item)
            return
        }
        FilterManager.getInstance().downloadFilter(context, item, object : FileWriteCallback {
            override fun onStart() {}

            override fun onProgress(url: String?, progress: Int) {}

            override fun onFinish(url: String?) {
                // post moves the lookup and the report onto the UI thread, whatever thread the
                // download callback uses.
                recyclerView.post {
                    item.filter = FilterManager.getInstance().getFilter(context, item.resId)
                    // An empty URL is treated as no result.
                    if (!url.isNullOrEmpty() && item.filter != null) choose(item)
                }
            }

            override fun onFailure(error: String?) {}
        })
    }

    private fun choose(item: FilterItem) {
        selectFilter(item.filter)
        // Origin reports "Origin". Other items look up their group by groupIndex, giving null when
        // the index is out of range or the entry is not a FilterGroup.
        val category = if (item === origin) ORIGIN else (groups.getOrNull(item.groupIndex) as? FilterGroup)?.name
        listener?.onFilterItemClick(item.filter, category, item.intensity)
    }

    /** Marks [filter] as chosen and scrolls it to the middle. */
    fun selectFilter(filter: Filter?) {
        selected = filter
        // A full refresh, because both the old and the new highlighted rows change.
        notifyDataSetChanged()
        // Matches with equals; when nothing matches, e.g. a null filter, the list does not scroll.
        val index = items.indexOfFirst { it.filter != null && it.filter == filter }
        if (index >= 0 && recyclerView.layoutManager != null) recyclerView.smoothScrollToPosition(index)
    }

    private companion object {
        const val ORIGIN = "Origin"
    }
}
