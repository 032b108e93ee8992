package com.cydelor.common.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard shows or hides, from the visible height of the activity's window:
 * a drop of more than a quarter of the root height counts as the keyboard (its height passed on).
 */
object KeyboardStateObserver {
    interface Listener {
        fun onShow(height: Int)
        fun onHide(height: Int)
    }

    @JvmStatic
    fun observe(activity: Activity, listener: Listener) {
        val root = activity.window.decorView
        var shown = false
        root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val keyboard = root.rootView.height - visible.bottom
            val isShown = keyboard > root.rootView.height / 4
            if (isShown != shown) {
                shown = isShown
                if (isShown) listener.onShow(keyboard) else listener.onHide(keyboard)
            }
        })
    }
}
