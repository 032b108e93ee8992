/*
 * onDraw scales the fraction rect to pixels, shades the four bands around it, and outlines it. A
 * touch down picks a corner or none. Each move turns the pixel delta into a fraction of the view
 * size and then offsets or resizes cropRect in place. This is the same object the activity copies
 * on OK.
 */
package com.cydelor.edit.videocrop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The crop rect over the video, kept as fractions of the view (0..1). A drag near a corner moves
 * that corner, elsewhere it moves the whole rect; it never leaves the view.
 */
class VideoCropOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    val cropRect = RectF(0f, 0f, 1f, 1f)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val shadePaint = Paint().apply { color = 0x99000000.toInt() }
    private val touchSlop = 24 * resources.displayMetrics.density
    private val minSize = 0.1f
    /**
     * -1 means the drag moves the whole rect; 0..3 means a corner. An odd value picks right over
     * left, and a value of 2 or more picks bottom over top (0 top-left, 3 bottom-right).
     */
    private var corner = -1
    private var lastX = 0f
    private var lastY = 0f

    override fun onDraw(canvas: Canvas) {
        val l = cropRect.left * width
        val t = cropRect.top * height
        val r = cropRect.right * width
        val b = cropRect.bottom * height
        canvas.drawRect(0f, 0f, width.toFloat(), t, shadePaint)
        canvas.drawRect(0f, b, width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(0f, t, l, b, shadePaint)
        canvas.drawRect(r, t, width.toFloat(), b, shadePaint)
        canvas.drawRect(l, t, r, b, linePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before layout, a zero size would divide by zero in the move deltas, so touches are
        // declined.
        if (width == 0 || height == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                corner = nearCorner(event.x, event.y)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas are fractions: 30 px on a 600 px wide view is 0.05.
                val dx = (event.x - lastX) / width
                val dy = (event.y - lastY) / height
                lastX = event.x
                lastY = event.y
                if (corner < 0) move(dx, dy) else resize(dx, dy)
                invalidate()
            }
        }
        return true
    }

    private fun nearCorner(x: Float, y: Float): Int {
        val xs = floatArrayOf(cropRect.left * width, cropRect.right * width)
        val ys = floatArrayOf(cropRect.top * height, cropRect.bottom * height)
        for (i in 0..3) {
            // Corners are tried in order 0..3, within touchSlop (24 dp) on both axes; on a small
            // rect the first match wins.
            if (Math.abs(x - xs[i % 2]) < touchSlop && Math.abs(y - ys[i / 2]) < touchSlop) return i
        }
        return -1
    }

    private fun move(dx: Float, dy: Float) {
        // The offset is clamped so no edge passes 0 or 1: with left at 0.1, a dx of -0.3 moves by
        // only -0.1.
        val mx = dx.coerceIn(-cropRect.left, 1f - cropRect.right)
        val my = dy.coerceIn(-cropRect.top, 1f - cropRect.bottom)
        cropRect.offset(mx, my)
    }

    private fun resize(dx: Float, dy: Float) {
        // Each moved edge stays inside 0..1 and at least minSize (0.1) from the opposite edge,
        // e.g. left cannot pass right - 0.1.
        if (corner % 2 == 0) cropRect.left = (cropRect.left + dx).coerceIn(0f, cropRect.right - minSize)
        else cropRect.right = (cropRect.right + dx).coerceIn(cropRect.left + minSize, 1f)
        if (corner / 2 == 0) cropRect.top = (cropRect.top + dy).coerceIn(0f, cropRect.bottom - minSize)
        else cropRect.bottom = (cropRect.bottom + dy).coerceIn(cropRect.top + minSize, 1f)
    }
}
