/*
 * Gives each list item a fixed gap on its right side and no gap on its left.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position returns early, and its offsets stay unchanged.
        if (position == RecyclerView.NO_POSITION) return

        // 对所有item都设置右侧间距
        outRect.right = spacing
        outRect.left = 0
    }
}
