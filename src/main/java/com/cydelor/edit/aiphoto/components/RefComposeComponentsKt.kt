/*
 * Builds two stateless Compose pieces for a reference-composition screen: an upload slot card and
 * a prompt editor. The slot card shows a placeholder when there is no image path. With a path it
 * shows the image through Coil, or through a Glide-cleared ImageView when a crop rect is set, and
 * overlays a badge and three action icons. The prompt editor trims input to maxLength and shows a
 * colored counter, a clear button and tag chips over the bottom of the field. Both read only the
 * passed-in values and report taps and edits through callbacks, so the caller must update its
 * state for anything on screen to change.
 */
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
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import kotlinx.coroutines.launch

/**
 * 参考合成 - 上传槽位卡片
 */
@Composable
internal fun RefUploadSlotCard(
    slot: RefUploadSlotState,
    modifier: Modifier = Modifier,
    onSlotClick: () -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onPresetClick: () -> Unit,
    onBottomEndClick: () -> Unit
) {
    // The card and its inner background box share this shape, so clipping, fill and border follow
    // the same corners. Some sizes here come from resources with other names: the badge corner
    // radius from hintTextSize and the spacer height from borderWidth. Editing those resources
    // moves these sizes too.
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
    // Remembered so the same source survives recomposition; together with indication = null below,
    // a tap on the card shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // The outer box owns the whole-card click. The action icons are its later children, so they
    // sit on top of the inner box, and their own clickable handlers take taps inside their bounds
    // before this one does.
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
        // Fills the outer box, so the card's size comes from the constraints set by the caller's
        // modifier; background and border are drawn beneath the image or placeholder.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(cardShape)
                .background(colorResource(ColorIds.slotBackground), cardShape)
                .border(dimensionResource(DimenRes.borderWidth), Color(0x14FFFFFF), cardShape)
        ) {
            // Null and empty paths both count as no image. The same test gates the three action
            // icons further down, so the placeholder and the icons never show together.
            if (slot.imagePath.isNullOrEmpty()) {
                // 空状态 - 占位图标与提示文字
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = placeholderTopPadding),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(slot.placeholderIconRes),
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(DimenRes.placeholderIconSize))
                    )
                    Spacer(modifier = Modifier.height(spacerHeight))
                    // Required slots tint the hint with the highlighted color; all others use the
                    // normal one.
                    Text(
                        text = stringResource(slot.placeholderTextRes),
                        color = colorResource(
                            if (slot.required) ColorIds.hintTextHighlighted else ColorIds.hintTextNormal
                        ),
                        fontSize = dimenTextSize(DimenRes.hintTextSize)
                    )
                }
            } else {
                // Without a crop rect Coil loads the path directly and center-crops it to fill the
                // card. With one, loading goes through loadImageInto on a platform ImageView.
                if (slot.cropRect == null) {
                    // 显示图片 - 使用 Coil AsyncImage
                    key(slot.slotId, slot.imagePath) {
                        // The key above (slotId, imagePath) discards this AsyncImage and starts a
                        // fresh one when either value changes, rather than reusing the previous
                        // image state.
                        AsyncImage(
                            model = slot.imagePath,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                } else {
                    // 带配置的图片由 ImageView 加载
                    key(slot.slotId, slot.imagePath, slot.cropRect) {
                        // The key includes cropRect, so a new crop recreates the ImageView. update
                        // runs on first composition and again when values it reads change. It
                        // clears any Glide request still attached to the view before loading, so
                        // an older load cannot land over the newer one.
                        AndroidView(
                            factory = { context -> ImageView(context) },
                            modifier = Modifier.fillMaxSize(),
                            update = { imageView ->
                                Glide.with(imageView.context).clear(imageView)
                                loadImageInto(imageView, slot.imagePath, slot.cropRect)
                            }
                        )
                    }
                }
            }

            // 左上角角标
            if (slot.showLabel && slot.labelTextRes != null) {
                // Shown only when showLabel is true and a label resource is set. It is drawn after
                // the image, so it sits over its top-left corner at a fixed height, sized to its
                // text plus padding.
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
                        text = stringResource(slot.labelTextRes),
                        color = Color.White,
                        fontSize = dimenTextSize(DimenRes.badgeTextSize)
                    )
                }
            }
        }

        // 已有图片时显示三个操作图标
        if (!slot.imagePath.isNullOrEmpty()) {
            // Modifier order matters here: size sets the icon box, the inner padding shrinks it,
            // and clickable comes last, so the tap area is the shrunken part. For example, a 24dp
            // icon with 4dp padding has a 16dp tap square. The top-end icon reports onCameraClick.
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
            // Bottom-start icon reports onPresetClick and uses the same size, padding and tap-area
            // rules as the top-end one.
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
            // Mirrors the bottom-start icon, reusing actionStartPadding as its end inset, and
            // reports onBottomEndClick.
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

/**
 * A stateless prompt field: the caller owns value and must pass back what onValueChange reports.
 * The editor trims input to maxLength, scrolls the whole box into view on focus, and shows a
 * counter, a clear button and one chip per entry of selectedIndices, each used as a string
 * resource id.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun RefPromptEditor(
    value: String,
    placeholder: String,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit,
    maxLength: Int = 2000,
    onClear: () -> Unit = {},
    selectedIndices: List<Int> = emptyList(),
    onIndexChanged: (Int) -> Unit = {},
    onFocusChanged: (Boolean) -> Unit = {},
    onLimitReached: (() -> Unit)? = null,
) {
    // Attached to the whole rounded box, so bringIntoView asks scrolling parents to show the box
    // with its counter and chips, not only the cursor line.
    val requester = remember { BringIntoViewRequester() }
    // Tied to this composition, so a bringIntoView coroutine still running is cancelled when the
    // editor leaves composition.
    val scope = rememberCoroutineScope()
    val hasSelection = selectedIndices.isNotEmpty()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(dimensionResource(DimenRes.promptSpacing)))
        // The corner radius reuses promptPadding, the same dimension used below for the inner
        // padding and the text size.
        val shape = RoundedCornerShape(dimensionResource(DimenRes.promptPadding))
        // 有标签时为底部标签留出空间
        val bottomPadding = dimensionResource(
            if (hasSelection) DimenRes.promptBottomPaddingWithTags else DimenRes.promptBottomPadding,
        )
        // The box pads start, top and end only. The bottom space comes from the decoration box's
        // padding, so the counter and chips overlay the lower part of the text field's own area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(DimenRes.promptHorizontalPadding))
                .clip(shape)
                .background(colorResource(ColorIds.promptBackground))
                .border(
                    width = dimensionResource(DimenRes.promptBorderWidth),
                    color = Color(0x14FFFFFF),
                    shape = shape,
                )
                .padding(
                    start = dimensionResource(DimenRes.promptPadding),
                    top = dimensionResource(DimenRes.promptPadding),
                    end = dimensionResource(DimenRes.promptPadding),
                )
                .bringIntoViewRequester(requester),
        ) {
            BasicTextField(
                value = value,
                onValueChange = { next ->
                    if (next.length > maxLength) {
                        // Fires before trimming, on every edit longer than maxLength, including
                        // each keystroke made while already at the cap. Pasting 2500 characters
                        // into an empty field with maxLength 2000 fires it once and keeps the
                        // first 2000 characters.
                        onLimitReached?.invoke()
                    }
                    val limited = if (next.length <= maxLength) next else next.take(maxLength)
                    if (limited != value) {
                        // Edits that trim back to the current text are not reported. Typing at the
                        // end of a full 2000-character value gives 2001 characters, take(2000)
                        // restores the old text, and only onLimitReached runs. Selection-only
                        // changes also leave the string equal and are skipped.
                        onValueChange(limited)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(DimenRes.editorHeight))
                    .onFocusChanged { focusState ->
                        onFocusChanged(focusState.isFocused)
                        // Focus changes are reported in both directions, but scrolling into view
                        // happens only on gaining focus.
                        if (focusState.isFocused) {
                            scope.launch { requester.bringIntoView() }
                        }
                    },
                textStyle = TextStyle(
                    color = colorResource(ColorIds.promptText),
                    fontSize = dimenTextSize(DimenRes.promptPadding),
                    lineHeight = dimenTextSize(DimenRes.promptLineHeight),
                ),
                maxLines = 6,
                cursorBrush = SolidColor(Color.White),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = bottomPadding),
                    ) {
                        // Tests the caller's value rather than the field's internal text. The
                        // placeholder is drawn first, so the inner field and its cursor render on
                        // top of it.
                        if (value.isEmpty()) {
                            Text(
                                text = placeholder,
                                color = colorResource(ColorIds.placeholderColor),
                                fontSize = dimenTextSize(DimenRes.promptPadding),
                                style = TextStyle(
                                    lineHeight = dimenTextSize(DimenRes.promptLineHeight),
                                ),
                            )
                        }
                        // BasicTextField's decorationBox must call innerTextField exactly once;
                        // placing it inside the padded box keeps the text clear of the reserved
                        // bottom space.
                        innerTextField()
                    }
                },
            )

            // Counter and clear button sit at the bottom-end inside the space reserved by the
            // decoration box's bottom padding.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(dimensionResource(DimenRes.counterPadding)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The counter never shows more than maxLength, even if the caller passes longer
                // text: a 2100-character value with maxLength 2000 shows 2000/2000.
                val clipped = value.length.coerceAtMost(maxLength)
                val countText = "$clipped/$maxLength"
                // 达到上限时数字转红色
                val overLimit = value.length >= maxLength
                // overLimit is also true at exactly maxLength, so the current count switches to
                // the fixed alert color as soon as the cap is reached, not only beyond it.
                Text(
                    text = buildAnnotatedString {
                        val slash = countText.indexOf('/')
                        if (slash == -1) {
                            append(countText)
                        } else {
                            withStyle(
                                SpanStyle(
                                    color = if (overLimit) {
                                        Color(0xFFF21919)
                                    } else {
                                        colorResource(ColorIds.countCurrentColor)
                                    },
                                ),
                            ) {
                                append(clipped.toString())
                            }
                            withStyle(
                                SpanStyle(color = colorResource(ColorIds.countTotalColor)),
                            ) {
                                // The substring starts at the slash, so the slash goes into the
                                // total-colored span. For "15/2000" the slash index is 2: the
                                // first span is "15" and the second is "/2000".
                                append(countText.substring(slash))
                            }
                        }
                    },
                    fontSize = dimenTextSize(DimenRes.counterTextSize),
                )
                // The clear button appears only when there is text. Tapping it just calls onClear,
                // so the caller must empty value itself.
                if (value.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(dimensionResource(DimenRes.promptSpacing)))
                    Image(
                        painter = painterResource(EditResourceIds.promptClear),
                        contentDescription = null,
                        modifier = Modifier
                            .size(dimensionResource(DimenRes.clearIconSize))
                            .clickable { onClear() },
                    )
                }
            }

            if (hasSelection) {
                // FlowRow wraps chips onto extra rows as needed, but the bottom space reserved for
                // them is a fixed dimension, not measured from how many rows the chips take.
                FlowRow(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = dimensionResource(DimenRes.chipSpacing)),
                    horizontalArrangement = Arrangement.spacedBy(dimensionResource(DimenRes.chipSpacing)),
                    verticalArrangement = Arrangement.spacedBy(dimensionResource(DimenRes.chipSpacing)),
                ) {
                    // Each entry is passed to stringResource, so every selected index must be a
                    // valid string resource id; tapping a chip reports that same id through
                    // onIndexChanged.
                    selectedIndices.forEach { index ->
                        PromptTagChip(stringResource(index)) { onIndexChanged(index) }
                    }
                }
            }
        }
    }
}
