/*
 * Runs a Compose screen where the user picks photos for an AI video template, adjusts their crop
 * and aspect ratio, and starts generation. Images live in four numbered slots: slots 1 and 2 hold
 * the pair used in solo mode, slot 3 holds the single image of multi mode, and slot 4 holds the
 * image for all other templates. Slots 3 and 4 are shown in one touch-disabled CropImageView, and
 * each slot's crop rectangle is kept in decoded-bitmap pixels and round-trips through a fullscreen
 * crop page. handleGenerate checks network, inputs and limits, then either stitches slots 1 and 2
 * or collects cropped files, adds a downloaded last frame for frame templates, and routes through
 * ads or the free-use counter to the face fusion task. onCreate must set templateItem before any
 * other method runs, because almost every check reads it.
 */
package com.cydelor.edit.aiphoto

import app.analytics.AnalyticsTracker
import android.app.Activity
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
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.ImagePreviewDialog
import com.cydelor.base.engine.applyAlpha
import com.cydelor.base.getIdentifier
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.edit.R
import com.cydelor.edit.StringRes
import com.cydelor.edit.adapter.ExampleType
import com.cydelor.edit.aiphoto.components.AiPhotoComposeTheme
import com.cydelor.edit.aiphoto.components.AiPhotoComposeDelegate
import com.cydelor.edit.aiphoto.components.AiPhotoComposeMode
import com.cydelor.edit.aiphoto.components.AspectRatioOptions
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.cydelor.editor.util.ImageUtil
import cropper.ImageViewUtil
import cropper.PaintUtil
import imaging.BitmapLoader
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.editor.effect.ImageRatio
import ratio.toIdentifier
import navigation.NavigationIntentBuilder
import listener.AudioPickListener as RouteProvider
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.io.File

open class AiPhotoVideoHugComposeAct : AiPhotoRewardAdActivity(), RouteProvider {
    companion object {}

    override val logTag: String = "AiPhotoVideoHugComposeAct"
    override val sceneKey: String = "39"

    private lateinit var templateItem: TemplateItem
    /**
     * Paths for slots 1 and 2, at list positions 0 and 1; null means the slot is still empty.
     */
    private val slotPaths = mutableStateListOf<String?>(null, null)
    private val slot3Path = mutableStateOf<String?>(null)
    private val slot4Path = mutableStateOf<String?>(null)
    private val composeMode = mutableStateOf(AiPhotoComposeMode.SOLO)
    /**
     * Every ratio option the screen offers; composeStateItem always holds one of these.
     */
    private val composeItems = AspectRatioOptions.buildAllOptions()
    /**
     * Starts at the first option only so the state has a value; onCreate replaces it with the
     * template's pick.
     */
    private val composeStateItem = mutableStateOf<ImageRatio>(composeItems.first())
    /**
     * Keyed by slot index (1 to 4) and filled by bindSlotLayoutInternal when Compose hands over
     * each slot's container.
     */
    private val slotLayouts = SparseArray<FrameLayout>()
    /**
     * Crop rectangles by slot index, in pixels of the bitmap decoded at the 1024 x 1024 target. An
     * entry is dropped when its slot gets a new image.
     */
    private val cropRects = mutableMapOf<Int, RectF>()
    /**
     * Slot whose fullscreen crop is open; -1 when none is pending. It is reset after every result
     * with the crop request code.
     */
    private var pendingSlotId = -1
    /**
     * Slot currently shown in cropImageView, or -1. Only one slot owns the crop view at a time.
     */
    private var activeSlot = -1
    private var cropImageView: CropImageView? = null
    /**
     * Applies a ratio to the current crop view; rebuilt each time a crop view is inflated and
     * cleared on release.
     */
    private var cropCallback: ((ImageRatio) -> Unit)? = null
    /**
     * bitmapProvider and pathProvider are bound to the current crop view and its bitmap, so they
     * go stale together and are cleared together.
     */
    private var bitmapProvider: (() -> Bitmap?)? = null
    private var pathProvider: (() -> String?)? = null
    /**
     * Restores the crop edges saved before opening the fullscreen crop; run only when that page is
     * cancelled.
     */
    private var pendingEdgeRestore: Runnable? = null
    /**
     * Mirrors composeStateItem so a newly inflated crop view can take the current ratio at once.
     */
    private var composeResult: ImageRatio? = null
    private var lastFramePath: String? = null
    /**
     * Cached result of stitching slots 1 and 2; reused only while slotDirty is false.
     */
    private var stitchPath: String? = null
    private var slotDirty = true
    /**
     * Only ever switched on: refreshGenerateEnabled sets it once inputs are complete and never
     * turns it back off.
     */
    private val generateEnabled = mutableStateOf(false)
    private var lastFrameMissing = false
    private var lastFrameDisabled = false
    /**
     * Completed exactly once, with the downloaded last frame path or null.
     * ensureFrameImageReadyIfNeeded waits on it.
     */
    private val lastFrameDeferred = CompletableDeferred<String?>()
    private lateinit var helpDialogManager: AiPhotoHelpDialogManager

    /**
     * Lazy because the algorithm takes the activity, which is only usable as a context after
     * creation.
     */
    private val stitchAlgorithm: ComposeStitchAlgorithm by lazy { ComposeStitchAlgorithm(this) }
    /**
     * One preview dialog instance is reused for every slot preview.
     */
    private val imagePreviewView: ImagePreviewDialog by lazy {
        ImagePreviewDialog()
    }
    /**
     * Counts remaining free generations; handleGenerate reads remainingCount and
     * launchStandardGenerateFlow calls consume.
     */
    private val loadingHelper = FreeTimesCounter()

    /**
     * Compose state, so changes to VIP or guide visibility recompose the screen.
     */
    private val vipState = mutableStateOf(AppSettings2.isVip(false))
    private val needsGuide = mutableStateOf(false)
    private fun isAdEnabled(): Boolean = AiPhotoHelper.isAdAvailable()
    private fun isVip(): Boolean = vipState.value
    private fun setVip(value: Boolean) { vipState.value = value }
    private fun isGuideNeeded(): Boolean = needsGuide.value
    private fun setGuideVisible(visible: Boolean) { needsGuide.value = visible }
    /**
     * The guide badge shows only when ads are available, the user is not VIP and the template has
     * no credit cost. The VIP flag is re-read from settings on each call, so onResume picks up a
     * purchase.
     */
    private fun updateGuideState(hasCreditCost: Boolean) {
        setVip(AppSettings2.isVip(false))
        setGuideVisible(isAdEnabled() && !isVip() && !hasCreditCost)
    }

