package com.cydelor.base

/**
 * Colour resource ids that the base module reads by name.
 */
object ThemeColorRes {
    @JvmField
    val terms_text = R.color.terms_text
    @JvmField
    val terms_link = R.color.terms_link
}
