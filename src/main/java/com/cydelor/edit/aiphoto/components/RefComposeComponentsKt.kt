package com.cydelor.edit.aiphoto.components

import android.widget.ImageView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.bumptech.glide.Glide
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import com.cydelor.edit.EditResourceIds

/**
 * 参考合成 - 上传槽位卡片
 */
@Composable
private fun RefUploadSlotCard(
    slot: RefUploadSlotState,
    modifier: Modifier = Modifier,
    onSlotClick: () -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onPresetClick: () -> Unit,
    onBottomEndClick: () -> Unit
) {
    val cardShape = RoundedCornerShape(dimensionResource(DimenRes.cardCornerRadius))
    val badgeShape = RoundedCornerShape(dimensionResource(DimenRes.hintTextSize))
    val badgeStartPadding = dimensionResource(DimenRes.actionInset)
    val badgeTopPadding = dimensionResource(DimenRes.actionInsetVertical)
    val badgeHeight = dimensionResource(DimenRes.badgeHeight)
    val badgeHorizontalPadding = dimensionResource(DimenRes.actionInset)
    val badgeVerticalPadding = dimensionResource(DimenRes.iconPadding)
    val actionIconSize = dimensionResource(DimenRes.actionIconSize)
    val actionIconPadding = dimensionResource(DimenRes.iconPadding)
    val actionTopPadding = dimensionResource(DimenRes.actionTopPadding)
    val actionEndPadding = dimensionResource(DimenRes.actionInset)
    val actionStartPadding = dimensionResource(DimenRes.actionInset)
    val actionBottomPadding = dimensionResource(DimenRes.actionInsetVertical)
    val placeholderTopPadding = dimensionResource(DimenRes.placeholderTopPadding)
    val spacerHeight = dimensionResource(DimenRes.borderWidth)
    val interactionSource = remember { MutableInteractionSource() }

    // indication is null, so tapping the card shows no ripple. The interaction source is
    // remembered so it survives recomposition.
    Box(
        modifier = modifier
            .clip(cardShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onSlotClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(cardShape)
                .background(colorResource(ColorIds.slotBackground), cardShape)
                .border(dimensionResource(DimenRes.borderWidth), Color(0x14FFFFFF), cardShape)
        ) {
            // A null path and an empty path both show the placeholder.
            if (slot.imagePath.isNullOrEmpty()) {
                // 空状态 - 占位图标与提示文字
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = placeholderTopPadding),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(slot.placeholderIcon),
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(DimenRes.placeholderIconSize))
                    )
                    Spacer(modifier = Modifier.height(spacerHeight))
                    Text(
                        text = stringResource(slot.hintText),
                        color = colorResource(
                            if (slot.isHighlighted) ColorIds.hintTextHighlighted else ColorIds.hintTextNormal
                        ),
                        fontSize = dimenToSp(DimenRes.hintTextSize)
                    )
                }
            } else {
                // A slot without imageConfig loads through Coil; one with a config loads through
                // Glide in an ImageView.
                if (slot.imageConfig == null) {
                    // 显示图片 - 使用 Coil AsyncImage
                    key(slot.id, slot.imagePath) {
                        AsyncImage(
                            model = slot.imagePath,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                } else {
                    // 带配置的图片由 ImageView 加载
                    key(slot.id, slot.imagePath, slot.imageConfig) {
                        // The view is reused across recompositions, so any pending Glide request
                        // on it is cleared before loading again; otherwise an older load could
                        // finish after the new one and overwrite it.
                        AndroidView(
                            factory = { context -> ImageView(context) },
                            modifier = Modifier.fillMaxSize(),
                            update = { imageView ->
                                Glide.with(imageView.context).clear(imageView)
                                loadSlotImage(imageView, slot.imagePath, slot.imageConfig)
                            }
                        )
                    }
                }
            }

            // 左上角角标
            if (slot.showBadge && slot.badgeText != null) {
                // The first padding offsets the badge from the corner. The second comes after
                // background, so it spaces the text inside the coloured shape.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = badgeStartPadding, top = badgeTopPadding)
                        .height(badgeHeight)
                        .clip(badgeShape)
                        .background(colorResource(ColorIds.badgeBackground))
                        .padding(horizontal = badgeHorizontalPadding, vertical = badgeVerticalPadding),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(slot.badgeText),
                        color = Color.White,
                        fontSize = dimenToSp(DimenRes.badgeTextSize)
                    )
                }
            }
        }

        // 已有图片时显示三个操作图标
        if (!slot.imagePath.isNullOrEmpty()) {
            // Modifier order sets the touch area. size fixes the box at actionIconSize, then the
            // inner padding shrinks it, and clickable comes last, so only the inner area responds.
            // With a 24dp size and 4dp padding, that is a 16dp square.
            Image(
                painter = painterResource(EditResourceIds.slotTopEndIcon),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = actionTopPadding, end = actionEndPadding)
                    .size(actionIconSize)
                    .padding(actionIconPadding)
                    .clickable { onCameraClick() }
            )
            Image(
                painter = painterResource(EditResourceIds.slotBottomStartIcon),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = actionStartPadding, bottom = actionBottomPadding)
                    .size(actionIconSize)
                    .padding(actionIconPadding)
                    .clickable { onPresetClick() }
            )
            // actionStartPadding is used as the end inset here; it reads the same actionInset
            // dimen as actionEndPadding.
            Image(
                painter = painterResource(EditResourceIds.slotBottomEndIcon),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = actionStartPadding, bottom = actionBottomPadding)
                    .size(actionIconSize)
                    .padding(actionIconPadding)
                    .clickable { onBottomEndClick() }
            )
        }
    }
}
