/*
 * Declares one ConstraintLayout row with a single-line numeric field on the left and a clickable
 * text on the right that calls onKillProcess. The caller owns the text: typed input goes through
 * ProcessCardDigitsFilter, so onTextChange only ever receives digits, and the field redraws from
 * the text parameter. The row compares the value of scope.b() before and after it declares its
 * children, and calls onLayoutChanged when the two differ.
 */
package com.cydelor.other.setting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.cydelor.base.ThemeColorRes
import nf.ColorRes
import nf.DimenRes

private class ProcessCardContent(
    private val scope: ConstraintLayoutScope,
    private val onLayoutChanged: () -> Unit,
    private val text: String,
    private val onTextChange: (String) -> Unit,
    private val onKillProcess: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Read first, before scope.c(), createRefs and any constrainAs call, so the comparison at
        // the end covers everything this pass adds.
        val previousHelpersHashCode = scope.b()
        scope.c()
        // createRefs is destructured into two references: fieldRef for the input and buttonRef for
        // the kill text.
        val (fieldRef, buttonRef) = scope.createRefs()
        val textStyle = TextStyle(
            color = colorResource(ThemeColorRes.inputText),
            fontSize = 14.sp,
        )
        val cursorBrush = SolidColor(colorResource(ThemeColorRes.inputText))
        val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        // constrainAs is a member of ConstraintLayoutScope, so the modifier chain has to be built
        // inside with(scope).
        val fieldModifier = with(scope) {
            Modifier
                .width(dimensionResource(DimenRes.inputWidth))
                .height(dimensionResource(DimenRes.inputHeight))
                .constrainAs(fieldRef, ProcessCardFieldConstraints)
        }
        // Keyed on onTextChange, so one filter instance survives recompositions and is rebuilt
        // only when the callback changes; typing "12a3" reaches onTextChange as "123".
        val digitsFilter = remember(onTextChange) { ProcessCardDigitsFilter(onTextChange) }
        // The field is controlled: it shows only the text passed in, so an edit appears only after
        // the caller feeds the filtered value back through text.
        BasicTextField(
            value = text,
            onValueChange = digitsFilter,
            modifier = fieldModifier,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            singleLine = true,
            cursorBrush = cursorBrush,
            decorationBox = { innerTextField ->
                ProcessCardInputDecoration(text)(innerTextField)
            },
        )
        val killColor = colorResource(ColorRes.killText)
        val killFontSize = 16.sp
        val buttonModifier = with(scope) {
            Modifier.fillMaxHeight().constrainAs(buttonRef, ProcessCardButtonConstraints)
        }
        // Uses the same remember pattern as the filter, so the click handler stays stable while
        // onKillProcess is unchanged.
        val killAction = remember(onKillProcess) { ProcessCardKillAction(onKillProcess) }
        // Because clickable comes before wrapContentHeight, the whole full-height area responds to
        // taps, while the label itself is centred vertically and aligned to the end.
        Text(
            text = "\u6740\u6b7b\u5bf9\u5e94\u8fdb\u7a0b",
            modifier = buttonModifier
                .clickable(onClick = killAction)
                .wrapContentHeight(Alignment.CenterVertically),
            color = killColor,
            fontSize = killFontSize,
            textAlign = TextAlign.End,
        )
        // Helpers changed during this pass, so the layout has to be measured again
        if (scope.b() != previousHelpersHashCode) {
            onLayoutChanged()
        }
    }
}
