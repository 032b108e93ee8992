package com.lanbetec.opt

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FaceGalleryBaseOptDetectFace1(
    private val input: String,
    private val presenter: GalleryPresenter?,
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit
) {

    suspend fun invokeSuspend(obj: Any?) {
        val bitmap: Bitmap? = withContext(Dispatchers.IO) { presenter?.loadBitmap(input) }
        val faces = withContext(Dispatchers.IO) { bitmap?.let { presenter?.countFaces(it) } ?: 0 }
        FaceGalleryBaseOptDetectFace11(presenter, faces, firstAction, secondAction).invokeSuspend(null)
        // 回收位图
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
