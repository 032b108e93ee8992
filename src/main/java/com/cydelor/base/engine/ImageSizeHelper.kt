package com.cydelor.base.engine

import android.graphics.BitmapFactory
import android.graphics.Rect
import com.cydelor.common.utils.ExifUtils

/** The size of an image file as it is shown, that is after its EXIF rotation. */
object ImageSizeHelper {
    /** (0, 0, width, height) of the image at [path], width and height swapped when it is turned by 90 or 270 degrees; null when it cannot be read. */
    @JvmStatic
    fun getImageRect(path: String?): Rect? {
        if (path.isNullOrEmpty()) return null
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        val rotation = ExifUtils.getRotationFromPath(path)
        return if (rotation == 90 || rotation == 270) {
            Rect(0, 0, options.outHeight, options.outWidth)
        } else {
            Rect(0, 0, options.outWidth, options.outHeight)
        }
    }
}
