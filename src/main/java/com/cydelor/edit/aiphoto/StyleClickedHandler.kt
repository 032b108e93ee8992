/*
 * Passes a clicked style item and its adapter position on to the activity's style-applying entry
 * point.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.bean.RefToImageStyleItem

/**
 * 风格点击回调
 */
internal class StyleClickedHandler(private val activity: RefToImageEditActivity) : (RefToImageStyleItem, Int) -> Unit {
    override fun invoke(item: RefToImageStyleItem, position: Int) {
        RefToImageEditActivity.forwardApplyStyleItem(activity, item, position)
    }
}
