package com.cydelor.base

/**
 * Style resource ids that the base module reads by name.
 */
object StyleRes {
    @JvmField
    val dialog_theme = R.style.DialogTheme
    @JvmField val FullScreenDialog = R.style.OtherFullScreenDialog
}
