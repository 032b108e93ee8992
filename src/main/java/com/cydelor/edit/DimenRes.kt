package com.cydelor.edit

import com.cydelor.edit.R

/** Dimension resource ids of the edit screens. */
object DimenRes {
    @JvmField val HEADER_ICON_SIZE = R.dimen.ref_header_icon_size
    @JvmField val HEADER_ICON_SPACING = R.dimen.ref_header_icon_spacing
    @JvmField val MD = R.dimen.ref_md
    @JvmField val MIN_TEXT_SIZE = R.dimen.ref_min_text_size
    @JvmField val RATIO_ICON_SIZE = R.dimen.ref_ratio_icon_size
    @JvmField val RATIO_ICON_SPACING = R.dimen.ref_ratio_icon_spacing
    @JvmField val RATIO_ITEM_CORNER = R.dimen.ref_ratio_item_corner
    @JvmField val RATIO_ITEM_HEIGHT = R.dimen.ref_ratio_item_height
    @JvmField val RATIO_ITEM_SPACING = R.dimen.ref_ratio_item_spacing
    @JvmField val RATIO_ITEM_WIDTH = R.dimen.ref_ratio_item_width
    @JvmField val RATIO_LABEL_TEXT_SIZE = R.dimen.ref_ratio_label_text_size
    @JvmField val RATIO_LIST_PADDING = R.dimen.ref_ratio_list_padding
    @JvmField val TITLE_VERTICAL_PADDING = R.dimen.ref_title_vertical_padding
    @JvmField val actionIconSize = R.dimen.ref_action_icon_size
    @JvmField val actionIconSpacing = R.dimen.ref_action_icon_spacing
    @JvmField val actionInset = R.dimen.ref_action_inset
    @JvmField val actionInsetVertical = R.dimen.ref_action_inset_vertical
    @JvmField val actionTopPadding = R.dimen.ref_action_top_padding
    @JvmField val addIconSize = R.dimen.ref_add_icon_size
    @JvmField val badgeHeight = R.dimen.ref_badge_height
    @JvmField val badgeTextSize = R.dimen.ref_badge_text_size
    @JvmField val borderWidth = R.dimen.ref_border_width
    @JvmField val cardCornerRadius = R.dimen.ref_card_corner_radius
    @JvmField val chipSpacing = R.dimen.ref_chip_spacing
    @JvmField val clearIconSize = R.dimen.ref_clear_icon_size
    @JvmField val counterPadding = R.dimen.ref_counter_padding
    @JvmField val counterTextSize = R.dimen.ref_counter_text_size
    @JvmField val e0 = R.dimen.ref_e0
    @JvmField val editorHeight = R.dimen.ref_editor_height
    @JvmField val hintTextSize = R.dimen.ref_hint_text_size
    @JvmField val iconPadding = R.dimen.ref_icon_padding
    @JvmField val imageSlotHeight = R.dimen.ref_image_slot_height
    @JvmField val m = R.dimen.ref_m
    @JvmField val placeholderIconSize = R.dimen.ref_placeholder_icon_size
    @JvmField val placeholderTopPadding = R.dimen.ref_placeholder_top_padding
    @JvmField val previewIconSize = R.dimen.ref_preview_icon_size
    @JvmField val promptBorderWidth = R.dimen.ref_prompt_border_width
    @JvmField val promptBottomPadding = R.dimen.ref_prompt_bottom_padding
    @JvmField val promptBottomPaddingWithTags = R.dimen.ref_prompt_bottom_padding_with_tags
    @JvmField val promptHorizontalPadding = R.dimen.ref_prompt_horizontal_padding
    @JvmField val promptLineHeight = R.dimen.ref_prompt_line_height
    @JvmField val promptPadding = R.dimen.ref_prompt_padding
    @JvmField val promptSpacing = R.dimen.ref_prompt_spacing
    @JvmField val promptTagCornerRadius = R.dimen.ref_prompt_tag_corner_radius
    @JvmField val promptTagPaddingHorizontal = R.dimen.ref_prompt_tag_padding_horizontal
    @JvmField val promptTagPaddingVertical = R.dimen.ref_prompt_tag_padding_vertical
    @JvmField val promptTagTextSize = R.dimen.ref_prompt_tag_text_size
    @JvmField val q = R.dimen.ref_q
    @JvmField val r = R.dimen.ref_r
    @JvmField val s = R.dimen.ref_s
    @JvmField val sectionPadding = R.dimen.ref_section_padding
    @JvmField val spacingSmall = R.dimen.ref_spacing_small
    @JvmField val style_card_border_width = R.dimen.ref_style_card_border_width
    @JvmField val style_card_corner_radius = R.dimen.ref_style_card_corner_radius
    @JvmField val style_card_height = R.dimen.ref_style_card_height
    @JvmField val style_card_image_padding = R.dimen.ref_style_card_image_padding
    @JvmField val style_card_width = R.dimen.ref_style_card_width
    @JvmField val style_item_spacing = R.dimen.ref_style_item_spacing
    @JvmField val style_row_extra_height = R.dimen.ref_style_row_extra_height
    @JvmField val style_row_start_padding = R.dimen.ref_style_row_start_padding
    @JvmField val templateBorderWidth = R.dimen.ref_template_border_width
    @JvmField val templateCardPadding = R.dimen.ref_template_card_padding
    @JvmField val templateCardSize = R.dimen.ref_template_card_size
    @JvmField val templateIconSize = R.dimen.ref_template_icon_size
    @JvmField val templateSelectedBorderWidth = R.dimen.ref_template_selected_border_width
    @JvmField val titleTextSize = R.dimen.ref_title_text_size
}
