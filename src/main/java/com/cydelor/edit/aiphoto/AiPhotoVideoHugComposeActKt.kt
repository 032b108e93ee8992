/*
 * Builds a Compose screen where the user fills photo slots in one of three layouts, optionally
 * picks an aspect ratio, and taps a call-to-action in the bottom bar. The function holds no state
 * of its own. Paths, the mode and the ratio come in as parameters, and every tap goes back out
 * through a callback, so the screen changes only when the caller recomposes it with new values.
 * The showModes and composeMode pair picks the slot layout. Unless hasOverride is set, the same
 * pair also decides whether the ratio row appears. A bottom spacer animates between two heights
 * whenever compact flips.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.editor.effect.ImageRatio
import com.cydelor.edit.aiphoto.components.AiPhotoComposeMode
import com.cydelor.edit.aiphoto.components.AiPhotoComposeScaffold
import com.cydelor.edit.aiphoto.components.AiPhotoHeader
import com.cydelor.edit.aiphoto.components.AiPhotoModeOption
import com.cydelor.edit.aiphoto.components.AiPhotoModeSelector
import com.cydelor.edit.aiphoto.components.AiPhotoPreviewSlot
import com.cydelor.edit.aiphoto.components.AiPhotoRatioRow
import com.cydelor.edit.aiphoto.components.AiPhotoSectionTitle
import com.cydelor.edit.aiphoto.components.AiPhotoSingleSlot
import com.cydelor.edit.aiphoto.components.AiPhotoSlotRow
import com.cydelor.edit.aiphoto.components.AiPhotoSlotState
import com.cydelor.edit.DimenRes
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes

@Composable
internal fun AiPhotoVideoHugScreen(
    showModes: Boolean,
    hasOverride: Boolean,
    overrideValue: Boolean,
    ctaText: String,
    badgeRes: Int?,
    compact: Boolean,
    showSoloBar: Boolean,
    extraFlag: Boolean,
    extraInt: Int,
    showPreview: Boolean,
    showBadge: Boolean,
    composeMode: AiPhotoComposeMode,
    slotPaths: List<String>,
    slot3Path: String?,
    slot4Path: String?,
    ratioItems: List<ImageRatio>,
    selectedRatio: ImageRatio,
    onModeSelected: (AiPhotoComposeMode) -> Unit,
    onSlotSelect: (Int) -> Unit,
    onSlotAction: (Int) -> Unit,
    onSlotPreview: (Int) -> Unit,
    onRatioSelected: (ImageRatio) -> Unit,
    previewRenderer: (Int, FrameLayout) -> Unit,
    onPreviewClick: (Int) -> Unit,
    onBack: (() -> Unit)? = null,
    isEnabled: Boolean,
    onAction: () -> Unit,
    onNavigate: () -> Unit
) {
    val doneBottomSpaceDefault = dimensionResource(DimenRes.dimenSpaceDefault)
    val doneBottomSpaceCompact = dimensionResource(DimenRes.dimenSpaceCompact)
    val spacerMedium = dimensionResource(DimenRes.dimenSpacer)
    val modeSelectorSpacer = dimensionResource(DimenRes.dimenModeGap)
    // ratioTopSpace and sectionPadding resolve the same dimension resource, so changing that
    // resource moves both the ratio row's top gap and every horizontal inset.
    val ratioTopSpace = dimensionResource(DimenRes.dimenSidePadding)
    val sectionPadding = dimensionResource(DimenRes.dimenSidePadding)
    val slotHeight = dimensionResource(DimenRes.dimenSlotHeight)
    // The result is a State, and it is read through .value at the bottom spacers, so those spacers
    // recompose on each frame of the 450 ms tween when compact changes.
    val doneBottomSpace = animateDpAsState(
        targetValue = if (compact) doneBottomSpaceCompact else doneBottomSpaceDefault,
        animationSpec = tween(durationMillis = 450),
        label = "hug_bottom_space"
    )
    AiPhotoComposeScaffold(
        title = stringResource(id = StringRes.stringTitle),
        onHelp = onNavigate,
        onBack = onBack,
        bottomHint = stringResource(id = StringRes.stringSubtitle),
        bottomBar = {
            val iconRes = EditResourceIds.badgeIcon.takeIf { showBadge }
            AiPhotoHeader(
                title = ctaText,
                isCtaEnabled = isEnabled,
                ctaIconRes = iconRes,
                onCtaClick = onAction
            )
        }
    ) {
        // The option keys "SOLO" and "MULTI" must match AiPhotoComposeMode constant names exactly.
        // selectedKey compares against composeMode.name, and valueOf throws
        // IllegalArgumentException on any other key.
        if (showSoloBar && showModes) {
            Spacer(Modifier.height(spacerMedium))
            AiPhotoModeSelector(
                options = listOf(
                    AiPhotoModeOption("SOLO", stringResource(StringRes.stringSolo), EditResourceIds.soloModeIcon, EditResourceIds.soloModeIcon),
                    AiPhotoModeOption("MULTI", stringResource(StringRes.stringMulti), EditResourceIds.multiModeIcon, EditResourceIds.multiModeIcon)
                ),
                selectedKey = composeMode.name,
                modifier = Modifier.padding(horizontal = sectionPadding),
                onSelected = { onModeSelected(AiPhotoComposeMode.valueOf(it.key)) }
            )
            Spacer(Modifier.height(modeSelectorSpacer))
        }
        AiPhotoSectionTitle(
            text = stringResource(id = StringRes.stringSectionTitle)
        )
        Spacer(Modifier.height(spacerMedium))

        if (showModes && composeMode == AiPhotoComposeMode.SOLO) {
            // Slot ids are index + 1, so for slotPaths ["a", ""] slot 1 gets true as its third
            // argument and slot 2 gets false, because a null or empty path counts as unfilled.
            val soloSlots = slotPaths.mapIndexed { index, path ->
                AiPhotoSlotState(index + 1, path, !path.isNullOrEmpty(), false)
            }
            // onSelect and onReplace both go to onSlotSelect, onPreview goes to onSlotAction, and
            // onCrop goes to onSlotPreview. Callers must handle the ids under those mappings.
            AiPhotoSlotRow(
                slots = soloSlots,
                rowHeight = slotHeight,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = sectionPadding),
                onSelect = { onSlotSelect(it.slotId) },
                onReplace = { onSlotSelect(it.slotId) },
                onPreview = { onSlotAction(it.slotId) },
                onCrop = { onSlotPreview(it.slotId) }
            )
        } else if (showModes && composeMode == AiPhotoComposeMode.MULTI) {
            // The MULTI layout always uses the fixed slot id 3. Here the filled flag sits in the
            // fourth argument, with false in the third, which is the reverse of the solo slots.
            val multiSlot = AiPhotoSlotState(3, slot3Path, false, !slot3Path.isNullOrEmpty())
            AiPhotoSingleSlot(
                slot = multiSlot,
                modifier = Modifier
                    .padding(horizontal = sectionPadding)
                    .height(slotHeight)
                    .fillMaxWidth(),
                onSlotTap = { if (slot3Path.isNullOrEmpty()) onSlotSelect(3) else onSlotPreview(3) },
                onSlotAction = { onSlotSelect(3) },
                onSlotRemove = { onSlotAction(3) },
                onSlotCrop = { onSlotPreview(3) },
                previewContent = if (slot3Path.isNullOrEmpty()) {
                    null
                } else {
                    content@{
                        AiPhotoPreviewSlot(
                            slotId = 3,
                            modifier = Modifier.matchParentSize(),
                            previewRenderer = previewRenderer,
                            onPreviewClick = onPreviewClick
                        )
                    }
                }
            )
        } else {
            // This branch covers showModes being false, and any composeMode other than SOLO or
            // MULTI. It uses fixed slot id 4 with the same tap, remove and preview wiring as slot
            // 3.
            val singleSlot = AiPhotoSlotState(4, slot4Path, false, !slot4Path.isNullOrEmpty())
            AiPhotoSingleSlot(
                slot = singleSlot,
                modifier = Modifier
                    .padding(horizontal = sectionPadding)
                    .height(slotHeight)
                    .fillMaxWidth(),
                onSlotTap = { if (slot4Path.isNullOrEmpty()) onSlotSelect(4) else onSlotPreview(4) },
                onSlotAction = { onSlotSelect(4) },
                onSlotRemove = { onSlotAction(4) },
                onSlotCrop = { onSlotPreview(4) },
                previewContent = if (slot4Path.isNullOrEmpty()) {
                    null
                } else {
                    content@{
                        AiPhotoPreviewSlot(
                            slotId = 4,
                            modifier = Modifier.matchParentSize(),
                            previewRenderer = previewRenderer,
                            onPreviewClick = onPreviewClick
                        )
                    }
                }
            )
        }

        // hasOverride makes overrideValue decide outright. Otherwise the ratio row shows when
        // modes are hidden or the mode is MULTI. For example, showModes true with SOLO hides the
        // row, and showModes false shows it.
        val showRatioSection = if (hasOverride) overrideValue else (!showModes || composeMode == AiPhotoComposeMode.MULTI)
        if (showRatioSection) {
            Spacer(Modifier.height(ratioTopSpace))
            AiPhotoRatioRow(
                ratios = ratioItems,
                selectedRatio = selectedRatio,
                modifier = Modifier.padding(horizontal = sectionPadding),
                onSelect = onRatioSelected
            )
            // Both branches end with the same animated spacer, so the bottom gap and its compact
            // animation are identical whether or not the ratio row is shown.
            Spacer(Modifier.height(doneBottomSpace.value))
        } else {
            Spacer(Modifier.height(doneBottomSpace.value))
        }
    }
}
