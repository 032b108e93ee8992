package com.cydelor.edit

/**
 * Colour resource ids that the edit module reads by name.
 */
object ColorIds {
    @JvmField val scaffold_background = R.color.aiphoto_scaffold_background
    @JvmField val top_bar_title = R.color.aiphoto_top_bar_title
    @JvmField val section_title = R.color.aiphoto_section_title
    @JvmField val legal_text = R.color.aiphoto_legal_text
    @JvmField val mode_toggle_gradient_start = R.color.aiphoto_mode_toggle_gradient_start
    @JvmField val mode_toggle_gradient_end = R.color.aiphoto_mode_toggle_gradient_end
    @JvmField val mode_toggle_text_normal = R.color.aiphoto_mode_toggle_text_normal
    @JvmField val mode_toggle_text_selected = R.color.aiphoto_mode_toggle_text_selected
    @JvmField val primary_button_gradient_start = R.color.aiphoto_primary_button_gradient_start
    @JvmField val primary_button_gradient_end = R.color.aiphoto_primary_button_gradient_end
    @JvmField val ratio_gradient_start = R.color.aiphoto_ratio_gradient_start
    @JvmField val ratio_gradient_end = R.color.aiphoto_ratio_gradient_end
    @JvmField val slot_card_background = R.color.aiphoto_slot_card_background
    @JvmField val cropMask = R.color.aiphoto_crop_mask
}
