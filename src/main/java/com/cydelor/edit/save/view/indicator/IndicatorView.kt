/*
 * Draws one dot per item in a centred row, with the dot at current white and the rest gray;
 * setting either property redraws.
 */
package com.cydelor.edit.save.view.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Dots under the share page's pictures: one per picture, the shown one filled white. */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3 * resources.displayMetrics.density
    var count = 0
        set(value) {
            field = value
            invalidate()
        }
    var current = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // Fewer than two items draw nothing.
        if (count < 2) return
        val step = radius * 4
        // Dots sit four radii apart, and the row is centred. At density 1 with 3 dots in 100 px,
        // the step is 12 and the first x is (100 - 24) / 2 = 38.
        var x = (width - step * (count - 1)) / 2
        for (i in 0 until count) {
            paint.color = if (i == current) Color.WHITE else Color.GRAY
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += step
        }
    }
}
