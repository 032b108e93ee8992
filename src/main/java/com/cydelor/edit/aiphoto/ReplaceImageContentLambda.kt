/*
 * Composable content that draws the replace icon at a given size and makes it clickable, invoking
 * the supplied callback on each tap.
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

private class ReplaceImageContentLambda(
    private val sizeDp: Dp,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Remembered per onClick instance, so recomposition keeps the same lambda until a
        // different callback arrives.
        val onClickState: () -> Unit = remember(onClick) { { onClick() } }
        Image(
            painterResource(id = EditResourceIds.replaceIcon),
            contentDescription = "Replace",
            modifier = Modifier
                .size(sizeDp)
                .clickable(onClick = onClickState)
        )
    }
}
