/*
 * Sets a thumbnail's offsets: edge spacing outside the first and last items, inner spacing before
 * other items, nothing after them; sides mirror in right-to-left layouts.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.ScreenUtils

/**
 * Apply spacing offsets for thumbnails.
 */
private class HugSpacingOffsets(
    private val recyclerView: androidx.recyclerview.widget.RecyclerView,
    private val edgeSpacing: Int,
    private val innerSpacing: Int,
) : (android.graphics.Rect, Boolean, Boolean) -> Unit {
    override fun invoke(outRect: android.graphics.Rect, isFirst: Boolean, isLast: Boolean) {
        val isRtl = ScreenUtils.isRtl(recyclerView.context)
        // In right-to-left layouts the leading side is the right, so left and right swap roles.
        if (isRtl) {
            outRect.right = if (isFirst) edgeSpacing else innerSpacing
            outRect.left = if (isLast) edgeSpacing else 0
        } else {
            outRect.left = if (isFirst) edgeSpacing else innerSpacing
            outRect.right = if (isLast) edgeSpacing else 0
        }
    }
}
