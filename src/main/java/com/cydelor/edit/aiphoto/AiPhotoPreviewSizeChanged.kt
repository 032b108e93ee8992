/*
 * Receives a new preview width and height and passes both, in that order, to
 * act.updatePreviewSize.
 */
package com.cydelor.edit.aiphoto

internal class AiPhotoPreviewSizeChanged(
    private val act: AiPhotoExpandComposeAct,
) : (Int, Int) -> Unit {
    override fun invoke(
        width: Int,
        height: Int,
    ) {
        act.updatePreviewSize(
            width,
            height,
        )
    }
}
