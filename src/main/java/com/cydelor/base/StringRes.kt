package com.cydelor.base

/**
 * String resource ids that the base module reads by name.
 */
object StringRes {
    @JvmField
    val app_name = R.string.app_name
}
