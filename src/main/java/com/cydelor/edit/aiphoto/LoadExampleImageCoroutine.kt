/*
 * Renders a drawable resource into the activity's temp image file as a JPEG, then places that file
 * in image slot 2 and marks it as not picked by the user. Decoding and writing the file run in the
 * caller's context; only the activity updates switch to the main thread. Any exception is caught
 * and logged.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import com.cydelor.common.utils.LogUtil
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine that loads example image from resources
 */
internal class LoadExampleImageCoroutine(
    private val activity: RefToImageEditActivity,
    private val resId: Int
) {
    suspend fun CoroutineScope.run() {
        try {
            val drawable = activity.resources.getDrawable(resId, null)
            val bitmap = if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                // A drawable that is not a bitmap is drawn at its intrinsic size; one without an
                // intrinsic size reports -1, createBitmap rejects that, and the catch below logs
                // the failure.
                val bmp = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bmp)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bmp
            }
            val tempFile = activity.forwardTempImageFile()
            FileOutputStream(tempFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
            withContext(Dispatchers.Main) {
                activity.currentImageIndex = 2
                activity.forwardSetImagePath(tempFile.absolutePath, false)
                activity.setUserPickedImage(false)
                // The log message says that, in two-image mode, the example image is loaded into
                // the second position after all images are cleared, and the user-picked flag is
                // reset.
                LogUtil.info(activity.getLogTag(), "双图模式下清空所有图片后，加载示例图片到第二张位置，重置用户选择图片标记")
            }
        } catch (e: Exception) {
            LogUtil.error(activity.getLogTag(), "Failed to load example image", e)
        }
    }
}
