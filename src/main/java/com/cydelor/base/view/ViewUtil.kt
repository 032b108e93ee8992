package com.cydelor.base.view

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

object ViewUtil {
    /**
     * While the view is pressed its alpha is [pressedAlpha]; on release or cancel it goes back to
     * fully opaque. The touch is not consumed, so the view's click listener still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun setClickAlpha(view: View, pressedAlpha: Float) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.alpha = pressedAlpha
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
    }
}
