package com.cydelor.home.main.adapter

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.home.R

/**
 * recyclerView must be set before the first invoke, or the lateinit access throws.
 */
internal class SpacingDecoration : (Rect, Boolean, Boolean) -> Unit {
    lateinit var recyclerView: RecyclerView
    private val edgeSpacing get() = recyclerView.resources.getDimensionPixelSize(R.dimen.home_tool_edge_spacing)
    private val itemSpacing get() = recyclerView.resources.getDimensionPixelSize(R.dimen.home_tool_item_spacing)

    override fun invoke(outRect: Rect, isFirstVisible: Boolean, isLastVisible: Boolean) {
        val isRtl = ScreenUtils.isRtl(recyclerView.context)
        if (isRtl) {
            // RTL: leading side is the right; first item gets edge spacing there, others item spacing
            outRect.right = if (isFirstVisible) edgeSpacing else itemSpacing
            // last item gets edge spacing on the trailing (left) side
            outRect.left = if (isLastVisible) edgeSpacing else 0
        } else {
            // LTR: leading side is the left; first item gets edge spacing there, others item spacing
            outRect.left = if (isFirstVisible) edgeSpacing else itemSpacing
            // last item gets edge spacing on the trailing (right) side
            outRect.right = if (isLastVisible) edgeSpacing else 0
        }
    }
}
