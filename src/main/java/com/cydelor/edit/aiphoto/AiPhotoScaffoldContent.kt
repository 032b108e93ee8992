/*
 * Builds the body of the AI photo edit screen from constructor values. It shows a photo title,
 * then a gap sized by topPadding, then either a list of slots built from slotPaths or one slot
 * with id 4 built from singlePath. After a gap sized by bottomSpacing, it shows a ratio title and
 * ratio list when a flag condition holds. The (Int) callbacks are wrapped in small handler objects
 * that turn a slot state or a plain click into a call with a slot id. Those handlers are cached
 * through composer.J and composer.C so later passes can reuse them.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.k_2
import androidx.compose.foundation.layout.q0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.PrimitiveResources_androidKt
import androidx.compose.ui.res.StringResources_androidKt
import com.cydelor.edit.R
import com.cydelor.edit.aiphoto.components.AiPhotoRatioList
import com.cydelor.edit.aiphoto.components.AiPhotoSectionTitle
import com.cydelor.edit.aiphoto.components.AiPhotoSingleSlot
import com.cydelor.edit.aiphoto.components.AiPhotoSlotList
import com.cydelor.edit.aiphoto.components.AiPhotoSlotState
import app.editor.effect.ImageRatio

/**
 * Holds every input as an immutable value, so nothing here changes between calls. changedFlags is
 * a packed bit field; parts of it are shifted out and passed on to the ratio list and the preview
 * frame.
 */
