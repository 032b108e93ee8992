/*
 * Supplies the shared Compose building blocks for the AI photo screens: a theme wrapper, a
 * scaffold, a top bar, text styles, a mode toggle, a primary button, a ratio picker, photo slot
 * cards and a host for a platform FrameLayout. The scaffold stacks a status-bar spacer, the top
 * bar and a scrolling body, then draws the bottom bar over that column from the bottom edge.
 * Callers drive everything through parameters and callbacks. Only the scaffold keeps state of its
 * own: a status-bar inset that only grows, and a flag that briefly swaps the top bar for an
 * equal-height spacer when the screen resumes after a pause. Sizes and colours come from dimension
 * and colour resources, and most text sizes are converted from dimensions so they ignore the
 * system font scale.
 */
package com.cydelor.edit.aiphoto.components

import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import coil.compose.AsyncImage
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import com.cydelor.edit.EditResourceIds
import kotlinx.coroutines.delay
import app.editor.effect.ImageRatio
import kotlin.math.max

/**
 * Wraps content in a Material 3 light colour scheme that sets only primary, background and
 * surface, so every other colour role keeps the lightColorScheme default.
 */
@Composable
internal fun AiPhotoComposeTheme(
    content: @Composable () -> Unit
) {
    val colors = lightColorScheme(
        primary = Color(0xFF6200EE),
        background = Color.White,
        surface = Color.White
    )
    MaterialTheme(
        colorScheme = colors,
        content = content
    )
}

/**
 * Top inset for the status bar that never shrinks once a larger value has been seen.
 */
@Composable
internal fun rememberStableStatusBarTopPadding(fallback: Int? = null): Dp {
    val density = LocalDensity.current
    // A non-null fallback is taken as a pixel height and returned as dp at once, so no inset is
    // read and no state is kept; for example, 63 px at density 3.0 gives 21 dp.
    if (fallback != null) {
        return with(density) { fallback.toDp() }
    }
    val view = LocalView.current
    // The inset is read from two sources, the Compose status-bar insets and the hosting view's
    // root window insets, and the larger wins; a view that has no root window insets yet
    // contributes 0.
    val systemInsetsTop = WindowInsets.statusBars.getTop(density)
    val rootWindowInsetsTop = ViewCompat.getRootWindowInsets(view)
        ?.getInsets(WindowInsetsCompat.Type.statusBars())
        ?.top ?: 0
    // The remembered start value is computed only once, so later readings reach the state only
    // through the effect below.
    var topPaddingPx by remember {
        mutableIntStateOf(max(systemInsetsTop, rootWindowInsetsTop))
    }
    // The effect is keyed on both readings, so it reruns whenever either one changes, and it can
    // only raise the stored value. For example, readings of 0 and then 72 px give 72, and a later
    // drop back to 0 still leaves 72.
    LaunchedEffect(systemInsetsTop, rootWindowInsetsTop) {
        val updated = max(systemInsetsTop, rootWindowInsetsTop)
        if (updated > topPaddingPx) {
            topPaddingPx = updated
        }
    }
    return with(density) { topPaddingPx.toDp() }
}

