/*
 * Loads the bitmap at path and counts its faces, both on the IO dispatcher, then passes the count
 * to FaceGalleryBaseOptDetectFace11 and recycles the bitmap only after that call returns.
 */
package com.lanbetec.opt

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FaceGalleryBaseOptDetectFace1(
    private val path: String,
    private val presenter: GalleryPresenter?,
    private val onFace: () -> Unit,
    private val onNoFace: () -> Unit
) {

    suspend fun invokeSuspend(obj: Any?) {
        val bitmap: Bitmap? = withContext(Dispatchers.IO) { presenter?.loadBitmap(path) }
        // A null presenter or bitmap yields 0 faces, so onNoFace runs.
        val faces = withContext(Dispatchers.IO) { bitmap?.let { presenter?.countFaces(it) } ?: 0 }
        FaceGalleryBaseOptDetectFace11(presenter, faces, onFace, onNoFace).invokeSuspend(null)
        // 回收位图
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
