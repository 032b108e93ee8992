package com.cydelor.base

/**
 * Dimension resource ids that the base module reads by name.
 */
object DimenRes {
    @JvmField val watermark_height = R.dimen.watermark_height
    @JvmField val watermark_height_multi = R.dimen.watermark_height_multi
    @JvmField val watermark_margin_right = R.dimen.watermark_margin_right
    @JvmField val watermark_margin_top = R.dimen.watermark_margin_top
}
