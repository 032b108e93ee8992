/*
 * Composable slot lambda that receives a box scope and a composer. It takes a modifier from
 * boxScope.g and renders FrameSlotItem with a fixed first argument of 1, onBind and onSelect. Its
 * flags combine a constant with bits taken from parentChanged.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout

import androidx.compose.foundation.layout.g_2
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.i_2

import com.cydelor.edit.aiphoto.components.FrameSlotItem

internal class HugSlotContent(
    private val onBind: (Int, FrameLayout) -> Unit,
    private val onSelect: (Int) -> Unit,
    private val parentChanged: Int
) : (g_2, i_2, Int) -> Unit {

    override fun invoke(p1: g_2, p2: i_2, p3: Int) {
        ComposeSlot(p1, p2, p3)
    }

    fun ComposeSlot(
        boxScope: g_2,
        composer: i_2,
        changed: Int,
    ) {
        var dirty = changed
        // If the caller left the boxScope bits empty, composer.m(boxScope) decides them: 4 when it
        // reports true, 2 otherwise.
        if ((changed and 0xe) == 0) {
            dirty = dirty or (if (composer.m(boxScope)) 4 else 2)
        }
        // The body is skipped only when dirty masked with 0x5b equals 18 and composer.b() holds.
        // For example, changed 0x10 with composer.m false gives dirty 0x12, which is 18.
        if ((dirty and 0x5b) == 18 && composer.b()) {
            composer.i()
        } else {
            if (ComposerKt.M()) ComposerKt.X(
                -867065366, changed, -1,
                "com.cydelor.edit.aiphoto.AiToolVideoHugComposeAct.AiToolVideoHugScreen.<anonymous>.<anonymous> (AiToolVideoHugComposeAct.kt:1307)",
            )
            val modifier = boxScope.g(androidx.compose.ui.g_2.a)
            // The flags keep the constant 6 and move parentChanged bits left by 6. For example,
            // parentChanged 0xE becomes 0x380, so the flags are 0x386.
            FrameSlotItem(
                1,
                modifier,
                onBind,
                onSelect,
                composer,
                ((parentChanged shl 6) and 0x380) or 6 or ((parentChanged shl 6) and 0x1c00),
                0,
            )

            if (ComposerKt.M()) ComposerKt.W()
        }
    }
}
