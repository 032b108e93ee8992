/*
 * Holds R.dimen ids as @JvmField constants, so Java and Kotlin callers read them as static fields;
 * each value is an id to resolve through Resources, not a size in pixels.
 */
package com.cydelor.home

/**
 * Dimension ids the home and guide screens read.
 */
object DimenRes {
    /**
     * Heights of the guide page's background and image.
     */
    @JvmField
    val guideBackgroundHeight = R.dimen.guide_background_height
    @JvmField
    val guideImageHeight = R.dimen.guide_image_height
    @JvmField val detail_btn_margin_bottom = R.dimen.detail_btn_margin_bottom
    @JvmField val item_bottom_space = R.dimen.home_item_bottom_space
    @JvmField val template_list_bottom_space = R.dimen.home_template_list_bottom_space
    /**
     * dp12 and dp_12 hold the same id, so either name gives the same spacing.
     */
    @JvmField val dp12 = R.dimen.home_lists_spacing_12dp
    /**
     * dp17 and dp18 carry the tool item's left and right gap ids.
     */
    @JvmField val dp17 = R.dimen.home_tool_item_left_gap
    @JvmField val dp18 = R.dimen.home_tool_item_right_gap
    @JvmField val dp_10 = R.dimen.home_lists_spacing_10dp
    @JvmField val dp_12 = R.dimen.home_lists_spacing_12dp
    // the face-fusion tip of the older home feed (HomeActivity)
    @JvmField val paddingHorizontal = R.dimen.home_feed_tip_padding_h
    @JvmField val paddingTop = R.dimen.home_feed_tip_padding_top
    @JvmField val paddingBottom = R.dimen.home_feed_tip_padding_bottom
    @JvmField val textSize = R.dimen.home_feed_tip_text_size
    @JvmField val width = R.dimen.home_feed_tip_width
    @JvmField val height = R.dimen.home_feed_tip_height
    @JvmField val bottomMargin = R.dimen.home_feed_tip_bottom_margin
}
