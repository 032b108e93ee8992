/*
 * Builds the decoration box for the process input. It fills the field, centres its content
 * vertically at the start edge, and draws a "PID" hint beneath the editable text while the value
 * is empty.
 */
package com.cydelor.other.setting

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import nf.ColorRes

/**
 * text is the field's current value, and it is used only to decide whether the hint is shown.
 */
internal class ProcessCardInputDecoration(
    private val text: String,
) {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Placeholder shown while the field is empty
            if (text.isEmpty()) {
                Text(
                    text = "PID",
                    color = colorResource(ColorRes.processHint),
                    fontSize = 14.sp,
                )
            }
            // Drawn after the hint so the typed text and cursor paint over it. BasicTextField
            // expects this slot to be invoked exactly once.
            innerTextField()
        }
    }
}
