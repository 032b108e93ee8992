/*
 * Draws one ratio entry for an index: an outer box that takes clicks, an inner box, and a row
 * holding the entry's drawable, an optional spacer and its ratio text. z0 passes its four
 * arguments to drawRatioItem. drawRatioItem first decides from changed and the composer whether to
 * skip, then builds the three nested layouts with one repeated setup sequence and closes them in
 * reverse. Every visual setting comes from the constructor, and selection is worked out per index.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.q0_2
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Updater
import androidx.compose.runtime.v1_2
import androidx.compose.ui.draw.e_2
import androidx.compose.ui.graphics.f1_2
import androidx.compose.ui.graphics.s1_2
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.u_2
import app.editor.effect.ImageRatio
import com.cydelor.edit.ColorIds
import f0.g_2
import kotlin.jvm.internal.Lambda
import ri.p_2
import x0.f_2

/**
 * All fields are fixed at construction and shared by every index drawn through this instance.
 */
private class AiPhotoRatioItemContent(
    private val ratios: List<ImageRatio>,
    private val selectedRatio: ImageRatio,
    private val itemWidth: Float,
    private val itemHeight: Float,
    private val itemModifier: g_2,
    private val selectedBrush: f1_2,
    private val onRatioSelected: (ImageRatio) -> Unit,
    private val paddingWhenSelected: Float,
    private val paddingModifier: g_2,
    private val iconSize: Float,
    private val spacerWidth: Float,
    private val labelFontSize: Long,
    private val labelFontWeight: u_2,
    private val baseChanged: Int,
) : Lambda<Unit>(4),
    p_2<androidx.compose.foundation.lazy.c_2, Int, androidx.compose.runtime.i_2, Int, Unit> {
    override fun z0(
        itemScope: androidx.compose.foundation.lazy.c_2,
        index: Int,
        composer: androidx.compose.runtime.i_2,
        changed: Int
    ) {
        drawRatioItem(
            itemScope = itemScope,
            index = index,
            composer = composer,
            changed = changed,
        )
    }

    /**
     * index must lie within ratios; an out-of-range value throws at ratios[index] after the skip
     * check, before any layout is built.
     */
    fun drawRatioItem(
        itemScope: androidx.compose.foundation.lazy.c_2,
        index: Int,
        composer: androidx.compose.runtime.i_2,
        changed: Int,
    ) {
        // Bits 4 to 6 of changed are filled in only when all three are zero. For example, changed
        // = 0 becomes 16 if composer.r(index) is false and 32 if it is true.
        val dirty = if ((changed and 0x70) == 0) (if (composer.r(index)) 32 else 16) or changed else changed
        // 0x2d1 keeps bits 0, 4, 6, 7 and 9, and only 144 passes. So changed = 128 with
        // composer.r(index) false gives 144 and takes composer.i() when composer.b() is true. With
        // composer.r(index) true it gives 160, which masks to 128, and the entry is drawn.
        if ((dirty and 0x2d1) == 144 && composer.b()) {
            composer.i()
        } else {
            // ComposerKt.X here and ComposerKt.W at the end sit behind the same ComposerKt.M()
            // check.
            if (ComposerKt.M()) {
                ComposerKt.X(
                    -2106670218,
                    changed,
                    -1,
                    "com.cydelor.edit.aiphoto.components.AiPhotoRatioSelector.<anonymous>.<anonymous> (AiPhotoComposeComponents.kt:591)"
                )
            }

            val ratio = ratios[index]
            // Selection is plain equality, so every entry in ratios equal to selectedRatio is
            // drawn as selected.
            val isSelected = ratio == selectedRatio
            val modifierCompanion = androidx.compose.ui.g_2.a
            val itemSizeModifier =
                e_2.a(
                    SizeKt.i(
                        SizeKt.y(modifierCompanion, itemWidth),
                        itemHeight,
                    ),
                    itemModifier,
                )
            // The click lambda captures this entry's ratio, so a click reports the entry drawn
            // here, not selectedRatio.
            val outerModifier =
                ClickableKt.e(
                    if (isSelected) {
                        BackgroundKt.b(itemSizeModifier, selectedBrush, null, 0.0f, 6, null)
                    } else {
                        BackgroundKt.d(itemSizeModifier, s1_2.d(4280164132L), null, 2, null)
                    },
                    false,
                    null,
                    null,
                    { onRatioSelected(ratio) },
                    7,
                    null,
                )
            val alignmentCompanion = androidx.compose.ui.b_2.a
            val nodeCompanion = ComposeUiNode.Q7

            // Outer Box
            composer.I(733328855)
            // The outer box, inner box and row each repeat this sequence and differ only in
            // policy, composer.I keys and the modifier given to LayoutKt.c. A change to one copy
            // usually belongs in all three.
            val outerPolicy = BoxKt.h(alignmentCompanion.e(), false, composer, 6)
            composer.I(-1323940314)
            val outerKeyHash = androidx.compose.runtime.g_2.a(composer, 0)
            val outerLocals = composer.d()
            val outerFactory = nodeCompanion.a()
            val outerContent = LayoutKt.c(outerModifier)
            if (composer.v() !is androidx.compose.runtime.e_2) {
                androidx.compose.runtime.g_2.c()
            }
            composer.g()
            if (composer.t()) {
                composer.c(outerFactory)
            } else {
                composer.e()
            }
            val outerUpdater = Updater.a(composer)
            Updater.c(outerUpdater, outerPolicy, nodeCompanion.e())
            Updater.c(outerUpdater, outerLocals, nodeCompanion.g())
            val outerSetKeyHash = nodeCompanion.b()
            if (outerUpdater.t() || outerUpdater.J() != outerKeyHash) {
                outerUpdater.C(outerKeyHash)
                outerUpdater.w(outerKeyHash, outerSetKeyHash)
            }
            outerContent.invoke(v1_2.a(v1_2.b(composer)), composer, 0)
            composer.I(2058660585)

            // Inner Box: no inner padding unless selected.
            val innerModifier =
                BackgroundKt.d(
                    e_2.a(
                        PaddingKt.i(
                            SizeKt.f(modifierCompanion, 0.0f, 1, null),
                            if (!isSelected) {
                                e1.h_2.h(0)
                            } else {
                                paddingWhenSelected
                            },
                        ),
                        paddingModifier,
                    ),
                    s1_2.d(4280164132L),
                    null,
                    2,
                    null,
                )
            // paddingWhenSelected is the only inner-box input that depends on selection. The inner
            // background uses the same color value as an unselected outer box.
            composer.I(733328855)
            val innerPolicy = BoxKt.h(alignmentCompanion.e(), false, composer, 6)
            composer.I(-1323940314)
            val innerKeyHash = androidx.compose.runtime.g_2.a(composer, 0)
            val innerLocals = composer.d()
            val innerFactory = nodeCompanion.a()
            val innerContent = LayoutKt.c(innerModifier)
            if (composer.v() !is androidx.compose.runtime.e_2) {
                androidx.compose.runtime.g_2.c()
            }
            composer.g()
            if (composer.t()) {
                composer.c(innerFactory)
            } else {
                composer.e()
            }
            val innerUpdater = Updater.a(composer)
            Updater.c(innerUpdater, innerPolicy, nodeCompanion.e())
            Updater.c(innerUpdater, innerLocals, nodeCompanion.g())
            val innerSetKeyHash = nodeCompanion.b()
            if (innerUpdater.t() || innerUpdater.J() != innerKeyHash) {
                innerUpdater.C(innerKeyHash)
                innerUpdater.w(innerKeyHash, innerSetKeyHash)
            }
            innerContent.invoke(v1_2.a(v1_2.b(composer)), composer, 0)
            composer.I(2058660585)

            // Row with icon, optional spacer and label
            val verticalAlignment = alignmentCompanion.i()
            composer.I(693286680)
            val rowPolicy = RowKt.a(Arrangement.a.f(), verticalAlignment, composer, 48)
            composer.I(-1323940314)
            val rowKeyHash = androidx.compose.runtime.g_2.a(composer, 0)
            val rowLocals = composer.d()
            val rowFactory = nodeCompanion.a()
            // Unlike the two boxes, the row passes the bare modifierCompanion to LayoutKt.c.
            val rowContent = LayoutKt.c(modifierCompanion)
            if (composer.v() !is androidx.compose.runtime.e_2) {
                androidx.compose.runtime.g_2.c()
            }
            composer.g()
            if (composer.t()) {
                composer.c(rowFactory)
            } else {
                composer.e()
            }
            val rowUpdater = Updater.a(composer)
            Updater.c(rowUpdater, rowPolicy, nodeCompanion.e())
            Updater.c(rowUpdater, rowLocals, nodeCompanion.g())
            val rowSetKeyHash = nodeCompanion.b()
            if (rowUpdater.t() || rowUpdater.J() != rowKeyHash) {
                rowUpdater.C(rowKeyHash)
                rowUpdater.w(rowKeyHash, rowSetKeyHash)
            }
            rowContent.invoke(v1_2.a(v1_2.b(composer)), composer, 0)
            composer.I(2058660585)

            // selectedDrawable is used only for the selected entry and only when it is set; every
            // other case shows drawable.
            val iconRes =
                if (isSelected && ratio.selectedDrawable != null) ratio.selectedDrawable!! else ratio.drawable
            ImageKt.a(
                f_2.d(iconRes, composer, 0),
                null,
                SizeKt.t(modifierCompanion, iconSize),
                null,
                null,
                0.0f,
                null,
                composer,
                56,
                120,
            )
            composer.I(-1648783850)
            // composer.I(-1648783850) and composer.T() run whether or not the spacer is emitted,
            // so the call shape does not depend on spacerWidth.
            if (e1.h_2.g(spacerWidth, e1.h_2.h(0)) > 0) {
                q0_2.a(SizeKt.y(modifierCompanion, spacerWidth), composer, 0)
            }
            composer.T()
            val label = ratio.ratio
            val labelColor: Long
            // Each branch wraps its color lookup in its own composer.I key, so the two label
            // colors resolve under distinct keys.
            if (isSelected) {
                composer.I(-1648783587)
                labelColor = x0.c_2.a(ColorIds.selectedText, composer, 0)
                composer.T()
            } else {
                composer.I(-1648783465)
                labelColor = x0.c_2.a(ColorIds.normalText, composer, 0)
                composer.T()
            }
            // The changed argument moves bits 25 to 27 of baseChanged down to bits 16 to 18; for
            // example, 0x2000000 shr 9 and 0x70000 gives 0x10000.
            TextKt.c(
                label,
                null,
                labelColor,
                labelFontSize,
                null,
                labelFontWeight,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                baseChanged shr 9 and 0x70000,
                0,
                131026,
            )
            // These twelve calls are three runs of T, f, T, T. They match in reverse the
            // composer.I and composer.g() calls made for the row, the inner box and the outer box.
            // Adding or removing a layout means keeping these runs in step.
            composer.T()
            composer.f()
            composer.T()
            composer.T()
            composer.T()
            composer.f()
            composer.T()
            composer.T()
            composer.T()
            composer.f()
            composer.T()
            composer.T()
            if (ComposerKt.M()) {
                ComposerKt.W()
            }
        }
    }
}
