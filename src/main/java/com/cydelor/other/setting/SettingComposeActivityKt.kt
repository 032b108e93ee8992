/*
 * Builds the Jetpack Compose settings screen. SettingScreen is the entry point: it takes system
 * bar heights in pixels, display strings and one callback per action, and lays out a top bar above
 * a vertically scrolling column of cards. Each card is a private composable that renders what it
 * is given and forwards taps to the callbacks passed down from SettingScreen. Apart from the
 * scroll position, only SettingDebugUserSourceCard holds mutable state of its own. Several cards
 * paint their backgrounds through DrawableBackgroundBox, which draws an Android Drawable resource
 * behind Compose content.
 */
package com.cydelor.other.setting

import android.view.LayoutInflater
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import com.kyleduo.switchbutton.SwitchButton
import androidx.appcompat.content.res.AppCompatResources
import kotlin.math.roundToInt
import res.Colors
import res.Dimens
import res.Drawables
import res.Layouts
import res.Strings

/**
 * Draws a classic Android Drawable, loaded by resource id, as the background of a Box. This lets
 * XML drawables such as shapes or layer lists back Compose content where painterResource cannot be
 * used for them.
 */
@Composable
private fun DrawableBackgroundBox(
    resId: Int,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val context = LocalContext.current
    // Keyed on resId and context, so the Drawable is loaded once and kept across recompositions.
    // It is reloaded only when either key changes. The same instance is reused on every draw pass
    // and gets its bounds rewritten each time.
    val drawable = remember(resId, context) {
        AppCompatResources.getDrawable(context, resId)
    }
    Box(
        modifier = Modifier
            .drawBehind {
                // A resource that fails to load yields null, and then nothing is drawn behind the
                // content.
                val currentDrawable = drawable ?: return@drawBehind
                // Sizes are rounded to whole pixels because setBounds takes ints, so a width of
                // 100.6 px becomes 101.
                val width = size.width.roundToInt()
                val height = size.height.roundToInt()
                // A zero or negative size, for example during a collapsed layout pass, skips
                // drawing instead of setting empty bounds.
                if (width <= 0 || height <= 0) {
                    return@drawBehind
                }
                currentDrawable.setBounds(0, 0, width, height)
                currentDrawable.draw(drawContext.canvas.nativeCanvas)
            }
            .then(modifier),
        content = content
    )
}

/**
 * Renders text filled with a left-to-right gradient between the two theme colors, applied through
 * TextStyle.brush rather than a flat color.
 */
@Composable
private fun GradientText(
    text: String,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        style = TextStyle(
            brush = Brush.horizontalGradient(
                colors = listOf(
                    colorResource(Colors.gradientStart),
                    colorResource(Colors.gradientEnd)
                )
            ),
            fontSize = fontSize,
            fontWeight = fontWeight
        )
    )
}

/**
 * Shows a label with a SwitchButton view embedded through AndroidView. The switch position is kept
 * only in remembered local state, so it starts unchecked and resets whenever this composable
 * leaves the composition.
 */
@Composable
private fun SettingDebugUserSourceCard() {
    var isOrganicUser by remember { mutableStateOf(false) }
    val switchWidth = dimensionResource(Dimens.switchWidth)
    val switchHeight = dimensionResource(Dimens.switchHeight)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0xFF1F1F25),
                shape = RoundedCornerShape(24.dp)
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(Dimens.horizontalPadding))
                .height(dimensionResource(Dimens.debugCardHeight)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "\u81ea\u7136\u91cf\u7528\u6237\u5207\u6362",
                color = colorResource(Colors.textPrimary),
                fontSize = 15.sp
            )
            // The factory runs once to inflate the view and seed it from isOrganicUser. The
            // listener writes user toggles back into that state, which triggers recomposition and
            // then update.
            AndroidView(
                factory = { context ->
                    val button = LayoutInflater.from(context)
                        .inflate(Layouts.switchButton, null, false) as SwitchButton
                    button.isChecked = isOrganicUser
                    button.setOnCheckedChangeListener { _, isChecked -> isOrganicUser = isChecked }
                    button
                },
                modifier = Modifier.size(switchWidth, switchHeight),
                update = { switch ->
                    // Detach the listener so restoring the state does not echo back
                    switch.setOnCheckedChangeListener(null)
                    switch.isChecked = isOrganicUser
                    switch.setOnCheckedChangeListener { _, isChecked -> isOrganicUser = isChecked }
                }
            )
        }
    }
}

