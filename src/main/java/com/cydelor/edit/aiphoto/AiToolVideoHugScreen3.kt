/*
 * Lays out the body of the hug video screen in the caller's column, in a fixed order: title, an
 * image area chosen by act.videoMode, a ratio selector, a reference prompt input and an option
 * switch. The class holds only layout. Every user action goes to a callback passed to the
 * constructor, and all inputs are fixed for the life of the instance. Three MutableState holders
 * (selectedIndex, promptFocused and toggleState) are written back from layout and focus callbacks
 * so the caller can read them. invoke must run in a composable context and receive the ColumnScope
 * of the enclosing column.
 */
package com.cydelor.edit.aiphoto

import android.graphics.RectF
import android.widget.FrameLayout

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.o_2
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.u_2
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView

import com.cydelor.edit.R
import com.cydelor.edit.aiphoto.components.AiPhotoImageSlot
import com.cydelor.edit.aiphoto.components.AiPhotoOptionSelector
import com.cydelor.edit.aiphoto.components.AiPhotoSlotState
import com.cydelor.edit.aiphoto.components.AiPhotoTitle
import com.cydelor.edit.aiphoto.components.RefPromptInput
import com.cydelor.edit.aiphoto.components.RefSectionTitle
import com.cydelor.edit.crop.AiVideoAddImageWidget

import e1.h_2

import kotlin.math.roundToInt

import model.SelectorItem

import o0.f_2

/**
 * Content of the scaffold of the hug video screen.
 */
