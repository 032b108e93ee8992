package com.cydelor.edit.aiphoto.components

import android.widget.FrameLayout
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.editor.effect.ImageRatio

/**
 * The names the video-from-photos screen (AiPhotoVideoHugComposeActKt) calls, over the shared
 * components of AiPhotoComposeComponents.
 */
@Composable
internal fun AiPhotoModeSelector(
    options: List<AiPhotoModeOption>,
    selectedKey: String,
    modifier: Modifier = Modifier,
    onSelected: (AiPhotoModeOption) -> Unit
) = AiPhotoModeToggle(options, selectedKey, modifier, onSelected)

@Composable
internal fun AiPhotoRatioRow(
    ratios: List<ImageRatio>,
    selectedRatio: ImageRatio?,
    modifier: Modifier = Modifier,
    onSelect: (ImageRatio) -> Unit
) = AiPhotoRatioSelector(ratios, selectedRatio, modifier, onRatioSelected = onSelect)

/** The screen's call to action: [title] on the generate button, [ctaIconRes] beside it. */
@Composable
internal fun AiPhotoHeader(
    title: String,
    isCtaEnabled: Boolean,
    ctaIconRes: Int?,
    onCtaClick: () -> Unit
) = AiPhotoPrimaryButton(title, enabled = isCtaEnabled, iconRes = ctaIconRes, onClick = onCtaClick)

/** One slot card; [previewContent], when given, is drawn in place of the picked image. */
@Composable
internal fun AiPhotoSingleSlot(
    slot: AiPhotoSlotState,
    modifier: Modifier = Modifier,
    onSlotTap: () -> Unit,
    onSlotAction: () -> Unit,
    onSlotRemove: () -> Unit,
    onSlotCrop: () -> Unit,
    previewContent: (@Composable BoxScope.() -> Unit)? = null
) = AiPhotoSlotCard(slot, modifier, onSlotTap, onSlotAction, onSlotRemove, onSlotCrop, previewContent)

/** The slot's live preview: a frame the caller fills ([previewRenderer]); a tap on it is [onPreviewClick]. */
@Composable
internal fun AiPhotoPreviewSlot(
    slotId: Int,
    modifier: Modifier = Modifier,
    previewRenderer: (Int, FrameLayout) -> Unit,
    onPreviewClick: (Int) -> Unit
) = AiPhotoCropContainer(slotId, modifier.clickable { onPreviewClick(slotId) }, previewRenderer)
