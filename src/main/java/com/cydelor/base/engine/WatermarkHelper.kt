package com.cydelor.base.engine

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF

/**
 * Where the app's logo goes on a saved image: the bottom-right corner, a quarter of the image's
 * width wide and a quarter of that high, 3% in from the edges. The area is in fractions of the
 * image size.
 */
object WatermarkHelper {

    class WatermarkParam(val normalizeArea: RectF?)

    /** The logo area for an image of [imageRect]'s size; null for an empty image. */
    @JvmStatic
    fun getWatermarkParam(context: Context, imageRect: Rect): WatermarkParam? {
        if (imageRect.width() <= 0 || imageRect.height() <= 0) return null
        val width = 0.25f
        val height = width / 4f * imageRect.width() / imageRect.height()
        val right = 1f - MARGIN
        val bottom = 1f - MARGIN
        return WatermarkParam(RectF(right - width, bottom - height, right, bottom))
    }

    private const val MARGIN = 0.03f
}
