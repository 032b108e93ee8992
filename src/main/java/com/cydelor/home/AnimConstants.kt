package com.cydelor.home

/**
 * Colour ids of the home and guide screens' text effects: the two ends of the gradient painted
 * on titles and buttons.
 */
object AnimConstants {
    @JvmField
    val gradientStart = R.color.guide_gradient_start
    @JvmField
    val gradientEnd = R.color.guide_gradient_end
    @JvmField val completedTextColor = R.color.home_tab_text_selected
    @JvmField val normalTextColor = R.color.home_tab_text_normal
    @JvmField val pressColorId = R.color.home_button_pressed
    @JvmField val normalColorId = R.color.home_button_normal
    @JvmField val textColor = R.color.home_tab_text_selected
}
