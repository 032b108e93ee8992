/*
 * Composable function object that draws the preview area by calling act.renderPreview.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composable

internal class AiPhotoPreviewContent(
    private val act: AiPhotoExpandComposeAct,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        act.renderPreview()
    }
}
