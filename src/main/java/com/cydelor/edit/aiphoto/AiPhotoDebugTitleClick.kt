/*
 * Forwards each debug title click to act.handleDebugTitleClick, with no arguments.
 */
package com.cydelor.edit.aiphoto

internal class AiPhotoDebugTitleClick(
    private val act: AiPhotoExpandComposeAct,
) : () -> Unit {
    override fun invoke() {
        act.handleDebugTitleClick()
    }
}
