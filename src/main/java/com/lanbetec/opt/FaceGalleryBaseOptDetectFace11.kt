package com.lanbetec.opt

class FaceGalleryBaseOptDetectFace11(
    private val presenter: GalleryPresenter?,
    private val faceCount: Int,
    private val onFace: () -> Unit,
    private val onNoFace: () -> Unit
) {

    /**
     * Runs on the caller's (main) thread: the loading goes, then [onFace] when [faceCount] faces
     * were found, else [onNoFace].
     */
    suspend fun invokeSuspend(obj: Any?) {
        presenter?.hideLoading()
        if (faceCount > 0) onFace() else onNoFace()
    }
}
