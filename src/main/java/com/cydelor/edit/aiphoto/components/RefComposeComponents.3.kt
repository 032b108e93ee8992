package com.cydelor.edit.aiphoto.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import coil.compose.AsyncImage

import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes

// Reference image slot: shows a picker placeholder while no image is set,
// otherwise the image with replace, preview, crop and delete actions.
@Composable
fun RefImageInputSection(
    imagePath: String?,
    hasImage: Boolean,
    modifier: Modifier = Modifier,
    onSelect: () -> Unit,
    onReplace: () -> Unit,
    onPreview: () -> Unit,
    onCrop: () -> Unit,
    onDelete: () -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(DimenRes.sectionPadding),
                    vertical = dimensionResource(DimenRes.spacingSmall)
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(StringRes.refImageTitle),
                color = colorResource(ColorIds.titleText),
                fontSize = resolveDimenTextSize(DimenRes.titleTextSize),
                fontWeight = FontWeight.Bold
            )
            // The header shows the same hint as the placeholder, chosen by hasImage.
            Text(
                text = if (hasImage) {
                    stringResource(StringRes.hintWithImage)
                } else {
                    stringResource(StringRes.hintWithoutImage)
                },
                color = colorResource(ColorIds.hintText),
                fontSize = resolveDimenTextSize(DimenRes.hintTextSize)
            )
        }
        Spacer(modifier = Modifier.height(dimensionResource(DimenRes.spacingSmall)))
        // The corner radius reuses the section padding dimension.
        val slotShape = RoundedCornerShape(dimensionResource(DimenRes.sectionPadding))
        // Padding comes before clip so the rounded shape is inset from the edges; clip before
        // background and clickable keeps the fill and ripple inside the corners. The whole slot
        // calls onSelect, even with an image shown, wherever an action icon does not take the tap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(DimenRes.imageSlotHeight))
                .padding(horizontal = dimensionResource(DimenRes.sectionPadding))
                .clip(slotShape)
                .background(colorResource(ColorIds.imageSlotBackground), slotShape)
                .border(
                    width = dimensionResource(DimenRes.borderWidth),
                    color = Color(0x14FFFFFF),
                    shape = slotShape
                )
                .clickable(onClick = onSelect),
            contentAlignment = Alignment.Center
        ) {
            // Only a null or empty path shows the placeholder; hasImage just picks the hint text,
            // so hasImage true with an empty path still shows the picker with the with-image hint.
            if (imagePath.isNullOrEmpty()) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(EditResourceIds.icAddImage),
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(DimenRes.addIconSize))
                    )
                    Spacer(modifier = Modifier.height(dimensionResource(DimenRes.spacingSmall)))
                    Text(
                        text = if (hasImage) {
                            stringResource(StringRes.hintWithImage)
                        } else {
                            stringResource(StringRes.hintWithoutImage)
                        },
                        color = colorResource(ColorIds.placeholderHint),
                        fontSize = resolveDimenTextSize(DimenRes.hintTextSize)
                    )
                }
                // Leaves the Box early so the image and its action icons are never composed
                // without a path.
                return@Box
            }
            // Keying on the path gives each new path a fresh AsyncImage instead of reusing the
            // state held for the previous one.
            key(imagePath) {
                // Crop fills the full slot height and trims the overflow, so images of any aspect
                // ratio leave no empty bands.
                AsyncImage(
                    model = imagePath,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(dimensionResource(DimenRes.imageSlotHeight)),
                    contentScale = ContentScale.Crop
                )
            }
            // Declared after the image so it is drawn on top of it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(dimensionResource(DimenRes.spacingSmall))
            ) {
                Image(
                    painter = painterResource(EditResourceIds.icReplace),
                    contentDescription = "Replace",
                    modifier = Modifier
                        .size(dimensionResource(DimenRes.actionIconSize))
                        .clickable(onClick = onReplace)
                )
            }
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(dimensionResource(DimenRes.spacingSmall)),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(DimenRes.actionIconSpacing))
            ) {
                // Preview uses its own size dimension, unlike the other action icons.
                Image(
                    painter = painterResource(EditResourceIds.icPreview),
                    contentDescription = "Preview",
                    modifier = Modifier
                        .size(dimensionResource(DimenRes.previewIconSize))
                        .clickable(onClick = onPreview)
                )
                Image(
                    painter = painterResource(EditResourceIds.icCrop),
                    contentDescription = "Crop",
                    modifier = Modifier
                        .size(dimensionResource(DimenRes.actionIconSize))
                        .clickable(onClick = onCrop)
                )
                Image(
                    painter = painterResource(EditResourceIds.icDelete),
                    contentDescription = "Delete",
                    modifier = Modifier
                        .size(dimensionResource(DimenRes.actionIconSize))
                        .clickable(onClick = onDelete)
                )
            }
        }
    }
}
