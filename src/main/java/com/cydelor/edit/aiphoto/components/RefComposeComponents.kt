/*
 * Builds the Compose pieces of a reference-image edit flow: upload slots, a prompt header, style,
 * ratio and template rows, and the full RefEditScreen that puts them inside
 * AiPhotoComposeScaffold. Every selection comes in as a parameter and every user action leaves
 * through a callback, so these composables hold only layout and keyboard state. RefEditScreen
 * links layout callbacks to a LaunchedEffect through shared state: the prompt's measured top, the
 * generate bar's measured height and the prompt's focus drive extra bottom space and scrolling
 * while the keyboard is open. Style cards load through a Coil ImageLoader remembered per
 * application context. loadImageInto is a separate Glide path for plain ImageViews that can apply
 * a normalized crop.
 */
package com.cydelor.edit.aiphoto.components

import android.graphics.RectF
import android.os.Build
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.graphics.Shape
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes as StringResAnno
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cydelor.edit.R
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import app.editor.effect.ImageRatio
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.key
import coil.compose.AsyncImage
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import coil.request.ImageRequest
import androidx.compose.foundation.layout.fillMaxHeight

/**
 * Converts a dimension resource to sp through the current Density, so the text keeps the dimen's
 * physical size instead of following the user's font scale. With a 14dp dimen and fontScale 1.3,
 * toSp gives about 10.77sp, which still renders at 14dp.
 */
@Composable
internal fun dimenTextSize(resId: Int): TextUnit {
    return LocalDensity.current.run { dimensionResource(resId).toSp() }
}

/**
 * A null or empty URL clears the view instead of loading. Otherwise the URL loads through Glide,
 * with the crop transformation applied only when resolveCropRect returns a rectangle.
 */
internal fun loadImageInto(view: ImageView, url: String?, crop: RefCropRect?) {
    if (url.isNullOrEmpty()) {
        // Clearing cancels any pending Glide request for this view, so an earlier load cannot
        // finish later and overwrite the emptied view.
        Glide.with(view).clear(view)
        view.setImageDrawable(null)
        return
    }
    var builder = Glide.with(view.context).load(url)
    val rect = resolveCropRect(crop)
    if (rect != null) {
        builder = builder.apply(
            RequestOptions.bitmapTransform(RefCropRectTransformation(rect))
        )
    }
    builder.into(view)
}

// Clamps the normalized crop to [0, 1]; null when it is empty or covers the whole image.
private fun resolveCropRect(crop: RefCropRect?): RectF? {
    // A null crop yields null. Example: (-0.2, 0.1, 0.5, 1.3) clamps to (0, 0.1, 0.5, 1), which
    // gives width 0.5 and height 0.9, so a RectF with those edges is returned.
    return crop?.let {
        val safeLeft = it.left.coerceIn(0f, 1f)
        val safeTop = it.top.coerceIn(0f, 1f)
        val safeRight = it.right.coerceIn(0f, 1f)
        val safeBottom = it.bottom.coerceIn(0f, 1f)
        val safeW = (safeRight - safeLeft).coerceAtLeast(0f)
        val safeH = (safeBottom - safeTop).coerceAtLeast(0f)
        // Both null cases skip the transformation in loadImageInto. Left 0.5 with right 0.5 gives
        // zero width. A clamped rectangle of (0, 0, 1, 1) is the whole image.
        if (safeW <= 0f || safeH <= 0f) null else
            if (safeLeft <= 0f && safeTop <= 0f && safeRight >= 1f && safeBottom >= 1f) null
            else RectF(safeLeft, safeTop, safeRight, safeBottom)
    }
}

/**
 * Builds one Coil loader for style previews. On API 28 and above it registers ImageDecoderDecoder,
 * and below that GifDecoder. Hardware bitmaps are turned off and loads crossfade in.
 */
