package cropper

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View

/** The drawn-bitmap rect under the name some editors use. */
object CropRectUtil {
    @JvmStatic
    fun getBitmapRect(bitmap: Bitmap, view: View, strokeWidth: Float): RectF = ImageViewUtil.getBitmapRect(bitmap, view, strokeWidth)
}
