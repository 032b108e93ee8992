/*
 * Sets horizontal item offsets for a list and swaps left and right when the layout is
 * right-to-left.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect

import androidx.recyclerview.widget.RecyclerView

import com.cydelor.common.utils.ScreenUtils

class DecorateOffsets(
    private val view: RecyclerView,
    private val startSize: Int,
    private val endSize: Int
) : (Rect, Boolean, Boolean) -> Unit {

    override fun invoke(outRect: Rect, isFirstItem: Boolean, isLastItem: Boolean) {
        // With startSize 16 and endSize 8, the first item gets left 16, the others get left 8, and
        // the last item also gets right 16; RTL swaps the sides.
        if (ScreenUtils.isRtl(view.context)) {
            outRect.right = if (isFirstItem) startSize else endSize
            outRect.left = if (isLastItem) startSize else 0
        } else {
            outRect.left = if (isFirstItem) startSize else endSize
            outRect.right = if (isLastItem) startSize else 0
        }
    }
}