@Composable
private fun rememberStyleImageLoader(): ImageLoader {
    val context = LocalContext.current
    val appContext = context.applicationContext
    // Keyed on the application context, so recompositions and every RefStyleCard sharing that
    // context reuse one loader instead of building one per card.
    return remember(appContext) {
        ImageLoader.Builder(context.applicationContext)
            .components {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .allowHardware(false)
            .crossfade(true)
            .build()
    }
}

/**
 * A rounded, clickable tag label with a fixed dark fill. The whole padded box takes the click, not
 * just the text.
 */
@Composable
internal fun PromptTagChip(
    text: String,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(dimensionResource(DimenRes.promptTagCornerRadius)))
            .background(Color(0xFF2A2A2A))
            .clickable { onClick() }
            .padding(
                horizontal = dimensionResource(DimenRes.promptTagPaddingHorizontal),
                vertical = dimensionResource(DimenRes.promptTagPaddingVertical)
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = colorResource(ColorIds.promptTagText),
            fontSize = dimenTextSize(DimenRes.promptTagTextSize),
            fontWeight = FontWeight.W500
        )
    }
}

/**
 * Reference-image edit screen: upload slots, prompt, style and ratio sections
 * above a bottom bar with the generate button.
 */
@Composable
fun RefEditScreen(
    @StringResAnno titleRes: Int,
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
    @StringResAnno generateTextRes: Int,
    @DrawableRes generateIconRes: Int? = R.drawable.ref_edit_generate_icon,
    generateEnabled: Boolean,
    onGenerate: () -> Unit,
) {
    val scrollState = rememberScrollState()
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Set from RefPromptEditor's focus callback. It is half of the keyboardVisible test, so an IME
    // opened for another field does not trigger the prompt scrolling.
    var promptFocused by remember { mutableStateOf(false) }
    // The prompt editor's y position in its parent, in pixels, written by onGloballyPositioned. It
    // stays 0 until the first layout, and the effect does nothing while it is 0.
    var promptTop by remember { mutableStateOf(0) }
    // The measured pixel height of the generate button. While the keyboard is visible the bar is
    // not composed, so this keeps the last value measured before it was hidden.
    var bottomBarHeight by remember { mutableStateOf(0) }
    // Extra bottom space, in pixels, used while the keyboard is open. 0 means no keyboard space,
    // and then bottomAreaHeight falls back to the bar-based height.
    var bottomSpacePx by remember { mutableStateOf(0) }
    // The scroll position captured when the keyboard first opens over the prompt. It is restored
    // when the keyboard closes.
    var savedScrollValue by remember { mutableStateOf(0) }
    // The keyboardVisible value from the previous effect run. It separates the open transition
    // (save the scroll) and the close transition (restore it) from repeated runs in the same
    // state.
    var wasKeyboardVisible by remember { mutableStateOf(false) }

    // The screen height in pixels, from the configuration's dp height. For example, 800dp at
    // density 2.75 gives 2200 px.
    val screenHeightPx = (configuration.screenHeightDp * density.density).roundToInt()
    val scrollOffsetPx = with(density) { dimensionResource(id = R.dimen.ref_edit_prompt_scroll_offset).roundToPx() }
    val minBottomSpacePx = with(density) { dimensionResource(id = R.dimen.ref_edit_min_bottom_space).roundToPx() }
    val imeBottom = WindowInsets.ime.getBottom(density)
    // imeBottom is read from WindowInsets during composition, so a change in keyboard height
    // recomposes and can flip this flag, which relaunches the effect below.
    val keyboardVisible = promptFocused && imeBottom > 0

    // While the keyboard is open over the focused prompt, pad the bottom and scroll the
    // prompt into view; once it closes, drop the padding and restore the earlier scroll.
    LaunchedEffect(keyboardVisible, promptTop, bottomBarHeight) {
        // Any change to the three keys cancels the running block, including a pending delay, and
        // starts it again with fresh values.
        if (keyboardVisible && promptTop > 0) {
            // The scroll is saved only on the first run after opening. Later runs, such as a
            // change in promptTop while the keyboard is open, would otherwise overwrite it with
            // the scrolled value.
            if (!wasKeyboardVisible) {
                savedScrollValue = scrollState.value
            }
            // The space is large enough for the prompt to scroll near the top even in short
            // content. With 2200 px of screen, a 150 px bar and a 100 px offset, it is max(1950,
            // minimum).
            val bottomSpace = max(screenHeightPx - bottomBarHeight - scrollOffsetPx, minBottomSpacePx)
            if (bottomSpacePx != bottomSpace) {
                bottomSpacePx = bottomSpace
            }
            // The prompt is scrolled to sit scrollOffsetPx below the top. For example, promptTop
            // 900 with offset 100 targets 800. A prompt closer to the top than the offset targets
            // 0.
            val targetOffsetPx = (promptTop - scrollOffsetPx).coerceAtLeast(0)
            scrollState.scrollTo(targetOffsetPx)
            // ScrollState.scrollTo clamps to the current maximum. If the taller bottom space is
            // not laid out yet, the first call can stop short, and the repeat after 200 ms reaches
            // the target once it is.
            delay(200L)
            scrollState.scrollTo(targetOffsetPx)
        } else {
            // Resetting to 0 lets bottomAreaHeight return to the bar-based height on the next
            // composition.
            if (bottomSpacePx != 0) {
                bottomSpacePx = 0
            }
            // The saved scroll is restored only on the transition from visible to hidden, so a run
            // where the keyboard was already closed does not jump the content.
            if (wasKeyboardVisible) {
                scrollState.scrollTo(savedScrollValue.coerceAtLeast(0))
            }
        }
        // This is written last, so the checks above compare against the state of the previous run.
        wasKeyboardVisible = keyboardVisible
    }

    // Starts at the minimum bar height and becomes the scaffold's extra padding. With the keyboard
    // open it is replaced outright. Otherwise it only grows to fit the bar.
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
    // Px is turned back into Dp with the same density used to compute it, so the padding matches
    // the space the effect chose.
    if (bottomSpacePx > 0) {
        bottomAreaHeight = with(density) { bottomSpacePx.toDp() }
    } else {
        // Before the bar is measured, the button height dimen stands in. Example: a 150 px bar at
        // density 3 is 50dp, plus 16dp of padding and 24dp of gradient gives 90dp, which replaces
        // an 80dp minimum.
        val contentHeight = (if (bottomBarHeight > 0) with(density) { bottomBarHeight.toDp() } else generateButtonHeight) +
            bottomPadding + gradientHeight
        if (contentHeight > bottomAreaHeight) {
            bottomAreaHeight = contentHeight
        }
    }

    // The scaffold receives this screen's scrollState, so the effect's scrollTo calls move the
    // scaffold's content. extraPadding carries bottomAreaHeight so content can scroll clear of the
    // bar or keyboard.
    AiPhotoComposeScaffold(
        title = stringResource(id = titleRes),
        containerColor = colorResource(id = R.color.ref_edit_background),
        bottomBarPadding = PaddingValues(
            start = horizontalPadding,
            end = horizontalPadding,
            bottom = bottomPadding,
        ),
        onBack = onBack,
        onHelp = onMore,
        scrollState = scrollState,
        extraPadding = bottomAreaHeight,
        bottomBar = {
            // The bar is left out while the keyboard is open over the prompt.
            if (!keyboardVisible) Box(modifier = Modifier.fillMaxWidth()) {
                // The button's measured height feeds bottomBarHeight, which is both an effect key
                // and part of the bottom area size.
                AiPhotoPrimaryButton(
                    stringResource(id = generateTextRes),
                    Modifier.onGloballyPositioned { coordinates -> bottomBarHeight = coordinates.size.height },
                    generateEnabled,
                    generateIconRes,
                    onGenerate,
                )
                // The Box is top-aligned and offset upward by its own height, so the gradient
                // draws just above the button and fades the content scrolling beneath it.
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
        // The toggle and its spacer appear only when modes exist and both a selected id and a
        // handler are given. If any is missing, the toggle is left out.
        if (modes.isNotEmpty() && selectedModeId != null && onModeSelected != null) {
            AiPhotoModeToggle(
                modes,
                selectedModeId,
                Modifier.padding(horizontal = dimensionResource(id = R.dimen.ref_edit_horizontal_padding)),
                onModeSelected,
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_spacing_medium)))
        }

        AiPhotoSectionTitle(text = stringResource(id = R.string.ref_edit_upload_title))
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_section_spacing)))
        // Slots are reported upward by slotId. Both the select and replace callbacks go to
        // onSelectSlot, so a replace tap opens the same picker as an empty-slot tap.
        RefUploadSection(
            uploadSlots,
            Modifier
                .padding(horizontal = dimensionResource(id = R.dimen.ref_edit_horizontal_padding))
                .height(dimensionResource(id = R.dimen.ref_edit_upload_height)),
            { slot -> onSelectSlot(slot.slotId) },
            { slot -> onSelectSlot(slot.slotId) },
            { slot -> onPreviewSlot(slot.slotId) },
            { slot -> onCropSlot(slot.slotId) },
            { slot -> onDeleteSlot(slot.slotId) },
        )
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_spacing_medium)))

        RefPromptHeader(stringResource(id = R.string.ref_edit_prompt_title), onTagMoreClick)
        // The position modifier feeds promptTop and the focus callback feeds promptFocused, the
        // two inputs the keyboard effect depends on. Tag selection passes promptTags in and
        // reports index changes through onTagSelected.
        RefPromptEditor(
            promptValue,
            stringResource(id = R.string.ref_edit_prompt_hint),
            Modifier.onGloballyPositioned { coordinates ->
                promptTop = coordinates.positionInParent().y.roundToInt()
            },
            onPromptChange,
            onClear = onPromptClear,
            selectedIndices = promptTags,
            onIndexChanged = onTagSelected,
            onFocusChanged = { focused: Boolean -> promptFocused = focused },
            onLimitReached = onPromptAction,
        )
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_prompt_bottom_spacing)))

        // The title is also shown while loading with no styles, so the section's space appears
        // before the list arrives.
        if (styles.isNotEmpty() || stylesLoading) {
            AiPhotoSectionTitle(text = stringResource(id = R.string.ref_edit_style_title))
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_spacing_medium)))
            RefStyleSection(
                styles,
                stylesLoading,
                selectedStyleId,
                onStyleSelected,
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_section_spacing)))
        }

        AiPhotoSectionTitle(text = stringResource(id = R.string.ref_edit_ratio_title))
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.ref_edit_ratio_title_spacing)))
        // Converts through the screen's density so the ratio label keeps the dimen's physical size
        // regardless of font scale.
        val ratioTextSize = with(density) { dimensionResource(id = R.dimen.ref_ratio_text_size).toSp() }
        AiPhotoRatioSelector(
            ratioOptions,
            selectedRatio,
            Modifier,
            itemWidth = ratioItemWidth,
            rowHeight = ratioItemHeight,
            itemSpacing = ratioItemSpacing,
            itemSize = dimensionResource(id = R.dimen.ref_ratio_icon_size),
            fontSize = ratioTextSize,
            fontWeight = FontWeight.Medium,
            iconTextGap = dimensionResource(id = R.dimen.ref_ratio_icon_spacing),
            iconCornerRadius = ratioCornerRadius,
            contentPadding = PaddingValues(horizontal = ratioListPadding),
            onRatioSelected = onRatioSelected,
        )
    }
}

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
                fontSize = dimenTextSize(DimenRes.titleTextSize),
                fontWeight = FontWeight.Bold
            )
            // The header hint depends only on hasImage, not on whether imagePath is set.
            Text(
                text = if (hasImage) {
                    stringResource(StringRes.hintWithImage)
                } else {
                    stringResource(StringRes.hintWithoutImage)
                },
                color = colorResource(ColorIds.hintText),
                fontSize = dimenTextSize(DimenRes.hintTextSize)
            )
        }
        Spacer(modifier = Modifier.height(dimensionResource(DimenRes.spacingSmall)))
        val slotShape = RoundedCornerShape(dimensionResource(DimenRes.sectionPadding))
        // The whole slot is clickable through onSelect. The action icons drawn inside have their
        // own clickable modifiers and take taps on their own areas.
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
            // A null or empty path shows the add placeholder even when hasImage is true. In that
            // case the placeholder text shows the with-image hint.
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
                        fontSize = dimenTextSize(DimenRes.hintTextSize)
                    )
                }
                // Returning here skips the image and all action icons, so an empty slot offers
                // only the select tap.
                return@Box
            }
            // Keying on the path gives each new path a fresh AsyncImage, so state from the
            // previous image is not carried over.
            key(imagePath) {
                AsyncImage(
                    model = imagePath,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(dimensionResource(DimenRes.imageSlotHeight)),
                    contentScale = ContentScale.Crop
                )
            }
            // Replace sits alone in the top-end corner. Preview, crop and delete share the bottom
            // row.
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
            // The icons are centred along the bottom edge with fixed spacing between them. The
            // preview icon uses its own size dimen, and the crop and delete icons use the action
            // size.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(dimensionResource(DimenRes.spacingSmall)),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(DimenRes.actionIconSpacing))
            ) {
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

/**
 * Renders only RefPromptHeader inside AiPhotoComposeTheme. A no-op click handler is passed, so the
 * trailing icon is included.
 */
@Composable
private fun RefPromptEditorPreview() {
    AiPhotoComposeTheme {
        RefPromptHeader(title = "Prompt", onIconClick = {})
    }
}

/**
 * A padded title row. A null onIconClick drops both the icon and its spacer, so the title then
 * stands alone.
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
                fontSize = dimenTextSize(DimenRes.MIN_TEXT_SIZE),
                fontWeight = FontWeight.Medium
            )
            // The trailing icon is only shown when a click handler is supplied.
            if (onIconClick != null) {
                Spacer(modifier = Modifier.width(dimensionResource(id = DimenRes.HEADER_ICON_SPACING)))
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

/**
 * Stacks a title above AiPhotoRatioSelector and fills it from this file's ratio dimens. The label
 * text size goes through toSp at the current density, like dimenTextSize.
 */
@Composable
fun RefRatioSelector(
    ratios: List<ImageRatio>,
    selectedRatio: ImageRatio,
    modifier: Modifier = Modifier,
    onRatioSelected: (ImageRatio) -> Unit
) {
    val density = LocalDensity.current
    val itemWidth = dimensionResource(id = DimenRes.RATIO_ITEM_WIDTH)
    val itemHeight = dimensionResource(id = DimenRes.RATIO_ITEM_HEIGHT)
    val itemSpacing = dimensionResource(id = DimenRes.RATIO_ITEM_SPACING)
    val listPadding = dimensionResource(id = DimenRes.RATIO_LIST_PADDING)
    val itemCorner = dimensionResource(id = DimenRes.RATIO_ITEM_CORNER)
    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = stringResource(id = StringRes.RATIO_TITLE),
            modifier = Modifier.padding(
                horizontal = dimensionResource(id = DimenRes.MD),
                vertical = dimensionResource(id = DimenRes.TITLE_VERTICAL_PADDING)
            ),
            color = colorResource(id = ColorIds.TITLE_TEXT),
            fontSize = dimenTextSize(DimenRes.MIN_TEXT_SIZE),
            fontWeight = FontWeight.Medium
        )
        // The caller's modifier stays on the Column; the row gets a bare Modifier.
        AiPhotoRatioSelector(
            ratios,
            selectedRatio,
            Modifier,
            itemWidth = itemWidth,
            rowHeight = itemHeight,
            itemSpacing = itemSpacing,
            itemSize = dimensionResource(id = DimenRes.RATIO_ICON_SIZE),
            fontSize = with(density) { dimensionResource(id = DimenRes.RATIO_LABEL_TEXT_SIZE).toSp() },
            fontWeight = FontWeight.Medium,
            iconTextGap = dimensionResource(id = DimenRes.RATIO_ICON_SPACING),
            iconCornerRadius = itemCorner,
            contentPadding = PaddingValues(horizontal = listPadding),
            onRatioSelected = onRatioSelected
        )
    }
}