internal class AiPhotoScaffoldContent(
    private val topPadding: Float,
    private val showSlots: Boolean,
    private val slotPaths: List<String>,
    private val slotHeight: Float,
    private val horizontalPadding: Float,
    private val onSlotSelected: (Int) -> Unit,
    private val changedFlags: Int,
    private val onPreviewSelected: (Int) -> Unit,
    private val onReplaceSelected: (Int) -> Unit,
    private val singlePath: String?,
    private val singleSlotId: Int,
    private val bottomSpacing: Float,
    private val showBottomHelp: Boolean,
    private val showHelpIcon: Boolean,
    private val ratios: List<ImageRatio>,
    private val selectedRatio: ImageRatio,
    private val onRatioSelected: (ImageRatio) -> Unit,
    private val frameContent: (Int, FrameLayout) -> Unit,
    private val onFrameClick: (Int) -> Unit,
) : Function3<k_2, Composer, Int, Unit> {
    override operator fun invoke(
        aiPhotoComposeScaffold: k_2,
        composer: Composer,
        changed: Int
    ) {
        // Masks changed with 0x51 before the test. For example, changed 16 or 18 masks to 16 and
        // may reach composer.i() if composer.b() is true, which skips all the content below.
        // Changed 17 masks to 17, so the body always runs.
        if ((changed and 0x00000051) == 16 && composer.b()) {
            composer.i()
        } else {
            // The ComposerKt.X call here and the ComposerKt.W call at the end are both guarded by
            // ComposerKt.M(). They must stay paired around the same content.
            if (ComposerKt.M()) {
                ComposerKt.X(
                    -833261844,
                    changed,
                    -1,
                    "com.cydelor.edit.aiphoto.AiPhotographEditComposeAct.AiPhotographEditScreen.<anonymous> (AiPhotographEditComposeAct.kt:727)"
                )
            }
            // Takes the title text from R.string.ai_photograph_photo_title and its height from
            // R.dimen.ai_photograph_title_height, both read through composer on every pass.
            AiPhotoSectionTitle(
                helpText = StringResources_androidKt.stringResource(
                    R.string.ai_photograph_photo_title,
                    composer,
                    0
                ),
                modifier = null,
                topPadding = 0.0f,
                preferredContentHeight = PrimitiveResources_androidKt.dimensionResource(
                    R.dimen.ai_photograph_title_height,
                    composer,
                    0
                ),
                composer = composer,
                changed = 0,
                arguments = 6
            )
            // Places the topPadding gap between the photo title and the slot area; a topPadding of
            // 0 still emits the call.
            q0_2.a(
                SizeKt.i(
                    Modifier.a,
                    topPadding
                ),
                composer,
                0
            )
            // Chooses exactly one slot layout. Each branch opens with its own composer.I key and
            // closes with composer.T, so an early return inside a branch would leave an unmatched
            // group.
            if (showSlots) {
                composer.I(619978284)
                // Slot ids start at 1 and follow the order of the paths.
                val slots: List<AiPhotoSlotState> = slotPaths.mapIndexed { index, path ->
                    AiPhotoSlotState(
                        slotId = index + 1,
                        imagePath = path,
                        hasImage = !path.isNullOrEmpty(),
                        selected = false
                    )
                }
                // Each handler is remembered and only rebuilt when its callback changes.
                composer.I(1157296644)
                // SlotPickHandlerOne forwards the clicked slot's slotId to onSlotSelected. A new
                // handler is built when composer.m reports true or when composer.J returns the
                // same object as Composer.a.a().
                val slotPickChanged = composer.m(onSlotSelected)
                var slotPickHandler = composer.J()
                if (slotPickChanged || slotPickHandler === Composer.a.a()) {
                    slotPickHandler = SlotPickHandlerOne(onSlotSelected)
                    composer.C(slotPickHandler)
                }
                composer.T()
                composer.I(1157296644)
                // The preview handler also wraps onSlotSelected, so a preview click in the list
                // ends in the same callback as a slot click.
                val previewPickChanged = composer.m(onSlotSelected)
                var previewPickHandler = composer.J()
                if (previewPickChanged || previewPickHandler === Composer.a.a()) {
                    previewPickHandler = SlotPickHandlerTwo(onSlotSelected)
                    composer.C(previewPickHandler)
                }
                composer.T()
                composer.I(1157296644)
                // Restore clicks are routed to onPreviewSelected with the slot's id.
                val restorePickChanged = composer.m(onPreviewSelected)
                var restorePickHandler = composer.J()
                if (restorePickChanged || restorePickHandler === Composer.a.a()) {
                    restorePickHandler = SlotPickHandlerThree(onPreviewSelected)
                    composer.C(restorePickHandler)
                }
                composer.T()
                composer.I(1157296644)
                // Clear clicks are routed to onReplaceSelected with the slot's id.
                val clearPickChanged = composer.m(onReplaceSelected)
                var clearPickHandler = composer.J()
                if (clearPickChanged || clearPickHandler === Composer.a.a()) {
                    clearPickHandler = SlotPickHandlerFour(onReplaceSelected)
                    composer.C(clearPickHandler)
                }
                composer.T()
                // Each cast assumes the cached object is one of the SlotPickHandler classes, all
                // of which take an AiPhotoSlotState. A cached value of another type would fail
                // here with ClassCastException. An empty slotPaths gives an empty slots list.
                AiPhotoSlotList(
                    slots = slots,
                    height = slotHeight,
                    modifier = PaddingKt.k(
                        Modifier.a,
                        horizontalPadding,
                        0.0f,
                        2,
                        null
                    ),
                    onSlotSelected = slotPickHandler as (AiPhotoSlotState) -> Unit,
                    onPreviewSelected = previewPickHandler as (AiPhotoSlotState) -> Unit,
                    onRestoreSelected = restorePickHandler as (AiPhotoSlotState) -> Unit,
                    onClearSelected = clearPickHandler as (AiPhotoSlotState) -> Unit,
                    composer = composer,
                    changed = 8,
                    arguments = 0
                )
                composer.T()
            } else {
                // With showSlots false, a single slot is shown instead of the list.
                composer.I(619979096)
                val slotState: AiPhotoSlotState
                // The fixed id 4 matches the id hard-coded in EmptyImageCheckAction, the
                // SelectSlotFour handlers and PreviewSlotContent. A null or empty singlePath gives
                // hasImage false.
                slotState = AiPhotoSlotState(
                    slotId = 4,
                    imagePath = singlePath,
                    hasImage = !singlePath.isNullOrEmpty(),
                    selected = true
                )
                // Combines horizontalPadding and slotHeight through PaddingKt.k, SizeKt.i and
                // SizeKt.h, nested in that order.
                val slotModifier: Modifier = SizeKt.h(
                    SizeKt.i(
                        PaddingKt.k(
                            Modifier.a,
                            horizontalPadding,
                            0.0f,
                            2,
                            null
                        ),
                        slotHeight
                    ),
                    0.0f,
                    1,
                    null
                )
                composer.I(1618982084)
                // This check also passes singlePath to composer.m, because EmptyImageCheckAction
                // captures the path and chooses its callback from it at click time.
                val pickChanged = composer.m(singlePath) or composer.m(onSlotSelected) or composer.m(onReplaceSelected)
                var pickAction = composer.J()
                if (pickChanged || pickAction === Composer.a.a()) {
                    // A null or empty singlePath calls onSlotSelected(4); any other path calls
                    // onReplaceSelected(4).
                    pickAction = EmptyImageCheckAction(
                        imagePath = singlePath,
                        onEmpty = onSlotSelected,
                        onFilled = onReplaceSelected
                    )
                    composer.C(pickAction)
                }
                composer.T()
                composer.I(1157296644)
                val previewChanged = composer.m(onSlotSelected)
                var previewAction = composer.J()
                if (previewChanged || previewAction === Composer.a.a()) {
                    // Preview calls onSlotSelected(4).
                    previewAction = SelectSlotFourA(onSlotSelected)
                    composer.C(previewAction)
                }
                composer.T()
                composer.I(1157296644)
                val replaceChanged = composer.m(onPreviewSelected)
                var replaceAction = composer.J()
                if (replaceChanged || replaceAction === Composer.a.a()) {
                    // Replace calls onPreviewSelected(4).
                    replaceAction = SelectSlotFourB(onPreviewSelected)
                    composer.C(replaceAction)
                }
                composer.T()
                composer.I(1157296644)
                val clearChanged = composer.m(onReplaceSelected)
                var clearAction = composer.J()
                if (clearChanged || clearAction === Composer.a.a()) {
                    // Clear calls onReplaceSelected(4).
                    clearAction = SelectSlotFourC(onReplaceSelected)
                    composer.C(clearAction)
                }
                composer.T()
                AiPhotoSingleSlot(
                    slot = slotState,
                    modifier = slotModifier,
                    onPick = pickAction as () -> Unit,
                    onPreview = previewAction as () -> Unit,
                    onReplace = replaceAction as () -> Unit,
                    onClear = clearAction as () -> Unit,
                    moreItems = if (!singlePath.isNullOrEmpty()) {
                        // Extra frame content exists only when singlePath is non-empty. Its key
                        // -1099415405 is the same key PreviewSlotContent passes to ComposerKt.X.
                        ComposableLambdaKt.composableLambda(
                            composer,
                            -1099415405,
                            true,
                            PreviewSlotContent(
                                frameContent,
                                onFrameClick,
                                changedFlags
                            )
                        )
                    } else {
                        null
                    },
                    composer = composer,
                    changed = 0,
                    arguments = 0
                )
                composer.T()
            }
            // Places the bottomSpacing gap between the slot area and the ratio section.
            q0_2.a(
                SizeKt.i(
                    Modifier.a,
                    bottomSpacing
                ),
                composer,
                0
            )
            // With showBottomHelp true, showHelpIcon decides; otherwise the section appears only
            // in single-slot mode. For example, showBottomHelp=false with showSlots=false shows
            // it, and showBottomHelp=true with showHelpIcon=false hides it.
            if (if (showBottomHelp) {
                    showHelpIcon
                } else {
                    !showSlots
                }
            ) {
                AiPhotoSectionTitle(
                    helpText = StringResources_androidKt.stringResource(
                        R.string.ai_photograph_ratio_title,
                        composer,
                        0
                    ),
                    modifier = null,
                    topPadding = 0.0f,
                    preferredContentHeight = 0.0f,
                    composer = composer,
                    changed = 0,
                    arguments = 14
                )
                // changed1 keeps bits 13–15 of changedFlags, moved down to bits 10–12. For
                // example, changedFlags 8192 becomes 1024 after shr 3 and and 7168.
                AiPhotoRatioList(
                    list = ratios,
                    selectedRatio = selectedRatio,
                    modifier = PaddingKt.k(
                        Modifier.a,
                        horizontalPadding,
                        0.0f,
                        2,
                        null
                    ),
                    height = 0.0f,
                    spacing = 0.0f,
                    horizontalPadding = 0.0f,
                    preferredHeight = 0.0f,
                    unselectedBackgroundColor = null,
                    unselectedBorderColor = null,
                    unselectedBorderWidth = 0.0f,
                    selectedBorderWidth = 0.0f,
                    scale = 0.0f,
                    onRatioSelectedColor = null,
                    onRatioSelected = onRatioSelected,
                    composer = composer,
                    changed = 72,
                    changed1 = (changedFlags shr 3) and 7168,
                    arguments = 8184
                )
            }
            if (ComposerKt.M()) {
                ComposerKt.W()
            }
        }
    }
}