@Composable
internal fun SettingScreen(
    statusBarHeightPx: Int,
    navigationBarHeightPx: Int,
    languageDisplayName: String,
    userId: String,
    versionName: String,
    showSubscribeEntry: Boolean,
    onBackClick: () -> Unit,
    onSubscribeClick: () -> Unit,
    onLanguageClick: () -> Unit,
    onShareClick: () -> Unit,
    onRateClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onTermsClick: () -> Unit,
    onUnsubscribeClick: () -> Unit,
    onCopyUserIdClick: () -> Unit,
    onVersionClick: () -> Unit,
    inputText: String,
    onInputTextChange: (String) -> Unit,
    onKillClick: () -> Unit,
) {
    // The scroll state is remembered here, so the list keeps its position across recompositions of
    // this screen.
    val scrollState = rememberScrollState()
    val density = LocalDensity.current
    // The bar heights arrive as pixel counts and are converted to dp. At density 3.0, 72 becomes
    // 24.dp.
    val statusBarHeight = with(density) {
        statusBarHeightPx.toDp()
    }
    // Converted the same way as the status bar height, and used to keep the last card clear of the
    // navigation bar.
    val bottomInset = with(density) {
        navigationBarHeightPx.toDp()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = colorResource(Colors.screenBackground)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reserves the status bar area, since the screen is drawn starting from the very top edge.
        Spacer(
            modifier = Modifier
                .height(statusBarHeight)
        )

        // The version callback is passed as the top bar's hidden action, so both that action and
        // the version text below trigger onVersionClick.
        SettingTopBar(onBackClick, onVersionClick)

        // Padding is applied after verticalScroll, which makes it part of the scrolled content.
        // The bottom inset plus cornerRadius therefore appears only when the user scrolls to the
        // end, letting the last card rest above the navigation bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = dimensionResource(Dimens.horizontalPadding))
                .padding(bottom = bottomInset + dimensionResource(Dimens.cornerRadius))
        ) {
            // The VIP card is omitted entirely when showSubscribeEntry is false, and the spacer
            // below still runs, so the settings list keeps its top gap.
            if (showSubscribeEntry) {
                SettingVipCard(onSubscribeClick)
            }

            Spacer(modifier = Modifier.height(dimensionResource(Dimens.horizontalPadding)))

            // 设置列表
            SettingGroupCard(
                languageDisplayName, onLanguageClick, onShareClick, onRateClick, onPrivacyClick, onTermsClick, onUnsubscribeClick
            )

            Spacer(modifier = Modifier.height(dimensionResource(Dimens.horizontalPadding)))

            // 用户ID卡片
            SettingUserIdCard(userId, onCopyUserIdClick)

            Spacer(modifier = Modifier.height(dimensionResource(Dimens.cornerRadius)))

            // 版本号文字
            Box(modifier = Modifier.clickable { onVersionClick() }) {
                SettingVersionText(versionName)
            }

            // The process card (kill a process by id) is a debug tool.
            if (com.cydelor.base.BaseAppConfig.isDebug()) {
                Spacer(modifier = Modifier.height(dimensionResource(Dimens.cornerRadius)))
                SettingProcessCard(inputText, onInputTextChange, onKillClick)
            }
        }
    }
}

/**
 * The DEPRECATION suppression covers deprecation warnings inside this function, such as the
 * reference to Icons.Filled.ArrowBack.
 */
@Composable
@Suppress("DEPRECATION")
private fun SettingTopBar(onBackClick : () -> Unit, onLongClick : () -> Unit) {
    val topBarHeight = dimensionResource(Dimens.topBarHeight)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(topBarHeight)
            .background(
                color = colorResource(Colors.topBarBackground)
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = dimensionResource(Dimens.topBarPadding)),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // 返回按钮
            IconButton(
                onClick = onBackClick
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = null
                )
            }

            // 标题
            Text(
                text = stringResource(Strings.title),
                modifier = Modifier.weight(1f),
                color = colorResource(Colors.topBarTitle),
                fontSize = dimensionResource(Dimens.titleTextSize).value.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // Has no visible content; it only fills the trailing slot at actionSize. A plain tap
            // on it, not a long press, calls onLongClick.
            Box(
                modifier = Modifier
                    .size(dimensionResource(Dimens.actionSize))
                    .clickable { onLongClick() }
            )
        }
    }
}


