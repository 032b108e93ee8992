package com.cydelor.base.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Press feedback for buttons: the view shrinks a little while pressed and returns to [normalScale]
 * on release. The touch is not consumed, so the view's click listener still runs.
 */
object PressEffectUtil {
    private const val PRESSED_FACTOR = 0.95f
    private const val DURATION_MS = 100L

    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    @JvmOverloads
    fun applyPressEffect(view: View, normalScale: Float = 1f) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(normalScale * PRESSED_FACTOR)
                    .scaleY(normalScale * PRESSED_FACTOR).setDuration(DURATION_MS).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(normalScale)
                    .scaleY(normalScale).setDuration(DURATION_MS).start()
            }
            false
        }
    }

    @JvmStatic
    @JvmOverloads
    fun setPressEffect(view: View, normalScale: Float = 1f) = applyPressEffect(view, normalScale)

    @JvmStatic
    @JvmOverloads
    fun addPressEffect(view: View, normalScale: Float = 1f) = applyPressEffect(view, normalScale)
}
