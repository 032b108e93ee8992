/*
 * Gives each RecyclerView item a top gap and equal left and right insets from ThreadUtils.dpToPx.
 * The item at the adapter's last position also gets a large bottom gap.
 */
package com.cydelor.home

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.ThreadUtils

class SpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val firstItemTop = ThreadUtils.dpToPx(context, 12f)
    private val itemTop = ThreadUtils.dpToPx(context, 12f)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The first adapter position takes firstItemTop and every other position takes itemTop.
        // Both are built from 12f.
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) {
            outRect.top = firstItemTop
        } else {
            outRect.top = itemTop
        }
        outRect.left = ThreadUtils.dpToPx(view.context, 16f)
        outRect.right = ThreadUtils.dpToPx(view.context, 16f)

        // 处理最后一个item的底部间距
        val adapter = parent.adapter
        if (adapter != null) {
            val itemCount = adapter.itemCount
            // Only the last position sets a bottom inset. Other items keep a bottom of 0 because
            // RecyclerView passes in a zeroed rect on each call.
            if (position == itemCount - 1) {
                // 给最后一个item添加底部间距
                outRect.bottom = ThreadUtils.dpToPx(view.context, 324f)
            }
        }
    }
}
