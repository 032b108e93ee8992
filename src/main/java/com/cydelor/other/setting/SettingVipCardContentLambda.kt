/*
 * Lays out the VIP card inside a ConstraintLayout scope as a composable body: an icon, a title
 * text placed against the icon and the box, and a background box. It resets the scope, creates
 * three references and attaches each child to one of them through constrainAs. The title's
 * constraint block is kept in the composer and rebuilt only when its inputs change. After
 * composing, it compares the scope's helpersHashCode with the value taken at the start and calls
 * onChanged when they differ.
 */
package com.cydelor.other.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import res.ColorRes
import res.DimenRes
import res.DrawableRes
import res.StringRes

/**
 * Content of the VIP card's constraint layout: icon, title text and background box.
 */
class SettingVipCardContentLambda(
    private val scope: ConstraintLayoutScope,
    private val flags: Int,
    private val onChanged: () -> Unit,
    private val spacing1: Float,
    private val spacing2: Float,
    private val spacing3: Float
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // When the change mask reports no changed input and the composer allows skipping, the
        // previous output is kept and nothing below runs.
        if (((changed and 0xb) xor 2) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Read before any child is attached, so the comparison at the end can tell whether
            // this pass altered the scope's helpers.
            val startVal = scope.helpersHashCode
            // Clears the scope first so the references created next are not added on top of those
            // from an earlier pass.
            scope.reset()
            // Exactly three references are used: ref1 for the icon, ref2 for the title and ref3
            // for the background box.
            val refs = scope.createRefs()
            val ref1 = refs.component1()
            val ref2 = refs.component2()
            val ref3 = refs.component3()

            val painter = painterResource(DrawableRes.vipCardIcon, composer, 0)
            val baseModifier = Modifier

            Image(
                painter,
                null,
                scope.constrainAs(baseModifier, ref1, SettingVipCardImageConstraints),
                null,
                null,
                0.0f,
                null,
                composer,
                56,
                120
            )

            val stringRes = stringResource(StringRes.vipCardTitle, composer, 0)
            val textColor = colorResource(ColorRes.vipCardText, composer, 0)
            val fontSize = e1.s_2.e(dimensionResource(DimenRes.vipCardTextSize, composer, 0))
            val overflow = androidx.compose.ui.text.style.s_2.b.b()
            // Keys for the remembered constraint block: the two references the title is placed
            // against and both spacings wrapped as Dp.
            val options = arrayOf<Any?>(ref1, ref3, Dp(spacing1), Dp(spacing2))
            composer.startReplaceableGroup(-568225417)
            var hasChange = false
            var j = 0
            // Every key is passed to composer.changed with no early exit, so the composer records
            // the current value of each one.
            while (j < options.size) {
                hasChange = hasChange or composer.changed(options[j])
                j++
            }
            var options2 = composer.rememberedValue()
            // The block is rebuilt when any key changed or on first composition, when the slot
            // still holds Composer.Empty; a recomposition with the same refs and spacings reuses
            // the stored instance.
            if (hasChange || options2 == Composer.Empty) {
                val constraintBlock: Function1<ConstrainScope, Unit> =
                    SettingVipCardTextConstraints(ref1, ref3, spacing1, spacing2)
                options2 = constraintBlock
                composer.updateRememberedValue(options2)
            }
            composer.endReplaceableGroup()

            Text(
                stringRes,
                scope.constrainAs(baseModifier, ref2, options2 as Function1<ConstrainScope, Unit>),
                textColor,
                fontSize,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                overflow,
                false,
                2,
                0,
                null,
                null,
                composer,
                0,
                3120,
                120816
            )

            // The box is attached to ref3, sized from the vipBoxSize and vipBoxMinSize dimensions
            // and clipped using spacing3; the title's constraints refer to this same reference.
            showDrawableBackgroundBox(
                DrawableRes.vipBoxBackground,
                SizeKt.G(
                    SizeKt.A(
                        SizeKt.i(
                            scope.constrainAs(Modifier, ref3, SettingVipCardBoxConstraints),
                            dimensionResource(DimenRes.vipBoxSize, composer, 0)
                        ),
                        dimensionResource(DimenRes.vipBoxMinSize, composer, 0),
                        0.0f, 2, null
                    ),
                    null, false, 3, null
                ).clip(f0.h_2.c(spacing3)),
                `ComposableSingletons$SettingComposeActivityKt`.INSTANCE.getBoxComposable(),
                composer, 384, 0
            )

            val endVal = scope.helpersHashCode
            // onChanged runs only when the hash differs, e.g. a start value of 10 and an end value
            // of 12 call it, while equal values do not.
            if (endVal != startVal) {
                onChanged()
            }
        }
    }

}
