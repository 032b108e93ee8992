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
}
