/*
 * Renders the extra frame inside the single slot with a fixed slot id of 4. It passes frameContent
 * and onFrameClick straight to AiPhotoSlotFrame. The scope receiver supplies the frame's modifier
 * through scope.g. Part of changedFlags is forwarded as the frame's changed value.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout
import androidx.compose.foundation.layout.g_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier
import com.cydelor.edit.aiphoto.components.AiPhotoSlotFrame

internal class PreviewSlotContent(
    private val frameContent: (Int, FrameLayout) -> Unit,
    private val onFrameClick: (Int) -> Unit,
    private val changedFlags: Int,
) : Function3<g_2, Composer, Int, Unit> {
    override operator fun invoke(
        scope: g_2,
        composer: Composer,
        changed: Int
    ) {
        var dirty: Int
        dirty = changed
        // When the low bits 1–3 of changed are clear, composer.m(scope) decides what is added. If
        // it returns false, dirty becomes 2 or changed; for example, changed 16 gives 18.
        if ((changed and 0x0000000e) == 0) {
            dirty = if (composer.m(scope)) {
                4
            } else {
                2
            } or changed
        }
        // Masks dirty with 0x5B. For example, dirty 18 may reach composer.i() if composer.b() is
        // true, while dirty 2 masks to 2 and always renders.
        if ((dirty and 0x0000005b) == 18 && composer.b()) {
            composer.i()
        } else {
            if (ComposerKt.M()) {
                ComposerKt.X(
                    -1099415405,
                    changed,
                    -1,
                    "com.cydelor.edit.aiphoto.AiPhotographEditComposeAct.AiPhotographEditScreen.<anonymous>.<anonymous> (AiPhotographEditComposeAct.kt:774)"
                )
            }
            // The changed value is bits 19–24 of changedFlags moved down by 12, with 6 always set.
            // For example, changedFlags 0 gives 6, and 524288 gives 128 or 6 = 134.
            AiPhotoSlotFrame(
                slotId = 4,
                modifier = scope.g(
                    Modifier.a
                ),
                frameContent = frameContent,
                onFrameClick = onFrameClick,
                composer = composer,
                changed = (changedFlags shr 12) and 896 or 6 or ((changedFlags shr 12) and 7168),
                arguments = 0
            )
            if (ComposerKt.M()) {
                ComposerKt.W()
            }
        }
    }
}
