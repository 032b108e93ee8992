/*
 * Sets the horizontal item offsets for the RecyclerView from the item's first and last flags. Each
 * item gets spacing only on its leading side, so spacing also sets the gap between neighbouring
 * items. In right-to-left layouts the two sides are swapped.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.ScreenUtils

/**
 * 按条目是否为首/尾计算 RecyclerView 条目的左右间距。RTL 时镜像翻转左右间距。
 */
internal class DecorateOffsets(
    private val recyclerView: RecyclerView,
    private val edgeSpacing: Int,
    private val spacing: Int
) : (Rect, Boolean, Boolean) -> Unit {
    override fun invoke(outRect: Rect, isFirst: Boolean, isLast: Boolean) {
        val isRtl = ScreenUtils.isRtl(recyclerView.context)
        if (isRtl) {
            outRect.right = if (isFirst) edgeSpacing else spacing
            outRect.left = if (isLast) edgeSpacing else 0
        } else {
            // With edgeSpacing 16 and spacing 8: the first item gets left 16 and right 0, a middle
            // item gets left 8 and right 0, and the last item gets right 16.
            outRect.left = if (isFirst) edgeSpacing else spacing
            outRect.right = if (isLast) edgeSpacing else 0
        }
    }
}
