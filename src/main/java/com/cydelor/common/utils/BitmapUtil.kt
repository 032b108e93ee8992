package com.cydelor.common.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** Bitmaps made from views. */
object BitmapUtil {

    /**
     * Draws [view] (measured at its wrapped size if it has no size yet) into a new bitmap; null
     * when it measures empty.
     */
    @JvmStatic
    fun fromView(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) {
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
