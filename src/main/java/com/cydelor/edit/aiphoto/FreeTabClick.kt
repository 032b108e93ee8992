/*
 * Click callback that reports the FREE expand page to the given selection handler.
 */
package com.cydelor.edit.aiphoto

internal class FreeTabClick(
    private val onSelect: (AiPhotoExpandComposeAct.ExpandPage) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSelect(AiPhotoExpandComposeAct.ExpandPage.FREE)
    }
}
