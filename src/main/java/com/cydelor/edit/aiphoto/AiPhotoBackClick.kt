/*
 * Each call forwards the back click to handleBackClick on the held act.
 */
package com.cydelor.edit.aiphoto

internal class AiPhotoBackClick(
    private val act: AiPhotoExpandComposeAct,
) : () -> Unit {
    override fun invoke() {
        act.handleBackClick()
    }
}
