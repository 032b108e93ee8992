/*
 * Renders one card of a lazy list of RefTemplateInfo items; it is invoked with the item scope, an
 * index, the Composer and change flags. It reads templates[index] and marks the card selected when
 * its id equals selectedId. That choice picks the background brush, border width and border
 * colour. The card is one modifier chain around a column that holds an optional icon and the
 * title. Tapping a card calls onSelect with that card's template through a
 * RefTemplateSelectorOnClick.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.BorderKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.e_2
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.s1_2
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import f0.g_2
import kotlin.jvm.internal.Lambda
import x0.f_2

/**
 * templates must hold an entry for every index the list passes in, because composeItem indexes it
 * directly. A null selectedId matches only a template whose id is also null.
 */
class RefTemplateItemContent(
    private val templates: List<RefTemplateInfo>,
    private val selectedId: String?,
    private val shape: g_2,
    private val onSelect: (RefTemplateInfo) -> Unit,
    private val changedFlags: Int
) : (LazyItemScope, Int, Composer, Int) -> Unit, Lambda<Unit>(4) {
        override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
            composeItem(p1, p2, p3, p4)
        }

        fun composeItem(
            itemScope: LazyItemScope,
            index: Int,
            composer: Composer,
            flags: Int
        ) {
            var flags = flags
            // These bits are filled in only when the caller left them at zero. With flags 0, a
            // true composer.m(itemScope) sets 4 (else 2), and a true composer.r(index) adds 0x20
            // (else 0x10), giving for example 0x24.
            if ((flags and 0xE) == 0) flags = flags or (if (composer.m(itemScope)) 4 else 2)
            if ((flags and 0x70) == 0) flags = flags or (if (composer.r(index)) 0x20 else 0x10)
            // The early return needs the masked bits to equal 0x92. That means bits 0x2, 0x10 and
            // 0x80 must be set and 0x1, 0x8, 0x40 and 0x200 must be clear. This method never sets
            // 0x80 itself, so the return happens only when the caller passed that bit and
            // composer.b() returns true; no card is built then.
            if ((flags and 0x2DB) == 0x92 && composer.b()) {
                composer.i()
                return
            }
            if (ComposerKt.M()) {
                ComposerKt.X(
                    -632812321,
                    flags,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)"
                )
            }
            // Throws IndexOutOfBoundsException when index falls outside templates.
            val template = templates[index]
            val isSelected = template.id == selectedId
            composer.I(1925875083)
            val brush = if (isSelected) {
                Brush.a_2.b(
                    Brush.b,
                    listOf(
                        Color.h(x0.c_2.a(ColorIds.templateSelectedGradientStart, composer, 0)),
                        Color.h(x0.c_2.a(ColorIds.templateSelectedGradientEnd, composer, 0))
                    ),
                    0.0f,
                    0.0f,
                    0,
                    14,
                    null
                )
            } else {
                // Both entries in this colour list are the same constant, whereas the selected
                // branch takes two different ColorIds entries.
                Brush.a_2.b(
                    Brush.b,
                    listOf(
                        Color.h(s1_2.d(4280164132L)),
                        Color.h(s1_2.d(4280164132L))
                    ),
                    0.0f,
                    0.0f,
                    0,
                    14,
                    null
                )
            }
            composer.T()
            val modifierCompanion = Modifier.a
            val cardSize = DimenRes.templateCardSize
            // cardSize is applied twice, then shape, background brush, border, click handling and
            // padding are wrapped in that order. As a result the padding is added last and sits
            // innermost.
            val cardBg = BackgroundKt.b(
                e_2.a(
                    SizeKt.i(
                        SizeKt.y(modifierCompanion, x0.g_2.a(cardSize, composer, 0)),
                        x0.g_2.a(cardSize, composer, 0)
                    ),
                    shape
                ),
                brush,
                null,
                0.0f,
                6,
                null
            )
            // Each branch calls composer.I with its own number before choosing the dimension. The
            // single composer.T after the branch runs on both paths.
            val borderWidth = if (isSelected) {
                composer.I(1925875854)
                DimenRes.templateSelectedBorderWidth
            } else {
                composer.I(1925875891)
                DimenRes.templateBorderWidth
            }
            val borderWidthDp = x0.g_2.a(borderWidth, composer, 0)
            composer.T()
            val cardBorder = BorderKt.f(
                cardBg,
                borderWidthDp,
                if (isSelected) Color.b.g() else Color.b.e(),
                shape
            )
            composer.I(511388516)
            val invalid = composer.m(onSelect) or composer.m(template)
            var cardClick = composer.J()
            // A new RefTemplateSelectorOnClick is built and passed to composer.C only when either
            // composer.m call returns true or composer.J() returns the Composer.a.a() value.
            // Otherwise the object returned by J() is used as the click.
            if (invalid || cardClick === Composer.a.a()) {
                cardClick = RefTemplateSelectorOnClick(onSelect, template)
                composer.C(cardClick)
            }
            composer.T()
            val cardClickModifier = ClickableKt.e(
                cardBorder,
                false,
                null,
                null,
                cardClick as () -> Unit,
                7,
                null
            )
            val cardPadding = DimenRes.templateCardPadding
            val paddedModifier = PaddingKt.i(cardClickModifier, x0.g_2.a(cardPadding, composer, 0))
            val verticalArrangement = Arrangement.a.d()
            val horizontalAlignment = Alignment.a.g()
            composer.I(-483455358)
            val measurePolicy = ColumnKt.a(verticalArrangement, horizontalAlignment, composer, 54)
            composer.I(-1323940314)
            val compositeKeyHash = androidx.compose.runtime.g_2.a(composer, 0)
            val compositionLocalMap = composer.d()
            val nodeCompanion = ComposeUiNode.Q7
            val factory = nodeCompanion.a()
            val content = LayoutKt.c(paddedModifier)
            if (composer.v() !is Applier<*>) {
                androidx.compose.runtime.g_2.c()
            }
            composer.g()
            if (composer.t()) {
                composer.c(factory)
            } else {
                composer.e()
            }
            val updaterComposer = Updater.a(composer)
            Updater.c(updaterComposer, measurePolicy, nodeCompanion.e())
            Updater.c(updaterComposer, compositionLocalMap, nodeCompanion.g())
            val setCompositeKeyHash = nodeCompanion.b()
            // compositeKeyHash is passed to C and w only when t() is true or J() returns a
            // different value, so an unchanged hash skips both calls.
            if (updaterComposer.t() || updaterComposer.J() != compositeKeyHash) {
                updaterComposer.C(compositeKeyHash)
                updaterComposer.w(compositeKeyHash, setCompositeKeyHash)
            }
            content.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0)
            composer.I(2058660585)
            val iconRes = template.iconRes
            composer.I(45266526)
            // A template with a null iconRes gets no image, leaving the title alone in the column.
            if (iconRes != null) {
                val icon = f_2.d(iconRes, composer, 0)
                val iconModifier = SizeKt.t(
                    modifierCompanion,
                    x0.g_2.a(DimenRes.templateIconSize, composer, 0)
                )
                ImageKt.a(
                    icon,
                    null,
                    iconModifier,
                    null,
                    null,
                    0.0f,
                    null,
                    composer,
                    56,
                    120
                )
            }
            composer.T()
            val textColor = Color.b.g()
            val fontWeight = FontWeight.u.c()
            // The text size comes from the cardPadding dimension through dimenResToSp, so changing
            // that padding resource also changes the title's font size.
            TextKt.c(
                template.title,
                null,
                textColor,
                dimenResToSp(cardPadding, composer, 0),
                null,
                fontWeight,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                1,
                0,
                null,
                null,
                composer,
                196992,
                3072,
                122834
            )
            // With the three T calls here, each path through this method makes seven composer.I
            // calls and seven composer.T calls.
            composer.T()
            composer.f()
            composer.T()
            composer.T()
            if (ComposerKt.M()) {
                ComposerKt.W()
            }
        }
    }
