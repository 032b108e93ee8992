/*
 * Sets horizontal offsets for RecyclerView items and swaps the left and right sides when the
 * layout runs right to left.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.ScreenUtils

internal class ItemOffsetApplier(
    private val recyclerView: RecyclerView,
    private val spacing: Int,
    private val edgeSpacing: Int,
) : (Rect, Boolean, Boolean) -> Unit {
    override fun invoke(outRect: Rect, isFirst: Boolean, isLast: Boolean) {
        // Offsets are mirrored for right-to-left layouts.
        if (ScreenUtils.isRtl(recyclerView.context)) {
            // The first item gets spacing on its leading side and the others get edgeSpacing; only
            // the last item gets trailing spacing, and the others get zero.
            outRect.right = if (isFirst) spacing else edgeSpacing
            outRect.left = if (isLast) spacing else 0
        } else {
            outRect.left = if (isFirst) spacing else edgeSpacing
            outRect.right = if (isLast) spacing else 0
        }
    }
}
