/*
 * Click callback that reports the PROPORTION expand page to the given selection handler.
 */
package com.cydelor.edit.aiphoto

internal class ProportionTabClick(
    private val onSelect: (AiPhotoExpandComposeAct.ExpandPage) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSelect(AiPhotoExpandComposeAct.ExpandPage.PROPORTION)
    }
}
