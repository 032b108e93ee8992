/*
 * Sets the horizontal offsets of one list item and swaps the left and right sides when the layout
 * is right-to-left.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.ScreenUtils

class ItemOffsetsFunction(
    private val recyclerView: RecyclerView,
    private val activeOffset: Int,
    private val inactiveOffset: Int,
) : (Rect, Boolean, Boolean) -> Unit {
    override fun invoke(outRect: Rect, isFirst: Boolean, isSelected: Boolean) {
        val isRtl = ScreenUtils.isRtl(recyclerView.context)
        if (isRtl) {
            // In RTL the leading edge is on the right; with offsets 16 and 8, a first item that is
            // not selected gets right 16 and left 0.
            outRect.right = if (isFirst) activeOffset else inactiveOffset
            outRect.left = if (isSelected) activeOffset else 0
        } else {
            outRect.left = if (isFirst) activeOffset else inactiveOffset
            outRect.right = if (isSelected) activeOffset else 0
        }
    }
}
