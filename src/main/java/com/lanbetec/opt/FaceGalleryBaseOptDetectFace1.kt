package com.lanbetec.opt

import android.graphics.Bitmap

class FaceGalleryBaseOptDetectFace1(
    private val input: String,
    presenter: GalleryPresenter?,
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit
) {

    suspend fun invokeSuspend(obj: Any?) {
        val bitmap: Bitmap? = throw NullPointerException()
        // 回收位图
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
