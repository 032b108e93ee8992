/*
 * Forwards the ExpandPage of the selected tab unchanged to act.handleTabSelected.
 */
package com.cydelor.edit.aiphoto

internal class AiPhotoTabSelected(
    private val act: AiPhotoExpandComposeAct,
) : (AiPhotoExpandComposeAct.ExpandPage) -> Unit {
    override fun invoke(page: AiPhotoExpandComposeAct.ExpandPage) {
        act.handleTabSelected(page)
    }
}