    override fun getRoutePath(): String = "/edit/aiphoto_ai_video_hug"

    private var exampleType = ExampleType.SOLO
    private var exampleText = ""

    /**
     * Gallery results from the delegate go straight into onSlotImageResult with the slot index the
     * gallery was opened for.
     */
    private val composeDelegate by lazy {
        AiPhotoComposeDelegate(this) { slotId, path ->
            onSlotImageResult(slotId, path)
        }
    }

    /**
     * Lays out a static skeleton of the screen with faint translucent-black blocks: a header, a
     * wide input card, four slot squares, two chips with a label, and a bottom button.
     */
    @Composable
    private fun AiPhotoVideoHugScreenPreview() {
        AiPhotoComposeTheme {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(74.dp, 46.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0x1A000000))
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Box(
                            modifier = Modifier
                                .size(88.dp, 18.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color(0x1A000000))
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Box(
                            modifier = Modifier
                                .size(120.dp, 12.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(Color(0x1A000000))
                        )
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color(0x1A000000))
                )
                Spacer(modifier = Modifier.height(24.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Box(
                            modifier = Modifier
                                .size(64.dp, 16.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(Color(0x1A000000))
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        Box(
                            modifier = Modifier
                                .size(260.dp, 100.dp)
                                .clip(RoundedCornerShape(24.dp))
                                .background(Color(0x1A000000))
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0x1A000000))
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Four equal squares spread across the row, one for each slot.
                    for (i in 0 until 4) {
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color(0x1A000000))
                        )
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    repeat(2) {
                        Box(
                            modifier = Modifier
                                .size(60.dp, 30.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .background(Color(0x1A000000))
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size(96.dp, 24.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0x1A000000))
                    )
                }

                // The weighted spacer takes the remaining height and pushes the bottom bar to the
                // screen's foot.
                Spacer(modifier = Modifier.weight(1f))

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(Color(0x1A000000))
                )
            }
        }
    }

    /**
     * The screen with this host's state: the mode bar and the limit tip are left out for nano
     * templates, and special templates show the ratios only when they have no last frame.
     */
    @Composable
    private fun AiPhotoVideoHugScreen(showLimitTip: Boolean, isNano: Boolean) {
        // Every value is read from Compose state or template checks, so a change to mode, slot
        // paths, ratio, VIP, guide or generateEnabled recomposes the screen. Callbacks are method
        // references back into this activity.
        com.cydelor.edit.aiphoto.AiPhotoVideoHugScreen(
            showModes = isMultiSlotTemplate(),
            hasOverride = isSpecialTemplate(),
            overrideValue = lastFrameMissing,
            ctaText = getString(StringRes.generate),
            badgeRes = null,
            compact = showLimitTip && !isNano,
            showSoloBar = !isNano,
            extraFlag = isVip(),
            extraInt = getCreditCost(),
            showPreview = true,
            showBadge = isGuideNeeded(),
            composeMode = composeMode.value,
            slotPaths = slotPaths.map { it.orEmpty() },
            slot3Path = slot3Path.value,
            slot4Path = slot4Path.value,
            ratioItems = composeItems,
            selectedRatio = composeStateItem.value,
            onModeSelected = ::switchComposeMode,
            onSlotSelect = ::openSlotGallery,
            onSlotAction = ::showHelpDialog,
            onSlotPreview = ::openFullscreenCrop,
            onRatioSelected = ::setComposeResult,
            previewRenderer = ::bindSlotLayoutInternal,
            onPreviewClick = ::openFullscreenCrop,
            onBack = ::finish,
            isEnabled = generateEnabled.value,
            onAction = ::handleGenerate,
            onNavigate = ::showHelpDialogWithType
        )
    }

    /**
     * Downloads the template's last frame for frame templates and completes lastFrameDeferred
     * once. Other templates return at once and leave the deferred unfinished, which is harmless
     * because only frame templates await it.
     */
    private fun loadLastFrame() {
        if (!isSpecialTemplate()) {
            return
        }
        val previewUrl = templateItem.lastFrameUrl
        if (previewUrl.isNotEmpty()) {
            lastFrameMissing = false
            lastFrameDisabled = false
            // Glide's blocking submit().get() runs on the IO dispatcher; attempts follow each
            // other with no pause between them.
            lifecycleScope.launch(Dispatchers.IO) {
                var attempt = 0
                // Up to three download attempts while the screen is alive
                while (isActive && !isActivityDestroyed() && attempt < 3) {
                    try {
                        val file = Glide.with(this@AiPhotoVideoHugComposeAct)
                            .asFile()
                            .load(templateItem.lastFrameUrl)
                            .submit()
                            .get()
                        // A missing file and a thrown exception both count as one used attempt.
                        // After three failures the deferred completes with null.
                        if (file.exists()) {
                            // The guard keeps the single completion rule, since the no-URL branch
                            // may already have completed it.
                            if (!lastFrameDeferred.isCompleted) {
                                lastFrameDeferred.complete(file.absolutePath)
                            }
                            LogUtil.debug(logTag, "The last frame available: ${file.absolutePath}")
                            return@launch
                        }
                    } catch (e: Exception) {
                    }
                    attempt++
                }
                if (!lastFrameDeferred.isCompleted) {
                    lastFrameDeferred.complete(null)
                }
                LogUtil.warn(logTag, "The last frame download failure!")
            }
        } else if (!lastFrameDeferred.isCompleted) {
            // Without a URL, the frame counts as missing. The deferred completes with null at
            // once, so generation does not wait for it.
            lastFrameDisabled = true
            lastFrameMissing = true
            lastFrameDeferred.complete(null)
            LogUtil.warn(logTag, "No last frame configure!")
        }
    }

    /**
     * Fetches the template's preset image, when it has one, and drops it into slot 3 as if the
     * user had picked it. Any failure is ignored and leaves the slot empty.
     */
    private fun loadPresetImage() {
        val presetUrl = templateItem.presetUrl()
        if (presetUrl.isNullOrEmpty()) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val file = Glide.with(this@AiPhotoVideoHugComposeAct)
                    .asFile()
                    .load(presetUrl)
                    .submit()
                    .get()
                if (file.exists()) {
                    // onSlotImageResult changes Compose state and builds views, so it is called
                    // back on the main thread.
                    withContext(Dispatchers.Main) {
                        onSlotImageResult(3, file.absolutePath)
                    }
                }
            } catch (_: Exception) {
                // ignore preset failure
            }
        }
    }

    private fun onSlotImageResult(index: Int, path: String) {
        // A new image makes any earlier crop for this index meaningless. It goes before slots 3
        // and 4 load, which apply the slot's crop.
        cropRects.remove(index)
        // Any index other than 1 to 4 stores nothing, but the crop removal and the enable check
        // above and below still run.
        when (index) {
            // Slots 1 and 2 only record the path and mark the cached stitch stale; they are not
            // shown in the crop view.
            1 -> {
                slotPaths[0] = path
                slotDirty = true
                stitchPath = null
            }
            2 -> {
                slotPaths[1] = path
                slotDirty = true
                stitchPath = null
            }
            // Slots 3 and 4 are decoded right away into the shared crop view, which makes the slot
            // active.
            3 -> {
                slot3Path.value = path
                loadSlotBitmap(index, path)
            }
            4 -> {
                slot4Path.value = path
                loadSlotBitmap(index, path)
            }
        }
        // This can turn generation on once the inputs for the current mode are filled.
        refreshGenerateEnabled()
    }

    /**
     * Opens the fullscreen crop page for a slot with the current ratio and any stored crop. An
     * empty slot does nothing.
     */
    private fun openFullscreenCrop(index: Int) {
        val path = getSlotPath(index) ?: return
        pendingSlotId = index
        // For the slot on screen, the live crop selection is stored first so the page opens on
        // what the user sees.
        if (index == activeSlot) {
            cropImageView?.transformRectF?.let { rect ->
                cropRects[index] = RectF(rect)
            }
        }
        saveEdgeSnapshot()
        // The result comes back to onActivityResult under the same request code, 213.
        val builder = ArouterHelper.router().build("/edit/fullscreen_crop")
        builder.withString("key_singlegallery_path", path)
        // The crop page reads the pair as (width, height); the ratio keeps it as (height, width).
        builder.withSerializable("template_ratio", composeStateItem.value.size.let { it.second to it.first })
        // With no stored rect, the crop page gets no starting rectangle.
        cropRects[index]?.let { rect ->
            builder.withParcelable("key_crop_image_rect", rect)
        }
        ActivityRouter.navigateForResult(builder, this, 213)
    }

    // Keeps the current crop window edges so they can be restored if the fullscreen crop is cancelled
    private fun saveEdgeSnapshot() {
        val left = Edge.LEFT.coordinate
        val top = Edge.TOP.coordinate
        val right = Edge.RIGHT.coordinate
        val bottom = Edge.BOTTOM.coordinate
        pendingEdgeRestore = Runnable {
            Edge.LEFT.coordinate = left
            Edge.TOP.coordinate = top
            Edge.RIGHT.coordinate = right
            Edge.BOTTOM.coordinate = bottom
        }
    }

    /**
     * The delegate reports the chosen image back through onSlotImageResult with this index.
     */
    private fun openSlotGallery(index: Int) {
        composeDelegate.launchGallery(index, templateItem)
    }

    /**
     * True only for multi-slot templates that are not nano or effect; only those may switch mode.
     */
    private fun canGenerate(): Boolean {
        return isMultiSlotTemplate() && !isNanoOrEffect()
    }

    /**
     * A repeat of the current mode is ignored, so the example text and enable check run only on a
     * real change.
     */
    private fun switchComposeMode(mode: AiPhotoComposeMode) {
        if (!canGenerate()) {
            return
        }
        if (composeMode.value == mode) {
            return
        }
        composeMode.value = mode
        updateExampleText()
        refreshGenerateEnabled()
    }

    /**
     * Sets the ratio in state, keeps the mirror for later crop views, and reshapes the current
     * crop view if there is one.
     */
    private fun setComposeResult(result: ImageRatio) {
        composeStateItem.value = result
        composeResult = result
        cropCallback?.invoke(result)
    }

    /**
     * Stitches slots 1 and 2 into one image and starts generation with it, reusing the last stitch
     * when neither slot has changed.
     */
    private fun runStitchFlow() {
        val path1 = slotPaths.getOrNull(0)
        val path2 = slotPaths.getOrNull(1)
        if (path1.isNullOrEmpty() || path2.isNullOrEmpty()) {
            ToastUtil.showRes(this, R.string.process_failed)
            return
        }
        // slotDirty turns true whenever slot 1 or 2 gets a new image, so the cache is used only
        // for the same pair.
        if (!slotDirty && !stitchPath.isNullOrEmpty()) {
            startGenerateWithImages(listOf(stitchPath!!))
            return
        }
        showLoadingDialog()
        // The result is handled inside runOnUiThread so the dialog, toast and state change happen
        // on the main thread whichever thread stitch calls back on. A null or empty result shows a
        // failure toast and leaves the cache as it was.
        stitchAlgorithm.stitch(path1, path2) { result ->
            runOnUiThread {
                dismissLoadingDialog()
                if (result.isNullOrEmpty()) {
                    ToastUtil.showRes(this, R.string.process_failed)
                    return@runOnUiThread
                }
                stitchPath = result
                slotDirty = false
                startGenerateWithImages(listOf(result))
            }
        }
    }

    /**
     * Turns generation on once the inputs for the current template and mode are present. It
     * returns early when already on and has no path that turns it off.
     */
    fun refreshGenerateEnabled() {
        if (isGenerateEnabled()) {
            return
        }
        // Frame templates need slot 4; multi-slot templates need both slots 1 and 2 in solo mode
        // or slot 3 in multi mode; all others need slot 4.
        val isEnabled = when {
            isSpecialTemplate() -> !slot4Path.value.isNullOrEmpty()
            isMultiSlotTemplate() && composeMode.value == AiPhotoComposeMode.SOLO ->
                slotPaths.all { !it.isNullOrEmpty() }
            isMultiSlotTemplate() && composeMode.value == AiPhotoComposeMode.MULTI ->
                !slot3Path.value.isNullOrEmpty()
            else -> !slot4Path.value.isNullOrEmpty()
        }
        if (isEnabled) {
            setGenerateEnabled(true)
        }
    }

    /**
     * Swaps in a new display-only CropImageView for a bitmap and binds the providers and ratio
     * callback to it.
     */
    private fun inflateCropView(container: FrameLayout, bitmap: Bitmap) {
        val previousView = cropImageView
        // The old view's bitmap is kept in its tag, so it is recycled here together with the
        // removal of the view.
        if (previousView != null) {
            (previousView.parent as? ViewGroup)?.removeAllViews()
            (previousView.tag as? Bitmap)?.recycle()
            previousView.tag = null
        }
        // A new view is made for each load, so no crop state carries over from the previous slot
        // except through cropRects and Edge.
        val cropView = CropImageView(this)
        cropView.setImageBitmap(bitmap)
        // The tag holds the bitmap so releaseCropView and the next inflate can recycle it.
        cropView.tag = bitmap
        cropView.setGuidelines(0)
        val cropMaskColor = ContextCompat.getColor(this, R.color.crop_mask_background)
        cropView.setCropMaskBackgroundColor(cropMaskColor)
        cropView.setOverlayBackground(cropMaskColor.applyAlpha(0.75f))
        cropView.setSizeTextVisible(false)
        // Both touch modes are off; the user changes the crop only on the fullscreen page.
        cropView.setCropTouchEnabled(false)
        cropView.setImageTouchEnabled(false)
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        lp.gravity = Gravity.CENTER
        container.removeAllViews()
        container.addView(cropView, lp)
        // The ratio pair is passed swapped, (second, first), the same order used when it goes to
        // the crop page.
        cropCallback = { option ->
            cropView.setFixedAspectRatio(true)
            cropView.setAspectRatio(option.size.second, option.size.first)
        }
        // The current ratio is applied at once so the new view does not start without a fixed
        // ratio.
        composeResult?.let { cropCallback?.invoke(it) }
        bitmapProvider = { bitmap }
        // Cropping reads the view's live transform rect, so the output follows the selection at
        // the moment of the call.
        pathProvider = { cropView.cropBitmapToFile(bitmap, 0, 0) }
        // This listener stays for the view's life and reapplies the active slot's stored rect
        // after each layout with a non-zero size.
        cropView.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            if (right > left && bottom > top) {
                val slotId = activeSlot
                if (slotId == -1) {
                    return@addOnLayoutChangeListener
                }
                cropRects[slotId]?.takeIf { !it.isEmpty }?.let { rect -> applyCropRectToView(RectF(rect)) }
            }
        }
        cropImageView = cropView
    }

    /**
     * Handles the fullscreen crop result: OK stores the new rect and shows it, cancel restores the
     * previous edges.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The delegate sees every result first; the code below reacts only to the crop request
        // code.
        composeDelegate.onGalleryResult(requestCode, resultCode, intent)
        if (requestCode == 213) {
            if (resultCode == Activity.RESULT_OK) {
                val cropRect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent?.getParcelableExtra("key_crop_image_rect", RectF::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent?.getParcelableExtra<RectF>("key_crop_image_rect")
                }
                // A missing or empty rect changes nothing, and the saved edge snapshot is
                // discarded below.
                if (cropRect != null && !cropRect.isEmpty) {
                    val slotId = pendingSlotId
                    if (slotId != -1) {
                        val rectCopy = RectF(cropRect)
                        cropRects[slotId] = rectCopy
                        // When the slot is on screen its rect is applied directly; otherwise the
                        // slot is reloaded, which makes it active and applies the stored rect in
                        // loadSlotBitmap.
                        if (slotId == activeSlot && cropImageView != null) {
                            applyCropRectForSlot(slotId, rectCopy)
                        } else {
                            val existingPath = getSlotPath(slotId)
                            if (!existingPath.isNullOrEmpty()) {
                                val layout = slotLayouts[slotId]
                                layout?.post { loadSlotBitmap(slotId, existingPath) }
                            }
                        }
                        // Reapplies the rect after the next layout, since the crop view may lay
                        // out again on return from the crop page.
                        addCropLayoutListener(slotId)
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling puts back the edges captured by saveEdgeSnapshot before the page
                // opened.
                pendingEdgeRestore?.run()
            }
            // Both pending values are cleared for every result code so a later result cannot use a
            // stale slot.
            pendingEdgeRestore = null
            pendingSlotId = -1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a template item the screen cannot work, so it closes before setting any content.
        @Suppress("DEPRECATION")
        val item = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info") ?: run {
            finish()
            return
        }
        // Must come first: the template checks below and almost every other method read
        // templateItem.
        templateItem = item
        // A frame template with no URL starts marked as missing, which the screen reads to decide
        // whether to show the ratios.
        lastFrameMissing = isSpecialTemplate() && item.lastFrameUrl.isEmpty()
        lastFrameDisabled = lastFrameMissing
        // Multi-slot templates open in solo mode; every other template uses MULTI, and their
        // checks fall through to slot 4.
        composeMode.value = if (isMultiSlotTemplate()) {
            AiPhotoComposeMode.SOLO
        } else {
            AiPhotoComposeMode.MULTI
        }
        // The template picks its starting ratio, and the mirror field is kept equal to it.
        composeStateItem.value = createComposeResult()
        composeResult = composeStateItem.value
        loadLastFrame()
        helpDialogManager = createHelpDialogManager(this)
        updateExampleText()
        AiPhotoHelper.trackTemplateShow(item)
        // Computed once, so the limit tip and nano flag stay fixed for this screen's life while
        // the guide state is refreshed on resume.
        val showLimitTip = getCreditCost() > 0
        val isNano = templateItem.isNano
        updateGuideState(showLimitTip)
        // The content reads Compose state, so later updates to slots, mode or ratio recompose the
        // screen without calling setContent again.
        setContent {
            AiPhotoComposeTheme {
                AiPhotoVideoHugScreen(
                    showLimitTip = showLimitTip,
                    isNano = isNano
                )
            }
        }
        // Only non-frame multi-slot templates get a preset, and it goes to slot 3.
        if (!isSpecialTemplate() && isMultiSlotTemplate()) {
            loadPresetImage()
        }
        maybeShowGuideOnLaunch()
    }

    /**
     * Releasing the crop view recycles its bitmap; the dialog manager is dismissed only if
     * onCreate got far enough to create it.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseCropView()
        if (::helpDialogManager.isInitialized) {
            helpDialogManager.dismiss()
        }
    }

    /**
     * Saves the live crop selection before leaving so the slot can be rebuilt with it on resume.
     */
    override fun onPause() {
        saveCropRect()
        super.onPause()
    }

    /**
     * The guide badge is recomputed because VIP status may change while the screen is in the
     * background.
     */
    override fun onResume() {
        super.onResume()
        updateGuideState(getCreditCost() > 0)
        refreshSlotOnResume()
    }

    /**
     * The first model's newCredit, or 0 when the extra object, model list or first model is
     * absent.
     */
    private fun getCreditCost(): Int {
        return templateItem.extraObject?.modelList?.getOrNull(0)?.newCredit ?: 0
    }

    private fun maybeShowGuideOnLaunch() {
        AiPhotoHelper.showGuideIfNeeded {
            showHelpDialogWithType()
        }
    }

    /**
     * Only templates that are not nano or effect go on to the standard flow; for the others the
     * call returns without action.
     */
    private fun startGenerateWithImages(images: List<String>) {
        if (!isNanoOrEffect()) {
            launchStandardGenerateFlow(images)
        }
    }

    /**
     * Picks the example type and text for the help dialog: SINGLE for single-slot templates, DUO
     * in multi mode and SOLO in solo mode. The two multi modes share one text.
     */
    private fun updateExampleText() {
        val pair = when {
            !isMultiSlotTemplate() -> ExampleType.SINGLE to getString(R.string.example_single_tip)
            composeMode.value == AiPhotoComposeMode.MULTI ->
                ExampleType.DUO to getString(R.string.example_multi_tip)
            else -> ExampleType.SOLO to getString(R.string.example_multi_tip)
        }
        exampleType = pair.first
        exampleText = pair.second
    }

    /**
     * Creates the manager if it is not set yet, so a call before onCreate has assigned it still
     * works.
     */
    fun showHelpDialogWithType() {
        if (!::helpDialogManager.isInitialized) {
            helpDialogManager = createHelpDialogManager(this)
        }
        helpDialogManager.show(exampleType, exampleText)
    }

    private fun getComposeModeValue(): AiPhotoComposeMode {
        return composeMode.value
    }

    private fun getSlot3Path(): String? {
        return slot3Path.value
    }

    private fun getSlot4Path(): String? {
        return slot4Path.value
    }

    private fun isNanoOrEffect(): Boolean {
        return templateItem.isNanoOrEffectV2()
    }

    private fun isGenerateEnabled(): Boolean {
        return generateEnabled.value
    }

    private fun setGenerateEnabled(value: Boolean) {
        generateEnabled.value = value
    }

    /**
     * Frame templates never count as multi-slot, so they always use slot 4. Otherwise nano or
     * effect templates use their own multi flag and the rest use supportMultiImages.
     */
    private fun isMultiSlotTemplate(): Boolean {
        if (isSpecialTemplate()) {
            return false
        }
        return if (isNanoOrEffect()) {
            templateItem.isMutiNanoOrEffectV2()
        } else {
            templateItem.supportMultiImages()
        }
    }

    /**
     * Same as isMultiSlotTemplate without the frame-template check.
     */
    private fun isMultiNanoOrEffect(): Boolean {
        return if (isNanoOrEffect()) templateItem.isMutiNanoOrEffectV2() else templateItem.supportMultiImages()
    }

    private fun isSpecialTemplate(): Boolean {
        return templateItem.isFrameAiVideo()
    }

    /**
     * Only sends analytics for a generate attempt; it changes no state.
     */
    private fun updateTemplateConfig() {
        // For example, a multi-capable template in solo mode is tracked as "2"; anything else is
        // tracked as "1".
        val photoType = if (isMultiNanoOrEffect() && composeMode.value == AiPhotoComposeMode.SOLO) "2" else "1"
        AiPhotoHelper.trackTemplateGenerate(templateItem, photoType)
        var ratio = composeStateItem.value.toIdentifier()
        // The ratio is sent blank for non-frame multi templates in solo mode.
        if (!isSpecialTemplate() && isMultiNanoOrEffect() && composeMode.value == AiPhotoComposeMode.SOLO) {
            ratio = ""
        }
        AiPhotoHelper.trackRatioClick(ratio)
    }

    /**
     * Rebuilds the crop view for the slot the current mode shows after a resume. Solo mode of a
     * multi-slot template returns at once, since slots 1 and 2 use no crop view.
     */
    private fun refreshSlotOnResume() {
        val managed = when {
            isMultiSlotTemplate() && composeMode.value == AiPhotoComposeMode.MULTI -> 3
            isMultiSlotTemplate() -> return
            else -> 4
        }
        // An empty slot has its layout cleared; otherwise the reload decodes the image again and
        // applies the rect saved in onPause.
        val path = getSlotPath(managed)
        val layout = slotLayouts[managed]
        if (path.isNullOrEmpty()) {
            layout?.removeAllViews()
            return
        }
        layout?.post { loadSlotBitmap(managed, path) }
    }

    private fun setSlot3Path(path: String) {
        slot3Path.value = path
    }

    private fun setSlot4Path(path: String) {
        slot4Path.value = path
    }

    private fun setComposeStateItem(item: ImageRatio) {
        composeStateItem.value = item
    }

    private fun getComposeStateItem(): ImageRatio {
        return composeStateItem.value
    }

    /**
     * The same slot rules as refreshGenerateEnabled but without the frame-template branch; frame
     * templates are never multi-slot, so they fall to slot 4.
     */
    private fun hasValidInputs(): Boolean {
        return when {
            isMultiSlotTemplate() && composeMode.value == AiPhotoComposeMode.SOLO -> slotPaths.all { !it.isNullOrEmpty() }
            isMultiSlotTemplate() && composeMode.value == AiPhotoComposeMode.MULTI -> !slot3Path.value.isNullOrEmpty()
            else -> !slot4Path.value.isNullOrEmpty()
        }
    }

    /**
     * Stitching is used only for solo mode of non-frame multi templates whose isMutiNanoOrEffectV2
     * is false; others with two images send them separately.
     */
    private fun canStartSoloFlow(): Boolean {
        return !isSpecialTemplate() && isMultiSlotTemplate() &&
            composeMode.value == AiPhotoComposeMode.SOLO && !templateItem.isMutiNanoOrEffectV2()
    }

    private fun showErrorToast() {
        ToastUtil.showText(this, getString(R.string.process_failed))
    }

    /**
     * Shows the free-use limit dialog and tracks its display and each button choice; the positive
     * button opens the subscription page.
     */
    private fun showLimitDialog() {
        val message = getString(R.string.limit_dialog_message)
        val dialog = AiPhotoTipDialog(message, "120", this, "121")
        dialog.listener = (object : AdDialog.AdDialogListener {
            override fun onPositive() {
                val params = hashMapOf("source" to "ai_video", "result" to "get_pro")
                AnalyticsTracker.trackEventWithParams("limit_pop_click", params)
                openSubscribe()
            }

            override fun onNegative() {
                val params = hashMapOf("source" to "ai_video", "result" to "ok")
                AnalyticsTracker.trackEventWithParams("limit_pop_click", params)
            }

            override fun onExtra() {}
            override fun onDismiss() {}
        })
        AnalyticsTracker.trackEvent("aivideo_limitedpop_show")
        AnalyticsTracker.trackEventWithParams("limit_pop_show", hashMapOf("source" to "ai_video"))
        dialog.show()
        // Title, image and message are set after show().
        dialog.setTitleText(getString(R.string.limited_pop_title))
        dialog.setImage(R.drawable.ic_iap_loc)
        dialog.setMessageText(getString(R.string.limit_dialog_ok))
    }

    /**
     * The open_from value is "ai_video_" plus the template identifier, with an empty suffix when
     * there is none.
     */
    private fun openSubscribe() {
        val builder = ArouterHelper.router().build("/other/subscribe")
        val identifier = templateItem.getIdentifier()
        builder.withString("open_from", "ai_video_" + (identifier ?: ""))
        ActivityRouter.navigateWithOptions(builder, this)
    }

    /**
     * Builds the list of image files to send for the current mode, or null when a needed image
     * cannot be produced.
     */
    private suspend fun collectImages(): List<String>? {
        val result = mutableListOf<String>()
        if (isMultiSlotTemplate()) {
            if (composeMode.value == AiPhotoComposeMode.SOLO) {
                // Solo mode tries slots 1 and 2 in order and skips any that resolve to nothing, so
                // one good image still yields a one-item list.
                for (index in listOf(1, 2)) {
                    // Slots 1 and 2 have no crop view, so they use the stored rect or the raw
                    // path.
                    val resolved = cropSlotToFile(index) ?: getSlotPath(index)
                    if (!resolved.isNullOrEmpty()) {
                        result.add(resolved)
                    }
                }
            } else {
                // In multi mode a missing slot 3 file ends the whole collection with null.
                val path = resolveSlotPath(3) ?: return null
                result.add(path)
            }
        } else {
            val path = resolveSlotPath(4) ?: return null
            result.add(path)
        }
        // An empty list becomes null so callers check one condition.
        return if (result.isEmpty()) null else result
    }

    private fun createComposeResult(): ImageRatio {
        return AiPhotoHelper.pickRatioOption(templateItem, composeItems)
    }

    /**
     * Entry point of the generate button: runs checks in order, then starts the stitch path or the
     * collect path.
     */
    fun handleGenerate() {
        // Continues only when DoubleClickUtils.isFastClick returns true.
        if (!DoubleClickUtils.isFastClick()) {
            return
        }
        // The attempt is tracked before any check, so it is counted even when a later check stops
        // it.
        updateTemplateConfig()
        val isVipUnlocked = AppSettings2.isVip(false)
        val totalCount = loadingHelper.remainingCount()
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showText(this, getString(R.string.Base_NetException))
            return
        }
        if (!hasValidInputs()) {
            ToastUtil.showRes(this, R.string.process_failed)
            return
        }
        // The limit applies only to non-VIP users on templates that are not nano or effect, with
        // ads available and no free uses left.
        if (!isVipUnlocked && !isNanoOrEffect() && isAdEnabled() && totalCount <= 0) {
            showLimitDialog()
            return
        }
        if (canStartSoloFlow()) {
            runStitchFlow()
            return
        }
        // The collect path runs in a coroutine because it may wait for the last frame and crop
        // files off the main thread.
        lifecycleScope.launch {
            if (!ensureFrameImageReadyIfNeeded()) {
                return@launch
            }
            prepareAndDispatchImages()
        }
    }

    /**
     * For frame templates, makes sure the last frame download has finished and stores its path;
     * returns false when it has not.
     */
    private suspend fun ensureFrameImageReadyIfNeeded(): Boolean {
        if (!isSpecialTemplate()) {
            return true
        }
        // Cleared first so a path from an earlier attempt is never reused if the deferred holds
        // null.
        lastFramePath = null
        if (!lastFrameDeferred.isCompleted) {
            showLoadingDialog()
            // The loading dialog stays for a fixed three seconds and the deferred is checked once
            // afterwards, even if the download ended sooner.
            delay(3000L)
            dismissLoadingDialog()
            if (!lastFrameDeferred.isCompleted) {
                ToastUtil.showText(this, getString(R.string.last_frame_loading_failed))
                return false
            }
        }
        // The deferred is complete here, so await returns at once, possibly with null when the
        // download failed.
        lastFramePath = lastFrameDeferred.await()
        return true
    }

    /**
     * Collects the image files off the main thread, then hands them on with the last frame added
     * where it applies.
     */
    private suspend fun prepareAndDispatchImages() {
        showLoadingDialog()
        // Cropping and file writes run on the IO dispatcher while the loading dialog is shown.
        val paths = withContext(Dispatchers.IO) { collectImages() }
        dismissLoadingDialog()
        if (paths.isNullOrEmpty()) {
            ToastUtil.showRes(this, R.string.process_failed)
            return
        }
        if (isNanoOrEffect()) {
            startGenerateWithImages(paths)
            return
        }
        // For frame templates the last frame goes last in the list, after the user's images; a
        // null path is left out.
        val pathsWithFrame = if (isSpecialTemplate() && !lastFramePath.isNullOrEmpty()) {
            val enrichedList = ArrayList(paths)
            enrichedList.add(lastFramePath!!)
            enrichedList
        } else {
            paths
        }
        startGenerateWithImages(pathsWithFrame)
    }

    private fun isFeatureEnabled(): Boolean {
        return AiPhotoHelper.isProUnlocked()
    }

    /**
     * Runs the face fusion task either after an ad, for non-VIP users with the feature enabled, or
     * directly. Non-VIP users use up one free generation either way; VIP users never do.
     */
    private fun launchStandardGenerateFlow(images: List<String>) {
        val proceed = {
            launchFaceFusionTask(images)
        }
        if (!AppSettings2.isVip(false) && isFeatureEnabled()) {
            val afterAdAction = Runnable {
                loadingHelper.consume()
                proceed()
            }
            // An interstitial is used when an ad container exists, otherwise a rewarded ad; the
            // free use is consumed only in the callback after the ad.
            if (VipManager.getAdContainer() != null) {
                showInterstitalAd(afterAdAction)
            } else {
                showRewardAd(afterAdAction)
            }
        } else {
            if (!AppSettings2.isVip(false)) {
                loadingHelper.consume()
            }
            proceed()
        }
    }

    /**
     * Opens the face fusion task page with the images, the template and the trace value taken from
     * this screen's own launch intent.
     */
    private fun launchFaceFusionTask(
        images: List<String>,
        configure: ((NavigationIntentBuilder) -> Unit)? = null
    ) {
        // Ads are cancelled before leaving so none appear over the next page.
        cancelAds()
        val builder = ArouterHelper.router()
            .build("/gallery/facecombinetask")
            .withString("face_fusion_from", "AIVideo")
            .withStringArrayList("intent_photo_path", ArrayList(images))
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
        // The hook runs after the standard extras are set, so it can add or replace them.
        configure?.invoke(builder)
        ActivityRouter.navigateWithOptions(builder, this)
    }

    /**
     * Shows the slot's image in the shared preview dialog, or an error toast when the slot is
     * empty.
     */
    private fun showHelpDialog(index: Int) {
        val path = getSlotPath(index)
        if (!path.isNullOrEmpty()) {
            val dialog = imagePreviewView
            dialog.show(supportFragmentManager, path)
        } else {
            showErrorToast()
        }
    }

    /**
     * Called by the screen with each slot's container; it remembers the container and loads the
     * slot image if there is one.
     */
    private fun bindSlotLayoutInternal(index: Int, layout: FrameLayout) {
        slotLayouts.put(index, layout)
        val path = getSlotPath(index)
        if (path.isNullOrEmpty()) {
            layout.removeAllViews()
            return
        }
        // Posting puts the decode in a later main-thread message instead of running it during
        // composition.
        layout.post { loadSlotBitmap(index, path) }
    }

    /**
     * Forgets a slot's container and releases the crop view if this slot owned it.
     */
    private fun removeSlot(index: Int) {
        slotLayouts.remove(index)
        if (activeSlot == index) {
            releaseCropView()
            activeSlot = -1
        }
    }

    /**
     * Adds a one-shot listener that reapplies the slot's stored rect after the crop view's next
     * layout.
     */
    private fun addCropLayoutListener(index: Int) {
        val cropView = cropImageView ?: return
        cropView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                // Skips the work if the screen is gone, another slot took the crop view, or the
                // view was replaced.
                if (isActivityDestroyed() || activeSlot != index || cropImageView !== view) {
                    return
                }
                cropRects[index]?.takeIf { !it.isEmpty }?.let { rect ->
                    applyCropRectForSlot(index, RectF(rect))
                }
            }
        })
    }

    /**
     * Decodes a slot image and shows it in the crop view, which makes this slot the active one.
     * Nothing happens until the slot's container has been bound.
     */
    private fun loadSlotBitmap(index: Int, path: String) {
        val layout = slotLayouts[index] ?: return
        val bitmap = BitmapLoader.decode(path, 1024, 1024)
        if (bitmap == null) {
            showErrorToast()
            layout.removeAllViews()
            return
        }
        // activeSlot is set before inflating so the new view's layout listener applies this slot's
        // rect.
        activeSlot = index
        inflateCropView(layout, bitmap)
        // The stored rect goes through applyCropRectForSlot, which waits for layout when the view
        // has no size yet.
        cropRects[index]?.takeIf { !it.isEmpty }?.let { rect -> applyCropRectForSlot(index, rect) }
    }

    /**
     * Detaches the crop view, recycles its bitmap and clears every callback bound to it, so none
     * can touch a released view.
     */
    private fun releaseCropView() {
        if (cropImageView != null) {
            (cropImageView?.parent as? ViewGroup)?.removeAllViews()
            (cropImageView?.tag as? Bitmap)?.recycle()
            cropImageView?.tag = null
        }
        cropImageView = null
        bitmapProvider = null
        pathProvider = null
        cropCallback = null
        pendingEdgeRestore = null
    }

    /**
     * Saves a copy of the live crop selection for the active slot; nothing is stored when no slot
     * is active, no view exists or the rect is empty.
     */
    private fun saveCropRect() {
        val slotId = activeSlot
        if (slotId == -1) {
            return
        }
        val transformRectF = cropImageView?.transformRectF ?: return
        if (transformRectF.isEmpty) {
            return
        }
        cropRects[slotId] = RectF(transformRectF)
    }

    /**
     * Applies a bitmap-pixel rect to the crop window for the active slot only, waiting for the
     * first sized layout if needed.
     */
    private fun applyCropRectForSlot(index: Int, rect: RectF) {
        if (activeSlot != index) {
            return
        }
        val cropView = cropImageView ?: return
        val rectCopy = RectF(rect)
        // A view with no size cannot map bitmap pixels to screen points, so the work waits for a
        // one-shot layout listener.
        if (cropView.width <= 0 || cropView.height <= 0) {
            cropView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    if (activeSlot != index || cropImageView !== view) {
                        return
                    }
                    if (right > left && bottom > top) {
                        applyCropRectToView(rectCopy)
                    }
                }
            })
            return
        }
        applyCropRectToView(rectCopy)
    }

    /**
     * Maps a rect in bitmap pixels to view coordinates and writes it to the shared Edge values
     * that define the crop window. Edge constants are enum singletons, so these values are shared
     * by whichever crop view is on screen.
     */
    private fun applyCropRectToView(rect: RectF) {
        val bitmap = bitmapProvider?.invoke() ?: return
        val strokeWidth = PaintUtil.newBorderPaint(this).strokeWidth
        val imageRect = ImageViewUtil.getBitmapRect(bitmap, cropImageView ?: return, strokeWidth)
        // For example, a bitmap 1000 wide drawn 500 wide from left 20 gives scaleX 2; a rect with
        // left 100 and width 400 becomes offsetX 70 and width 200, so the edges sit at 70 and 270.
        val scaleX = bitmap.width * 1.0f / imageRect.width()
        val scaleY = bitmap.height * 1.0f / imageRect.height()
        val width = rect.width() / scaleX
        val height = rect.height() / scaleY
        val offsetX = rect.left / scaleX + imageRect.left
        val offsetY = rect.top / scaleY + imageRect.top
        Edge.LEFT.coordinate = offsetX
        Edge.TOP.coordinate = offsetY
        Edge.RIGHT.coordinate = offsetX + width
        Edge.BOTTOM.coordinate = offsetY + height
    }

    /**
     * Crops the bitmap to this view's transform rect and saves it as a PNG in the cache, returning
     * the file path or null.
     */
    private fun CropImageView.cropBitmapToFile(bitmap: Bitmap, minCropWidth: Int, minCropHeight: Int): String? {
        val rect = transformRectF
        // Both minimums are 0 in the only call, so any non-null rect passes this check.
        if (rect != null && rect.width() >= minCropWidth && rect.height() >= minCropHeight) {
            val cropped = ImageUtil.cropBitmap(bitmap, rect)
            if (cropped != null && !cropped.isRecycled) {
                // The cropped bitmap is recycled once saved; only the cache file is kept.
                val savedName = ImageUtil.saveToCache(context, cropped, "png", 100)
                cropped.recycle()
                val file = ImageUtil.getCacheFile(context, savedName)
                if (file != null) {
                    return file.absolutePath
                }
            }
        }
        return null
    }

    /**
     * Maps slot numbers 1 to 4 to their stored paths; any other number gives null.
     */
    private fun getSlotPath(index: Int): String? {
        return when (index) {
            1 -> slotPaths.getOrNull(0)
            2 -> slotPaths.getOrNull(1)
            3 -> slot3Path.value
            4 -> slot4Path.value
            else -> null
        }
    }

    /**
     * Gets the file to send for slot 3 or 4: the live crop for the slot on screen, otherwise the
     * stored crop or the raw image.
     */
    private fun resolveSlotPath(index: Int): String? {
        val path = getSlotPath(index) ?: return null
        // For the slot on screen a failed crop gives null, with no fallback to the raw path.
        if (activeSlot == index) {
            val resolved = pathProvider?.invoke()
            return if (resolved.isNullOrEmpty()) null else resolved
        }
        return cropSlotToFile(index) ?: path
    }

    /**
     * Crops a slot image to its stored rect and saves it as a JPEG in the cache dir, returning the
     * original path whenever decoding, cropping or saving fails.
     */
    private fun cropSlotToFile(index: Int): String? {
        val path = getSlotPath(index) ?: return null
        // The stored rect is in pixels of the bitmap decoded below (the crop views decode the same
        // 1024 x 1024 target). A missing or empty entry falls back to the whole image.
        val bitmap = BitmapLoader.decode(path, 1024, 1024) ?: return path
        val rect = cropRects[index]?.takeUnless { it.isEmpty }
            ?: RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        // Left and top are clamped so they always point at a real pixel.
        val pixelLeft = rect.left.toInt().coerceIn(0, bitmap.width - 1)
        val pixelTop = rect.top.toInt().coerceIn(0, bitmap.height - 1)
        val pixelWidth = rect.width().toInt().coerceAtLeast(1)
        val pixelHeight = rect.height().toInt().coerceAtLeast(1)
        // Keeps the crop inside the bitmap. For example, left 900 and right 1200 on a width of 1000
        // give pixelLeft 900 and pixelWidth 300, which is cut down to 1000 - 900 = 100.
        val clampedWidth = (pixelWidth + pixelLeft).coerceAtMost(bitmap.width) - pixelLeft
        val clampedHeight = (pixelHeight + pixelTop).coerceAtMost(bitmap.height) - pixelTop
        if (clampedWidth <= 0 || clampedHeight <= 0) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            return path
        }
        // createBitmap copies the clamped area into a new bitmap, so both bitmaps are recycled in
        // the finally block.
        val cropped = Bitmap.createBitmap(bitmap, pixelLeft, pixelTop, clampedWidth, clampedHeight)
        // The index and current time in the name keep files from separate crops apart.
        val outputPath = File(cacheDir, "hug_crop_${index}_${System.currentTimeMillis()}.jpg")
        // If saving throws, the original path is returned so generation can still use the
        // uncropped image.
        return try {
            BitmapUtils.saveBitmap(cropped, outputPath.absolutePath)
            outputPath.absolutePath
        } catch (e: Exception) {
            path
        } finally {
            if (!cropped.isRecycled) {
                cropped.recycle()
            }
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }

}
