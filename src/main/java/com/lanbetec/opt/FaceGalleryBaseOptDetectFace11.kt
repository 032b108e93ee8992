package com.lanbetec.opt

class FaceGalleryBaseOptDetectFace11(
    private val presenter: GalleryPresenter?,
    private val value: Int,
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit
) {

    /**
     * Runs on the caller's (main) thread: the loading goes, then [firstAction] when [value] faces
     * were found, else [secondAction].
     */
    suspend fun invokeSuspend(obj: Any?) {
        presenter?.hideLoading()
        if (value > 0) firstAction() else secondAction()
    }
}
