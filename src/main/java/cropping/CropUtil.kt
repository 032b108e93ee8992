package cropping

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View
import cropper.ImageViewUtil

/** The drawn-bitmap rect under this editor's name. */
object CropUtil {
    @JvmStatic
    fun getBitmapRect(bitmap: Bitmap, view: View, strokeWidth: Float): RectF = ImageViewUtil.getBitmapRect(bitmap, view, strokeWidth)
}
