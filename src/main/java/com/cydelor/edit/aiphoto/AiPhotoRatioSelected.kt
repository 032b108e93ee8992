/*
 * Passes the ratio index picked in the ratio panel unchanged to act.handleRatioSelected.
 */
package com.cydelor.edit.aiphoto

internal class AiPhotoRatioSelected(
    private val act: AiPhotoExpandComposeAct,
) : (Int) -> Unit {
    override fun invoke(selectedRatioIndex: Int) {
        act.handleRatioSelected(selectedRatioIndex)
    }
}
