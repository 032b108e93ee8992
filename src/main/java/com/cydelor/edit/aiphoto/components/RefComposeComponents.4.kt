package com.cydelor.edit.aiphoto.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes
import app.editor.effect.ImageRatio

@Composable
private fun RefPromptEditorPreview() {
    // A no-op click handler is passed so the preview shows the trailing icon.
    AiPhotoPreviewContainer {
        RefPromptHeader(title = "Prompt", onIconClick = {})
    }
}

/**
 * Passing null for onIconClick drops both the icon and its spacer, leaving only the title.
 */
@Composable
fun RefPromptHeader(
    title: String,
    onIconClick: (() -> Unit)?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = DimenRes.MD))
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                color = colorResource(id = ColorIds.TITLE_TEXT),
                fontSize = textSizeResource(DimenRes.MIN_TEXT_SIZE),
                fontWeight = FontWeight.a()
            )
            // The trailing icon is only shown when a click handler is supplied.
            if (onIconClick != null) {
                // The spacer sits inside the null check, so a header without an icon has no
                // trailing gap.
                Spacer(modifier = Modifier.width(dimensionResource(id = DimenRes.HEADER_ICON_SPACING)))
                // With a null contentDescription, accessibility services give this clickable icon
                // no label.
                Image(
                    painter = painterResource(id = EditResourceIds.PROMPT_HEADER_ICON),
                    contentDescription = null,
                    modifier = Modifier
                        .size(dimensionResource(id = DimenRes.HEADER_ICON_SIZE))
                        .clickable { onIconClick() }
                )
            }
        }
    }
}

@Composable
fun RefRatioSelector(
    ratios: List<ImageRatio>,
    selectedRatio: ImageRatio,
    modifier: Modifier = Modifier,
    onRatioSelected: (ImageRatio) -> Unit
) {
    // Converts the label size from a dimension resource to sp. Dp.toSp divides by fontScale too,
    // so the ratio labels keep their pixel size whatever the system font scale is.
    val density = LocalDensity.current
    val itemWidth = dimensionResource(id = DimenRes.RATIO_ITEM_WIDTH)
    val itemHeight = dimensionResource(id = DimenRes.RATIO_ITEM_HEIGHT)
    val itemSpacing = dimensionResource(id = DimenRes.RATIO_ITEM_SPACING)
    val listPadding = dimensionResource(id = DimenRes.RATIO_LIST_PADDING)
    val itemCorner = dimensionResource(id = DimenRes.RATIO_ITEM_CORNER)
    // fillMaxWidth is chained after the caller's modifier, so the Column always fills the width it
    // is given.
    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = stringResource(id = StringRes.RATIO_TITLE),
            modifier = Modifier.padding(
                horizontal = dimensionResource(id = DimenRes.MD),
                vertical = dimensionResource(id = DimenRes.TITLE_VERTICAL_PADDING)
            ),
            color = colorResource(id = ColorIds.TITLE_TEXT),
            fontSize = textSizeResource(DimenRes.MIN_TEXT_SIZE),
            fontWeight = FontWeight.a()
        )
        // Every argument is positional, so this list must follow RatioSelectorRow's parameter
        // order exactly. The caller's modifier stays on the Column; the row gets a bare Modifier.
        RatioSelectorRow(
            ratios,
            selectedRatio,
            Modifier,
            itemWidth,
            itemHeight,
            itemSpacing,
            itemCorner,
            with(density) { dimensionResource(id = DimenRes.RATIO_LABEL_TEXT_SIZE).toSp() },
            FontWeight.a(),
            0.dp,
            dimensionResource(id = DimenRes.RATIO_ICON_SIZE),
            dimensionResource(id = DimenRes.RATIO_ICON_SPACING),
            PaddingValues(horizontal = listPadding),
            onRatioSelected
        )
    }
}

@Composable
private fun RefSectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = DimenRes.MD)),
        color = colorResource(id = ColorIds.TITLE_TEXT),
        fontSize = textSizeResource(DimenRes.MIN_TEXT_SIZE),
        fontWeight = FontWeight.a()
    )
}
