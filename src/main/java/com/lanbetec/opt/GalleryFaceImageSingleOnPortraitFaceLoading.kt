/*
 * Suspends for 200 ms, then shows the loading state of the host's photo presenter.
 */
package com.lanbetec.opt

import kotlinx.coroutines.delay

suspend fun onPortraitFaceLoading(host: GalleryFaceSingleHelper) {
    delay(200L)
    GalleryFaceSingleHelper.getPhotoPresenter(host).showLoading()
}
