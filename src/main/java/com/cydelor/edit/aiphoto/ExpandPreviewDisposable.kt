/*
 * Clears the activity's expand preview by passing null when the owning disposable effect leaves
 * composition.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.DisposableEffectResult

class ExpandPreviewDisposable(
    private val activity: AiPhotoExpandComposeAct,
) : DisposableEffectResult {
    override fun dispose() {
        AiPhotoExpandComposeAct.setExpandPreview(activity, null)
    }
}
