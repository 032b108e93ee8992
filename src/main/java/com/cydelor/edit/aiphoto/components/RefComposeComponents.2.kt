package com.cydelor.edit.aiphoto.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cydelor.edit.R
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import app.editor.effect.ImageRatio

/**
 * Reference-image edit screen: upload slots, prompt, style and ratio sections
 * above a bottom bar with the generate button.
 */
@Composable
fun RefEditScreen(
    @StringRes titleRes: Int,
    @DrawableRes backIconRes: Int? = null,
    onBack: (() -> Unit)? = null,
    onMore: (() -> Unit)? = null,
    modes: List<AiPhotoModeOption> = emptyList(),
    selectedModeId: String? = null,
    onModeSelected: ((AiPhotoModeOption) -> Unit)? = null,
    uploadSlots: List<RefUploadSlotState>,
    onSelectSlot: (Int) -> Unit,
    onPreviewSlot: (Int) -> Unit,
    onCropSlot: (Int) -> Unit,
    onDeleteSlot: (Int) -> Unit,
    promptValue: String,
    onPromptChange: (String) -> Unit,
    styles: List<RefStyleCardInfo>,
    stylesLoading: Boolean,
    selectedStyleId: String?,
    onStyleSelected: (RefStyleCardInfo) -> Unit,
    ratioOptions: List<ImageRatio>,
    selectedRatio: ImageRatio,
    onRatioSelected: (ImageRatio) -> Unit,
    promptTags: List<Int>,
    onTagSelected: (Int) -> Unit,
    onTagMoreClick: (() -> Unit)? = null,
    onPromptClear: () -> Unit,
    onPromptAction: (() -> Unit)? = null,
    @StringRes generateTextRes: Int,
    @DrawableRes generateIconRes: Int? = R.drawable.ref_edit_generate_icon,
    generateEnabled: Boolean,
    onGenerate: () -> Unit,
) {
    val scrollState = rememberScrollState()
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    var promptFocused by remember { mutableStateOf(false) }
    var promptTop by remember { mutableStateOf(0) }
    var bottomBarHeight by remember { mutableStateOf(0) }
    var bottomSpacePx by remember { mutableStateOf(0) }
    var savedScrollValue by remember { mutableStateOf(0) }
    var wasKeyboardVisible by remember { mutableStateOf(false) }

    val screenHeightPx = (configuration.screenHeightDp * density.density).roundToInt()
    val scrollOffsetPx = with(density) { dimensionResource(id = R.dimen.ref_edit_prompt_scroll_offset).roundToPx() }
    val minBottomSpacePx = with(density) { dimensionResource(id = R.dimen.ref_edit_min_bottom_space).roundToPx() }
    val imeBottom = WindowInsets.ime.getBottom(density)
    // Only the keyboard opened for the prompt counts, so focus on any other field leaves the
    // layout and scroll untouched.
    val keyboardVisible = promptFocused && imeBottom > 0

    // While the keyboard is open over the focused prompt, pad the bottom and scroll the
    // prompt into view; once it closes, drop the padding and restore the earlier scroll.
    LaunchedEffect(keyboardVisible, promptTop, bottomBarHeight) {
        // promptTop stays 0 until the editor is first placed, so the scroll is skipped until a
        // real position is known.
        if (keyboardVisible && promptTop > 0) {
            // The scroll position is saved only when the keyboard first appears; reruns caused by
            // promptTop or bottomBarHeight changes must not overwrite it with the already-scrolled
            // value.
            if (!wasKeyboardVisible) {
                savedScrollValue = scrollState.value
            }
            // The extra space lets the content scroll far enough to bring the prompt near the top
            // even when it is short, e.g. 2200 - 150 - 100 = 1950px, never below minBottomSpacePx.
            val bottomSpace = max(screenHeightPx - bottomBarHeight - scrollOffsetPx, minBottomSpacePx)
            if (bottomSpacePx != bottomSpace) {
                bottomSpacePx = bottomSpace
            }
            // Leaves scrollOffsetPx above the prompt, e.g. promptTop 800 with offset 100 scrolls
            // to 700; a prompt near the top clamps to 0.
            val targetOffsetPx = (promptTop - scrollOffsetPx).coerceAtLeast(0)
            scrollState.scrollTo(targetOffsetPx)
            // The new bottom space only takes effect after the next layout, and scrollTo stops at
            // the current maximum, so the scroll is repeated once the taller content is likely in
            // place.
            delay(200L)
            scrollState.scrollTo(targetOffsetPx)
        } else {
            if (bottomSpacePx != 0) {
                bottomSpacePx = 0
            }
            // Restores only after a keyboard session, so the first composition does not jump to
            // the saved default of 0.
            if (wasKeyboardVisible) {
                scrollState.scrollTo(savedScrollValue.coerceAtLeast(0))
            }
        }
        wasKeyboardVisible = keyboardVisible
    }

    var bottomAreaHeight = dimensionResource(id = R.dimen.ref_edit_bottom_bar_min_height)
    val ratioItemWidth = dimensionResource(id = R.dimen.ref_ratio_item_width)
    val ratioItemHeight = dimensionResource(id = R.dimen.ref_ratio_item_height)
    val ratioCornerRadius = dimensionResource(id = R.dimen.ref_ratio_corner_radius)
    val ratioListPadding = dimensionResource(id = R.dimen.ref_ratio_list_padding)
    val ratioItemSpacing = dimensionResource(id = R.dimen.ref_ratio_item_spacing)
    val horizontalPadding = dimensionResource(id = R.dimen.ref_edit_horizontal_padding)
    val bottomPadding = dimensionResource(id = R.dimen.ref_edit_bottom_padding)
    val gradientHeight = dimensionResource(id = R.dimen.ref_edit_bottom_gradient_height)
    val generateButtonHeight = dimensionResource(id = R.dimen.ref_edit_generate_button_height)
    // While the keyboard pads the bottom, the action area takes the full padding height; otherwise
    // it is at least the min height, grown to fit button, padding and gradient, e.g. 56 + 16 + 24
    // = 96dp over an 80dp minimum.
    if (bottomSpacePx > 0) {
        bottomAreaHeight = with(density) { bottomSpacePx.toDp() }
    } else {
        // Falls back to the dimen height until the button has been measured.
        val contentHeight = (if (bottomBarHeight > 0) with(density) { bottomBarHeight.toDp() } else generateButtonHeight) +
            bottomPadding + gradientHeight
        if (contentHeight > bottomAreaHeight) {
            bottomAreaHeight = contentHeight
        }
    }

    AiPhotoComposeScaffold(
        title = stringResource(id = titleRes),
        containerColor = colorResource(id = R.color.ref_edit_background),
        backIconRes = backIconRes,
        topBarColor = colorResource(id = R.color.ref_edit_background),
        contentPadding = PaddingValues(
            start = horizontalPadding,
            end = horizontalPadding,
            bottom = bottomPadding,
        ),
        onBack = onBack,
        onMore = onMore,
        scrollState = scrollState,
        showActionBar = !keyboardVisible,
        actionHeight = bottomAreaHeight,
        actionLabel = stringResource(id = R.string.ref_edit_generate),
        actionContent = {
            Box(modifier = Modifier.fillMaxWidth()) {
                AiPhotoGenerateButton(
                    stringResource(id = generateTextRes),
                    Modifier.onGloballyPositioned { coordinates -> bottomBarHeight = coordinates.size.height },
                    generateEnabled,
                    generateIconRes,
                    onGenerate,
                )
                // Shifted up by its own height so the gradient sits just above the button, over
                // the content scrolling behind it.
                Image(
                    painter = painterResource(id = R.drawable.ref_edit_bottom_gradient),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .height(gradientHeight)
                        .offset(y = -gradientHeight),
                    contentScale = ContentScale.FillBounds,
                )
            }
        },
    ) {
        // Tabs appear only when modes, a selection and a handler are all present.
        if (modes.isNotEmpty() && selectedModeId != null && onModeSelected != null) {
            AiPhotoModeTabs(
                modes,
                selectedModeId,
                Modifier.padding(horizontal = dimensionResource(id = R.dimen.ref_edit_horizontal_padding)),
                onModeSelected,
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_spacing_medium)))
        }

        SvgTitleText(title = stringResource(id = R.string.ref_edit_upload_title))
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_section_spacing)))
        RefUploadSection(
            uploadSlots,
            Modifier
                .padding(horizontal = dimensionResource(id = R.dimen.ref_edit_horizontal_padding))
                .height(dimensionResource(id = R.dimen.ref_edit_upload_height)),
            { index: Int -> onSelectSlot(index) },
            { index: Int -> onSelectSlot(index) },
            { index: Int -> onPreviewSlot(index) },
            { index: Int -> onCropSlot(index) },
            { index: Int -> onDeleteSlot(index) },
        )
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_spacing_medium)))

        RefPromptHeader(stringResource(id = R.string.ref_edit_prompt_title), onTagMoreClick)
        RefPromptEditor(
            promptValue,
            stringResource(id = R.string.ref_edit_prompt_hint),
            Modifier.onGloballyPositioned { coordinates ->
                promptTop = coordinates.positionInParent().y.roundToInt()
            },
            onPromptChange,
            onClearPrompt = onPromptClear,
            promptTips = promptTags,
            onTagSelected = onTagSelected,
            onFocusChanged = { focused: Boolean -> promptFocused = focused },
            onMoreClick = onPromptAction,
        )
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_prompt_bottom_spacing)))

        // The section stays visible while loading even with no styles yet, and is hidden once
        // loading ends with an empty list.
        if (styles.isNotEmpty() || stylesLoading) {
            SvgTitleText(title = stringResource(id = R.string.ref_edit_style_title))
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_spacing_medium)))
            RefStyleRecycler(
                styles,
                stylesLoading,
                selectedStyleId,
                onStyleSelected,
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_section_spacing)))
        }

        SvgTitleText(title = stringResource(id = R.string.ref_edit_ratio_title))
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_ratio_title_spacing)))
        // Converting a dp dimen to sp divides out the font scale, so the ratio labels keep the
        // same size regardless of the user's font setting.
        val ratioTextSize = with(density) { dimensionResource(id = R.dimen.ref_ratio_text_size).toSp() }
        RatioSelector(
            ratioOptions,
            selectedRatio,
            Modifier,
            ratioItemWidth,
            ratioItemHeight,
            ratioCornerRadius,
            ratioItemSpacing,
            ratioTextSize,
            FontWeight.Medium,
            0.dp,
            dimensionResource(id = R.dimen.ref_ratio_icon_size),
            dimensionResource(id = R.dimen.ref_ratio_icon_spacing),
            PaddingValues(horizontal = ratioListPadding),
            onRatioSelected,
        )
    }
}
