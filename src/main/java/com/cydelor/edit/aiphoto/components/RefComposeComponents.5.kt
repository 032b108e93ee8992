package com.cydelor.edit.aiphoto.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import com.cydelor.edit.EditResourceIds

@Composable
private fun RefStyleCard(
    info: RefStyleCardInfo,
    selected: Boolean,
    width: Dp,
    height: Dp,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    val cornerRadius = dimensionResource(DimenRes.style_card_corner_radius)
    val selectedBackground = Brush.linearGradient(
        listOf(
            colorResource(ColorIds.style_card_gradient_start),
            colorResource(ColorIds.style_card_gradient_end)
        )
    )
    val shape = RoundedCornerShape(cornerRadius)
    val density = LocalDensity.current
    val imageLoader = rememberStyleImageLoader()
    // Selected cards get the gradient fill plus a gradient border
    val cardBackground = if (selected) {
        Modifier
            .background(selectedBackground, shape)
            .border(BorderStroke(dimensionResource(DimenRes.style_card_border_width), selectedBackground), shape)
    } else {
        Modifier.background(Color.Transparent, shape)
    }
    val fallbackPainter = painterResource(EditResourceIds.previewDefaultImage)
    // Insetting the image on a selected card lets the gradient fill show around it as a frame.
    val imagePadding = if (selected) dimensionResource(DimenRes.style_card_image_padding) else 0.dp
    // Rebuilt only when the URL or the card size changes. The size is converted to pixels with the
    // current density; for example, 80.dp at density 2.75 gives 220 px.
    val previewRequest = remember(info.imageUrl, width, height) {
        // Rounding a very small Dp can give 0 px, so both sides are kept at 1 or more to keep the
        // requested decode size positive.
        val previewBitmapWidth = with(density) { width.roundToPx() }.coerceAtLeast(1)
        val previewBitmapHeight = with(density) { height.roundToPx() }.coerceAtLeast(1)
        ImageRequest.Builder(context)
            .data(info.imageUrl ?: EditResourceIds.previewDefaultImage)
            .size(previewBitmapWidth, previewBitmapHeight)
            .allowHardware(false)
            .crossfade(true)
            .build()
    }

    Box(
        modifier = Modifier
            .width(width)
            .height(height)
            .clip(shape)
            .then(cardBackground)
            .clickable(onClick = onClick)
    ) {
        AsyncImage(
            model = previewRequest,
            contentDescription = null,
            imageLoader = imageLoader,
            modifier = Modifier
                .matchParentSize()
                .padding(imagePadding)
                .clip(shape),
            placeholder = fallbackPainter,
            error = fallbackPainter,
            fallback = fallbackPainter,
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
private fun RefStyleLoadingRow(modifier: Modifier) {
    val cardWidth = dimensionResource(DimenRes.style_card_width)
    val cardHeight = dimensionResource(DimenRes.style_card_height)
    val itemSpacing = dimensionResource(DimenRes.style_item_spacing)
    val contentPadding = dimensionResource(DimenRes.style_row_start_padding)
    val imagePadding = dimensionResource(DimenRes.style_card_image_padding)
    // The row is taller than a card by the extra height, and it matches the loaded row's height so
    // the layout does not jump.
    val rowHeightDp = dimensionResource(DimenRes.style_row_extra_height) + cardHeight

    LazyRow(
        modifier = modifier.fillMaxWidth().height(rowHeightDp),
        contentPadding = PaddingValues(start = contentPadding, end = itemSpacing),
        horizontalArrangement = Arrangement.spacedBy(itemSpacing)
    ) {
        // Three placeholder cards while styles are loading
        items(3) {
            Box(
                modifier = Modifier
                    .width(cardWidth)
                    .height(cardHeight)
                    .padding(imagePadding)
            )
        }
    }
}

@Composable
private fun RefStyleRecycler(
    modifier: Modifier,
    items: List<RefStyleCardInfo>,
    title: String?,
    onItemSelected: (RefStyleCardInfo) -> Unit,
) {
    val cardHeight = dimensionResource(DimenRes.style_card_height)
    val rowHeightDp = dimensionResource(DimenRes.style_row_extra_height) + cardHeight
    val itemSpacing = dimensionResource(DimenRes.style_item_spacing)
    val contentPadding = dimensionResource(DimenRes.style_row_start_padding)
    val cardWidth = dimensionResource(DimenRes.style_card_width)
    LazyRow(
        modifier = modifier.height(rowHeightDp),
        contentPadding = PaddingValues(start = contentPadding, end = itemSpacing),
        horizontalArrangement = Arrangement.spacedBy(itemSpacing)
    ) {
        // Keys must be unique within the list, because LazyRow throws on duplicate keys.
        items(
            items = items,
            key = { item -> item.id }
        ) { item ->
            RefStyleCard(
                info = item,
                selected = item.id == title,
                width = cardWidth,
                height = cardHeight,
                onClick = {
                    onItemSelected(item)
                }
            )
        }
    }
}

@Composable
fun RefStyleSection(
    styles: List<RefStyleCardInfo>,
    loading: Boolean,
    title: String?,
    onStyleSelected: (RefStyleCardInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Order matters here. Placeholders appear only while loading with nothing to show yet, and a
    // non-empty list is shown even while loading. An empty list that is not loading renders
    // nothing.
    when {
        loading && styles.isEmpty() -> {
            RefStyleLoadingRow(
                modifier = modifier
            )
        }

        styles.isNotEmpty() -> {
            RefStyleRecycler(
                modifier = modifier.fillMaxWidth(),
                items = styles,
                title = title,
                onItemSelected = onStyleSelected
            )
        }

        else -> Unit
    }
}