/**
 * A full-width medium-weight title with the MD horizontal padding, the same text style as
 * RefPromptHeader's title.
 */
@Composable
private fun RefSectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = DimenRes.MD)),
        color = colorResource(id = ColorIds.TITLE_TEXT),
        fontSize = dimenTextSize(DimenRes.MIN_TEXT_SIZE),
        fontWeight = FontWeight.Medium
    )
}

/**
 * One style preview card of a fixed size. The image is requested at the card's pixel size through
 * the shared style loader, and a fallback drawable covers loading, error and null data.
 */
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
    // One brush serves both the selected fill and the selected border, so the frame and the ring
    // around the image share the same gradient.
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
    // When selected, the image is inset by this padding, which exposes the gradient background as
    // a frame inside the border. Unselected images fill the card.
    val imagePadding = if (selected) dimensionResource(DimenRes.style_card_image_padding) else 0.dp
    // Rebuilt only when the URL or card size changes, so recompositions reuse the same request and
    // do not restart the load.
    val previewRequest = remember(info.imageUrl, width, height) {
        // Decoding at the card's pixel size keeps bitmaps small. For example, 72dp at density 2.5
        // is 180 px. coerceAtLeast(1) keeps a dimen that rounds to 0 px from producing a zero
        // size.
        val previewBitmapWidth = with(density) { width.roundToPx() }.coerceAtLeast(1)
        val previewBitmapHeight = with(density) { height.roundToPx() }.coerceAtLeast(1)
        // A null URL falls back to the default preview drawable's resource id as the model, so
        // such cards show the same image as the fallback painter.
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
        // The image is clipped to the card shape again after padding, so the inset image keeps
        // rounded corners inside the gradient frame.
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

/**
 * Reserves the style row's space while loading. Its height and padding match RefStyleRecycler, so
 * the section does not change height when the cards arrive.
 */
@Composable
private fun RefStyleLoadingRow(modifier: Modifier) {
    val cardWidth = dimensionResource(DimenRes.style_card_width)
    val cardHeight = dimensionResource(DimenRes.style_card_height)
    val itemSpacing = dimensionResource(DimenRes.style_item_spacing)
    val contentPadding = dimensionResource(DimenRes.style_row_start_padding)
    val imagePadding = dimensionResource(DimenRes.style_card_image_padding)
    val rowHeightDp = dimensionResource(DimenRes.style_row_extra_height) + cardHeight

    LazyRow(
        modifier = modifier.fillMaxWidth().height(rowHeightDp),
        contentPadding = PaddingValues(start = contentPadding, end = itemSpacing),
        horizontalArrangement = Arrangement.spacedBy(itemSpacing)
    ) {
        // Three placeholder cards while styles are loading
        items(3) {
            // These boxes have no background or content, so the placeholders are blank space of
            // card size.
            Box(
                modifier = Modifier
                    .width(cardWidth)
                    .height(cardHeight)
                    .padding(imagePadding)
            )
        }
    }
}

/**
 * A horizontal list of style cards. The title parameter is compared with each item's id, so it
 * acts as the selected style id.
 */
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
        // Items are keyed by id, so each card keeps its state through reorders. LazyRow rejects
        // duplicate keys, so ids must be unique.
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

/**
 * Chooses between the loading row and the card list. When loading with styles already present, the
 * list is shown. An empty, not-loading list composes nothing.
 */
@Composable
fun RefStyleSection(
    styles: List<RefStyleCardInfo>,
    loading: Boolean,
    title: String?,
    onStyleSelected: (RefStyleCardInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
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

/**
 * A titled horizontal row of template cards. One rounded shape is built here and shared by every
 * item.
 */
@Composable
fun RefTemplateSelector(
    templates: List<RefTemplateInfo>,
    selectedId: String,
    modifier: Modifier = Modifier,
    onTemplateSelected: (RefTemplateInfo) -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = StringRes.D0),
            modifier = Modifier.padding(
                horizontal = dimensionResource(id = DimenRes.s),
                vertical = dimensionResource(id = DimenRes.e0)
            ),
            color = colorResource(id = ColorIds.Y),
            fontSize = dimenTextSize(DimenRes.r),
            fontWeight = FontWeight.Medium
        )
        val shape = RoundedCornerShape(dimensionResource(id = DimenRes.q))
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = dimensionResource(id = DimenRes.s)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = DimenRes.m)),
        ) {
            // No keys are given, so item state follows list position rather than template
            // identity.
            items(items = templates) { template ->
                RefTemplateItem(
                    template = template,
                    selectedId = selectedId,
                    shape = shape,
                    onTemplateSelected = onTemplateSelected
                )
            }
        }
    }
}

