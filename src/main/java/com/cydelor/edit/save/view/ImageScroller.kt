package com.cydelor.edit.save.view

import androidx.recyclerview.widget.RecyclerView

/** Scrolls the share page's picture list to a picture. */
object ImageScroller {
    @JvmStatic
    fun scrollTo(recyclerView: RecyclerView, position: Int) {
        recyclerView.smoothScrollToPosition(position)
    }
}
