/*
 * All changes pass through setRange, which keeps startMs and endMs inside 0..duration with start
 * never after end. The range is drawn as a lit band over the bar. setDuration resets the range to
 * the whole video.
 */
package com.cydelor.edit.videocrop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The time range kept from the video (ms): a bar across the width with the kept part lit; a touch
 * moves whichever end is nearer. Tells the listener the new start when a drag ends.
 */
class VideoTimeLineLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    var duration = 0L
        private set
    var startMs = 0L
        private set
    var endMs = 0L
        private set
    var onRangeChanged: ((Long, Long) -> Unit)? = null
    private val minRange = 1000L
    private val barPaint = Paint().apply { color = Color.DKGRAY }
    private val rangePaint = Paint().apply { color = Color.WHITE }
    private var movingStart = true

    init {
        // A FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false)
    }

    fun setDuration(ms: Long) {
        duration = ms
        setRange(0L, ms)
    }

    fun setRange(start: Long, end: Long) {
        startMs = start.coerceIn(0L, duration)
        // Start is clamped first, so end can be clamped against the already valid start.
        endMs = end.coerceIn(startMs, duration)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), barPaint)
        if (duration > 0) {
            canvas.drawRect(width * startMs / duration.toFloat(), 0f, width * endMs / duration.toFloat(), height.toFloat(), rangePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (duration <= 0 || width == 0) return false
        // The touch x becomes a time: x 150 of 300 px on a 10000 ms video gives 5000 ms.
        val ms = (event.x / width * duration).toLong().coerceIn(0L, duration)
        when (event.actionMasked) {
            // The nearer end is picked once per gesture; a tie goes to the start.
            MotionEvent.ACTION_DOWN -> movingStart = Math.abs(ms - startMs) <= Math.abs(ms - endMs)
            MotionEvent.ACTION_MOVE -> {
                // A drag keeps the ends at least minRange (1000 ms) apart, unless setRange's
                // clamps at 0 or duration shorten the range.
                if (movingStart) setRange(Math.min(ms, endMs - minRange), endMs)
                else setRange(startMs, Math.max(ms, startMs + minRange))
            }
            // The listener hears of the range only on release, not during the drag.
            MotionEvent.ACTION_UP -> onRangeChanged?.invoke(startMs, endMs)
        }
        return true
    }
}
