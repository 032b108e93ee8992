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
    @JvmField val primaryCompleted = R.drawable.home_ic_tab_art_selected
    @JvmField val primaryNormal = R.drawable.home_ic_tab_art_normal
    @JvmField val secondaryCompleted = R.drawable.home_ic_tab_tools_selected
    @JvmField val secondaryNormal = R.drawable.home_ic_tab_tools_normal
    @JvmField val icSetting = R.drawable.home_ic_setting
    @JvmField val icSettingRtl = R.drawable.home_ic_setting_rtl
    @JvmField val placeholderRes = R.drawable.home_placeholder
    @JvmField val hotIconRes = R.drawable.home_ic_hot
    @JvmField val newIconRes = R.drawable.home_ic_new
    @JvmField val defaultTabIcon = R.drawable.home_ic_default_tab
    @JvmField val tipBackground = R.drawable.home_tip_background
    @JvmField val recentIcon = R.drawable.home_ic_recent
    @JvmField val localStoreIcon = R.drawable.home_ic_local_store
    @JvmField val instagramFollow = R.drawable.home_ic_instagram
    @JvmField val tiktokFollow = R.drawable.home_ic_tiktok
}
