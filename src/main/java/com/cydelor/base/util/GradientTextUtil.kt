package com.cydelor.base.util

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Paints a TextView's text with a left-to-right gradient between two colour resources.
 */
object GradientTextUtil {

    @JvmStatic
    fun applyGradient(textView: TextView, startColorRes: Int, endColorRes: Int) {
        val start = ContextCompat.getColor(textView.context, startColorRes)
        val end = ContextCompat.getColor(textView.context, endColorRes)
        // The gradient spans the text's own width, so short and long texts both show both colours.
        val width = textView.paint.measureText(textView.text.toString()).coerceAtLeast(1f)
        textView.paint.shader = LinearGradient(0f, 0f, width, 0f, start, end, Shader.TileMode.CLAMP)
        textView.invalidate()
    }

    @JvmStatic
    fun setGradient(textView: TextView, startColorRes: Int, endColorRes: Int) =
        applyGradient(textView, startColorRes, endColorRes)

    @JvmStatic
    fun setGradientColor(textView: TextView, startColorRes: Int, endColorRes: Int) =
        applyGradient(textView, startColorRes, endColorRes)
}