@Composable
internal fun AiPhotoComposeScaffold(
    title: String,
    modifier: Modifier = Modifier,
    containerColor: Color = colorResource(ColorIds.scaffold_background),
    statusBarHeightPx: Int? = null,
    bottomBarBackground: Color? = null,
    bottomBarPadding: PaddingValues? = null,
    onBack: (() -> Unit)? = null,
    onHelp: (() -> Unit)? = null,
    topBarTrailing: (@Composable () -> Unit)? = null,
    scrollState: ScrollState? = null,
    scrollEnabled: Boolean = true,
    extraPadding: Dp? = null,
    bottomHint: String? = null,
    bottomBar: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // A state passed in by the caller lets the screen read or drive the scroll position; otherwise
    // a state remembered here is used.
    val resolvedScrollState = scrollState ?: rememberScrollState()
    val stickyTopInset = rememberStableStatusBarTopPadding(statusBarHeightPx)
    // This is used only when bottomBarPadding is null; its bottom gap reuses the icon_size
    // dimension.
    val defaultBottomBarPadding = PaddingValues(
        start = dimensionResource(DimenRes.padding_medium),
        end = dimensionResource(DimenRes.padding_medium),
        bottom = dimensionResource(DimenRes.icon_size)
    )
    val resolvedBottomBarPadding = bottomBarPadding ?: defaultBottomBarPadding
    // This is the height of the spacer at the end of the scroll body: extraPadding, or
    // content_bottom_padding if that is null, plus disclaimer_padding whenever a non-blank
    // bottomHint adds the disclaimer line under the bottom bar.
    var resolvedExtraPadding = extraPadding ?: dimensionResource(DimenRes.content_bottom_padding)
    if (!bottomHint.isNullOrBlank()) {
        resolvedExtraPadding += dimensionResource(DimenRes.disclaimer_padding)
    }
    // It has the same bar_height dimension as AiPhotoTopBar, so swapping the bar for this spacer
    // leaves the content below in place.
    val hiddenTopBarHeight = dimensionResource(DimenRes.bar_height)
    val lifecycleOwner = LocalLifecycleOwner.current
    // Both flags are remembered outside the effect, so the observer's writes trigger recomposition
    // and keep their values if the observer is replaced.
    var wasPaused by remember { mutableStateOf(false) }
    var hideTopBar by remember { mutableStateOf(false) }
    // The effect is keyed on the lifecycle owner, so a new owner removes the old observer and
    // registers a fresh one. A lifecycle registry replays events up to its current state when an
    // observer is added. So an observer added while the screen is already resumed gets ON_RESUME
    // with wasPaused false, and the bar stays visible.
    DisposableEffect(lifecycleOwner) {
        val observer = AiPhotoLifecycleEventObserver(
            onResume = {
                if (wasPaused) {
                    // Only a resume that follows a pause hides the bar, and the flag is cleared so
                    // that one pause gives exactly one hide.
                    wasPaused = false
                    hideTopBar = true
                }
            },
            onPause = {
                wasPaused = true
            }
        )
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops its callbacks from writing this state after the
        // scaffold leaves composition or the owner changes.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // The top bar stays hidden only for a short moment, then comes back.
    LaunchedEffect(hideTopBar) {
        if (hideTopBar) {
            // Setting the flag back to false changes the key, which starts a run that does
            // nothing. A second pause and resume inside the 180 ms wait writes the same true
            // value, so the key does not change and the wait is not restarted.
            delay(180L)
            hideTopBar = false
        }
    }
    // The bottom bar is a later child of this Box, so it is drawn over the scrolling column rather
    // than below it. The trailing spacer in the column lets the end of the content scroll up past
    // the bar.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(containerColor)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The spacer height comes from the stable inset, so the bar and content do not move up
            // once a larger inset has been seen.
            Spacer(modifier = Modifier.height(stickyTopInset))
            if (hideTopBar) {
                Spacer(modifier = Modifier.height(hiddenTopBarHeight))
            } else {
                AiPhotoTopBar(
                    title = title,
                    onBack = onBack,
                    onHelp = onHelp,
                    trailingContent = topBarTrailing
                )
            }

            // weight(1f) gives this column all the height left under the top bar. With
            // scrollEnabled false, user gestures are ignored, but the state can still be scrolled
            // from code.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(
                        state = resolvedScrollState,
                        enabled = scrollEnabled
                    )
            ) {
                // content runs in the ColumnScope of the scroll column, so its children stack
                // vertically and may be taller than the visible area.
                content()
                Spacer(modifier = Modifier.height(resolvedExtraPadding))
            }
        }

        // A null bottomBarBackground adds no fill, so content scrolling underneath shows around
        // the bar's children. The padding is applied inside any fill.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .then(if (bottomBarBackground != null) Modifier.background(bottomBarBackground) else Modifier)
                .padding(resolvedBottomBarPadding)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                bottomBar()
                // This is the same non-blank test that added disclaimer_padding above, so the
                // extra scroll space and the disclaimer appear together.
                if (!bottomHint.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_small)))
                    AiLegalDisclaimerText(
                        text = bottomHint,
                        modifier = Modifier.padding(
                            horizontal = dimensionResource(DimenRes.padding_medium)
                        )
                    )
                }
            }
        }
    }
}

/**
 * Forwards only ON_RESUME and ON_PAUSE to the two callbacks; every other lifecycle event is
 * ignored.
 */
private class AiPhotoLifecycleEventObserver(
    private val onResume: () -> Unit,
    private val onPause: () -> Unit
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            else -> Unit
        }
    }
}

/**
 * Lays out a fixed-height row with a back icon, a title weighted to take all remaining width and
 * centred in it, and a trailing slot. The back icon is always clickable and does nothing when
 * onBack is null. The title's click and the default help icon's click are disabled when their
 * callbacks are null.
 */
