package com.cydelor.home

/** Layouts the home screens inflate by name. */
object HomeLayout {
    @JvmField val item_group_pager = R.layout.home_item_group_pager
    @JvmField val item_placeholder = R.layout.home_item_placeholder
    @JvmField val item_template_list = R.layout.home_item_template_list
    @JvmField val item_tool = R.layout.home_item_tool
    @JvmField val settingDialog = R.layout.home_dialog_setting
}

/** Strings the home and detail screens read by name. */
object HomeStrings {
    @JvmField val network_error = R.string.home_network_error
    @JvmField val noNetworkTip = R.string.home_no_network_tip
    @JvmField val share_no_network = R.string.home_share_no_network
    @JvmField val share_content = R.string.home_share_content
    @JvmField val make_video = R.string.home_make_video
}

/** Dialog themes of the home screens. */
object DialogStyles {
    @JvmField val settingDialog = R.style.HomeSettingDialog
    @JvmField val fullScreenDialog = R.style.HomeFullScreenDialog
}

/** Dimensions the home screens read by name. */
object DimenRes {
    @JvmField val item_bottom_space = R.dimen.home_item_bottom_space
    @JvmField val template_list_bottom_space = R.dimen.home_template_list_bottom_space
}

/** Colours of the home tab buttons and gradients. */
object AnimConstants {
    @JvmField val completedTextColor = R.color.home_tab_text_selected
    @JvmField val normalTextColor = R.color.home_tab_text_normal
    @JvmField val gradientStart = R.color.home_gradient_start
    @JvmField val gradientEnd = R.color.home_gradient_end
    @JvmField val pressColorId = R.color.home_button_pressed
    @JvmField val normalColorId = R.color.home_button_normal
    @JvmField val textColor = R.color.home_tab_text_selected
}

/** Pictures of the home and onboarding screens. */
object GuideImageRes {
    @JvmField val primaryCompleted = R.drawable.home_ic_tab_art_selected
    @JvmField val primaryNormal = R.drawable.home_ic_tab_art_normal
    @JvmField val secondaryCompleted = R.drawable.home_ic_tab_tools_selected
    @JvmField val secondaryNormal = R.drawable.home_ic_tab_tools_normal
    @JvmField val icSetting = R.drawable.home_ic_setting
    @JvmField val icSettingRtl = R.drawable.home_ic_setting_rtl
    @JvmField val placeholderRes = R.drawable.home_placeholder
    @JvmField val ic_ad_tag = R.drawable.home_ic_ad_tag
    @JvmField val hotIconRes = R.drawable.home_ic_hot
    @JvmField val newIconRes = R.drawable.home_ic_new
    @JvmField val defaultTabIcon = R.drawable.home_ic_default_tab
    @JvmField val guideImageDefault = R.drawable.home_guide_image
    @JvmField val guideImageIn = R.drawable.home_guide_image
    @JvmField val guideImageIndia = R.drawable.home_guide_image
    @JvmField val guideCover = R.drawable.home_guide_cover
    @JvmField val guideCoverIn = R.drawable.home_guide_cover
    @JvmField val tipBackground = R.drawable.home_tip_background
    @JvmField val recentIcon = R.drawable.home_ic_recent
    @JvmField val localStoreIcon = R.drawable.home_ic_local_store
    @JvmField val instagramFollow = R.drawable.home_ic_instagram
    @JvmField val tiktokFollow = R.drawable.home_ic_tiktok
    @JvmField val notificationIcon = R.drawable.home_ic_notification
}
