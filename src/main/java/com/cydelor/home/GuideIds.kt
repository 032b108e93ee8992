/*
 * Holds R.id values as @JvmField constants, so Java and Kotlin callers read them as static fields
 * to pass to findViewById.
 */
package com.cydelor.home

/**
 * View ids the home and guide screens look up by hand (findViewById) rather than through a binding.
 */
object GuideIds {
    @JvmField
    val backgroundImage = R.id.background_image
    @JvmField
    val ivGuide = R.id.iv_guide
    @JvmField
    val guideImage = R.id.guide_image
    @JvmField val detail_content = R.id.detail_content
    /**
     * aspect_frame holds the exo_content_frame id, so a lookup by it finds the view carrying that
     * id.
     */
    @JvmField val aspect_frame = R.id.exo_content_frame
    @JvmField val icon = R.id.icon
    @JvmField val label = R.id.label
    @JvmField val toSetting = R.id.toSetting
    @JvmField val close = R.id.close
    /**
     * rv_template_list is the plain recycler_view id, so it matches that id in whichever layout is
     * searched.
     */
    @JvmField val rv_template_list = R.id.recycler_view
    // the older home feed (HomeActivity)
    @JvmField val titleBar = R.id.title_bar
    /**
     * titleAnchor holds the status_bar id.
     */
    @JvmField val titleAnchor = R.id.status_bar
    @JvmField val searchButton = R.id.iv_search
    @JvmField val tabIconLeftId = R.id.home_tab_icon_left
    @JvmField val tabIconRightId = R.id.home_tab_icon_right
    @JvmField val tabTitleId = R.id.home_tab_title
    @JvmField val tabBackgroundId = R.id.home_tab_background
    @JvmField val tabBadgeId = R.id.home_tab_badge
    @JvmField val containerId = R.id.root_layout
    @JvmField val emptyViewId = R.id.home_empty_view
    @JvmField val progressViewId = R.id.home_face_progress
    @JvmField val mvProgressViewId = R.id.home_mv_progress
}
