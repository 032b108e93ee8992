package com.cydelor.edit

/**
 * String resource ids that the edit module reads by name.
 */
object StringRes {
    @JvmField val ad_not_available = R.string.aiphoto_ad_not_available
    @JvmField val ad_empty_tip = R.string.aiphoto_ad_empty_tip
    @JvmField val cropTooSmall = R.string.aiphoto_crop_too_small
    @JvmField val cropFailed = R.string.aiphoto_crop_failed
}