@Composable
private fun SettingUserIdCard(userId: String, onIconClick: () -> Unit) {
    // The clip sits after the drawBehind inside DrawableBackgroundBox, so it rounds the content's
    // bounds but not the drawn background itself.
    DrawableBackgroundBox(
        Drawables.userIdCardBackground,
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(dimensionResource(Dimens.cornerRadius)))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(Dimens.horizontalPadding)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(Drawables.userIdIcon),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(Dimens.itemIconSize))
            )
            // The inner row takes the width left between the leading icon and the trailing copy
            // button.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dimensionResource(Dimens.itemTextPadding)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(Strings.userIdLabel),
                    color = colorResource(Colors.userIdLabel),
                    fontSize = 14.sp
                )
                // The weighted spacer pushes the user id to the end of the row, just before the
                // copy action.
                Spacer(modifier = Modifier.weight(1f))
                // A long id is cut to one line with an ellipsis, using whatever width remains
                // after the label.
                Text(
                    text = userId,
                    color = colorResource(Colors.userIdValue),
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.width(dimensionResource(Dimens.itemTextPadding)))
            }
            // The whole actionSize box is the tap target, which makes it larger than the icon
            // drawn inside it at actionIconSize.
            Box(
                modifier = Modifier
                    .size(dimensionResource(Dimens.actionSize))
                    .clickable { onIconClick() },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(Drawables.userIdAction),
                    contentDescription = stringResource(Strings.userIdLabel),
                    modifier = Modifier.size(dimensionResource(Dimens.actionIconSize))
                )
            }
        }
    }
}

@Composable
private fun SettingProcessCard(text: String = "", onProcess: (String) -> Unit = {}, onRevenue : () -> Unit = {}) {
    // 使用背景图的卡片
    DrawableBackgroundBox(
        Drawables.processCardBackground, Modifier
            .fillMaxWidth()
            .height(dimensionResource(Dimens.topBarHeight))
    ) {
        ConstraintLayout(
            modifier = Modifier.fillMaxSize()
        ) {

            // createRefs returns a list that supports destructuring, so this line declares exactly
            // two references, one per constrained child.
            val (startText, endControl) = createRefs()
            val horizontalPadding = dimensionResource(Dimens.horizontalPadding)

            Text(
                text = text,
                fontSize = 11.sp,
                color = Color(0xFFd9d9d9),
                modifier = Modifier.constrainAs(startText) {
                    // Linking both top and bottom to the parent centers the text vertically, with
                    // a left margin of horizontalPadding.
                    start.linkTo(parent.start, margin = horizontalPadding)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
            )

            // The button row is pinned to the end with no margin, relying on the TextButtons' own
            // internal padding.
            Row(
                modifier = Modifier.constrainAs(endControl) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
            ) {
                TextButton(
                    onClick = { onProcess(text) }
                ) {
                    Text(
                        text = stringResource(Strings.modify),
                        fontSize = 13.sp,
                        color = Color(0xFFd9d9d9)
                    )
                }
                TextButton(
                    onClick = { onRevenue() }
                ) {
                    Text(
                        text = stringResource(Strings.cancel),
                        fontSize = 13.sp,
                        color = Color(0xFFd9d9d9)
                    )
                }
            }
        }
    }

}

/**
 * Fixed-order list of six rows. Only the language row shows a subtitle, the chosen language.
 */
@Composable
private fun SettingGroupCard(
    languageText: String,
    onLanguage: () -> Unit,
    onShare: () -> Unit,
    onRate: () -> Unit,
    onPrivacy: () -> Unit,
    onTerms: () -> Unit,
    onUnsubscribe: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0xFF1F1F25),
                shape = RoundedCornerShape(24.dp)
            )
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The language row is the only one given a subtitle; the other five pass null, so no
            // subtitle Text is composed for them.
            SettingItemRow(
                Drawables.languageIcon, stringResource(Strings.language), languageText, onLanguage
            )

            SettingItemRow(
                Drawables.shareIcon, stringResource(Strings.share), null, onShare
            )

            SettingItemRow(
                Drawables.rateIcon, stringResource(Strings.rate), null, onRate
            )

            SettingItemRow(
                Drawables.privacyIcon, stringResource(Strings.privacy), null, onPrivacy
            )

            SettingItemRow(
                Drawables.termsIcon, stringResource(Strings.terms), null, onTerms
            )

            SettingItemRow(
                Drawables.unsubscribeIcon, stringResource(Strings.unsubscribe), null, onUnsubscribe
            )
        }
    }
}

