/*
 * Composable body that runs with a composer and change flags and emits one layout node built from
 * BoxKt's measure policy. Inside that node it places a DoneActionBar and then the hugFooterOverlay
 * image. The bar's modifier carries a FooterHeightMeasurer remembered per footerHeight, so the
 * bar's measured size flows into that shared state. Bits of parentChanged are repacked into the
 * bar's flags. Composer groups open and close in strict nesting.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.e_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.v1_2
import androidx.compose.ui.b_2
import androidx.compose.ui.g_2
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.c_2
import androidx.compose.ui.layout.m0_2
import androidx.compose.ui.layout.n
import androidx.compose.ui.node.ComposeUiNode

import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.aiphoto.components.DoneActionBar

import e1.h_2

import x0.f_2

internal class HugScreenContent(
    private val footerHeight: MutableState<Int>,
    private val doneLabel: String,
    private val canWeave: Boolean,
    private val selectedIndex: Int?,
    private val onDoneClick: () -> Unit,
    private val parentChanged: Int,
    private val overlayHeight: Float,
) : (i_2, Int) -> Unit {

    override fun invoke(p1: i_2, p2: Int) {
        Content(p1, p2)
    }

    fun Content(
        composer: i_2,
        changed: Int,
    ) {
        // When changed masked with 0xb is 2 and composer.b() is true, composer.i() runs and
        // nothing is emitted. For example, changed = 2 takes this path whenever composer.b()
        // holds.
        if ((changed and 0xb) == 2 && composer.b()) {
            composer.i()
        } else {
            // ComposerKt.X here pairs with ComposerKt.W at the end of this branch, and both sit
            // behind the same ComposerKt.M() check.
            if (ComposerKt.M()) ComposerKt.X(
                -1055998554, changed, -1,
                "com.cydelor.edit.aiphoto.AiToolVideoHugComposeAct.AiToolVideoHugScreen.<anonymous> (AiToolVideoHugComposeAct.kt:1253)",
            )
            val modifierCompanion = g_2.a
            val boxModifier = SizeKt.h(modifierCompanion, 0.0f, 1, null)
            // Each composer.I below has a matching composer.T in reverse order, and this outermost
            // one closes with the last T. composer.g pairs with composer.f. Adding or dropping one
            // call unbalances every group after it.
            composer.I(733328855)
            val alignmentCompanion = b_2.a
            val measurePolicy = BoxKt.h(alignmentCompanion.o(), false, composer, 0)
            composer.I(-1323940314)
            val compositeKeyHash = androidx.compose.runtime.g_2.a(composer, 0)
            val localMap = composer.d()
            val nodeCompanion = ComposeUiNode.Q7
            val nodeFactory = nodeCompanion.a()
            val skippableContent = LayoutKt.c(boxModifier)
            if (composer.v() !is e_2) {
                androidx.compose.runtime.g_2.c()
            }
            composer.g()
            // composer.t() selects between creating the node through nodeFactory and composer.e().
            // The updater calls that follow run in both cases.
            if (composer.t()) {
                composer.c(nodeFactory)
            } else {
                composer.e()
            }
            val updater = Updater.a(composer)
            Updater.c(updater, measurePolicy, nodeCompanion.e())
            Updater.c(updater, localMap, nodeCompanion.g())
            val setCompositeKeyHash = nodeCompanion.b()
            // The composite key hash is written only when updater.t() is true or the stored value
            // from updater.J() differs, so an unchanged hash is not set again.
            if (updater.t() || updater.J() != compositeKeyHash) {
                updater.C(compositeKeyHash)
                updater.w(compositeKeyHash, setCompositeKeyHash)
            }
            skippableContent.invoke(v1_2.a(v1_2.b(composer)), composer, 0)
            composer.I(2058660585)
            val boxScope = BoxScopeInstance.a
            // 以 footerHeight 为 key 记住测量回调
            composer.I(1157296644)
            val footerChanged = composer.m(footerHeight)
            var measurer = composer.J()
            // The measurer is rebuilt when footerHeight differs from what composer.m last saw, or
            // when the slot still holds the i_2.a.a() marker on first composition. Otherwise the
            // stored instance is reused.
            if (footerChanged || measurer === i_2.a.a()) {
                measurer = FooterHeightMeasurer(footerHeight)
                composer.C(measurer)
            }
            composer.T()
            @Suppress("UNCHECKED_CAST")
            val measuredModifier = m0_2.a(modifierCompanion, measurer as (n) -> Unit)
            // Four bit ranges of parentChanged are shifted into the bar's flag positions. For
            // example, parentChanged 0x70000 gives 0xE: 0x70000 shr 15 is 0xE, and the other
            // masked terms come out as 0.
            val shifted = parentChanged shr 15
            DoneActionBar(
                doneLabel, measuredModifier, canWeave, selectedIndex, onDoneClick, composer,
                ((parentChanged shr 12) and 0xe000) or ((shifted and 0x380) or (shifted and 0xe) or ((parentChanged shr 9) and 0x1c00)),
                0,
            )
            // The overlay painter is loaded from EditResourceIds.hugFooterOverlay. The image is
            // placed with alignment m() in the box scope and sized with overlayHeight.
            val painter = f_2.d(EditResourceIds.hugFooterOverlay, composer, 0)
            val contentScale = c_2.a.b()
            // The offset's second argument is h_2.h(-overlayHeight), the negated value of the same
            // overlayHeight used for sizing just before.
            ImageKt.a(
                painter, null,
                OffsetKt.c(
                    SizeKt.i(SizeKt.h(boxScope.c(modifierCompanion, alignmentCompanion.m()), 0.0f, 1, null), overlayHeight),
                    0.0f, h_2.h(-overlayHeight), 1, null,
                ),
                null, contentScale, 0.0f, null, composer, 24632, 104,
            )
            composer.T()
            composer.f()
            composer.T()
            composer.T()

            // Ends the trace section opened by ComposerKt.X under the same check.
            if (ComposerKt.M()) ComposerKt.W()
        }
    }
}
