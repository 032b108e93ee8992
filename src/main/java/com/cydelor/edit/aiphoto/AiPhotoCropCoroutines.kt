/*
 * Decodes an image for the crop activity, then on the main dispatcher attaches or discards it;
 * generated paths go to image selection.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.widget.FrameLayout
import imaging.BitmapLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Decodes the image, then attaches it on the main thread, or finishes when decoding failed.
private suspend fun AiPhotoCropComposeAct.attachCropView(
    imagePath: String,
    cropView: FrameLayout,
) {
    val bitmap: Bitmap? = BitmapLoader.loadBitmap(imagePath, 1024, 1024)
    if (bitmap != null) {
        withContext(Dispatchers.Main) {
            // Skips a destroyed activity or a bitmap whose path no longer matches the activity's
            // current imagePath.
            if (!isDestroyed && imagePath == this@attachCropView.imagePath) {
                attachBitmap(cropView, bitmap)
            } else {
                bitmap.recycle()
            }
        }
        return
    }
    withContext(Dispatchers.Main) {
        // A failed decode finishes the activity only when no crop view is ready yet.
        if (!isCropViewReady && !isDestroyed) {
            finish()
        }
    }
}

private fun AiPhotoCropComposeAct.handleGeneratedPath(path: String?) {
    handleSelectedImage(path)
}
