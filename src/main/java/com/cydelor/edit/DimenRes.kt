package com.cydelor.edit

/**
 * Dimension resource ids that the edit module reads by name.
 */
object DimenRes {
    @JvmField val padding_medium = R.dimen.aiphoto_padding_medium
    @JvmField val padding_small = R.dimen.aiphoto_padding_small
    @JvmField val icon_size = R.dimen.aiphoto_icon_size
    @JvmField val icon_size_large = R.dimen.aiphoto_icon_size_large
    @JvmField val content_bottom_padding = R.dimen.aiphoto_content_bottom_padding
    @JvmField val disclaimer_padding = R.dimen.aiphoto_disclaimer_padding
    @JvmField val bar_height = R.dimen.aiphoto_bar_height
    @JvmField val help_icon_size = R.dimen.aiphoto_help_icon_size
    @JvmField val top_bar_end_padding = R.dimen.aiphoto_top_bar_end_padding
    @JvmField val title_text_size = R.dimen.aiphoto_title_text_size
    @JvmField val text_size_body = R.dimen.aiphoto_text_size_body
    @JvmField val size_small = R.dimen.aiphoto_size_small
    @JvmField val item_spacing = R.dimen.aiphoto_item_spacing
    @JvmField val toggle_inner_corner = R.dimen.aiphoto_toggle_inner_corner
    @JvmField val toggle_border_width = R.dimen.aiphoto_toggle_border_width
    @JvmField val gap_small = R.dimen.aiphoto_gap_small
    @JvmField val button_corner = R.dimen.aiphoto_button_corner
    @JvmField val button_height = R.dimen.aiphoto_button_height
    @JvmField val button_text_size = R.dimen.aiphoto_button_text_size
    @JvmField val ratio_item_width = R.dimen.aiphoto_ratio_item_width
    @JvmField val border_width = R.dimen.aiphoto_border_width
    @JvmField val replace_icon_size = R.dimen.aiphoto_replace_icon_size
    @JvmField val preview_icon_size = R.dimen.aiphoto_preview_icon_size
    @JvmField val crop_icon_size = R.dimen.aiphoto_crop_icon_size
    @JvmField val ratioFirstItemMargin = R.dimen.aiphoto_ratio_first_item_margin
    @JvmField val ratioLastItemMargin = R.dimen.aiphoto_ratio_last_item_margin
    @JvmField val ratioItemWidth = R.dimen.aiphoto_ratio_view_item_width
    @JvmField val cropPaddingHorizontal = R.dimen.aiphoto_crop_padding_horizontal
}
