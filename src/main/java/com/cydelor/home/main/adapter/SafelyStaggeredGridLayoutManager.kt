/*
 * A staggered grid layout manager that swallows any exception thrown while laying out children,
 * changing scroll state or scrolling, and turns off predictive item animations.
 */
package com.cydelor.home.main.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class SafelyStaggeredGridLayoutManager(spanCount: Int, orientation: Int) : StaggeredGridLayoutManager(spanCount, orientation) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
        }
    }

    override fun onScrollStateChanged(state: Int) {
        try {
            super.onScrollStateChanged(state)
        } catch (e: Exception) {
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        return try {
            super.scrollHorizontallyBy(dx, recycler, state)
        } catch (e: Exception) {
            // Returning 0 reports that no distance was consumed, so a failed scroll step moves
            // nothing.
            0
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        return try {
            super.scrollVerticallyBy(dy, recycler, state)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * False lets RecyclerView skip the pre-layout pass that predictive animations of appearing and
     * disappearing items require.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
