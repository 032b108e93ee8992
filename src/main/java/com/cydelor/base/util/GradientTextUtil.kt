package com.cydelor.base.util

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Paints a text in a left-to-right gradient between two colour resources. The gradient spans the
 * measured width of the current text; a later call (or a null shader) replaces it.
 */
object GradientTextUtil {
    @JvmStatic
    fun applyGradient(textView: TextView, @ColorRes startColorRes: Int, @ColorRes endColorRes: Int) {
        val start = ContextCompat.getColor(textView.context, startColorRes)
        val end = ContextCompat.getColor(textView.context, endColorRes)
        val width = textView.paint.measureText(textView.text?.toString() ?: "").coerceAtLeast(1f)
        textView.paint.shader = LinearGradient(0f, 0f, width, 0f, start, end, Shader.TileMode.CLAMP)
        textView.invalidate()
    }

    @JvmStatic
    fun setGradient(textView: TextView, @ColorRes startColorRes: Int, @ColorRes endColorRes: Int) =
        applyGradient(textView, startColorRes, endColorRes)

    @JvmStatic
    fun setGradientColor(textView: TextView, @ColorRes startColorRes: Int, @ColorRes endColorRes: Int) =
        applyGradient(textView, startColorRes, endColorRes)
}
