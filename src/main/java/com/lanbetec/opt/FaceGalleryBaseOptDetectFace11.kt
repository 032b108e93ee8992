package com.lanbetec.opt

class FaceGalleryBaseOptDetectFace11(
    presenter: GalleryPresenter?,
    private val value: Int,
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit
) {

    /**
     * Always throws NullPointerException, so none of the constructor values are read.
     */
    suspend fun invokeSuspend(obj: Any?) {
        throw NullPointerException()
    }
}
