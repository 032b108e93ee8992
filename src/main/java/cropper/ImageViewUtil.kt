package cropper

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View

/** Where a crop view draws its bitmap. */
object ImageViewUtil {
    /**
     * The rect, in the view's pixels, where [bitmap] is drawn: fitted whole and centred inside the
     * view's padded area inset by [strokeWidth] on each side, so the crop border stays visible.
     */
    @JvmStatic
    fun getBitmapRect(bitmap: Bitmap, view: View, strokeWidth: Float): RectF {
        val left = view.paddingLeft + strokeWidth
        val top = view.paddingTop + strokeWidth
        val areaWidth = view.width - view.paddingRight - strokeWidth - left
        val areaHeight = view.height - view.paddingBottom - strokeWidth - top
        if (areaWidth <= 0f || areaHeight <= 0f || bitmap.width <= 0 || bitmap.height <= 0) return RectF()
        val scale = minOf(areaWidth / bitmap.width, areaHeight / bitmap.height)
        val width = bitmap.width * scale
        val height = bitmap.height * scale
        val x = left + (areaWidth - width) / 2
        val y = top + (areaHeight - height) / 2
        return RectF(x, y, x + width, y + height)
    }
}
