package com.lanbetec

import android.content.Intent
import android.os.Bundle
import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.messageevent.PhotoEvent

/** What a gallery screen does with picks: one handler per kind of pick (single, replace, ...). */
interface GalleryCallback2 {
    /** Where the picks go on to. */
    fun createNavigation(launchIntent: Intent?): GalleryNavigation = GalleryNavigation(null)

    fun onPhotoSelected(event: PhotoEvent) {}

    fun onImageCaptured(path: String) {}

    fun isCameraEnabled(): Boolean = false

    fun isFaceDetectEnabled(): Boolean = false

    /** The paths picked so far (saved to recent), null when none. */
    fun selectedPaths(): List<String>? = null

    fun onResult(code: Int, data: Intent?) {}

    fun onBucketsLoaded(buckets: MutableList<GalleryUtil.BucketInfo>?) {}

    fun isSingleImport(): Boolean = true

    fun onPortraitFaceLoading(loading: Boolean, showDialog: Boolean) {}

    fun onCameraPermissionForeverDenied() {}

    /** True when the handler took the back press. */
    fun onBackPressed(): Boolean = false

    fun onResume() {}

    fun onPause() {}

    fun onSaveInstanceState(outState: Bundle) {}

    fun finish() {}
}
