/*
 * A horizontal RecyclerView of StaticElements with one selected index. loadElements checks every
 * photo file before replacing the list. A tap moves the selection, redraws and tells the listener.
 * As a lifecycle observer it redraws on resume, so filter names changed elsewhere show up.
 * saveElements fills each element's filterPath on a background thread.
 */
package com.cydelor.edit.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.ImageViewsBinding
import com.bumptech.glide.Glide
import com.cydelor.base.bean.StaticElement
import com.cydelor.edit.LayoutIds
import java.io.File

/**
 * The row of the template's photos on the filter screen: each shows its photo and the name of its
 * filter; tapping one makes it the current photo.
 */
class MvFilterPhotoLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), LifecycleEventObserver {

    interface OnItemClickListener {
        fun onItemClick(index: Int, element: StaticElement)
    }

    private val items = ArrayList<StaticElement>()
    /**
     * The same list as items, exposed read-only rather than copied.
     */
    val elements: List<StaticElement>
        get() = items
    /**
     * Kept in range by loadElements; with no items currentElement is null.
     */
    private var selectedIndex = 0
    private var listener: OnItemClickListener? = null

    val currentElement: StaticElement?
        get() = elements.getOrNull(selectedIndex)

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = PhotoAdapter()
    }

    fun getElementAt(index: Int): StaticElement? = elements.getOrNull(index)

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /** Shows [list] with [index] current; [onFailed] when a photo's file is missing. */
    fun loadElements(list: List<StaticElement>, index: Int, onLoaded: () -> Unit, onFailed: () -> Unit) {
        // All or nothing: one missing or empty path rejects the whole list, and the previous items
        // stay.
        if (list.isEmpty() || list.any { it.localImageTargetPath.isNullOrEmpty() || !File(it.localImageTargetPath!!).isFile }) {
            onFailed()
            return
        }
        items.clear()
        items.addAll(list)
        // Clamped, e.g. index 5 with 3 items gives 2, and -1 gives 0.
        selectedIndex = index.coerceIn(0, items.size - 1)
        refresh()
        onLoaded()
    }

    fun refresh() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Hands the photos back, each with its filter folder, off the main thread. The render stand-in
     * writes no filtered copy, so [renderLayout] draws nothing here.
     */
    fun saveElements(renderLayout: MvFilterRenderLayout, callback: (List<StaticElement>) -> Unit) {
        // Copies the list but not the elements, so the filterPath values written below are also
        // seen through elements.
        val result = ArrayList(elements)
        // The callback runs on this new thread, so callers must switch to the main thread before
        // touching views.
        Thread {
            result.forEach { it.filterPath = it.filter?.path }
            callback(result)
        }.start()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only takes effect once this view is added as an observer to a lifecycle.
        if (event == Lifecycle.Event.ON_RESUME) refresh()
    }

    private inner class PhotoAdapter : Adapter<ViewHolder>() {
        override fun getItemCount(): Int = elements.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = DataBindingUtil.inflate<ImageViewsBinding>(
                LayoutInflater.from(parent.context), LayoutIds.layout_filter_photo_item, parent, false
            )
            return object : ViewHolder(binding.root) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Every holder comes from DataBindingUtil.inflate above, so a binding is always
            // attached.
            val binding = DataBindingUtil.getBinding<ImageViewsBinding>(holder.itemView)!!
            val element = elements[position]
            // The path was checked in loadElements, so it is not null here.
            Glide.with(binding.roundedImage).load(File(element.localImageTargetPath!!)).into(binding.roundedImage)
            binding.labelText.text = element.filter?.englishName
            holder.itemView.isSelected = position == selectedIndex
            // Unselected photos are dimmed to 60% opacity.
            holder.itemView.alpha = if (position == selectedIndex) 1f else 0.6f
            holder.itemView.setOnClickListener(View.OnClickListener {
                val index = holder.bindingAdapterPosition
                // NO_POSITION means the row is being removed, so the tap is ignored.
                if (index == NO_POSITION) return@OnClickListener
                selectedIndex = index
                refresh()
                listener?.onItemClick(index, elements[index])
            })
        }
    }
}
