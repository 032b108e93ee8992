/*
 * Draws one placeholder cell for a loading row in a lazy list, as a fixed-size box with rounded
 * corners and a fixed background colour. Sizes are plain floats turned into dp at draw time, and
 * neither the scope nor the index affects the output, so every cell looks the same.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.cydelor.edit.DimenRes

private class RefStyleLoadingRowDrawItem(
    private val paddingStart: Float,
    private val itemWidth: Float,
    private val itemHeight: Float,
) {
    @Composable
    fun drawItem(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Padding is applied before width, so the gap sits outside the box: with paddingStart 8
        // and itemWidth 60 the cell takes 76 dp across.
        Box(
            modifier = Modifier
                .padding(horizontal = paddingStart.dp)
                .width(itemWidth.dp)
                .height(itemHeight.dp)
                .clip(RoundedCornerShape(dimensionResource(DimenRes.cornerRadius)))
                .background(Color(0x22FFFFFF)),
        )
    }
}
