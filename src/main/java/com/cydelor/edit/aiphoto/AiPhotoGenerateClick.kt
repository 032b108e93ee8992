/*
 * Forwards each generate click to act.handleGenerate, with no arguments.
 */
package com.cydelor.edit.aiphoto

internal class AiPhotoGenerateClick(
    private val act: AiPhotoExpandComposeAct,
) : () -> Unit {
    override fun invoke() {
        act.handleGenerate()
    }
}
