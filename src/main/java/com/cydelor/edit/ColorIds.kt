package com.cydelor.edit

import com.cydelor.edit.R

/** Colour resource ids of the edit screens. */
object ColorIds {
    @JvmField val TITLE_TEXT = R.color.ref_title_text
    @JvmField val Y = R.color.ref_y
    @JvmField val badgeBackground = R.color.ref_badge_background
    @JvmField val countCurrentColor = R.color.ref_count_current_color
    @JvmField val countTotalColor = R.color.ref_count_total_color
    @JvmField val hintText = R.color.ref_hint_text
    @JvmField val hintTextHighlighted = R.color.ref_hint_text_highlighted
    @JvmField val hintTextNormal = R.color.ref_hint_text_normal
    @JvmField val imageSlotBackground = R.color.ref_image_slot_background
    @JvmField val placeholderColor = R.color.ref_placeholder_color
    @JvmField val placeholderHint = R.color.ref_placeholder_hint
    @JvmField val promptBackground = R.color.ref_prompt_background
    @JvmField val promptTagText = R.color.ref_prompt_tag_text
    @JvmField val promptText = R.color.ref_prompt_text
    @JvmField val slotBackground = R.color.ref_slot_background
    @JvmField val style_card_gradient_end = R.color.ref_style_card_gradient_end
    @JvmField val style_card_gradient_start = R.color.ref_style_card_gradient_start
    @JvmField val templateSelectedGradientEnd = R.color.ref_template_selected_gradient_end
    @JvmField val templateSelectedGradientStart = R.color.ref_template_selected_gradient_start
    @JvmField val titleText = R.color.ref_title_text
}