@Composable
private fun SettingItemRow(
    iconRes: Int,
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit,
) {
    // clickable is placed before padding, so the ripple and tap area cover the full row width,
    // including the horizontal padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(Dimens.itemRowHeight))
            .clickable { onClick() }
            .padding(horizontal = dimensionResource(Dimens.horizontalPadding)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(Dimens.itemIconSize))
        )
        // With weight 1f, the title absorbs the free space, which keeps the optional subtitle and
        // the arrow at the end whether or not a subtitle is shown.
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(start = dimensionResource(Dimens.itemTextPadding)),
            color = colorResource(Colors.textPrimary),
            fontSize = 15.sp
        )
        if (subtitle != null) {
            Text(
                text = subtitle,
                modifier = Modifier.padding(end = dimensionResource(Dimens.itemTextPadding)),
                color = colorResource(Colors.textSecondary),
                fontSize = 13.sp
            )
        }
        Image(
            painter = painterResource(Drawables.itemArrow),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(Dimens.arrowSize))
        )
    }
}

@Composable
private fun SettingVersionText(text: String) {
    // fillMaxWidth together with TextAlign.Center centers the version string across the column.
    // Callers wrap it in a clickable Box to make it tappable.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        color = colorResource(Colors.versionText),
        fontSize = 13.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun SettingVipCard(onClick: () -> Unit = {}) {
    // The same rounded shape is used for the clip below, so the card's tap ripple is cut to the
    // rounded corners.
    val shape = RoundedCornerShape(dimensionResource(Dimens.cornerRadius))
    val startPadding = dimensionResource(Dimens.vipStartPadding)
    // The end padding reuses the arrowSize dimension rather than a dedicated one.
    val endPadding = dimensionResource(Dimens.arrowSize)
    val verticalPadding = dimensionResource(Dimens.horizontalPadding)
    val titleSpacing = dimensionResource(Dimens.horizontalPadding)
    val buttonVerticalPadding = dimensionResource(Dimens.vipButtonPadding)
    val buttonHorizontalPadding = dimensionResource(Dimens.topBarPadding)
    // The whole card is the click target. The inner button is drawn only and has no click handler
    // of its own, so taps on it reach the card's onClick.
    DrawableBackgroundBox(
        Drawables.vipCardBackground,
        Modifier
            .fillMaxWidth()
            .height(dimensionResource(Dimens.vipCardHeight))
            .clip(shape)
            .clickable { onClick() }
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = startPadding,
                    top = verticalPadding,
                    end = endPadding,
                    bottom = verticalPadding
                )
        ) {
            val (
                text,
                smallContainer,
            ) = createRefs()

            // The title is anchored at the top-start of the padded area, and the button below
            // positions itself relative to it.
            GradientText(
                text = stringResource(Strings.vipTitle),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .constrainAs(text) {
                        start.linkTo(parent.start)
                        top.linkTo(parent.top)
                    }
            )

            // Sits titleSpacing below the title, aligned to its start edge. Its padding lies
            // inside the drawable's bounds, so the button background extends around the gradient
            // label.
            DrawableBackgroundBox(
                Drawables.vipButtonBackground, Modifier
                    .constrainAs(smallContainer) {
                        top.linkTo(text.bottom, margin = titleSpacing)
                        start.linkTo(text.start)
                    }
                    .padding(horizontal = buttonHorizontalPadding, vertical = buttonVerticalPadding)
            ) {
                GradientText(
                    text = stringResource(Strings.vipButton),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    modifier = Modifier
                )
            }
        }
    }
}
