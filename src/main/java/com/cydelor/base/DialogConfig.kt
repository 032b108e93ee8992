package com.cydelor.base

/**
 * Drawable ids for the permission dialogs' icons and the saved-video watermarks.
 */
object DialogConfig {
    @JvmField
    val cameraPermission = R.drawable.ic_permission_camera
    @JvmField
    val galleryPermission = R.drawable.ic_permission_gallery
    @JvmField
    val notificationPermission = R.drawable.ic_permission_notification
    @JvmField
    val ic_save_watermark = R.drawable.ic_save_watermark
    @JvmField
    val ic_save_ai_watermark = R.drawable.ic_save_ai_watermark
    @JvmField
    val ic_ai_watermark = R.drawable.ic_ai_watermark
}