/**
 * One template as a square card: a gradient fill and border when selected, an optional icon and
 * the title; a tap reports the template.
 */
@Composable
private fun RefTemplateItem(
    template: RefTemplateInfo,
    selectedId: String?,
    shape: Shape,
    onTemplateSelected: (RefTemplateInfo) -> Unit
) {
    // Selection is plain id equality. A null selectedId matches no template.
    val isSelected = template.id == selectedId
    val brush = if (isSelected) {
        Brush.linearGradient(
            listOf(colorResource(ColorIds.templateSelectedGradientStart), colorResource(ColorIds.templateSelectedGradientEnd))
        )
    } else {
        // The unselected brush has the same colour at both ends, which gives a flat fill from the
        // same gradient path.
        Brush.linearGradient(listOf(Color(0xFF1E1F24), Color(0xFF1E1F24)))
    }
    val cardSize = dimensionResource(DimenRes.templateCardSize)
    // The border width changes with selection. When unselected, the border colour is transparent,
    // so only its width takes up space.
    val borderWidth = dimensionResource(if (isSelected) DimenRes.templateSelectedBorderWidth else DimenRes.templateBorderWidth)
    Column(
        modifier = Modifier
            .size(cardSize)
            .clip(shape)
            .background(brush)
            .border(borderWidth, if (isSelected) Color.White else Color.Transparent, shape)
            .clickable { onTemplateSelected(template) }
            .padding(dimensionResource(DimenRes.templateCardPadding)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        template.iconRes?.let { iconRes ->
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(DimenRes.templateIconSize))
            )
        }
        Text(
            text = template.title,
            color = Color.White,
            fontSize = dimenTextSize(DimenRes.r),
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )
    }
}

