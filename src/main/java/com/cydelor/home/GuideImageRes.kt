package com.cydelor.home

/**
 * Drawable ids of the guide pages' art: the cover shown until the guide video plays and the
 * guide image, each in a default and an India ("IN" channel) version; the tip notification's
 * small icon.
 */
object GuideImageRes {
    @JvmField
    val guideImageDefault = R.drawable.guide_image_default
    @JvmField
    val guideImageIndia = R.drawable.guide_image_india
    @JvmField
    val guideImageIn = R.drawable.guide_image_india
    @JvmField
    val guideCover = R.drawable.guide_cover_default
    @JvmField
    val guideCoverIn = R.drawable.guide_cover_india
    @JvmField
    val notificationIcon = R.drawable.guide_notification_small_icon
    @JvmField val ic_ad_tag = R.drawable.ic_detail_ad_tag
}
