/*
 * Gives Kotlin names to the edit screens' colour resource ids. Each is a @JvmField on an object,
 * so Java reads it as a plain static field rather than through a getter. A field holds only an Int
 * id, so the colour itself must still be loaded through resources. Most ids point at edit_
 * resources. Some point at aiphoto_ resources instead: cropMask, legal_text, the mode_toggle,
 * primary_button and ratio pairs, scaffold_background, section_title, slot_card_background and
 * top_bar_title.
 */
package com.cydelor.edit

/** Colours of the edit screens. */
object ColorIds {
    @JvmField val badgeBackground = R.color.edit_badge_background
    @JvmField val countCurrentColor = R.color.edit_count_current_color
    @JvmField val counterNormal = R.color.edit_counter_normal
    @JvmField val counterSuffix = R.color.edit_counter_suffix
    @JvmField val countTotalColor = R.color.edit_count_total_color
    /**
     * cropMask and cropMaskColor name different resources (aiphoto_crop_mask and
     * edit_crop_mask_color), so swapping one for the other changes the colour shown.
     */
    @JvmField val cropMask = R.color.aiphoto_crop_mask
    @JvmField val cropMaskColor = R.color.edit_crop_mask_color
    /**
     * defaultTextColor and normalText are separate resources, even though the names suggest the
     * same role.
     */
    @JvmField val defaultTextColor = R.color.edit_default_text_color
    @JvmField val gradientEndColor = R.color.edit_gradient_end_color
    @JvmField val gradientStartColor = R.color.edit_gradient_start_color
    /**
     * The three hint fields each map to their own resource, so a change to hintText leaves the
     * highlighted and normal variants as they are.
     */
    @JvmField val hintText = R.color.edit_hint_text
    @JvmField val hintTextHighlighted = R.color.edit_hint_text_highlighted
    @JvmField val hintTextNormal = R.color.edit_hint_text_normal
    @JvmField val imageSlotBackground = R.color.edit_image_slot_background
    @JvmField val legal_text = R.color.aiphoto_legal_text
    /**
     * maskColor and maskMaxColor are two distinct resources.
     */
    @JvmField val maskColor = R.color.edit_mask_color
    @JvmField val maskMaxColor = R.color.edit_mask_max_color
    @JvmField val mode_toggle_gradient_end = R.color.aiphoto_mode_toggle_gradient_end
    @JvmField val mode_toggle_gradient_start = R.color.aiphoto_mode_toggle_gradient_start
    @JvmField val mode_toggle_text_normal = R.color.aiphoto_mode_toggle_text_normal
    @JvmField val mode_toggle_text_selected = R.color.aiphoto_mode_toggle_text_selected
    @JvmField val musicNameNormal = R.color.edit_music_name_normal
    @JvmField val musicNameSelected = R.color.edit_music_name_selected
    @JvmField val normalText = R.color.edit_normal_text
    @JvmField val placeholderColor = R.color.edit_placeholder_color
    @JvmField val placeholderHint = R.color.edit_placeholder_hint
    @JvmField val primary_button_gradient_end = R.color.aiphoto_primary_button_gradient_end
    @JvmField val primary_button_gradient_start = R.color.aiphoto_primary_button_gradient_start
    @JvmField val promptBackground = R.color.edit_prompt_background
    @JvmField val promptTagText = R.color.edit_prompt_tag_text
    @JvmField val promptText = R.color.edit_prompt_text
    @JvmField val ratio_gradient_end = R.color.aiphoto_ratio_gradient_end
    @JvmField val ratio_gradient_start = R.color.aiphoto_ratio_gradient_start
    @JvmField val saveProgressBackground = R.color.edit_save_progress_background
    @JvmField val scaffold_background = R.color.aiphoto_scaffold_background
    @JvmField val section_title = R.color.aiphoto_section_title
    @JvmField val selectedText = R.color.edit_selected_text
    @JvmField val slot_card_background = R.color.aiphoto_slot_card_background
    @JvmField val slotBackground = R.color.edit_slot_background
    /**
     * This pair is written in snake_case but points at edit_ resources, not aiphoto_ ones.
     */
    @JvmField val style_card_gradient_end = R.color.edit_style_card_gradient_end
    @JvmField val style_card_gradient_start = R.color.edit_style_card_gradient_start
    @JvmField val tabNormalColor = R.color.edit_tab_normal_color
    @JvmField val tabSelectedColor = R.color.edit_tab_selected_color
    @JvmField val templateSelectedGradientEnd = R.color.edit_template_selected_gradient_end
    @JvmField val templateSelectedGradientStart = R.color.edit_template_selected_gradient_start
    /**
     * TITLE_TEXT and titleText hold the same id, edit_title_text, so a change to either resource
     * reference should be made to both fields.
     */
    @JvmField val TITLE_TEXT = R.color.edit_title_text
    @JvmField val titleText = R.color.edit_title_text
    @JvmField val top_bar_title = R.color.aiphoto_top_bar_title
    @JvmField val whiteColor = R.color.edit_white_color
    @JvmField val Y = R.color.edit_y
}
