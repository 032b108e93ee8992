/*
 * Handles (action, position) callbacks: action 3 logs a crop click and crops the adjust view's
 * photo at that position, action 6 removes the photo at that position, and any other action is
 * ignored.
 */
package com.lanbetec.opt

import app.analytics.AnalyticsTracker
import com.lanbetec.MvSelectPhotoAdjustView

class GalleryMultiInflateNeedLayout11(private val host: GalleryMulti) : ((Int, Int) -> Unit) {

    lateinit var adjustView: MvSelectPhotoAdjustView

    override fun invoke(action: Int, position: Int) {
        when (action) {
            // crop action
            3 -> {
                AnalyticsTracker.logEvent("album_crop_click")
                val photoInfo = adjustView.getPhotoInfo(position)
                // When the adjust view has no photo at the position, the crop is skipped, but the
                // click was already logged.
                if (photoInfo != null) {
                    host.cropPhoto(position, photoInfo)
                }
            }

            6 -> {
                host.removePhoto(position)
            }
        }
    }
}
