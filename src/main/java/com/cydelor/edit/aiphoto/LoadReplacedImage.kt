/*
 * Loads a replacement image, then on the main thread either recycles it or makes it the activity's
 * new crop image.
 */
package com.cydelor.edit.aiphoto

import imaging.BitmapLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadReplacedImage(act: AiPhotoCropComposeAct, path: String) {
    // A failed load returns early and leaves the current image untouched.
    val bitmap = BitmapLoader.loadBitmap(path, 1024, 1024) ?: return

    withContext(Dispatchers.Main) {
        if (act.isPageDestroyed) {
            bitmap.recycle()
        } else {
            act.callSetImagePath(path)
            // Set before inflating, so the new view does not start from the previous saved rect.
            act.setSkipBoundsCheck(true)
            act.setSavedCropRect(null)
            val container = act.getCropContainer()
            if (container != null) {
                act.callInflateCropView(container, bitmap, false)
            } else {
                bitmap.recycle()
            }
        }
    }
}
