package cropimage

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View
import cropper.ImageViewUtil

/** The drawn-bitmap rect, from which the initial crop window starts, under this editor's name. */
object CropRectUtil {
    @JvmStatic
    fun getInitialCropRectFromViewBorder(bitmap: Bitmap, view: View, strokeWidth: Float): RectF =
        ImageViewUtil.getBitmapRect(bitmap, view, strokeWidth)
}
