package com.lanbetec

import android.content.Intent

/** The gallery screen as its pick handler ([GalleryCallback2]) sees it. */
interface GalleryView {
    fun onJump(info: JumpInfo)
    fun onItemForegroundChanged(enable: Boolean)
    fun showLoading()
    fun hideLoading()

    /** Compresses the picture at [path]; [callback] gets the compressed path. */
    fun compressImage(path: String, callback: (String) -> Unit)

    /** Returns [rtIntent] to the caller and closes. */
    fun finishWithResult(rtIntent: Intent)

    /** Redraws the grid (selection marks). */
    fun updateGalleryView()

    /** An editor opened from the gallery returned [intent]; it goes back to the caller. */
    fun onMediaEditResult(handler: GalleryCallback2, intent: Intent?) {
        intent?.let { finishWithResult(it) }
    }

    /** Readies a picked picture for use (compressed); [callback] gets the path to use. */
    fun checkOption(path: String, callback: (String) -> Unit) = compressImage(path, callback)

    /** Whether further grid taps select. */
    fun setSelectEnabled(enabled: Boolean) {}

    fun finishWithIntent(intent: Intent) = finishWithResult(intent)

    fun deliverResult(intent: Intent) = finishWithResult(intent)

    /** Goes on to where [handler] says a pick goes. */
    fun openPreview(handler: GalleryCallback2) = onJump(JumpInfo(handler.createNavigation(null)))
}
