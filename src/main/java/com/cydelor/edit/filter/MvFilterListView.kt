/*
 * Shows filters in a horizontal, centering RecyclerView and passes item clicks on to one outside
 * listener. The adapter gets this view as its click callback, and onFilterItemClick forwards each
 * click to whatever setOnFilterItemClick last stored. When nothing is stored, the click is
 * dropped. As a lifecycle observer, the view rebinds every item on resume. Item spacing comes from
 * a decoration keyed on view type.
 */
package com.cydelor.edit.filter

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.edit.DimenRes
import com.cydelor.mediabridgelib.bean.Filter

class MvFilterListView @JvmOverloads constructor(
    mContext: Context, set: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(mContext, set, defStyleAttr), FilterRecyclerAdapter.OnFilterItemClickListener,
        LifecycleEventObserver {

    /**
     * Outside receiver of clicks; each setOnFilterItemClick call replaces it, and while it is
     * null, clicks go nowhere.
     */
    private var listener: FilterRecyclerAdapter.OnFilterItemClickListener? = null

    init {
        setupView()
    }

    private fun setupView() {
        layoutManager = CenterLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        adapter = FilterRecyclerAdapter(context, this, this)
        // Both dimensions are resolved once at setup and truncated to whole pixels, so the
        // decoration below reuses the same values for every item.
        val leftOffset = context.resources.getDimension(DimenRes.itemSpacing).toInt()
        val edgeOffset = context.resources.getDimension(DimenRes.edgePadding).toInt()
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: State
            ) {
                val pos = parent.getChildLayoutPosition(view)
                val itemType = adapter?.getItemViewType(pos)
                // Every item starts with itemSpacing on its left. For type 2 in left-to-right
                // layouts, the edge offset replaces that left value; in RTL the left spacing stays
                // and the edge offset goes on the right instead.
                outRect.left = leftOffset
                // items of view type 2 get the edge offset
                if (itemType == 2) {
                    if (DeviceUtils.isRtl(context)) {
                        outRect.right = edgeOffset
                    } else {
                        outRect.left = edgeOffset
                    }
                }
            }
        })
    }

    override fun onFilterItemClick(filter: Filter?, text: String?, strength: Float) {
        listener?.onFilterItemClick(filter, text, strength)
    }

    fun refreshFilters() {
        // Rebinds every item without item-level change info, so the whole visible list is redrawn.
        adapter?.notifyDataSetChanged()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_RESUME is acted on, so the list is redrawn on each return to the foreground;
        // every other event is ignored.
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                refreshFilters()
            }

            else -> {}
        }
    }

    fun setOnFilterItemClick(listener: FilterRecyclerAdapter.OnFilterItemClickListener?) {
        this.listener = listener
    }

    /**
     * Relies on the adapter still being the FilterRecyclerAdapter set in setupView; any other
     * adapter makes this cast throw.
     */
    fun setSelectFilter(filter: Filter?) {
        (adapter as FilterRecyclerAdapter).selectFilter(filter)
    }
}
