/*
 * Draws a progress ring: a faint full circle as the track, then a white, round-capped arc from
 * twelve o'clock whose sweep is the progress share of 360 degrees. setProgress clamps the value
 * and asks for a redraw, and the redraw request can be made from any thread.
 */
package com.cydelor.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise from the top with the progress (0..100). */
open class CircleProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var progress: Int = 0
        private set

    /**
     * The stroke is 4 dp, for example 12 px on a screen of density 3.
     */
    private val strokeWidth = 4f * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
        color = 0x33FFFFFF
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }
    private val oval = RectF()

    fun setProgress(value: Int) {
        progress = value.coerceIn(0, 100)
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val half = strokeWidth / 2
        // The oval is inset by half the stroke, because the stroke is drawn centred on the path;
        // this keeps the ring inside the padding.
        oval.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // A start of -90 degrees is the top. For example, progress 25 sweeps 360 * 25 / 100 = 90
        // degrees, a quarter turn clockwise.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, progressPaint)
    }
}
