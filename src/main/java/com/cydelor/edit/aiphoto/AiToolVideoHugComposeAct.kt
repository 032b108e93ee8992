/*
 * Drives a screen where the user picks one photo, or two photos in the two-slot layout, writes or
 * picks a prompt, chooses a ratio and quality, and then launches an image-to-video generation
 * task. Compose state fields (paths, crop rects, prompt, ratio, quota, free access) feed
 * AiToolVideoHugScreen, and its callbacks route back into the activity's private methods. The
 * single slot shows a CropImageView inside a FrameLayout container, while the two-slot layout
 * shows AiVideoAddImageWidget views. Crop rects are kept per slot id in cropRects and are
 * refreshed from the crop screens through onActivityResult. Generation crops each image to a cache
 * file off the main thread, then opens the task screen either directly or after a reward ad that
 * consumes one free use.
 */
package com.cydelor.edit.aiphoto

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import router.Router
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.BaseDialog
import com.cydelor.base.dialog.LimitedPopupDialog
import androidx.core.graphics.ColorUtils
import android.graphics.BitmapFactory
import com.cydelor.base.getIdentifier
import com.cydelor.base.util.ActivityRouter
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.edit.R
import com.cydelor.edit.aiphoto.components.AiPhotoComposeDelegate
import com.cydelor.edit.aiphoto.components.AiPhotoComposeScaffold
import com.cydelor.edit.aiphoto.components.AiPhotoComposeTheme
import com.cydelor.edit.aiphoto.components.AiPhotoSlotCard
import com.cydelor.edit.aiphoto.components.AiPhotoSlotState
import com.cydelor.edit.aiphoto.components.AspectRatioOptions
import com.cydelor.edit.crop.AiVideoAddImageWidget
import com.cydelor.edit.crop.HugProcessInfo
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.cydelor.editor.util.ImageUtil
import common.R as CommonR
import cropper.PaintUtil
import cropper.ImageViewUtil
import dialog.ConfirmDialog
import imaging.BitmapLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.AudioPickListener
import app.editor.effect.ImageRatio
import ratio.ratioEventValue
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.io.File

/**
 * The activity also implements AudioPickListener; logTag and sceneKey are overrides that the
 * reward-ad base class reads.
 */
class AiToolVideoHugComposeAct : AiPhotoRewardAdActivity(), AudioPickListener {
    override val logTag: String = "AiToolVideoHugComposeAct"
    override val sceneKey: String = "39"

    /**
     * Set in onCreate from the intent extra, or a fresh TemplateItem when the extra is absent.
     * Generation later writes the prompt and quality onto it before handing it to the task screen.
     */
    private lateinit var templateItem: TemplateItem

    /**
     * Counts free generations; consume() is called only after a reward ad finishes in the ad flow.
     */
    private val quotaManager = FreeTimesCounter()

    /**
     * Compose state, so the top-bar counter and the CTA recompose when refreshQuota writes a new
     * count.
     */
    private var remainingQuota by mutableStateOf(quotaManager.remainingCount())

    /**
     * Selects which slot layout the screen draws and which crop, track and generate branches run.
     */
    private val mode: AiToolVideoMode = AiToolVideoMode.SINGLE

    /**
     * The one photo in SINGLE mode; held in Compose state so the slot card and the generate button
     * recompose when it changes.
     */
    private var singleImagePath: String? by mutableStateOf(null)
    /**
     * Two entries: index 0 is the head slot and index 1 is the tail slot. Both start as null,
     * which counts as empty for canGenerate.
     */
    private val duoImagePaths = mutableStateListOf<String?>(null, null)

    /**
     * Saved crop rect per slot id (SLOT_ID_ORIGIN, SLOT_ID_HEAD, SLOT_ID_TAIL). A missing or empty
     * rect means no crop has been chosen yet for that slot.
     */
    private val cropRects = mutableStateMapOf<Int, RectF>()
    /**
     * Slot whose full-screen crop is in flight; -1 means none. onActivityResult reads it and then
     * resets it to -1.
     */
    private var pendingSlotId: Int = -1

    /**
     * Every ratio option except "16:9"; the first remaining entry becomes the initial selection.
     */
    private val supportedRatios: List<ImageRatio> =
        AspectRatioOptions.buildAllOptions().filter { it.ratio != "16:9" }
    private var selectedRatio by mutableStateOf(supportedRatios.first())
    private var canvasPrompt by mutableStateOf("")
    /**
     * Last prompt set from a tag, from the intent or by clearing. promptEdited turns true once the
     * user types something different from it.
     */
    private var lastPrompt: String = ""
    private var promptEdited: Boolean = false
    /**
     * True only while applyPromptText writes canvasPrompt, so onPromptChanged can skip its length
     * and edit checks during that write.
     */
    private var isSettingPrompt = false
    /**
     * Set once any slot image is chosen; in two-slot mode it forces a confirm dialog before a tag
     * replaces a non-empty prompt.
     */
    private var isSlotsEdited: Boolean = false

    private var isHdSelected by mutableStateOf(false)

    /**
     * Widgets and containers keyed by slot id; composables register them on creation and remove
     * them on disposal.
     */
    private val slotWidgets = SparseArray<AiVideoAddImageWidget>()
    private val slotContainers = SparseArray<FrameLayout>()

    /**
     * The single crop view shown in the active slot container. Its tag holds the bitmap it
     * displays so that release can recycle it.
     */
    private var cropView: CropImageView? = null
    /**
     * Set by inflateCropView and cleared by releaseCropView. applyCropRect reads the bitmap
     * through it, and getSingleCropPath reads the cropped file path through getImagePathCallback.
     */
    private var getBitmapCallback: (() -> Bitmap?)? = null
    private var getImagePathCallback: (() -> String?)? = null
    /**
     * Restores the crop-window edges saved before the crop screen opened; it runs only when that
     * screen returns RESULT_CANCELED.
     */
    private var cancelAction: Runnable? = null
    private var onRatioSelectedCallback: ((ImageRatio) -> Unit)? = null
    private var currentCropRatio: ImageRatio? = null
    /**
     * Slot whose image is loaded in cropView; -1 when no crop view is bound. Each deferred layout
     * callback checks it before touching the view.
     */
    private var activeSlotId: Int = -1

    /**
     * Lazy, so it is built on first use; picked images come back through the lambda into
     * setSlotImage.
     */
    private val composeDelegate: AiPhotoComposeDelegate by lazy {
        AiPhotoComposeDelegate(this) { slotId: Int, path: String -> setSlotImage(slotId, path) }
    }

    /**
     * Refreshed from AppSettings2 in resetPromptAndQuota on create, resume and every CTA click.
     * When true, generation always skips ads and quota.
     */
    private var freeAccess by mutableStateOf(AppSettings2.isVip(false))

    /**
     * Entry source from the intent; passed on to analytics and to the task screen.
     */
    private val homeFrom: String? by lazy { intent.getStringExtra("key_home_from") }

    private lateinit var aiToolGuideVideoDialog: AiToolGuideVideoDialog
    private lateinit var aiToolDescDialog: AiToolDescDialog

    /**
     * What the generate button shows and does: a text resource, an optional icon resource and the
     * action taken on click.
     */
    internal data class CtaState(val textRes: Int, val iconRes: Int?, val action: CtaAction)

    /**
     * DIRECT generates at once, AD_FLOW runs a reward ad first, and SUBSCRIBE leads to the
     * subscribe screen or the limited popup.
     */
    internal enum class CtaAction { DIRECT, AD_FLOW, SUBSCRIBE }

    /**
     * The two ways handleGenerate can continue once the images are ready.
     */
    private enum class GenerationFlow { DIRECT, AD_FLOW }

    companion object {
        private const val SLOT_ID_ORIGIN = 1
        private const val SLOT_ID_HEAD = 2
        private const val SLOT_ID_TAIL = 3
        /**
         * Request codes matched in onActivityResult to tell the single-slot crop result from the
         * two-slot head/tail crop result.
         */
        private const val REQUEST_CODE_CROP = 3234
        private const val FACE_COMBINE_REQUEST_CODE = 3235

        // The static accessors the screen's callback classes call.
        @JvmStatic fun pickSlotPhotoOf(act: AiToolVideoHugComposeAct, slotId: Int) = act.pickSlotPhoto(slotId)
        @JvmStatic fun previewSlotPhotoOf(act: AiToolVideoHugComposeAct, slotId: Int) = act.previewSlotPhoto(slotId)
        @JvmStatic fun openCropScreenOf(act: AiToolVideoHugComposeAct, slotId: Int) = act.openCropScreen(slotId)
        @JvmStatic fun storeSlotLayoutOf(act: AiToolVideoHugComposeAct, slotId: Int, layout: FrameLayout) = act.storeSlotLayout(slotId, layout)
        @JvmStatic fun removeSlotWidgetOf(act: AiToolVideoHugComposeAct, slotId: Int) = act.removeSlotWidget(slotId)
        @JvmStatic fun onPromptChangedOf(act: AiToolVideoHugComposeAct, text: String) = act.onPromptChanged(text)
        @JvmStatic fun onPromptChipClickedOf(act: AiToolVideoHugComposeAct, tagResId: Int) = act.onPromptTagClick(tagResId)
        @JvmStatic fun onRatioSelectedOf(act: AiToolVideoHugComposeAct, ratio: ImageRatio) = act.onRatioSelected(ratio)
        @JvmStatic internal fun handleCtaActionOf(act: AiToolVideoHugComposeAct, action: CtaAction) = act.onCtaClick(action)
        /**
         * Builds the cropped image list on Dispatchers.IO, returning an empty list instead of null
         * when any crop fails.
         */
        @JvmStatic suspend fun collectGenerateImagesOf(act: AiToolVideoHugComposeAct): List<String> =
            withContext(Dispatchers.IO) { act.prepareImages().orEmpty() }
    }

