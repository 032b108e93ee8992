/*
 * Renders the edit screen's title bar with a fixed string resource. An action icon is added only
 * when showLabel is true. The enabled state and onClick are passed through unchanged, and part of
 * changedFlags is forwarded as the bar's changed value.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.res.StringResources_androidKt
import com.cydelor.edit.R
import com.cydelor.edit.aiphoto.components.AiPhotoTitleBar

/**
 * changedFlags is a packed bit field; only bits 25–27 are used, in invoke.
 */
internal class AiPhotographEditTitleSlot(
    private val showLabel: Boolean,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Masks changed with 0xB. For example, changed 2 may reach composer.i() if composer.b() is
        // true, while changed 3 masks to 3 and always renders.
        if ((changed and 0x0000000b) == 2 && composer.b()) {
            composer.i()
        } else {
            if (ComposerKt.M()) {
                ComposerKt.X(
                    -966130565,
                    changed,
                    -1,
                    "com.cydelor.edit.aiphoto.AiPhotographEditComposeAct.AiPhotographEditScreen.<anonymous> (AiPhotographEditComposeAct.kt:719)"
                )
            }
            // The changed value moves bits 25–27 of changedFlags down to bits 13–15. For example,
            // changedFlags 33554432 gives 8192.
            AiPhotoTitleBar(
                title = StringResources_androidKt.stringResource(
                    R.string.ai_photograph_edit_title,
                    composer,
                    0
                ),
                modifier = null,
                enabled = enabled,
                iconRes = if (showLabel) {
                    // Without showLabel, iconRes is null and the bar gets no icon resource.
                    R.drawable.ic_title_action
                } else {
                    null
                },
                onClick = onClick,
                composer = composer,
                changed = (changedFlags shr 12) and 57344,
                arguments = 2
            )
            if (ComposerKt.M()) {
                ComposerKt.W()
            }
        }
    }
}
