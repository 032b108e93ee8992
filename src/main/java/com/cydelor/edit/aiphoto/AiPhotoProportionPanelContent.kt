/*
 * Composes the proportion panel from act's proportionIndexOf and enabledProportions, with an
 * AiPhotoProportionNodeClick that routes each selected index back to act.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composable

internal class AiPhotoProportionPanelContent(
    private val act: AiPhotoExpandComposeAct,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        act.renderProportionPanel(
            selectedIndex = act.proportionIndexOf,
            proportions = act.enabledProportions,
            onProportionSelected = AiPhotoProportionNodeClick(act),
        )
    }
}
