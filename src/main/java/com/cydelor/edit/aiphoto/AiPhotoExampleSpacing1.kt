/*
 * Sets the horizontal offsets of one RecyclerView item: gaps between items use spacing, and the
 * outer side of the first or last item uses edgeSpacing.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.ScreenUtils

internal class AiPhotoExampleSpacing1(
    private val spacing: Int,
    private val edgeSpacing: Int,
    private val recyclerView: RecyclerView,
) : (Rect, Boolean, Boolean) -> Unit {
    override fun invoke(
        outRect: Rect,
        isFirst: Boolean,
        isLast: Boolean,
    ) {
        outRect.left = spacing
        outRect.right = spacing
        // Under right-to-left layout the first item sits at the right edge, so spacing 8 and
        // edgeSpacing 16 give it left 8, right 16.
        if (ScreenUtils.isRtl(recyclerView.getContext())) {
            // A lone item counts only as first, so just one of its sides gets edgeSpacing.
            if (isFirst) {
                outRect.left = spacing
                outRect.right = edgeSpacing
            } else if (isLast) {
                outRect.left = edgeSpacing
                outRect.right = spacing
            }
        } else {
            if (isFirst) {
                outRect.left = edgeSpacing
                outRect.right = spacing
            } else if (isLast) {
                outRect.left = spacing
                outRect.right = edgeSpacing
            }
        }
    }
}