/**
 * Lays the slots out side by side in one row. Each slot card receives that slot's callbacks as
 * no-argument lambdas.
 */
@Composable
fun RefUploadSection(
    slots: List<RefUploadSlotState>,
    modifier: Modifier = Modifier,
    onSelect: (RefUploadSlotState) -> Unit,
    onReplace: (RefUploadSlotState) -> Unit,
    onPreview: (RefUploadSlotState) -> Unit,
    onCrop: (RefUploadSlotState) -> Unit,
    onDelete: (RefUploadSlotState) -> Unit
) {
    // An empty list composes nothing, not even the row.
    if (slots.isEmpty()) return

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = DimenRes.e0)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keying by slotId keeps each card's composition tied to its slot when slots are added,
        // removed or reordered.
        slots.forEach { slot ->
            key(slot.slotId) {
                // weight(1f) gives every slot an equal share of the width left after spacing. The
                // card's camera, gallery, preset and bottom-end taps forward to onReplace,
                // onPreview, onCrop and onDelete, in that order.
                RefUploadSlotCard(
                    slot = slot,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    onSlotClick = { onSelect(slot) },
                    onCameraClick = { onReplace(slot) },
                    onGalleryClick = { onPreview(slot) },
                    onPresetClick = { onCrop(slot) },
                    onBottomEndClick = { onDelete(slot) }
                )
            }
        }
    }
}
