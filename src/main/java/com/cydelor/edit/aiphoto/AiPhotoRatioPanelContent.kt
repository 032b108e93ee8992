/*
 * Composes the ratio panel from act's freeRatioIndexOf, routing each picked index back through
 * AiPhotoRatioSelected to act.handleRatioSelected.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composable

internal class AiPhotoRatioPanelContent(
    private val act: AiPhotoExpandComposeAct,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        act.renderRatioPanel(
            selectedRatioIndex = act.freeRatioIndexOf,
            onRatioSelected = AiPhotoRatioSelected(act),
        )
    }
}
