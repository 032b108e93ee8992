/*
 * Fills outRect's left and right for one RecyclerView item, giving spacing to inner sides and
 * edgeSpacing to the outer side of the first and last items.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.ScreenUtils

internal class AiPhotoExampleSpacing2(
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
        // In left-to-right layout the last item is at the right edge: with spacing 8 and
        // edgeSpacing 16 it gets left 8, right 16.
        if (ScreenUtils.isRtl(recyclerView.getContext())) {
            if (isFirst) {
                outRect.left = spacing
                outRect.right = edgeSpacing
            } else if (isLast) {
                outRect.left = edgeSpacing
                outRect.right = spacing
            }
        } else {
            // When isFirst and isLast are both true, this branch wins and the right side keeps
            // spacing.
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
