/*
 * Composable button that draws the replace icon at the given size and invokes onReplace when
 * tapped.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.cydelor.edit.EditResourceIds

internal class ReplaceButtonComposable(
    private val size: Dp,
    private val onReplace: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        Image(
            painter = painterResource(EditResourceIds.replace_icon),
            contentDescription = "Replace",
            modifier = Modifier
                .size(size)
                .clickable(onClick = remember(onReplace) { ReplaceClickAction(onReplace) }),
        )
    }
}