    /**
     * Public entry that lets outside callers set a slot's image through the same path as a picked
     * photo.
     */
    fun setSlotImageOf(slotId: Int, path: String) = setSlotImage(slotId, path)

    @Composable
    private fun AiToolVideoHugScreenPreview() {
        AiPhotoComposeTheme {
            val ratios = AspectRatioOptions.buildAllOptions().filter { it.ratio != "16:9" }
            AiToolVideoHugScreen(
                singleImagePath = null,
                duoImagePaths = listOf(null, null),
                ratios = ratios,
                selectedRatio = ratios.first(),
                prompt = "",
                promptTagResIds = emptyList(),
                isHdQuality = false,
                cropRects = emptyMap(),
                remainingQuota = null,
                onBack = {},
                onPickPhoto = {},
                onPreviewPhoto = {},
                onCropPhoto = {},
                onPromptChange = {},
                onPromptClear = {},
                onPromptTagClick = {},
                onGuideClick = {},
                onRatioSelect = {},
                onWidgetCreated = { _, _ -> },
                onWidgetDisposed = {},
                onSlotLayoutCreated = { _, _ -> },
                onSlotLayoutDisposed = {},
                onQualityChange = {},
                onPromptLimitReached = {},
                onInfoClick = {},
                ctaText = "",
                ctaIconRes = null,
                ctaEnabled = false,
                onCtaClick = {},
            )
        }
    }

    @Composable
    private fun AiVideoAddImageWidgetView(
        slotId: Int,
        imagePath: String?,
        ratio: ImageRatio,
        cropRect: RectF?,
        modifier: Modifier = Modifier,
        onWidgetCreated: (Int, AiVideoAddImageWidget) -> Unit,
        onWidgetDisposed: (Int) -> Unit,
        onSelect: () -> Unit,
        onPreview: () -> Unit,
        onCrop: () -> Unit,
    ) {
        // Keying on slotId and imagePath makes Compose drop the old AndroidView and build a new
        // widget when the path changes, so the factory runs again and registers the new widget.
        key(slotId, imagePath) {
            AndroidView(
                factory = { context ->
                    AiVideoAddImageWidget(context).apply {
                        setCardRoundedCorners(true)
                        // The factory binds the initial path, ratio and crop rect itself, because
                        // update only runs on later recompositions.
                        bindSlotWidget(this, imagePath, ratio, cropRect)
                        setOnClickListener { onSelect() }
                        getVReplaceImage().setOnClickListener { onSelect() }
                        getVBrowseImage().setOnClickListener { onPreview() }
                        getVCropImage().setOnClickListener { onCrop() }
                        // Lets the activity track this widget in slotWidgets so ratio changes and
                        // crop results can reach it.
                        onWidgetCreated(slotId, this)
                    }
                },
                modifier = modifier,
                update = { widget ->
                    bindSlotWidget(widget, imagePath, ratio, cropRect)
                    widget.getVCropImage().visibility = if (imagePath.isNullOrEmpty()) View.GONE else View.VISIBLE
                    widget.getVBrowseImage().visibility = if (imagePath.isNullOrEmpty()) View.GONE else View.VISIBLE
                },
            )
            // Keyed the same way as the AndroidView above, so the slot's registration is removed
            // when this widget leaves composition or is replaced.
            DisposableEffect(slotId, imagePath) {
                onDispose { onWidgetDisposed(slotId) }
            }
        }
    }

