/*
 * Draws two round-ended bars from the left edge: the full-width track, and over it a bar as wide
 * as progress times the width.
 */
package com.cydelor.edit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A horizontal bar: the filled part shows the progress (0..1) over a second-colour track. */
class ProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var progress: Float = 0f
        private set

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setProgress(value: Float) {
        // Values outside 0..1 are clamped, e.g. 1.4 draws a full bar.
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    fun setSecondProgressColor(color: Int) {
        trackPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The corner radius is half the height, so the ends are semicircles.
        val radius = height / 2f
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, trackPaint)
        // Progress 0.25 on a 400 px view fills up to x 100.
        canvas.drawRoundRect(0f, 0f, width * progress, height.toFloat(), radius, radius, progressPaint)
    }
}
