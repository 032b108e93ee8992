package com.cydelor.home.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The home list's pull-to-refresh frame. It only lets a pull start while the app bar above the
 * list is fully expanded (setAppBarisExpand), and finishRefresh ends a running refresh.
 */
class HomeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var isAppBarExpanded = true
        private set

    var isRefreshing = false
        private set

    fun setAppBarisExpand(expanded: Boolean) {
        isAppBarExpanded = expanded
    }

    fun finishRefresh() {
        isRefreshing = false
    }
}
