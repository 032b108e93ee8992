package com.cydelor.base.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Gives a view a press look: it dims while a finger is down and returns to [normalAlpha] when the
 * finger lifts or the touch is cancelled. The touch is never consumed, so clicks still arrive.
 */
object PressEffectUtil {
    private const val PRESSED_ALPHA_FACTOR = 0.6f

    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    @JvmOverloads
    fun applyPressEffect(view: View, normalAlpha: Float = 1f) {
        view.alpha = normalAlpha
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.alpha = normalAlpha * PRESSED_ALPHA_FACTOR
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = normalAlpha
            }
            false
        }
    }

    @JvmStatic
    @JvmOverloads
    fun setPressEffect(view: View, normalAlpha: Float = 1f) = applyPressEffect(view, normalAlpha)

    @JvmStatic
    @JvmOverloads
    fun addPressEffect(view: View, normalAlpha: Float = 1f) = applyPressEffect(view, normalAlpha)
}