@Composable
internal fun AiPhotoTopBar(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    onHelp: (() -> Unit)? = null,
    onTitleClick: (() -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null
) {
    val topBarHeight = dimensionResource(DimenRes.bar_height)
    val navigationWidth = dimensionResource(DimenRes.icon_size_large)
    val trailingWidth = dimensionResource(DimenRes.help_icon_size)
    val contentPadding = dimensionResource(DimenRes.padding_small)
    val hasTrailing = trailingContent != null
    // With custom trailing content, the slot matches the back icon's icon_size_large width and the
    // end padding is padding_medium. With the default help icon, the slot uses help_icon_size and
    // the end padding is top_bar_end_padding.
    val contentEndPadding = if (hasTrailing) {
        dimensionResource(DimenRes.padding_medium)
    } else {
        dimensionResource(DimenRes.top_bar_end_padding)
    }
    val trailingSize = if (hasTrailing) navigationWidth else trailingWidth
    // Converting a Dp with toSp divides by the font scale, so the text draws at the dimension's
    // size whatever the system font setting. For example, 18 dp at fontScale 1.5 becomes 12 sp,
    // which renders as 18 dp again.
    val titleFontSize = with(LocalDensity.current) {
        dimensionResource(DimenRes.title_text_size).toSp()
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(topBarHeight)
            .padding(
                start = contentPadding,
                end = contentEndPadding
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(EditResourceIds.ic_back),
            contentDescription = "Back",
            modifier = Modifier
                .size(navigationWidth)
                .clickable { onBack?.invoke() }
        )
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .clickable(enabled = onTitleClick != null) { onTitleClick?.invoke() },
            color = colorResource(ColorIds.top_bar_title),
            fontSize = titleFontSize,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
        // Custom trailing content replaces the help icon completely, so onHelp has no effect when
        // trailingContent is given.
        val trailing: (@Composable () -> Unit)? = trailingContent ?: {
            Image(
                painter = painterResource(EditResourceIds.ic_help),
                contentDescription = "Help",
                modifier = Modifier
                    .size(trailingWidth)
                    .clickable(enabled = onHelp != null) { onHelp?.invoke() }
            )
        }
        if (trailing != null) {
            Box(
                modifier = Modifier.size(trailingSize),
                contentAlignment = Alignment.Center
            ) {
                trailing()
            }
        } else {
            Spacer(modifier = Modifier.size(trailingSize))
        }
    }
}

/**
 * Hosts a FrameLayout that outside code fills. onContainerReady receives the ratio and the view
 * from the factory when the view is created, and again from update on later recompositions. update
 * also runs right after the factory, so the callback must tolerate repeated calls with the same
 * frame.
 */
@Composable
internal fun AiPhotoCropContainer(
    cropRatio: Int,
    modifier: Modifier = Modifier,
    onContainerReady: (Int, FrameLayout) -> Unit,
    onRelease: (Int) -> Unit = {}
) {
    AndroidView(
        factory = { context ->
            FrameLayout(context).apply {
                clipToOutline = true
                onContainerReady(
                    cropRatio,
                    this
                )
            }
        },
        modifier = modifier,
        update = { frame ->
            onContainerReady(
                cropRatio,
                frame
            )
        }
    )
    // The effect is keyed on cropRatio. When the ratio changes from 1 to 2, onRelease(1) runs
    // while the same FrameLayout is kept and passed to onContainerReady with 2 through update.
    // onRelease also runs with the current ratio when this leaves composition.
    DisposableEffect(cropRatio) {
        onDispose {
            onRelease(cropRatio)
        }
    }
}

/**
 * Renders a full-width heading in the section_title colour. Its size comes from text_size_body
 * and, as in the top bar, ignores the system font scale.
 */
@Composable
internal fun AiPhotoSectionTitle(
    text: String,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = dimensionResource(DimenRes.padding_medium),
    verticalPadding: Dp = dimensionResource(DimenRes.padding_small)
) {
    val titleFontSize = with(LocalDensity.current) {
        dimensionResource(DimenRes.text_size_body).toSp()
    }
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = horizontalPadding,
                vertical = verticalPadding
            ),
        color = colorResource(ColorIds.section_title),
        fontSize = titleFontSize,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
internal fun AiLegalDisclaimerText(
    text: String,
    modifier: Modifier = Modifier
) {
    // Line height equals the font size and font padding is turned off, so wrapped disclaimer lines
    // sit tightly, about one font size per line.
    val legalFontSize = with(LocalDensity.current) {
        dimensionResource(DimenRes.size_small).toSp()
    }
    Text(
        text = text,
        modifier = modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = TextStyle(
            color = colorResource(ColorIds.legal_text),
            fontSize = legalFontSize,
            lineHeight = legalFontSize,
            platformStyle = PlatformTextStyle(includeFontPadding = false)
        )
    )
}

/**
 * Splits the row into equal-width buttons, one per option in list order. An option is selected
 * when its key equals selectedKey, so an unknown key selects none and duplicate keys mark several.
 * A click reports its option even when that option is already selected.
 */
@Composable
internal fun AiPhotoModeToggle(
    options: List<AiPhotoModeOption>,
    selectedKey: String,
    modifier: Modifier = Modifier,
    onSelected: (AiPhotoModeOption) -> Unit
) {
    val height = dimensionResource(DimenRes.bar_height)
    val spacing = dimensionResource(DimenRes.item_spacing)
    Row(
        modifier = modifier.fillMaxWidth().height(height),
        horizontalArrangement = Arrangement.spacedBy(spacing)
    ) {
        options.forEach { option ->
            val isSelected = option.key == selectedKey
            AiPhotoModeToggleButton(
                option = option,
                isSelected = isSelected,
                modifier = Modifier.weight(1f),
                onClick = { onSelected(option) }
            )
        }
    }
}

/**
 * When selected, the outer box is filled with the gradient. The inner box is inset by
 * toggle_border_width and filled with the same dark colour an unselected button uses, so only that
 * inset shows the gradient, as a ring. When unselected, the inner box has no inset and covers the
 * outer fill completely.
 */
@Composable
private fun AiPhotoModeToggleButton(
    option: AiPhotoModeOption,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val toggleShape = RoundedCornerShape(dimensionResource(DimenRes.size_small))
    val toggleInnerShape = RoundedCornerShape(dimensionResource(DimenRes.toggle_inner_corner))
    val toggleInnerPadding = dimensionResource(DimenRes.toggle_border_width)
    val iconSize = dimensionResource(DimenRes.icon_size)
    val labelGap = dimensionResource(DimenRes.gap_small)
    val toggleFontSize = with(LocalDensity.current) {
        dimensionResource(DimenRes.text_size_body).toSp()
    }
    val accentBrush = Brush.horizontalGradient(
        listOf(
            colorResource(ColorIds.mode_toggle_gradient_start),
            colorResource(ColorIds.mode_toggle_gradient_end)
        )
    )
    // The caller's modifier, which carries the row's weight, is the base of both branches; only
    // the fill differs.
    val background = if (isSelected) {
        modifier.fillMaxHeight().clip(toggleShape).background(accentBrush)
    } else {
        modifier.fillMaxHeight().clip(toggleShape).background(Color(0xFF1E1F24))
    }
    Box(
        modifier = background.clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(if (isSelected) toggleInnerPadding else 0.dp)
                .clip(if (isSelected) toggleInnerShape else toggleShape)
                .background(Color(0xFF1E1F24)),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // selectedIconRes is optional; without it, the normal icon shows in both states.
                val iconRes = if (isSelected && option.selectedIconRes != null) {
                    option.selectedIconRes
                } else {
                    option.iconRes
                }
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize)
                )
                Spacer(modifier = Modifier.width(labelGap))
                if (isSelected) {
                    Text(
                        text = option.label,
                        color = colorResource(ColorIds.mode_toggle_text_selected),
                        fontSize = toggleFontSize,
                        fontWeight = FontWeight.Medium
                    )
                } else {
                    Text(
                        text = option.label,
                        color = colorResource(ColorIds.mode_toggle_text_normal),
                        fontSize = toggleFontSize,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * Fills the available width at button_height with a gradient. iconRes defaults to a built-in icon,
 * and null drops both the icon and the spacer after it.
 */
@Composable
internal fun AiPhotoPrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    iconRes: Int? = EditResourceIds.ic_primary_button,
    onClick: () -> Unit
) {
    val gradientColors = listOf(
        colorResource(ColorIds.primary_button_gradient_start),
        colorResource(ColorIds.primary_button_gradient_end)
    )
    val accentBrush = Brush.horizontalGradient(gradientColors)
    // The disabled fill reuses the same gradient colours at half alpha.
    val disabledBrush = Brush.horizontalGradient(
        gradientColors.map { color -> color.copy(alpha = 0.5f) }
    )
    val buttonShape = RoundedCornerShape(dimensionResource(DimenRes.button_corner))
    val buttonHeight = dimensionResource(DimenRes.button_height)
    val iconSize = dimensionResource(DimenRes.icon_size)
    val buttonIconSpacing = dimensionResource(DimenRes.gap_small)
    val buttonFontSize = with(LocalDensity.current) {
        dimensionResource(DimenRes.button_text_size).toSp()
    }
    // Remembered so the pressed state survives recomposition. With indication null, the only press
    // feedback is the content alpha below.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Content alpha is 0.5 when disabled or pressed and 1.0 otherwise. A disabled button is
    // therefore dimmed twice: the fill by the half-alpha brush and the content by this alpha.
    val progress = if (!enabled || pressed) 0.5f else 1.0f
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(buttonHeight)
            .clip(buttonShape)
            .background(if (enabled) accentBrush else disabledBrush, buttonShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.alpha(progress),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (iconRes != null) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize)
                )
                Spacer(modifier = Modifier.width(buttonIconSpacing))
            }
            Text(
                text = text,
                color = Color.White,
                fontSize = buttonFontSize,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Shows a horizontally scrolling row of fixed-width ratio items, each a bordered square above the
 * ratio text. An item is selected when it equals selectedRatio, so null selects none. Only the
 * selected item gets the outer gradient border, while every square carries the same border. A
 * click reports its ratio whether or not that ratio is already selected.
 */
@Composable
internal fun AiPhotoRatioSelector(
    ratios: List<ImageRatio>,
    selectedRatio: ImageRatio?,
    modifier: Modifier = Modifier,
    itemWidth: Dp = dimensionResource(DimenRes.ratio_item_width),
    rowHeight: Dp = dimensionResource(DimenRes.icon_size_large),
    itemSpacing: Dp = dimensionResource(DimenRes.padding_small),
    itemSize: Dp = dimensionResource(DimenRes.icon_size),
    fontSize: TextUnit? = null,
    fontWeight: FontWeight = FontWeight.Medium,
    iconTextGap: Dp = dimensionResource(DimenRes.gap_small),
    borderWidth: Dp = dimensionResource(DimenRes.border_width),
    iconCornerRadius: Dp = dimensionResource(DimenRes.padding_small),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onRatioSelected: (ImageRatio) -> Unit
) {
    val indicatorShape = RoundedCornerShape(dimensionResource(DimenRes.padding_small))
    val iconShape = RoundedCornerShape(iconCornerRadius)
    // A font size from the caller wins; otherwise text_size_body is converted as in the top bar,
    // ignoring the system font scale.
    val itemFontSize = fontSize ?: with(LocalDensity.current) {
        dimensionResource(DimenRes.text_size_body).toSp()
    }
    val indicatorBrush = Brush.horizontalGradient(
        listOf(
            colorResource(ColorIds.ratio_gradient_start),
            colorResource(ColorIds.ratio_gradient_end)
        )
    )
    LazyRow(
        modifier = modifier.fillMaxWidth().height(rowHeight),
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(itemSpacing)
    ) {
        items(ratios.size) { index ->
            val ratio = ratios[index]
            val isSelected = ratio == selectedRatio
            // clip comes before clickable, so the click ripple stays inside the rounded indicator
            // shape.
            Column(
                modifier = Modifier
                    .width(itemWidth)
                    .height(rowHeight)
                    .clip(indicatorShape)
                    .then(
                        if (isSelected) {
                            Modifier.border(borderWidth, indicatorBrush, indicatorShape)
                        } else {
                            Modifier
                        }
                    )
                    .clickable { onRatioSelected(ratio) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(itemSize)
                        .border(borderWidth, indicatorBrush, iconShape)
                )
                Spacer(modifier = Modifier.height(iconTextGap))
                Text(
                    text = ratio.ratio,
                    color = Color.White,
                    fontSize = itemFontSize,
                    fontWeight = fontWeight
                )
            }
        }
    }
}

/**
 * Places slots side by side at equal widths within rowHeight. Each callback is bound to its own
 * slot, so the card reports only which action happened and the row supplies which slot.
 */
@Composable
internal fun AiPhotoSlotRow(
    slots: List<AiPhotoSlotState>,
    rowHeight: Dp,
    modifier: Modifier = Modifier,
    onSelect: (AiPhotoSlotState) -> Unit,
    onReplace: (AiPhotoSlotState) -> Unit,
    onPreview: (AiPhotoSlotState) -> Unit,
    onCrop: (AiPhotoSlotState) -> Unit
) {
    val slotSpacing = dimensionResource(DimenRes.item_spacing)
    Row(
        modifier = modifier.height(rowHeight),
        horizontalArrangement = Arrangement.spacedBy(slotSpacing)
    ) {
        // key(slot.slotId) ties each card's composition, including its image load, to the slot id
        // rather than its list position, so reordering slots does not move state between cards.
        slots.forEach { slot ->
            key(slot.slotId) {
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    AiPhotoSlotCard(
                        state = slot,
                        modifier = Modifier.fillMaxSize(),
                        onSelect = { onSelect(slot) },
                        onReplace = { onReplace(slot) },
                        onPreview = { onPreview(slot) },
                        onCrop = { onCrop(slot) }
                    )
                }
            }
        }
    }
}

/**
 * Stacks three layers inside the card. First comes the picture: custom content, a placeholder when
 * imagePath is null or empty, or the image cropped to fill the card. Then comes a full-card click
 * target for onSelect, and last the action icons. Later children of a Box draw on top and get
 * touches first, so tapping an icon calls its own callback rather than onSelect.
 */
@Composable
internal fun AiPhotoSlotCard(
    state: AiPhotoSlotState,
    modifier: Modifier = Modifier,
    onSelect: () -> Unit,
    onReplace: () -> Unit,
    onPreview: () -> Unit,
    onCrop: () -> Unit,
    content: (@Composable BoxScope.() -> Unit)? = null
) {
    val cardShape = RoundedCornerShape(dimensionResource(DimenRes.padding_medium))
    val cardBorder = dimensionResource(DimenRes.border_width)
    val cardBackground = colorResource(ColorIds.slot_card_background)
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .matchParentSize()
                .clip(cardShape)
                .background(cardBackground, cardShape)
                .border(cardBorder, Color(0x14FFFFFF), cardShape)
        ) {
            // Custom content replaces both the picture and the select overlay below, so it must
            // handle its own clicks; onSelect is never called in that case.
            if (content != null) {
                content()
            } else if (state.imagePath.isNullOrEmpty()) {
                Image(
                    painter = painterResource(EditResourceIds.ic_slot_placeholder),
                    contentDescription = null,
                    modifier = Modifier
                        .size(dimensionResource(DimenRes.bar_height))
                        .align(Alignment.Center)
                )
            } else {
                // Keying on slot id and path discards the previous AsyncImage when either changes,
                // so a new path starts a fresh load instead of reusing the old request state.
                key(state.slotId, state.imagePath) {
                    AsyncImage(
                        model = state.imagePath,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }

        // The overlay lies above the picture, so a tap anywhere on the card that an icon does not
        // cover calls onSelect.
        if (content == null) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clip(cardShape)
                    .clickable { onSelect() }
            )
        }
        // Action icons appear only once the slot has an image path, and each one is also gated by
        // its own allows flag.
        if (!state.imagePath.isNullOrEmpty()) {
            if (state.allowsReplace) {
                Image(
                    painter = painterResource(EditResourceIds.ic_slot_replace),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(
                            top = dimensionResource(DimenRes.gap_small),
                            end = dimensionResource(DimenRes.gap_small)
                        )
                        .size(dimensionResource(DimenRes.replace_icon_size))
                        .clickable { onReplace() }
                )
            }
            if (state.allowsPreview) {
                // Unlike the other icons, the preview icon's resource comes from the slot state,
                // so each slot can show its own.
                Image(
                    painter = painterResource(state.previewIconRes),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(
                            end = dimensionResource(DimenRes.padding_small),
                            bottom = dimensionResource(DimenRes.padding_small)
                        )
                        .size(dimensionResource(DimenRes.preview_icon_size))
                        .clickable { onPreview() }
                )
            }
            if (state.allowsCrop) {
                Image(
                    painter = painterResource(EditResourceIds.ic_slot_crop),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(
                            end = dimensionResource(DimenRes.padding_small),
                            bottom = dimensionResource(DimenRes.padding_small)
                        )
                        .size(dimensionResource(DimenRes.crop_icon_size))
                        .clickable { onCrop() }
                )
            }
        }
    }
}
