/*
 * Horizontal linear layout manager that scales each child by its distance from the horizontal
 * center after every layout pass and scroll. Children near the center are marked activated.
 * Translations pull shrunken children toward the center so that the gaps scaling leaves between
 * neighbours close up.
 */
package com.cydelor.edit.save.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.edit.DimenRes
import kotlin.math.abs
import kotlin.math.roundToInt

class ProminentLayoutManager(
    context: Context,
    private val minScaleDistanceFactor: Float = 1.5f,
    private val scaleDownBy: Float = 1 - 0.85f
) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

    private val centerThreshold = context.resources.getDimensionPixelSize(DimenRes.itemMargin)

    private fun scaleChildren() {
        val halfWidth = width / 2f
        val min = halfWidth * minScaleDistanceFactor

        var offset = 0f

        for (i in 0 until childCount) {
            val child = getChildAt(i)!!
            val childMidpoint = (child.left + child.right) / 2f
            val d = abs(childMidpoint - halfWidth)
            child.isActivated = d < centerThreshold
            // Scale falls linearly with distance up to min, then stays at 1 - scaleDownBy. With
            // the defaults and a 1000 px width, min is 750, so a child 375 px off center gets 1 -
            // 0.15 × 0.5 = 0.925.
            val scale = 1f - scaleDownBy * (d / min).coerceAtMost(1f)
            child.scaleX = scale
            child.scaleY = scale
            // This is half the width lost by scaling, signed to point toward the center.
            val dif = child.width * (1 - scale) / 2 * if (childMidpoint > halfWidth) -1 else 1
            child.translationX = offset + dif

            // A child left of center (dif > 0) drags its previous neighbour right by 2 × dif. A
            // child right of center (dif < 0) passes 2 × dif on as the next child's offset.
            if (dif > 0 && i >= 1) {
                offset = 0f

                val pre = getChildAt(i - 1)
                pre!!.translationX = pre.translationX + 2 * dif
            } else if (dif < 0) {
                offset = 2 * dif
            } else {
                offset = 0f
            }

        }
    }

    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        // With the default factor and a 1000 px width, this gives 1176 px, so off-screen children
        // are laid out and scaled before they scroll in.
        return (width / (1 - scaleDownBy)).roundToInt()
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        scaleChildren()
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        if (orientation == HORIZONTAL) {
            scaleChildren()
        }
        return scrolled
    }
}
