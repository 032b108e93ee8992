package com.cydelor.base

/**
 * View ids that the base module looks up by name.
 */
object IdRes {
    @JvmField
    val tv_tip = R.id.tv_tip
    @JvmField
    val tv_not_allow = R.id.tv_not_allow
    @JvmField
    val tv_allow = R.id.tv_allow
    @JvmField
    val rl_content = R.id.rl_content
    @JvmField
    val tv_title = R.id.tv_title
    @JvmField
    val tv_dismiss = R.id.tv_dismiss
    @JvmField
    val tv_copy = R.id.tv_copy
    @JvmField
    val tv = R.id.tv
}
