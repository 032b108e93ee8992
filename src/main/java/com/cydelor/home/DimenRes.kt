package com.cydelor.home

/** Dimension resource ids that the home screens read by name. */
object DimenRes {
    @JvmField val detail_btn_margin_bottom = R.dimen.detail_btn_margin_bottom
}