internal class AiToolVideoHugScreen3(
    private val height: Dp,
    private val act: AiToolVideoHugComposeAct,
    private val photoPath: String?,
    private val paddingStart: Dp,
    private val paddingEnd: Dp,
    private val onSlotA: (Int) -> Unit,
    private val onSlotB: (Int) -> Unit,
    private val spacing: Dp,
    private val ratios: List<SelectorItem>,
    private val selectedRatio: SelectorItem,
    private val density: Density,
    private val onRatioPicked: (SelectorItem) -> Unit,
    private val onHomeClick: () -> Unit,
    private val promptText: String,
    private val selectedIndex: MutableState<Int>,
    private val onPromptChanged: (String) -> Unit,
    private val onPromptClear: () -> Unit,
    private val slotIndices: List<Int>,
    private val onSlotIndex: (Int) -> Unit,
    private val promptFocused: MutableState<Boolean>,
    private val onGenerate: () -> Unit,
    private val subscribed: Boolean,
    private val onSubscribedChanged: (Boolean) -> Unit,
    private val toggleState: MutableState<Int>,
    private val onSlotLayout: (Int, FrameLayout) -> Unit,
    private val onSlotClick: (Int) -> Unit,
    private val slotImages: List<String>,
    private val slotRects: Map<Int, RectF>,
    private val onSlotWidget: (Int, AiVideoAddImageWidget) -> Unit,
    private val onSlotRemove: (Int) -> Unit,
    private val onSlotReset: (Int) -> Unit,
) {
    /**
     * Because invoke is an operator, an instance can be called like a composable function, for
     * example screen(this) inside a Column.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
            AiPhotoTitle(stringResource(R.string.ai_hug_title))
            Spacer(Modifier.height(height))
            // Only SINGLE and DUO draw an image area. Any other mode leaves only the two spacers.
            when (act.videoMode) {
                AiToolVideoMode.SINGLE -> {
                    // The slot counts as filled when photoPath is non-null and non-empty. The same
                    // test sends the first lambda to onSlotA(0) when the slot is empty and to
                    // onSlotB(0) when it is filled. The other three lambdas always call a fixed
                    // callback with index 0.
                    AiPhotoImageSlot(
                        AiPhotoSlotState(1, photoPath, !photoPath.isNullOrEmpty(), false, addTipRes = R.drawable.ic_ai_add_photo),
                        Modifier.fillMaxWidth().padding(horizontal = paddingStart).height(paddingEnd),
                        { if (photoPath.isNullOrEmpty()) onSlotA(0) else onSlotB(0) },
                        { onSlotA(0) },
                        { onSlotB(0) },
                        { onSlotB(0) },
                        if (!photoPath.isNullOrEmpty()) {
                            {
                                // The factory runs once, when the view is created, so
                                // onSlotLayout(0, layout) receives that FrameLayout a single time.
                                // Recomposition reuses the view and does not call the factory
                                // again. A tap anywhere on the slot goes to onSlotClick(0).
                                AndroidView(
                                    factory = { context -> FrameLayout(context).also { layout -> onSlotLayout(0, layout) } },
                                    modifier = Modifier.fillMaxSize().clickable { onSlotClick(0) }
                                )
                            }
                        } else {
                            // With no photo, null passes no embedded view to the slot.
                            null
                        }
                    )
                }
                AiToolVideoMode.DUO -> {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // Duo mode hands both slots to the activity's DuoImageSlots. It receives
                        // the slot images, the selected ratio and the slot rectangles, the widget,
                        // remove and reset callbacks, and the same onSlotA and onSlotB as single
                        // mode.
                        act.DuoImageSlots(
                            slotImages,
                            selectedRatio,
                            slotRects,
                            Modifier.fillMaxWidth().padding(horizontal = paddingStart),
                            onSlotWidget,
                            onSlotRemove,
                            onSlotA,
                            onSlotReset,
                            onSlotB
                        )
                    }
                }
                else -> {
                }
            }
            Spacer(Modifier.height(spacing))
            val selectedRadius = dimensionResource(R.dimen.selector_selected_radius)
            val selectedHeight = dimensionResource(R.dimen.selector_selected_height)
            val itemSpacing = dimensionResource(R.dimen.selector_item_spacing)
            val paddingHorizontal = dimensionResource(R.dimen.selector_padding_horizontal)
            val itemHeight = dimensionResource(R.dimen.selector_item_height)
            // The text size is a dp dimen converted to sp with the constructor's density, which
            // divides by font scale. For example, 14dp at font scale 1.5 becomes about 9.33sp, so
            // the text renders at 14dp whatever the user's font setting.
            val textSize = with(density) { dimensionResource(R.dimen.selector_text_size).toSp() }
            AiPhotoOptionSelector(
                ratios,
                selectedRatio,
                Modifier,
                selectedRadius,
                selectedHeight,
                itemSpacing,
                itemHeight,
                textSize,
                u_2.u.a(),
                h_2.h(0),
                dimensionResource(R.dimen.selector_label_size),
                dimensionResource(R.dimen.selector_selected_label_size),
                PaddingValues(horizontal = paddingHorizontal),
                onRatioPicked
            )
            Spacer(Modifier.height(spacing))
            RefSectionTitle(stringResource(R.string.ai_hug_reference_title), onHomeClick)
            RefPromptInput(
                promptText,
                stringResource(R.string.ai_hug_prompt_title),
                Modifier.onGloballyPositioned { coordinates ->
                    val position = f_2.p(o_2.e(coordinates)).roundToInt()
                    // The write happens only on change, so placements that round to the same
                    // number skip it. For example, 412.3 and 411.8 both give 412.
                    if (selectedIndex.value != position) {
                        selectedIndex.value = position
                    }
                },
                onPromptChanged,
                2000,
                onPromptClear,
                slotIndices,
                onSlotIndex,
                { focused ->
                    if (promptFocused.value != focused) {
                        promptFocused.value = focused
                    }
                },
                onGenerate
            )
            Spacer(Modifier.height(spacing))
            act.OptionSwitch(
                subscribed, onSubscribedChanged, Modifier.onGloballyPositioned { coordinates ->
                    val position = f_2.p(o_2.e(coordinates)).roundToInt()
                    // The switch's rounded layout value goes into toggleState with the same
                    // write-on-change guard.
                    if (toggleState.value != position) {
                        toggleState.value = position
                    }
                }
            )
        }
    }

}
