/*
 * Suspends for 200 ms, then shows the loading state of the host's gallery view.
 */
package com.lanbetec.opt

import kotlinx.coroutines.delay

suspend fun replaceOnPortraitFaceLoading(host: GalleryReplaceData) {
    delay(200L)
    GalleryAlbumBaseHelper.getGalleryView(host).showLoading()
}
