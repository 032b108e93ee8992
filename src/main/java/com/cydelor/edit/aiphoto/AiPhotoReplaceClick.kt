/*
 * Forwards each replace click to act.handleReplaceClick, with no arguments.
 */
package com.cydelor.edit.aiphoto

internal class AiPhotoReplaceClick(
    private val act: AiPhotoExpandComposeAct,
) : () -> Unit {
    override fun invoke() {
        act.handleReplaceClick()
    }
}