    @Composable
    private fun AiVideoDuoSlots(
        imagePaths: List<String?>,
        ratio: ImageRatio,
        cropRects: Map<Int, RectF>,
        modifier: Modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.ai_tool_horizontal_padding)),
        onWidgetCreated: (Int, AiVideoAddImageWidget) -> Unit,
        onWidgetDisposed: (Int) -> Unit,
        onSelect: (Int) -> Unit,
        onPreview: (Int) -> Unit,
        onCrop: (Int) -> Unit,
    ) {
        // getOrNull keeps a shorter list from throwing; a missing entry becomes an empty slot.
        // Example: with listOf("a.jpg"), head shows a.jpg and tail is empty.
        val headState = AiPhotoSlotState(SLOT_ID_HEAD, imagePaths.getOrNull(0), false, false, false)
        val tailState = AiPhotoSlotState(SLOT_ID_TAIL, imagePaths.getOrNull(1), false, false, false)
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.ai_tool_duo_slot_spacing)),
        ) {
            // Both cards take equal weight in the row and stay square, so each gets half the width
            // minus the spacing.
            AiPhotoSlotCard(
                headState,
                Modifier.weight(1f).aspectRatio(1f),
                { onSelect(SLOT_ID_HEAD) },
                { onSelect(SLOT_ID_HEAD) },
                { onPreview(SLOT_ID_HEAD) },
                { onCrop(SLOT_ID_HEAD) },
            ) {
                AiVideoAddImageWidgetView(
                    slotId = SLOT_ID_HEAD,
                    imagePath = imagePaths.getOrNull(0),
                    ratio = ratio,
                    cropRect = cropRects[SLOT_ID_HEAD],
                    modifier = Modifier.fillMaxSize(),
                    onWidgetCreated = onWidgetCreated,
                    onWidgetDisposed = onWidgetDisposed,
                    onSelect = { onSelect(SLOT_ID_HEAD) },
                    onPreview = { onPreview(SLOT_ID_HEAD) },
                    onCrop = { onCrop(SLOT_ID_HEAD) },
                )
            }
            AiPhotoSlotCard(
                tailState,
                Modifier.weight(1f).aspectRatio(1f),
                { onSelect(SLOT_ID_TAIL) },
                { onSelect(SLOT_ID_TAIL) },
                { onPreview(SLOT_ID_TAIL) },
                { onCrop(SLOT_ID_TAIL) },
            ) {
                AiVideoAddImageWidgetView(
                    slotId = SLOT_ID_TAIL,
                    imagePath = imagePaths.getOrNull(1),
                    ratio = ratio,
                    cropRect = cropRects[SLOT_ID_TAIL],
                    modifier = Modifier.fillMaxSize(),
                    onWidgetCreated = onWidgetCreated,
                    onWidgetDisposed = onWidgetDisposed,
                    onSelect = { onSelect(SLOT_ID_TAIL) },
                    onPreview = { onPreview(SLOT_ID_TAIL) },
                    onCrop = { onCrop(SLOT_ID_TAIL) },
                )
            }
        }
    }

    @Composable
    private fun AiToolQualitySection(
        isHdQuality: Boolean,
        onQualityChange: (Boolean) -> Unit,
        modifier: Modifier = Modifier,
    ) {
        // The label adds the output height: for example HD reads as the HD string plus " (720P)",
        // SD as the SD string plus " (360P)".
        val title = if (isHdQuality) {
            stringResource(R.string.ai_tool_quality_hd) + " (720P)"
        } else {
            stringResource(R.string.ai_tool_quality_sd) + " (360P)"
        }
        val descRes = if (isHdQuality) CommonR.string.quality_hd_desc else CommonR.string.quality_sd_desc
        val switchWidth = dimensionResource(CommonR.dimen.quality_switch_width)
        val switchHeight = dimensionResource(CommonR.dimen.quality_switch_height)
        val horizontalPadding = dimensionResource(R.dimen.ai_tool_horizontal_padding)
        // Dimension resources are held in dp, so they are converted to sp through the current
        // density to be used as font sizes.
        val titleSize = with(LocalDensity.current) { dimensionResource(R.dimen.ai_tool_quality_title_size).toSp() }
        val descSize = with(LocalDensity.current) { dimensionResource(R.dimen.ai_tool_quality_desc_size).toSp() }
        val textSpacing = dimensionResource(R.dimen.ai_tool_quality_text_spacing)
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding).then(modifier),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = colorResource(R.color.ai_tool_quality_title),
                    fontSize = titleSize,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.height(textSpacing))
                Text(
                    text = stringResource(descRes),
                    color = colorResource(R.color.ai_tool_quality_desc),
                    fontSize = descSize,
                )
            }
            // A platform Switch is embedded through AndroidView; factory sets its first state and
            // listener.
            AndroidView(
                factory = { context ->
                    Switch(context).apply {
                        isChecked = isHdQuality
                        setOnCheckedChangeListener { _, checked -> onQualityChange(checked) }
                    }
                },
                modifier = Modifier.size(switchWidth, switchHeight),
                update = { switch ->
                    switch.setOnCheckedChangeListener(null)
                    switch.isChecked = isHdQuality
                    switch.setOnCheckedChangeListener { _, checked -> onQualityChange(checked) }
                },
            )
        }
    }

    @Composable
    private fun AiToolVideoHugScreen(
        singleImagePath: String?,
        duoImagePaths: List<String?>,
        ratios: List<ImageRatio>,
        selectedRatio: ImageRatio,
        prompt: String,
        promptTagResIds: List<Int>,
        isHdQuality: Boolean,
        cropRects: Map<Int, RectF>,
        remainingQuota: Int?,
        onBack: () -> Unit,
        onPickPhoto: (Int) -> Unit,
        onPreviewPhoto: (Int) -> Unit,
        onCropPhoto: (Int) -> Unit,
        onPromptChange: (String) -> Unit,
        onPromptClear: () -> Unit,
        onPromptTagClick: (Int) -> Unit,
        onGuideClick: () -> Unit,
        onRatioSelect: (ImageRatio) -> Unit,
        onWidgetCreated: (Int, AiVideoAddImageWidget) -> Unit,
        onWidgetDisposed: (Int) -> Unit,
        onSlotLayoutCreated: (Int, FrameLayout) -> Unit,
        onSlotLayoutDisposed: (Int) -> Unit,
        onQualityChange: (Boolean) -> Unit,
        onPromptLimitReached: () -> Unit,
        onInfoClick: () -> Unit,
        ctaText: String,
        ctaIconRes: Int?,
        ctaEnabled: Boolean,
        onCtaClick: () -> Unit,
    ) {
        val slotSpacing = dimensionResource(R.dimen.ai_tool_slot_spacing)
        val sectionSpacing = dimensionResource(R.dimen.ai_tool_section_spacing)
        val horizontalPadding = dimensionResource(R.dimen.ai_tool_horizontal_padding)
        val contentPadding = dimensionResource(R.dimen.ai_tool_horizontal_padding)
        val promptMinHeight = dimensionResource(R.dimen.ai_tool_prompt_min_height)
        val scrollMargin = dimensionResource(R.dimen.ai_tool_scroll_margin)
        val scrollState = rememberScrollState()
        val configuration = LocalConfiguration.current
        val density = LocalDensity.current
        // Prompt position, size and bar height are measured in pixels by layout callbacks and
        // drive the keyboard scroll effect below.
        var promptFocused by remember { mutableStateOf(false) }
        var promptTop by remember { mutableStateOf(0) }
        var promptHeight by remember { mutableStateOf(0) }
        var bottomBarHeight by remember { mutableStateOf(0) }
        var extraBottomPadding by remember { mutableStateOf(0) }
        var savedScrollOffset by remember { mutableStateOf(0) }
        var scrolledForKeyboard by remember { mutableStateOf(false) }
        // Screen height in pixels, used as the bottom of the viewport when working out whether the
        // prompt box is hidden by the keyboard.
        val screenHeightPx = with(density) { configuration.screenHeightDp.dp.roundToPx() }
        val promptMinHeightPx = with(density) { promptMinHeight.roundToPx() }
        val scrollMarginPx = with(density) { scrollMargin.roundToPx() }
        // The keyboard only counts while the prompt box itself has focus, so other focused fields
        // do not trigger the scroll.
        val imeVisible = WindowInsets.ime.getBottom(density) > 0
        val keyboardVisible = promptFocused && imeVisible
        // Restarts whenever the keyboard state or the measured prompt or bar geometry changes, so
        // the scroll follows layout shifts while typing.
        LaunchedEffect(keyboardVisible, promptTop, promptHeight, bottomBarHeight) {
            if (keyboardVisible) {
                // The offset is saved only on the first run of each keyboard session, so later
                // re-runs do not overwrite the position to return to.
                if (!scrolledForKeyboard) {
                    savedScrollOffset = scrollState.value
                    scrolledForKeyboard = true
                }
                // keep the prompt box inside the visible area while the keyboard is open
                val visibleBottom = screenHeightPx - bottomBarHeight - scrollMarginPx
                // Example: screen 2000px, bar 200px, margin 40px gives visibleBottom 1760; a
                // prompt at top 1600 with height 300 ends at 1900, so 140px of padding is added
                // and the content scrolls down by 140.
                val promptBottom = promptTop + maxOf(promptHeight, promptMinHeightPx)
                if (promptBottom > visibleBottom) {
                    extraBottomPadding = promptBottom - visibleBottom
                    scrollState.animateScrollTo(scrollState.value + extraBottomPadding)
                }
            } else if (scrolledForKeyboard) {
                extraBottomPadding = 0
                scrolledForKeyboard = false
                scrollState.animateScrollTo(savedScrollOffset)
            }
        }
        var bottomPadding = dimensionResource(R.dimen.ai_tool_content_bottom_padding)
        val edgePadding = dimensionResource(R.dimen.ai_tool_horizontal_padding)
        val bottomSpacing = dimensionResource(R.dimen.ai_tool_bottom_spacing)
        val ctaBottomMargin = dimensionResource(R.dimen.ai_tool_cta_bottom_margin)
        val defaultBottomBarHeight = dimensionResource(R.dimen.ai_tool_bottom_bar_height)
        // While the keyboard scroll is active, its extra pixels replace the normal padding.
        // Otherwise padding must cover the CTA bar: for example a 72dp bar plus 16dp spacing plus
        // a 12dp margin needs 100dp, which is used when it is larger than the default.
        if (extraBottomPadding > 0) {
            bottomPadding = with(density) { extraBottomPadding.toDp() }
        } else {
            // Before the bar has been measured its height is 0, so the dimension resource stands
            // in until onGloballyPositioned reports the real height.
            val barHeight = if (bottomBarHeight > 0) with(density) { bottomBarHeight.toDp() } else defaultBottomBarHeight
            val requiredPadding = barHeight + bottomSpacing + ctaBottomMargin
            if (requiredPadding > bottomPadding) {
                bottomPadding = requiredPadding
            }
        }
        AiPhotoComposeScaffold(
            title = stringResource(R.string.ai_tool_video_hug_title),
            onBack = onBack,
            onHelp = onInfoClick,
            // The free uses left today, shown beside the title.
            topBarTrailing = remainingQuota?.let { count -> { Text(text = count.toString(), color = colorResource(R.color.ai_tool_title)) } },
            scrollState = scrollState,
            extraPadding = bottomPadding,
            bottomHint = stringResource(R.string.ai_tool_video_hug_tip),
            bottomBar = {
                if (!keyboardVisible) Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = ctaBottomMargin)
                        .onGloballyPositioned { bottomBarHeight = it.size.height },
                    contentAlignment = Alignment.Center,
                ) {
                    Button(onClick = onCtaClick, enabled = ctaEnabled) {
                        if (ctaIconRes != null) {
                            Image(painter = painterResource(ctaIconRes), contentDescription = null)
                        }
                        Text(text = ctaText)
                    }
                }
            },
            content = {
                Spacer(modifier = Modifier.height(sectionSpacing))
                when (mode) {
                    // Single mode draws one full-width square card for SLOT_ID_ORIGIN; every card
                    // action except preview and crop opens the picker.
                    AiToolVideoMode.SINGLE -> AiPhotoSlotCard(
                        AiPhotoSlotState(SLOT_ID_ORIGIN, singleImagePath, false, false, false),
                        Modifier.padding(horizontal = contentPadding).fillMaxWidth().aspectRatio(1f),
                        { onPickPhoto(SLOT_ID_ORIGIN) },
                        { onPickPhoto(SLOT_ID_ORIGIN) },
                        { onPreviewPhoto(SLOT_ID_ORIGIN) },
                        { onCropPhoto(SLOT_ID_ORIGIN) },
                    ) {
                        // The container stays empty until storeSlotLayout or loadSlotImage inserts
                        // a crop view; a tap on it picks the photo, as the card's select would.
                        AndroidView(
                            factory = { context ->
                                FrameLayout(context).also {
                                    it.setOnClickListener { onPickPhoto(SLOT_ID_ORIGIN) }
                                    // Registering the container lets storeSlotLayout and
                                    // loadSlotImage place the crop view into it.
                                    onSlotLayoutCreated(SLOT_ID_ORIGIN, it)
                                }
                            },
                            modifier = Modifier.fillMaxSize(),
                        )
                        // Keyed on Unit, so this runs only when the card leaves composition;
                        // removing the container also releases the crop view if this slot was
                        // active.
                        DisposableEffect(Unit) {
                            onDispose { onSlotLayoutDisposed(SLOT_ID_ORIGIN) }
                        }
                    }
                    // Two-slot mode shares the selected ratio and the saved rects with both
                    // widgets.
                    AiToolVideoMode.DUO -> AiVideoDuoSlots(
                        imagePaths = duoImagePaths,
                        ratio = selectedRatio,
                        cropRects = cropRects,
                        modifier = Modifier.padding(horizontal = contentPadding),
                        onWidgetCreated = onWidgetCreated,
                        onWidgetDisposed = onWidgetDisposed,
                        onSelect = onPickPhoto,
                        onPreview = onPreviewPhoto,
                        onCrop = onCropPhoto,
                    )
                }
                Spacer(modifier = Modifier.height(sectionSpacing))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding),
                    horizontalArrangement = Arrangement.spacedBy(slotSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // One clickable label per supported ratio; the selected one is bold. Equality
                    // decides which one, so a ratio equal to the selected one is highlighted too.
                    ratios.forEach { ratio ->
                        Text(
                            text = ratio.ratio,
                            color = colorResource(R.color.ai_tool_title),
                            fontWeight = if (ratio == selectedRatio) FontWeight.Bold else FontWeight.Normal,
                            modifier = Modifier.clickable { onRatioSelect(ratio) },
                        )
                    }
                    IconButton(onClick = onGuideClick) {
                        Icon(Icons.Filled.Info, contentDescription = null, tint = colorResource(R.color.ai_tool_title))
                    }
                }
                Spacer(modifier = Modifier.height(sectionSpacing))
                OutlinedTextField(
                    value = prompt,
                    onValueChange = { text ->
                        if (prompt.length >= 2000 && text.length > prompt.length) {
                            onPromptLimitReached()
                        } else {
                            onPromptChange(text)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = horizontalPadding)
                        .heightIn(min = promptMinHeight)
                        .onFocusChanged { promptFocused = it.isFocused }
                        .onGloballyPositioned {
                            // The root-relative top and the height of the box are stored for the
                            // keyboard effect above.
                            promptTop = it.positionInRoot().y.toInt()
                            promptHeight = it.size.height
                        },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = colorResource(R.color.ai_tool_title),
                        unfocusedTextColor = colorResource(R.color.ai_tool_title),
                    ),
                    trailingIcon = {
                        IconButton(onClick = onPromptClear) {
                            Icon(Icons.Filled.Close, contentDescription = null)
                        }
                    },
                )
                Spacer(modifier = Modifier.height(slotSpacing))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding),
                    horizontalArrangement = Arrangement.spacedBy(slotSpacing),
                ) {
                    // Each tag chip shows its string resource and passes its id back;
                    // onPromptTagClick maps that id to a full prompt.
                    promptTagResIds.forEach { tagResId ->
                        Text(
                            text = stringResource(tagResId),
                            color = colorResource(R.color.ai_tool_title),
                            modifier = Modifier.clickable { onPromptTagClick(tagResId) },
                        )
                    }
                }
                Spacer(modifier = Modifier.height(sectionSpacing))
                AiToolQualitySection(isHdQuality, onQualityChange)
            },
        )
    }

    /**
     * Stores the widget for its slot; if the slot already has an image, the widget's crop is
     * applied at once with the current ratio.
     */
    private fun registerSlotWidget(slotId: Int, widget: AiVideoAddImageWidget) {
        slotWidgets.put(slotId, widget)
        val existingPath = getSlotPath(slotId)
        if (!existingPath.isNullOrEmpty()) {
            widget.applyCropRect(false, selectedRatio)
        }
    }

    /**
     * Keeps the container for its slot. An empty slot is cleared; an image is loaded in a posted
     * task so the container has been laid out before the crop view is added.
     */
    private fun storeSlotLayout(slotId: Int, layout: FrameLayout) {
        slotContainers.put(slotId, layout)
        val existingPath = getSlotPath(slotId)
        if (existingPath.isNullOrEmpty()) {
            layout.removeAllViews()
        } else {
            // defer to allow layout pass
            layout.post {
                loadSlotImage(slotId, existingPath)
            }
        }
    }

    // Saved crop rect, or a centered rect matching the selected ratio (normalized 0..1)
    private fun computeSlotCropRect(slotId: Int): RectF? {
        // A saved non-empty rect wins; only when none exists is a centered rect derived from the
        // image's decoded bounds.
        val saved = cropRects[slotId]?.takeUnless { it.isEmpty }
        if (saved != null) return saved
        val path = getSlotPath(slotId) ?: return null
        // inJustDecodeBounds reads only the width and height from the file without decoding
        // pixels; a file that cannot be read leaves them at 0 or below and yields null.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val w = bounds.outWidth.toFloat()
        val h = bounds.outHeight.toFloat()
        if (w <= 0 || h <= 0) return null

        // The ratio's size pair is read as (height, width), so second is the target width.
        // Example: a size of (4, 3) gives a target width/height of 0.75.
        val tw = selectedRatio.size.second.toFloat()
        val th = selectedRatio.size.first.toFloat()
        if (th <= 0) return null
        val targetRatio = tw / th

        // Wider than the target: keep full height and center the width. Example: 1000x500 with
        // 0.75 gives cropW 375, left 312.5, so the rect is (0.3125, 0, 0.6875, 1). Otherwise keep
        // full width and center the height.
        return if (w / h > targetRatio) {
            val cropW = h * targetRatio
            val left = (w - cropW) / 2
            RectF(left / w, 0f, (left + cropW) / w, 1f)
        } else {
            val cropH = w / targetRatio
            val top = (h - cropH) / 2
            RectF(0f, top / h, 1f, (top + cropH) / h)
        }
    }

    /**
     * Maps the trimmed prompt back to the tag it came from, for analytics: "none" when empty, the
     * tag text when the prompt equals one of the six preset prompts, and "custom" for anything
     * else.
     */
    private fun getPromptEventValue(): String {
        val prompt = canvasPrompt.trim().toString()
        if (prompt.isEmpty()) {
            return "none"
        }
        return mapOf(
            getString(R.string.ai_tool_video_prompt1_1) to getString(R.string.ai_tool_video_photo1_1),
            getString(R.string.ai_tool_video_prompt1_2) to getString(R.string.ai_tool_video_photo1_2),
            getString(R.string.ai_tool_video_prompt1_3) to getString(R.string.ai_tool_video_photo1_3),
            getString(R.string.ai_tool_video_prompt2_1) to getString(R.string.ai_tool_video_photo2_1),
            getString(R.string.ai_tool_video_prompt2_2) to getString(R.string.ai_tool_video_photo2_2),
            getString(R.string.ai_tool_video_prompt2_3) to getString(R.string.ai_tool_video_photo2_3),
        )[prompt] ?: "custom"
    }

    /**
     * Setting a prompt from a tag asks for confirmation only when shouldConfirmPromptReplace says
     * the current text would be lost; otherwise it replaces at once.
     */
    private fun safeSetPromptText(prompt: String) {
        if (shouldConfirmPromptReplace(prompt)) {
            showPromptReplaceDialog { applyPromptText(prompt) }
        } else {
            applyPromptText(prompt)
        }
    }

    // Remembers the crop window edges so a cancelled crop screen can restore them
    private fun captureCropEdges() {
        // Edge coordinates are global, so they are copied into locals here; the Runnable restores
        // exactly these values later.
        val left = Edge.LEFT.coordinate
        val top = Edge.TOP.coordinate
        val right = Edge.RIGHT.coordinate
        val bottom = Edge.BOTTOM.coordinate
        cancelAction = Runnable {
            Edge.LEFT.coordinate = left
            Edge.TOP.coordinate = top
            Edge.RIGHT.coordinate = right
            Edge.BOTTOM.coordinate = bottom
        }
    }

    /**
     * Applies a rect to the crop view only while that slot is still the active one. If the view
     * has no size yet, the apply waits for the first layout that gives it a size.
     */
    private fun applyCropRectWhenLaidOut(slotId: Int, rect: RectF) {
        if (activeSlotId != slotId) return
        val view = cropView ?: return
        // A copy, so later edits to the stored rect in cropRects cannot change what is applied
        // here.
        val target = RectF(rect)
        if (view.width > 0 && view.height > 0) {
            applyCropRect(target)
            return
        }
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // Removed on the first call so the listener runs once; the apply is skipped if the
                // slot changed, the crop view was replaced, or the layout is still empty.
                v.removeOnLayoutChangeListener(this)
                if (activeSlotId == slotId && cropView === v && right > left && bottom > top) {
                    applyCropRect(target)
                }
            }
        })
    }

    /**
     * Builds the crop view for a slot from its file. A null or empty path only clears the
     * container, and a missing container stops without doing anything.
     */
    private fun loadSlotImage(slotId: Int, path: String?) {
        if (path.isNullOrEmpty()) {
            slotContainers.get(slotId)?.removeAllViews()
            return
        }
        val layout = slotContainers.get(slotId) ?: return
        // Decoded with a 1024x1024 bound, so large photos are loaded at reduced size.
        val bitmap = BitmapLoader.decodeSampled(path, 1024, 1024)
        if (bitmap == null) {
            showUploadTips()
            layout.removeAllViews()
            return
        }
        // activeSlotId is set before the crop view is inflated, because the view's layout listener
        // reads it to choose which saved rect to apply.
        activeSlotId = slotId
        inflateCropView(layout, bitmap)
        cropRects[slotId]?.takeUnless { it.isEmpty }?.let { applyCropRectWhenLaidOut(slotId, it) }
    }

    /**
     * Called from onPause: copies the live crop rect of the active slot into cropRects, so it
     * survives view rebuilds. No active slot, no crop view or an empty rect leaves the map
     * unchanged.
     */
    private fun saveCropRect() {
        val slotId = activeSlotId
        if (slotId == -1) return
        val rect = cropView?.transformRectF ?: return
        if (rect.isEmpty) return
        cropRects[slotId] = RectF(rect)
    }

    /**
     * The button needs a non-blank prompt and every slot in the current mode filled; in two-slot
     * mode both entries must be non-empty.
     */
    private fun canGenerate(): Boolean {
        val hasPrompt = !canvasPrompt.isBlank()
        val hasImages = when (mode) {
            AiToolVideoMode.SINGLE -> !singleImagePath.isNullOrEmpty()
            AiToolVideoMode.DUO -> duoImagePaths.all { !it.isNullOrEmpty() }
        }
        return hasPrompt && hasImages
    }

    /**
     * Writes the prompt capped at 2000 characters and makes it the new baseline, so promptEdited
     * starts false again for the new text.
     */
    private fun applyPromptText(prompt: String) {
        isSettingPrompt = true
        canvasPrompt = prompt.take(2000)
        lastPrompt = canvasPrompt
        promptEdited = false
        isSettingPrompt = false
    }

    /**
     * Detaches the crop view, recycles the bitmap held in its tag, and drops every callback that
     * closes over that bitmap, so none of them can touch the recycled image later.
     */
    private fun releaseCropView() {
        cropView?.let { view ->
            (view.parent as? ViewGroup)?.removeAllViews()
            (view.tag as? Bitmap)?.recycle()
            view.tag = null
        }
        cropView = null
        getBitmapCallback = null
        getImagePathCallback = null
        onRatioSelectedCallback = null
        cancelAction = null
    }

    /**
     * Drops the slot's saved rect. The single slot stops here; a widget slot re-applies its crop
     * with the current ratio so it shows the image without the old rect.
     */
    private fun clearSlot(slotId: Int) {
        cropRects.remove(slotId)
        if (slotId == SLOT_ID_ORIGIN) return
        slotWidgets.get(slotId)?.applyCropRect(false, selectedRatio)
    }

    /**
     * Crops the given bitmap to the view's current rect and saves it as PNG, returning the file
     * path or null when the rect is missing or smaller than the minimum size. The cropped bitmap
     * is recycled after saving.
     */
    private fun CropImageView.cropToFile(bitmap: Bitmap, minCropWidth: Int, minCropHeight: Int): String? {
        val rect = transformRectF
        var result: String? = null
        if (rect != null && rect.width() >= minCropWidth && rect.height() >= minCropHeight) {
            val cropped = ImageUtil.cropBitmap(bitmap, rect)
            if (cropped != null && !cropped.isRecycled) {
                val savedPath = ImageUtil.saveBitmap(context, cropped, "png", 100)
                cropped.recycle()
                result = ImageUtil.toFile(context, savedPath)?.absolutePath
            }
        }
        return result
    }

    /**
     * With no image there is nothing to crop. When the single slot owns the live crop view, the
     * crop comes from its in-memory bitmap through getImagePathCallback; otherwise the file is
     * decoded and cropped again.
     */
    private fun getSingleCropPath(): String? {
        singleImagePath ?: return null
        if (activeSlotId == SLOT_ID_ORIGIN) {
            return getImagePathCallback?.invoke()
        }
        return cropSlotImage(SLOT_ID_ORIGIN)
    }

    // Crops the slot image with its crop rect and saves it to the cache dir
    private fun cropSlotImage(slotId: Int): String? {
        // The rect is read as fractions of the image size. Example: (0.25, 0, 0.75, 1) on an
        // 800x600 bitmap gives left 200, top 0, width 400, height 600.
        val rect = computeSlotCropRect(slotId) ?: return null
        if (rect.isEmpty) return null
        val path = getSlotPath(slotId) ?: return null
        val bitmap = BitmapLoader.decodeSampled(path, 1024, 1024) ?: return null
        // Left and top are clamped inside the bitmap, and width and height to at least 1 pixel;
        // the crop size is then cut so left+width and top+height never pass the bitmap edge.
        val left = (rect.left * bitmap.width).toInt().coerceIn(0, bitmap.width - 1)
        val top = (rect.top * bitmap.height).toInt().coerceIn(0, bitmap.height - 1)
        val width = ((rect.right - rect.left) * bitmap.width).toInt().coerceAtLeast(1)
        val height = ((rect.bottom - rect.top) * bitmap.height).toInt().coerceAtLeast(1)
        val cropWidth = (width + left).coerceAtMost(bitmap.width) - left
        val cropHeight = (height + top).coerceAtMost(bitmap.height) - top
        if (cropWidth > 0 && cropHeight > 0) {
            val cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
            val file = File(cacheDir, "ai_tool_hug_" + slotId + "_" + System.currentTimeMillis() + ".jpg")
            // Saved as a timestamped JPEG name in the cache dir, so each call writes a new file.
            // Any save error gives null, and both bitmaps are recycled either way.
            return try {
                BitmapUtils.saveBitmap(cropped, file.absolutePath)
                file.absolutePath
            } catch (e: Exception) {
                null
            } finally {
                if (!cropped.isRecycled) {
                    cropped.recycle()
                }
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }
        // Reached only when the clamped size is not positive; the decoded bitmap is still recycled
        // before returning null.
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        return null
    }

    /**
     * Asks for confirmation only when the current prompt is non-empty and differs from the new one
     * after trimming. Then two-slot mode with edited slots always asks; otherwise it asks only if
     * the user has edited the prompt by hand.
     */
    private fun shouldConfirmPromptReplace(newPrompt: String): Boolean {
        val current = canvasPrompt.trim().toString()
        if (current.isNotEmpty() && current != newPrompt.trim().toString()) {
            return if (mode == AiToolVideoMode.DUO && isSlotsEdited) true else promptEdited
        }
        return false
    }

    /**
     * Order matters here: free access always wins. isHdSelected is the HD switch state written by
     * onQualityChange, and it shows the upgrade CTA. An exhausted quota keeps the ad icon but
     * routes to SUBSCRIBE.
     */
    private fun buildCtaState(): CtaState = when {
        // Example: a non-free user with SD selected and 0 uses left gets the ad icon with
        // SUBSCRIBE; with 2 uses left the same user gets AD_FLOW.
        freeAccess -> CtaState(R.string.ai_tool_generate, null, CtaAction.DIRECT)
        isHdSelected -> CtaState(R.string.ai_tool_upgrade, R.drawable.ic_cta_vip, CtaAction.SUBSCRIBE)
        remainingQuota <= 0 -> CtaState(R.string.ai_tool_generate, R.drawable.ic_cta_ad, CtaAction.SUBSCRIBE)
        else -> CtaState(R.string.ai_tool_generate, R.drawable.ic_cta_ad, CtaAction.AD_FLOW)
    }

    /**
     * The dialog is created on first use if onCreate has not built it yet, and then reused.
     */
    internal fun showGuideDialog() {
        if (!::aiToolGuideVideoDialog.isInitialized) {
            aiToolGuideVideoDialog = createAiToolGuideVideoDialog(
                this,
                CommonR.raw.ai_tool_guide,
                CommonR.drawable.ai_tool_guide_cover,
            )
        }
        aiToolGuideVideoDialog.show()
    }

    private fun showUploadTips() {
        ToastUtil.showToast(this, R.string.ai_photo_tips_upload)
    }

    /**
     * The action runs only on confirm; cancel, close and dismiss do nothing, so the prompt stays.
     * Button texts are set after show().
     */
    private fun showPromptClearDialog(action: () -> Unit) {
        val dialog = ConfirmDialog(getString(R.string.ai_tool_prompt_clear_confirm), this)
        dialog.setListener(object : BaseDialog.Listener {
            override fun onConfirm() {
                action()
            }

            override fun onCancel() {}

            override fun onClose() {}

            override fun onDismiss() {}
        })
        dialog.show()
        dialog.setCancelText(getString(CommonR.string.dialog_cancel))
        dialog.setConfirmText(getString(CommonR.string.dialog_confirm))
    }

    /**
     * Same lazy create-then-show pattern as the guide dialog.
     */
    internal fun showDescDialog() {
        if (!::aiToolDescDialog.isInitialized) {
            aiToolDescDialog = createAiToolDescDialog(this)
        }
        aiToolDescDialog.show()
    }

    internal fun showMaxLengthToast() {
        ToastUtil.showToast(this, R.string.ve_tips_max_number_2000)
    }

    /**
     * Same confirm-only pattern as the clear dialog; here the action replaces the prompt with a
     * tag's text.
     */
    private fun showPromptReplaceDialog(action: () -> Unit) {
        val dialog = ConfirmDialog(getString(R.string.ai_tool_prompt_replace_confirm), this)
        dialog.setListener(object : BaseDialog.Listener {
            override fun onConfirm() {
                action()
            }

            override fun onCancel() {}

            override fun onClose() {}

            override fun onDismiss() {}
        })
        dialog.show()
        dialog.setCancelText(getString(CommonR.string.dialog_cancel))
        dialog.setConfirmText(getString(CommonR.string.dialog_confirm))
    }

    /**
     * Shown when the free quota is used up or a SUBSCRIBE action is taken without HD. Only the
     * positive button does anything: it opens the subscribe screen.
     */
    private fun showLimitedPopup() {
        val dialog = LimitedPopupDialog(getString(R.string.ai_tool_limited_content), "120", this, "121")
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                openSubscribe()
            }

            override fun onNegative() {}

            override fun onExtra() {}

            override fun onDismiss() {}
        }
        AnalyticsTracker.trackEvent("aivideo_limitedpop_show")
        dialog.show()
        dialog.setConfirmText(getString(R.string.ai_tool_upgrade))
    }

    /**
     * Sends the generate click to several event names. The mode decides phototype "1" or "2" and
     * type "aivideo" or "transformation", and the HD switch decides "720p" or "360p".
     */
    private fun trackGenerateClick() {
        AnalyticsTracker.trackEventWithParams(
            "aivideo_template_generate",
            mapOf(
                "templates" to templateItem.getIdentifier(),
                "phototype" to if (mode == AiToolVideoMode.SINGLE) "1" else "2",
            ),
        )
        AnalyticsTracker.trackEventWithParams("ratio_click", mapOf("ratio" to ratioEventValue(selectedRatio)))
        AnalyticsTracker.trackEventWithParams(
            "tools_aivideo_generate_click",
            mapOf(
                "templates" to templateItem.getIdentifier(),
                "type" to if (mode == AiToolVideoMode.SINGLE) "aivideo" else "transformation",
                "model" to if (isHdSelected) "720p" else "360p",
                "homefrom" to AiPhotoHelper.getTemplateCategoryName(templateItem),
                "prompt" to getPromptEventValue(),
            ),
        )
        // Counts filled slots: 0 or 1 in single mode, 0 to 2 in two-slot mode.
        val uploadNum = when (mode) {
            AiToolVideoMode.SINGLE -> if (singleImagePath.isNullOrEmpty()) 0 else 1
            AiToolVideoMode.DUO -> duoImagePaths.count { !it.isNullOrEmpty() }
        }
        val params = TemplateEventHelper.buildTemplateParams(templateItem)
        params["uploadNum"] = uploadNum.toString()
        // Falls back to "1:1" when no crop ratio has been recorded yet.
        params["ratio"] = currentCropRatio?.ratio ?: "1:1"
        params["resolution"] = if (!isHdSelected) "360p" else "720p"
        homeFrom?.let { params["homefrom"] = it }
        TemplateEventHelper.logEvent("tools_generate_click", params)
        AnalyticsTracker.trackEventWithParams("tools_generate_click", params)
    }

    /**
     * Resolves a slot id to its current image path; unknown ids give null, which callers treat as
     * an empty slot.
     */
    private fun getSlotPath(slotId: Int): String? = when (slotId) {
        SLOT_ID_ORIGIN -> singleImagePath
        SLOT_ID_HEAD -> duoImagePaths.getOrNull(0)
        SLOT_ID_TAIL -> duoImagePaths.getOrNull(1)
        else -> null
    }

    private fun trackReplacePhotoClick() {
        AnalyticsTracker.trackEventWithParams(
            "tools_ratio_photo_replace_click",
            mapOf("templates" to templateItem.getIdentifier()),
        )
    }

    /**
     * Head and tail slots in two-slot mode go to the combined head/tail crop screen instead. Other
     * slots need an image and open the full-screen crop for that one file.
     */
    private fun openCropScreen(slotId: Int) {
        if (mode == AiToolVideoMode.DUO && (slotId == SLOT_ID_HEAD || slotId == SLOT_ID_TAIL)) {
            openFaceCombine()
            return
        }
        val path = getSlotPath(slotId)
        if (path.isNullOrEmpty()) {
            ToastUtil.showToast(this, R.string.ai_photo_tips_upload)
            return
        }
        // Remembered so onActivityResult knows which slot the returned rect belongs to.
        pendingSlotId = slotId
        // If this slot's crop view is live, its current rect is copied into cropRects first so the
        // crop screen opens on what the user sees.
        if (slotId == activeSlotId) {
            cropView?.transformRectF?.let { cropRects[slotId] = RectF(it) }
        }
        // The current edges are captured before leaving, so a cancelled crop can put them back.
        captureCropEdges()
        val builder = Router.getInstance().build("/edit/fullscreen_crop")
        builder.withString("key_singlegallery_path", path)
        // The crop page reads the pair as (width, height); the ratio keeps it as (height, width).
        builder.withSerializable("template_ratio", selectedRatio.size.let { it.second to it.first })
        // A saved rect is passed as the starting crop; without one the crop screen gets only the
        // path and the ratio.
        cropRects[slotId]?.let { builder.withParcelable("key_crop_image_rect", it) }
        ActivityRouter.navigateForResult(builder, this, REQUEST_CODE_CROP)
    }

    private fun trackPageShow() {
        AiPhotoHelper.trackToolsEditShow(templateItem, homeFrom)
    }

    /**
     * Checks that the inputs are complete, tracks the click, then prepares the cropped files off
     * the main thread while a loading dialog shows.
     */
    private fun handleGenerate(flow: GenerationFlow) {
        if (!canGenerate()) {
            ToastUtil.showToast(this, R.string.ai_photo_tips_upload)
            return
        }
        trackGenerateClick()
        lifecycleScope.launch {
            showLoadingDialog()
            val images = withContext(Dispatchers.IO) { prepareImages() }
            dismissLoadingDialog()
            // Any failed crop gives null or an empty list and stops with the upload tip; the task
            // screen is not opened.
            if (images.isNullOrEmpty()) {
                ToastUtil.showToast(this@AiToolVideoHugComposeAct, R.string.ai_photo_tips_upload)
                return@launch
            }
            templateItem.prompt = canvasPrompt.trim().toString()
            // Quality is stored as 2 for HD and 1 for SD on the template passed to the task
            // screen.
            templateItem.quality = if (isHdSelected) 2 else 1
            val openTask = Runnable { openFaceCombineTask(images) }
            when (flow) {
                GenerationFlow.DIRECT -> openTask.run()
                // In the ad flow, a use is consumed and the counter refreshed only inside the
                // reward callback, before the task screen opens.
                GenerationFlow.AD_FLOW -> showRewardAd {
                    quotaManager.consume()
                    refreshQuota()
                    openTask.run()
                }
            }
        }
    }

    /**
     * When the container of the active slot goes away, the crop view is released too and no slot
     * is left active.
     */
    private fun removeSlotLayout(slotId: Int) {
        slotContainers.remove(slotId)
        if (activeSlotId == slotId) {
            releaseCropView()
            activeSlotId = -1
        }
    }

    private fun pickSlotPhoto(slotId: Int) {
        trackReplacePhotoClick()
        composeDelegate.pickImage(slotId, templateItem)
    }

    private fun removeSlotWidget(slotId: Int) {
        slotWidgets.remove(slotId)
    }

    private fun previewSlotPhoto(slotId: Int) {
        composeDelegate.previewImage(getSlotPath(slotId))
    }

    /**
     * Stores a copy of a non-empty rect. For the single slot it is applied to the crop view at
     * once and again after the next layout; widget slots re-apply their crop with the current
     * ratio. A null or empty rect removes the saved crop instead.
     */
    private fun applySlotCrop(slotId: Int, rect: RectF?) {
        if (rect != null && !rect.isEmpty) {
            val cropRect = RectF(rect)
            cropRects[slotId] = cropRect
            if (slotId == SLOT_ID_ORIGIN) {
                if (activeSlotId == slotId) {
                    applyCropRectWhenLaidOut(slotId, cropRect)
                    // A second pass after the next layout covers a relayout that happens after the
                    // first apply, such as on return from the crop screen.
                    reapplyCropRectOnNextLayout(slotId)
                }
            } else {
                slotWidgets.get(slotId)?.applyCropRect(false, selectedRatio)
            }
        } else {
            cropRects.remove(slotId)
            if (slotId == SLOT_ID_ORIGIN) return
            slotWidgets.get(slotId)?.applyCropRect(false, selectedRatio)
        }
    }

    /**
     * Free access and quota are read again first, because the action passed in was chosen at the
     * last composition and may be out of date.
     */
    private fun onCtaClick(action: CtaAction) {
        resetPromptAndQuota()
        // Free access overrides the passed action and always generates directly.
        if (freeAccess) {
            handleGenerate(GenerationFlow.DIRECT)
            return
        }
        when (action) {
            // SUBSCRIBE opens the subscribe screen when HD caused it; otherwise, as with an empty
            // quota, it shows the limited popup.
            CtaAction.SUBSCRIBE -> if (isHdSelected) openSubscribe() else showLimitedPopup()
            CtaAction.DIRECT -> handleGenerate(GenerationFlow.DIRECT)
            CtaAction.AD_FLOW -> {
                // The count is read again just before the ad flow, so a quota used up since the
                // last composition shows the popup instead of an ad.
                val remaining = quotaManager.remainingCount()
                remainingQuota = remaining
                if (remaining <= 0) {
                    showLimitedPopup()
                } else {
                    handleGenerate(GenerationFlow.AD_FLOW)
                }
            }
        }
    }

    private fun refreshQuota() {
        remainingQuota = quotaManager.remainingCount()
    }

    /**
     * Clearing also resets the baseline, so the next tag can replace an empty prompt without
     * confirmation.
     */
    private fun clearPrompt() {
        canvasPrompt = ""
        lastPrompt = ""
        promptEdited = false
    }

    /**
     * An empty path resets the widget. A different path is loaded; the same path is not loaded
     * again, so each recomposition only re-applies the crop with the given ratio.
     */
    private fun bindSlotWidget(widget: AiVideoAddImageWidget, path: String?, ratio: ImageRatio, cropRect: RectF?) {
        if (path.isNullOrEmpty()) {
            widget.reset()
            return
        }
        if (widget.imagePath != path) {
            widget.loadImage(path, false)
        }
        widget.applyCropRect(false, ratio)
    }

    /**
     * A blank prompt is cleared at once; otherwise the user must confirm in a dialog first.
     */
    internal fun handlePromptClearRequest() {
        if (canvasPrompt.isBlank()) {
            clearPrompt()
            return
        }
        showPromptClearDialog { clearPrompt() }
    }

    private fun onPromptChanged(text: String) {
        // During applyPromptText the text is taken as is, with no toast and no edit tracking.
        if (isSettingPrompt) {
            canvasPrompt = text
            return
        }
        // The toast shows only when the new text is over 2000 characters and longer than before.
        // Example: pasting 150 characters into 1990 gives 2140, so the toast shows and 2000
        // characters are kept.
        if (text.length > 2000 && text.length > canvasPrompt.length) {
            ToastUtil.showToast(this, R.string.ve_tips_max_number_2000)
        }
        canvasPrompt = text.take(2000)
        // Marks the prompt as edited only when it differs from a non-empty baseline; typing into a
        // prompt that started empty does not set the flag.
        if (lastPrompt.isNotEmpty() && canvasPrompt != lastPrompt) {
            promptEdited = true
        }
    }

    private fun onPromptTagClick(tagResId: Int) {
        // Tags with no mapped prompt, or a blank prompt, are ignored and nothing is tracked.
        val prompt = getPromptByTag(tagResId)?.takeUnless { it.isBlank() } ?: return
        AnalyticsTracker.trackEventWithParams("tools_aivideo_prompt_click", mapOf("prompt" to getString(tagResId)))
        safeSetPromptText(prompt)
    }

    /**
     * Updates the ratio state, refreshes every widget to it, records it as the crop ratio used in
     * analytics, and lets a live crop view rebuild its path callback.
     */
    private fun onRatioSelected(ratio: ImageRatio) {
        selectedRatio = ratio
        updateWidgetRatios(ratio)
        currentCropRatio = ratio
        onRatioSelectedCallback?.invoke(ratio)
        AnalyticsTracker.trackEventWithParams(
            "tools_aivideo_ratio_click",
            mapOf(
                "type" to if (mode == AiToolVideoMode.SINGLE) {
                    "aivideo"
                } else {
                    "transformation"
                },
                "ratio" to ratioEventValue(ratio),
            ),
        )
    }

    /**
     * The previous crop view, if any, is detached and its bitmap recycled first, so only one crop
     * view and bitmap stay alive.
     */
    private fun inflateCropView(layout: FrameLayout, bitmap: Bitmap) {
        cropView?.let { oldView ->
            (oldView.parent as? ViewGroup)?.removeAllViews()
            (oldView.tag as? Bitmap)?.recycle()
            oldView.tag = null
        }
        val view = CropImageView(this).apply {
            setImageBitmap(bitmap)
            // The bitmap is kept in the tag so releaseCropView and the next inflate can recycle
            // it.
            tag = bitmap
            setGuidelines(0)
            val color = ContextCompat.getColor(this@AiToolVideoHugComposeAct, R.color.crop_mask_background)
            setCropMaskBackgroundColor(color)
            setOverlayBackground(ColorUtils.setAlphaComponent(color, (0.75f * 255).toInt()))
            setSizeTextVisible(false)
            // Crop and image touch are off, so this view only shows the crop; rects change only
            // through applyCropRect.
            setCropTouchEnabled(false)
            setImageTouchEnabled(false)
            val params = FrameLayout.LayoutParams(-1, -1)
            params.gravity = Gravity.CENTER
            layout.removeAllViews()
            layout.addView(this, params)
            // Each ratio change rebuilds the path callback: with a saved non-empty rect for the
            // active slot it crops the in-memory bitmap from the view; otherwise it falls back to
            // cropSlotImage from the file.
            val ratioCallback: (ImageRatio) -> Unit = {
                getImagePathCallback = {
                    val slotId = activeSlotId
                    if (cropRects[slotId]?.isEmpty == false) cropToFile(bitmap, 0, 0) else cropSlotImage(slotId)
                }
            }
            onRatioSelectedCallback = ratioCallback
            // Run once here with the current ratio, so getImagePathCallback is set before any
            // ratio is picked.
            currentCropRatio?.let { ratioCallback(it) }
            getBitmapCallback = { bitmap }
            // Runs on every layout with a non-zero size, so the saved rect is mapped again
            // whenever the view's size changes; it is skipped once this view is replaced or no
            // slot is active.
            addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
                if (right > left && bottom > top) {
                    if (cropView !== this) return@addOnLayoutChangeListener
                    val slotId = activeSlotId
                    if (slotId == -1) return@addOnLayoutChangeListener
                    cropRects[slotId]?.takeUnless { it.isEmpty }?.let { applyCropRect(RectF(it)) }
                }
            }
        }
        cropView = view
    }

    private fun maybeShowGuideOnLaunch() {
        AiPhotoHelper.showGuideIfNeeded { showGuideDialog() }
    }

    /**
     * Calls onBeforeNavigate, then opens the task screen with the cropped paths, the template and
     * the entry extras.
     */
    private fun openFaceCombineTask(images: List<String>) {
        onBeforeNavigate()
        val postcard = Router.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "custom_aivideo")
            .withStringArrayList("intent_photo_path", ArrayList(images))
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_home_from", homeFrom)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
        ActivityRouter.navigate(postcard, this)
    }

    /**
     * The path is stored first so getSlotPath sees the new image. The single slot then rebuilds
     * its crop view, and last the old rect is dropped so it does not carry over to the new image.
     */
    private fun setSlotImage(slotId: Int, path: String) {
        isSlotsEdited = true
        when (slotId) {
            SLOT_ID_ORIGIN -> singleImagePath = path
            SLOT_ID_HEAD -> duoImagePaths[0] = path
            SLOT_ID_TAIL -> duoImagePaths[1] = path
        }
        if (slotId == SLOT_ID_ORIGIN) {
            loadSlotImage(SLOT_ID_ORIGIN, path)
        }
        clearSlot(slotId)
    }

    /**
     * Needs both images; missing rects default to the full image (0,0,1,1). The rects are copies,
     * so the crop screen cannot change the stored ones.
     */
    private fun openFaceCombine() {
        val headPath = duoImagePaths.getOrNull(0)
        val tailPath = duoImagePaths.getOrNull(1)
        if (!headPath.isNullOrEmpty() && !tailPath.isNullOrEmpty()) {
            val headRect = RectF(cropRects[SLOT_ID_HEAD] ?: RectF(0f, 0f, 1f, 1f))
            val tailRect = RectF(cropRects[SLOT_ID_TAIL] ?: RectF(0f, 0f, 1f, 1f))
            val info = HugProcessInfo.create(headPath, headRect, tailPath, tailRect)
            val intent = Intent(this, HeadTailCropActivity::class.java)
            intent.putExtra("key_dance_info_process", info)
            intent.putExtra("KEY_INIT_TYPE", 36)
            intent.putExtra("initial_crop_ratio_name", selectedRatio.ratio)
            startActivityForResult(intent, FACE_COMBINE_REQUEST_CODE)
            return
        }
        ToastUtil.showToast(this, R.string.ai_photo_tips_upload)
    }

    /**
     * Opens the subscribe screen, tagging the source with the template identifier, or with an
     * empty suffix when there is none.
     */
    private fun openSubscribe() {
        val postcard = Router.getInstance().build("/other/subscribe")
        val templateName = templateItem.getIdentifier()
        val target = postcard.withString("open_from", "ai_video_" + (templateName ?: ""))
        ActivityRouter.navigate(target, this)
    }

    /**
     * Single mode returns one path and two-slot mode returns head then tail. Any failed crop makes
     * the whole result null, so a partial list is never returned.
     */
    private fun prepareImages(): List<String>? {
        return if (mode == AiToolVideoMode.SINGLE) {
            val path = getSingleCropPath() ?: return null
            listOf(path)
        } else {
            val headPath = cropSlotImage(SLOT_ID_HEAD) ?: return null
            val tailPath = cropSlotImage(SLOT_ID_TAIL) ?: return null
            listOf(headPath, tailPath)
        }
    }

    /**
     * Maps a tag chip's string id to its full prompt text; ids outside the six tags give null.
     */
    private fun getPromptByTag(tagResId: Int): String? = when (tagResId) {
        R.string.ai_tool_video_photo1_1 -> getString(R.string.ai_tool_video_prompt1_1)
        R.string.ai_tool_video_photo1_2 -> getString(R.string.ai_tool_video_prompt1_2)
        R.string.ai_tool_video_photo1_3 -> getString(R.string.ai_tool_video_prompt1_3)
        R.string.ai_tool_video_photo2_1 -> getString(R.string.ai_tool_video_prompt2_1)
        R.string.ai_tool_video_photo2_2 -> getString(R.string.ai_tool_video_prompt2_2)
        R.string.ai_tool_video_photo2_3 -> getString(R.string.ai_tool_video_prompt2_3)
        else -> null
    }

    /**
     * Single mode offers the three photo1 tags and two-slot mode the three photo2 tags; the same
     * ids are the keys of getPromptByTag.
     */
    private fun getSlotResIds(mode: AiToolVideoMode): List<Int> = if (mode == AiToolVideoMode.SINGLE) {
        listOf(
            R.string.ai_tool_video_photo1_1,
            R.string.ai_tool_video_photo1_2,
            R.string.ai_tool_video_photo1_3,
        )
    } else {
        listOf(
            R.string.ai_tool_video_photo2_1,
            R.string.ai_tool_video_photo2_2,
            R.string.ai_tool_video_photo2_3,
        )
    }

    /**
     * One-shot listener for the next layout; it is skipped after the activity is destroyed or when
     * the slot or view has changed, and then it applies the saved rect.
     */
    private fun reapplyCropRectOnNextLayout(slotId: Int) {
        val view = cropView ?: return
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                v.removeOnLayoutChangeListener(this)
                if (!isActivityDestroyed() && activeSlotId == slotId && cropView === v) {
                    cropRects[slotId]?.takeUnless { it.isEmpty }?.let {
                        applyCropRectWhenLaidOut(slotId, RectF(it))
                    }
                }
            }
        })
    }

    // Maps a rect in bitmap pixels onto the crop window edges of the crop view
    private fun applyCropRect(rect: RectF) {
        val bitmap = getBitmapCallback?.invoke() ?: return
        val view = cropView ?: return
        // Finds where the bitmap is drawn inside the view, accounting for the border stroke width,
        // to scale between bitmap and view coordinates.
        val bitmapRect = ImageViewUtil.getBitmapRect(bitmap, view, PaintUtil.newBorderPaint(this).strokeWidth)
        // Example: a 2000px-wide bitmap drawn 500px wide gives scaleX 4, so a rect left of 400
        // maps to 100 plus the drawn left offset.
        val scaleX = bitmap.width * 1.0f / bitmapRect.width()
        val scaleY = bitmap.height * 1.0f / bitmapRect.height()
        val width = rect.width() / scaleX
        val height = rect.height() / scaleY
        val left = rect.left / scaleX + bitmapRect.left
        val top = rect.top / scaleY + bitmapRect.top
        Edge.LEFT.coordinate = left
        Edge.TOP.coordinate = top
        Edge.RIGHT.coordinate = left + width
        Edge.BOTTOM.coordinate = top + height
    }

    /**
     * Walks the SparseArray by index: slots without an image reset their widget, and the others
     * re-apply their crop with the new ratio.
     */
    private fun updateWidgetRatios(ratio: ImageRatio) {
        for (i in 0 until slotWidgets.size()) {
            val id = slotWidgets.keyAt(i)
            val widget = slotWidgets.valueAt(i)
            if (widget != null) {
                val path = getSlotPath(id)
                if (path.isNullOrEmpty()) {
                    widget.reset()
                } else {
                    widget.applyCropRect(false, ratio)
                }
            }
        }
    }

    /**
     * Reads the free-access flag and the remaining count again, so the CTA reflects changes made
     * elsewhere, such as a subscription.
     */
    private fun resetPromptAndQuota() {
        freeAccess = AppSettings2.isVip(false)
        refreshQuota()
    }

    /**
     * Called on resume: the single slot reloads its crop view in a posted task, or clears it if
     * the slot is empty; two-slot widgets refresh to the selected ratio.
     */
    private fun restoreSlotViews() {
        when (mode) {
            AiToolVideoMode.SINGLE -> {
                val path = getSlotPath(SLOT_ID_ORIGIN)
                val layout = slotContainers.get(SLOT_ID_ORIGIN)
                if (path.isNullOrEmpty()) {
                    layout?.removeAllViews()
                    return
                }
                layout?.post { loadSlotImage(SLOT_ID_ORIGIN, path) }
            }
            AiToolVideoMode.DUO -> updateWidgetRatios(selectedRatio)
        }
    }

    /**
     * Route path this activity is registered under.
     */
    override fun routePath(): String = "/edit/aiphoto_ai_tool_hug"

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The delegate sees every result first; picked images reach setSlotImage through the
        // lambda given to it.
        composeDelegate.handleActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == RESULT_OK) {
                // From API 33 the typed getParcelableExtra overload is used; older versions use
                // the deprecated untyped one.
                val rect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data?.getParcelableExtra("key_crop_image_rect", RectF::class.java)
                } else {
                    data?.getParcelableExtra("key_crop_image_rect")
                }
                // An OK result without a rect changes nothing; with a rect it is applied to the
                // slot that opened the crop.
                if (rect != null) {
                    val slotId = pendingSlotId
                    if (slotId != -1) {
                        applySlotCrop(slotId, rect)
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled crop puts back the edges captured before the crop screen opened.
                cancelAction?.run()
            }
            // Both are cleared after any crop result, so a later result cannot reach a stale slot.
            cancelAction = null
            pendingSlotId = -1
        }
        // Head and tail results are handled one by one: a missing extra leaves that slot's path or
        // rect as it was.
        if (requestCode == FACE_COMBINE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            val headPath = data.getStringExtra("head_image_path")
            val tailPath = data.getStringExtra("tail_image_path")
            val headRect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelableExtra("head_crop_rect", RectF::class.java)
            } else {
                data.getParcelableExtra("head_crop_rect")
            }
            val tailRect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelableExtra("tail_crop_rect", RectF::class.java)
            } else {
                data.getParcelableExtra("tail_crop_rect")
            }
            if (headPath != null) {
                duoImagePaths[0] = headPath
            }
            if (tailPath != null) {
                duoImagePaths[1] = tailPath
            }
            if (headRect != null) {
                applySlotCrop(SLOT_ID_HEAD, headRect)
            }
            if (tailRect != null) {
                applySlotCrop(SLOT_ID_TAIL, tailRect)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing template extra falls back to a new TemplateItem, and its prompt seeds the text
        // field and the baseline.
        val item = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info") ?: TemplateItem()
        templateItem = item
        canvasPrompt = item.prompt ?: ""
        lastPrompt = canvasPrompt
        promptEdited = false
        // The initial ratio is recorded so analytics and the first crop view have a ratio before
        // any is picked.
        currentCropRatio = selectedRatio
        resetPromptAndQuota()

        // Both dialogs are built up front, so their isInitialized checks elsewhere normally find
        // them ready.
        aiToolGuideVideoDialog = createAiToolGuideVideoDialog(
            this,
            CommonR.raw.ai_tool_guide,
            CommonR.drawable.ai_tool_guide_cover,
        )

        aiToolDescDialog = createAiToolDescDialog(this)

        trackPageShow()

        setContent {
            AiPhotoComposeTheme {
                // Computed during composition from the state fields, so the CTA updates when
                // quota, free access or the HD switch change.
                val ctaState = buildCtaState()
                AiToolVideoHugScreen(
                    singleImagePath = singleImagePath,
                    duoImagePaths = duoImagePaths,
                    ratios = supportedRatios,
                    selectedRatio = selectedRatio,
                    prompt = canvasPrompt,
                    promptTagResIds = getSlotResIds(mode),
                    isHdQuality = isHdSelected,
                    cropRects = cropRects,
                    remainingQuota = remainingQuota,
                    onBack = { finish() },
                    onPickPhoto = ::pickSlotPhoto,
                    onPreviewPhoto = ::previewSlotPhoto,
                    onCropPhoto = ::openCropScreen,
                    onPromptChange = ::onPromptChanged,
                    onPromptClear = ::handlePromptClearRequest,
                    onPromptTagClick = ::onPromptTagClick,
                    onGuideClick = ::showGuideDialog,
                    onRatioSelect = ::onRatioSelected,
                    onWidgetCreated = ::registerSlotWidget,
                    onWidgetDisposed = ::removeSlotWidget,
                    onSlotLayoutCreated = ::storeSlotLayout,
                    onSlotLayoutDisposed = ::removeSlotLayout,
                    onQualityChange = { isHdSelected = it },
                    onPromptLimitReached = ::showMaxLengthToast,
                    onInfoClick = ::showDescDialog,
                    ctaText = stringResource(ctaState.textRes),
                    ctaIconRes = ctaState.iconRes,
                    ctaEnabled = canGenerate(),
                    onCtaClick = { onCtaClick(ctaState.action) },
                )
            }
        }

        maybeShowGuideOnLaunch()
    }

    /**
     * Dismisses any open dialog, releases the crop view and its bitmap, and empties every slot map
     * and pending id.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::aiToolGuideVideoDialog.isInitialized) {
            aiToolGuideVideoDialog.dismiss()
        }
        if (::aiToolDescDialog.isInitialized) {
            aiToolDescDialog.dismiss()
        }
        releaseCropView()
        slotWidgets.clear()
        slotContainers.clear()
        cropRects.clear()
        cancelAction = null
        activeSlotId = -1
        pendingSlotId = -1
    }

    override fun onPause() {
        // The live crop rect is saved before the activity pauses, so restoreSlotViews on resume
        // can reapply it to the rebuilt view.
        saveCropRect()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Quota and free access are read again first, then the slot views are rebuilt from the
        // saved paths and rects.
        resetPromptAndQuota()
        restoreSlotViews()
    }
}
