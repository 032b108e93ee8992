/*
 * Hosts a Compose screen for padding a photo outward, either by a fixed percentage step or toward
 * one of four fixed aspect ratios, then saves a reduced copy and hands it, with the expansion
 * parameters, to a face-fusion task route. Compose state holders on the activity (page, step
 * index, ratio index, VIP, banner enabled, banner loaded) drive recomposition, while an embedded
 * AiExpandView draws the preview. refreshExpand pushes the current image, preview size and
 * selection into that view, and finishes the activity if the view reports failure. Nothing is
 * applied until both the preview's measured size and the view exist. A banner FrameLayout created
 * inside Compose is handed back through setBannerContainer so an ad can fill it, and VIP changes
 * detected in onResume tear that banner down.
 */
package com.cydelor.edit.aiphoto

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import ads.AdManager
import ads.BannerAdListener
import app.analytics.AnalyticsTracker
import app.editor.effect.ExpandParams
import app.editor.effect.ImageRatio
import gallery.GalleryConfig
import gallery.GalleryLauncher
import imaging.BitmapLoader
import listener.AudioPickListener
import com.cydelor.common.utils.ToastUtils as ToastUtil

import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.ExpandMode
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.AppSettings
import com.cydelor.base.ArouterHelper
import com.cydelor.base.getIdentifier
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.R
import com.cydelor.edit.aiphoto.components.AiLegalDisclaimerText
import com.cydelor.edit.aiphoto.components.AiPhotoComposeTheme
import com.cydelor.edit.aiphoto.components.AiPhotoTopBar
import com.cydelor.edit.aiphoto.components.rememberStableStatusBarTopPadding
import com.cydelor.edit.view.AiExpandView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiPhotoExpandComposeAct : AiPhotoRewardAdActivity(), AudioPickListener {

    override val logTag: String = "AiPhotoExpandComposeAct"
    override val sceneKey: String = "39"
    /**
     * Backing state for the visible tab. Reads of it inside setContent make the screen recompose
     * when it changes. It starts on the percentage page.
     */
    private val pageState = mutableStateOf(ExpandPage.PROPORTION)
    /**
     * Starts at index 2, the 150% step of PROPORTIONS. onCreate restores it from the saved bundle
     * with the same default.
     */
    private val proportionIndexState = mutableStateOf(2)
    /**
     * Index into freeRatios, so 0 is the 9:16 entry.
     */
    private val freeRatioIndexState = mutableStateOf(0)
    /**
     * Read once at construction and re-read in onResume by refreshVipState.
     */
    private val vipState = mutableStateOf(AppSettings.isVip(false))
    /**
     * Must stay declared after vipState, because its initializer calls isVip(), which reads
     * vipState while the object is being constructed.
     */
    private val bannerEnabledState = mutableStateOf(!isVip())
    /**
     * Tracks whether a banner ad is currently loaded. onAdLoaded sets it true, and the screen
     * reserves banner height and makes the banner opaque only while it is true.
     */
    private val loadingState = mutableStateOf(false)

    /**
     * Assigned in onCreate before setContent, and read by every click handler and analytics call.
     */
    private lateinit var templateItem: TemplateItem
    /**
     * Source photo path. It comes from the launching intent and is replaced when the gallery
     * returns a new photo.
     */
    private var imagePath: String? = null
    /**
     * Set by the preview factory and cleared when the preview leaves composition. While it is
     * null, refreshExpand does nothing.
     */
    private var expandView: AiExpandView? = null
    /**
     * Built on the IO dispatcher in generateResult and read by openFaceFusion on the main thread.
     */
    private var expandParams: ExpandParams? = null
    private var resultPath: String? = null
    /**
     * Holds the result of the last apply call. A false value makes finishIfNotExpanded show a
     * toast and close the screen.
     */
    private var expandSuccess = true
    /**
     * Set from the Compose-hosted FrameLayout, and dropped when the user becomes VIP.
     */
    private var bannerContainer: FrameLayout? = null
    /**
     * Preview size in pixels. It stays 0 until the preview Box is first measured, and
     * refreshExpand waits for both dimensions to be non-zero.
     */
    private var targetWidth = 0
    private var targetHeight = 0
    /**
     * Step indices drawn as reached in the percentage selector. The set is not saved, so onCreate
     * rebuilds it from the restored index.
     */
    private val enabledProportions = mutableSetOf<Int>()

    /**
     * Targets for the free page, in the order the ratio row shows them. Saved state stores a
     * ratio's label rather than its index, so restoring looks the label up in this list.
     */
    private val freeRatios = listOf(
        ImageRatio("9:16", R.drawable.ic_ratio_9_16, Pair(720, 1280)),
        ImageRatio("2:3", R.drawable.ic_ratio_2_3, Pair(800, 1200)),
        ImageRatio("3:4", R.drawable.ic_ratio_3_4, Pair(900, 1200)),
        ImageRatio("1:1", R.drawable.ic_ratio_1_1, Pair(1024, 1024))
    )

    /**
     * onAdLoaded flags the banner as loaded and shows the container. onAdLoadFailed clears and
     * hides it. isAlive reports whether the activity still exists.
     */
    private val bannerAdListener = object : BannerAdListener {
        override fun onAdClick() {}
        override fun onAdShow() {}
        override fun onAdImpression() {}
        override fun onAdLoaded() {
            LogUtil.d(logTag, "Banner AD Load Success")
            setLoading(true)
            bannerContainer?.visibility = View.VISIBLE
        }
        override fun isAlive(): Boolean = !isActivityDestroyed()
        override fun onAdLoadFailed() {
            setLoading(false)
            bannerContainer?.removeAllViews()
            bannerContainer?.visibility = View.GONE
        }
    }

    /**
     * Read-only views over the state holders, so that reads during composition subscribe to
     * changes.
     */
    private val currentPage: ExpandPage
        get() = pageState.value

    private val proportionIndex: Int
        get() = proportionIndexState.value

    private val freeRatioIndex: Int
        get() = freeRatioIndexState.value

    private fun setCurrentPage(page: ExpandPage) {
        pageState.value = page
    }

    private fun setProportionIndex(index: Int) {
        proportionIndexState.value = index
    }

    private fun setFreeRatioIndex(index: Int) {
        freeRatioIndexState.value = index
    }

    private fun setBannerEnabled(show: Boolean) {
        bannerEnabledState.value = show
    }

    private fun setLoading(loading: Boolean) {
        loadingState.value = loading
    }

    private fun setVip(vip: Boolean) {
        vipState.value = vip
    }

    /**
     * Shows placement "34" only when the banner is enabled, the user is not VIP and the ad manager
     * reports a ready ad. The loaded flag is reset first and becomes true again only through
     * onAdLoaded. If no ad is ready, the container is left untouched. In every other case the
     * container and the loaded flag are cleared.
     */
    private fun updateBanner() {
        val container = bannerContainer ?: return
        if (isBannerEnabled() && !isVip()) {
            if (AdManager.isBannerReady("34")) {
                setLoading(false)
                container.removeAllViews()
                AdManager.showBanner("34", bannerAdListener, container)
            }
            return
        }
        setLoading(false)
        container.removeAllViews()
    }

    /**
     * Keeps the banner's enabled flag equal to "not VIP". For a VIP user it also empties the
     * container and forgets it, so later updateBanner calls return early.
     */
    private fun resetBannerState() {
        setBannerEnabled(!isVip())
        if (isVip()) {
            setLoading(false)
            bannerContainer?.removeAllViews()
            bannerContainer = null
        }
    }

    /**
     * Called from onSizeChanged. Zero sizes are ignored, and so is a repeat of the stored size.
     * For example, a first report of 1080x1500 stores the size and relays out the preview, while a
     * second identical report does nothing.
     */
    private fun setTargetSize(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        if (width == targetWidth && height == targetHeight) return
        targetWidth = width
        targetHeight = height
        refreshExpand(isProportional = true, shouldLayout = true)
    }

    // Marks every proportion step up to the selected one as reached.
    private fun updateEnabledProportions(index: Int) {
        enabledProportions.clear()
        // Index 2 yields {0, 1, 2}, index 4 or higher yields all five steps, and 0 or a negative
        // index yields {0}. The set is cleared first, so moving to a lower step drops the higher
        // ones.
        when {
            index <= 0 -> enabledProportions.add(0)
            index >= PROPORTION_LABELS.lastIndex -> PROPORTION_LABELS.indices.forEach { enabledProportions.add(it) }
            else -> (0..index).forEach { enabledProportions.add(it) }
        }
    }

    /**
     * Acts only when the stored flag differs from AppSettings, then re-syncs the banner through
     * resetBannerState.
     */
    private fun refreshVipState() {
        val newVipState = AppSettings.isVip(false)
        if (isVip() != newVipState) {
            setVip(newVipState)
            resetBannerState()
        }
    }

    /**
     * Skipped once the activity is destroyed, so a late refresh cannot show a toast or call finish
     * on a dead screen.
     */
    private fun finishIfNotExpanded() {
        if (!expandSuccess && !isActivityDestroyed()) {
            ToastUtil.show(this, R.string.album_replace_picture_nonsupport)
            finish()
        }
    }

    /**
     * Clears the previous parameters and path before launching, so openFaceFusion cannot send a
     * stale result while this work runs on the IO dispatcher.
     */
    private fun generateResult() {
        expandParams = null
        resultPath = null
        lifecycleScope.launch(Dispatchers.IO) {
            val sourcePath = imagePath ?: return@launch
            // Keeps the file name up to its first dot. For example, "/sdcard/DCIM/img.v2.jpg"
            // becomes "img", and the output is then "expand_img.jpg".
            val outputName = sourcePath.substringAfterLast("/").substringBefore(".")
            val expandBitmap = BitmapLoader.decodeFile(sourcePath, 1024, 1024)
            val srcBitmap = BitmapLoader.decodeFile(sourcePath, 768, 768)
            // If either decode fails, only the loading dialog is dismissed. resultPath stays null
            // and no navigation happens.
            if (expandBitmap == null || srcBitmap == null) {
                withContext(Dispatchers.Main) { dismissLoadingDialog() }
                return@launch
            }

            // expandBitmap is used here only for its width. For example, widths of 1000 and 750
            // give a scale of 0.75, so a location edge of 40 is sent as 30.
            val scale = srcBitmap.width.toFloat() / expandBitmap.width
            val params = ExpandParams()
            val view = expandView
            // The mode follows the view's own expandMode, not the selected page. Proportion mode
            // sends the selected percentage together with the size of the saved bitmap.
            if (view?.expandMode == ExpandMode.EXPAND_PROPORTION_MODE) {
                params.setMode(ExpandMode.EXPAND_PROPORTION_MODE)
                params.setRatio(PROPORTIONS[proportionIndex])
                params.setHeight(srcBitmap.height)
                params.setWidth(srcBitmap.width)
            } else {
                // In free mode, each edge of the rect from getLocation is multiplied by scale and
                // truncated to an Int. If the rect is null, only the mode and size are set.
                val paddingRect = expandView?.getLocation()
                params.setMode(ExpandMode.EXPAND_FREE_MODE)
                if (paddingRect != null) {
                    params.setTop((paddingRect.top * scale).toInt())
                    params.setBottom((paddingRect.bottom * scale).toInt())
                    params.setLeft((paddingRect.left * scale).toInt())
                    params.setRight((scale * paddingRect.right).toInt())
                }
                params.setHeight(srcBitmap.height)
                params.setWidth(srcBitmap.width)
            }
            expandParams = params
            // Output goes to filesDir/expand, which is created when absent. The same source name
            // overwrites the earlier output.
            val outDir = File(filesDir, "expand")
            if (!outDir.exists()) outDir.mkdir()
            resultPath = File(outDir, "expand_$outputName.jpg").absolutePath
            // The saved image is the 768-bounded decode, which matches the width and height placed
            // in params.
            BitmapLoader.saveToFile(srcBitmap, resultPath)
            srcBitmap.recycle()
            expandBitmap.recycle()
            // Navigation must run on the main thread, so it is switched back to Main after the
            // file is written.
            withContext(Dispatchers.Main) { openFaceFusion() }
        }
    }

    /**
     * This passes resultPath, the photo saved for the task. When expandParams is null,
     * "tool_params" receives the string "null".
     */
    internal fun openFaceFusion() {
        // The dialog is dismissed before the null check, so it closes even when there is no result
        // to send. The aigc/face-trace extra is forwarded unchanged from the launching intent.
        dismissLoadingDialog()
        val currentPath = resultPath ?: return
        ArouterHelper.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "tool_expand")
            .withStringArrayList("intent_photo_path", arrayListOf(currentPath))
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
            .withString("tool_params", expandParams?.toJson().toString())
            .navigateTo(this)
    }

    /**
     * Finishes only when DoubleClickUtils.isFastClick() returns true, which is the same gate the
     * other click handlers use.
     */
    internal fun finishIfAllowed() {
        if (!DoubleClickUtils.isFastClick()) return
        finish()
    }

    internal fun onTitleClick() {}

    /**
     * Logs the template as the group name with spaces replaced by underscores, joined to resId.
     * For example, group "Pop Art" and resId 7 give "Pop_Art_7". It then starts generateResult.
     */
    internal fun onGenerateClick() {
        if (!DoubleClickUtils.isFastClick()) return
        val groupName = templateItem.groupName ?: "none"
        val resId = templateItem.resId
        AnalyticsTracker.onEvent(
            "tools_template_generate_click",
            mapOf("templates" to "${groupName.replace(" ", "_")}_$resId")
        )
        generateResult()
    }

    /**
     * Uses the same gate and the same template key format as onGenerateClick, then opens the
     * gallery for a replacement photo.
     */
    internal fun onReplacePhotoClick() {
        if (!DoubleClickUtils.isFastClick()) return
        val groupName = templateItem.groupName ?: "none"
        val resId = templateItem.resId
        AnalyticsTracker.onEvent(
            "tools_ratio_photo_replace_click",
            mapOf("templates" to "${groupName.replace(" ", "_")}_$resId")
        )
        openReplaceGallery()
    }

    /**
     * Launches the gallery with REQUEST_REPLACE_GALLERY, so the chosen photo arrives in
     * onActivityResult.
     */
    private fun openReplaceGallery() {
        GalleryLauncher.launch(
            GalleryConfig(0, true, 0, 1, false, false, -1),
            this,
            REQUEST_REPLACE_GALLERY,
            template = templateItem
        )
    }

    /**
     * A new photo needs a full proportional relayout, so shouldLayout is true here.
     */
    private fun onImageSelected(path: String) {
        imagePath = path
        refreshExpand(isProportional = true, shouldLayout = true)
    }

    /**
     * Observation is tied to this activity's lifecycle. Any posted String on "finishAiExpand"
     * closes the screen, whatever its value.
     */
    private fun observeFinishEvent() {
        LiveEventBus.get("finishAiExpand", String::class.java)
            .observe(this, Observer<String> { finish() })
    }

    /**
     * Passes targetHeight before targetWidth and returns the view's success flag. The proportion
     * branch uses PROPORTIONS[proportionIndex] and the free branch uses
     * freeRatios[freeRatioIndex]. isProportional reaches the view only in the proportion branch.
     */
    private fun AiExpandView.applyExpand(
        expandMode: ExpandMode,
        path: String,
        isProportional: Boolean,
        shouldLayout: Boolean
    ): Boolean = if (expandMode == ExpandMode.EXPAND_PROPORTION_MODE) {
        setProportionalParentImage(
            isProportional,
            targetHeight,
            targetWidth,
            PROPORTIONS[proportionIndex],
            path,
            shouldLayout
        )
    } else {
        setParentImage(
            targetHeight,
            targetWidth,
            freeRatios[freeRatioIndex],
            path,
            shouldLayout
        )
    }

    /**
     * Does nothing without a path, a view or a non-zero preview size. The mode comes from the
     * current page. The defaults (false, false) are what the preview update and the ratio and page
     * changes use.
     */
    private fun refreshExpand(isProportional: Boolean = false, shouldLayout: Boolean = false) {
        val path = imagePath ?: return
        val view = expandView ?: return
        if (targetWidth != 0 && targetHeight != 0) {
            expandSuccess = if (currentPage == ExpandPage.PROPORTION) {
                view.applyExpand(ExpandMode.EXPAND_PROPORTION_MODE, path, isProportional, shouldLayout)
            } else {
                view.applyExpand(ExpandMode.EXPAND_FREE_MODE, path, isProportional, shouldLayout)
            }
            finishIfNotExpanded()
        }
    }

    /**
     * Reports the screen as shown, keyed by the template's identifier. It is called once, at the
     * end of a successful onCreate.
     */
    private fun trackEditShow() {
        AnalyticsTracker.onEvent(
            "tools_edit_show",
            mapOf("from" to templateItem.getIdentifier())
        )
    }

    /**
     * Out-of-range indices are ignored. There is no same-index check, so tapping the current step
     * logs the event and applies it again. Choosing the 300 step also shows a safety tip.
     */
    private fun onProportionSelected(index: Int) {
        if (index < 0 || index >= PROPORTIONS.size) return
        AnalyticsTracker.onEvent(
            "tools_expand_ratio_click",
            mapOf(
                "from" to "Proportion",
                "ratio" to PROPORTION_LABELS[index]
            )
        )
        if (PROPORTIONS[index] == 300) {
            ToastUtil.show(this, R.string.expand_safety_tip)
        }
        setProportionIndex(index)
        updateEnabledProportions(index)
        refreshExpand(isProportional = true)
    }

    /**
     * Out-of-range indices and the already selected index are ignored before anything is logged.
     * The label is logged with ":" replaced, so "9:16" is sent as "9_16".
     */
    private fun onFreeRatioSelected(index: Int) {
        if (index < 0 || index >= freeRatios.size || index == freeRatioIndex) return
        setFreeRatioIndex(index)
        AnalyticsTracker.onEvent(
            "tools_expand_ratio_click",
            mapOf(
                "from" to "Free",
                "ratio" to freeRatios[index].ratio.replace(":", "_")
            )
        )
        refreshExpand()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = intent.getParcelableExtra<TemplateItem>(KEY_MV_ENTRY_INFO)
        val path = intent.getStringExtra(KEY_SINGLE_GALLERY_PATH)
        // Finishing here returns before setContent, so templateItem is never read on this path.
        if (item == null || path.isNullOrEmpty() || !File(path).exists()) {
            finish()
            return
        }
        templateItem = item
        imagePath = path

        // Restores the step index and page. The free ratio is matched by label, and if the label
        // is not in freeRatios the index keeps its default of 0.
        savedInstanceState?.let {
            setProportionIndex(it.getInt(KEY_PROPORTION_INDEX, 2))
            setCurrentPage(ExpandPage.fromValue(it.getInt(KEY_CURRENT_PAGE, ExpandPage.PROPORTION.value)))
            val ratioName = it.getString(KEY_RATIO_NAME)
            if (!ratioName.isNullOrEmpty()) {
                val index = freeRatios.indexOfFirst { ratio ->
                    ratio.ratio == ratioName
                }
                if (index >= 0) setFreeRatioIndex(index)
            }
        }
        // Rebuilds the reached steps from the restored index, because the set itself is not saved.
        updateEnabledProportions(proportionIndex)
        // Syncs the banner flags with the VIP state before the first composition reads them.
        resetBannerState()
        observeFinishEvent()

        // The lambda reads the state holders through the getters, so changing any of them
        // recomposes the screen with new arguments. The panels receive the current indices on each
        // recomposition.
        setContent {
            AiPhotoComposeTheme {
                AiPhotoExpandScreen(
                    page = currentPage,
                    showAdIcon = !isVip(),
                    showBanner = isBannerEnabled(),
                    bannerLoaded = isLoading(),
                    statusBarHeight = null,
                    onBackClick = ::finishIfAllowed,
                    onTitleClick = ::onTitleClick,
                    onReplaceClick = ::onReplacePhotoClick,
                    onPageSelected = ::selectPage,
                    onPreviewSizeChanged = ::setTargetSize,
                    onGenerateClick = ::onGenerateClick,
                    preview = { ExpandPreview() },
                    proportionPanel = {
                        ProportionPanel(proportionIndex, enabledProportions) { index ->
                            onProportionSelected(index)
                        }
                    },
                    ratioPanel = {
                        RatioPanel(freeRatioIndex) { index ->
                            onFreeRatioSelected(index)
                        }
                    },
                    banner = { BannerHost() }
                )
            }
        }
        trackEditShow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK. Other results, or an empty returned path, leave the current
        // photo in place.
        if (resultCode == -1 && requestCode == REQUEST_REPLACE_GALLERY) {
            val path = data?.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")?.path
            if (!path.isNullOrEmpty()) {
                onImageSelected(path)
            }
        }
    }

    /**
     * The banner is paused only for non-VIP users, matching the condition under which it is shown.
     */
    override fun onPause() {
        super.onPause()
        if (!isVip()) {
            AdManager.pauseBanner("34")
        }
        HomeActivityTracker.setPaused(true)
        HomeActivityTracker.setLastActivity("AiPhotoCropActivity")
    }

    override fun onResume() {
        super.onResume()
        // VIP is re-checked before resuming, so a user who just became VIP has the banner removed
        // instead of resumed.
        refreshVipState()
        if (!isVip()) {
            AdManager.resumeBanner("34")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_PROPORTION_INDEX, proportionIndex)
        // Saves the ratio's label instead of its index, and onCreate looks that label up again.
        outState.putString(KEY_RATIO_NAME, freeRatios[freeRatioIndex].ratio)
        outState.putInt(KEY_CURRENT_PAGE, currentPage.value)
    }

    private fun isBannerEnabled(): Boolean = bannerEnabledState.value

    private fun isLoading(): Boolean = loadingState.value

    private fun isVip(): Boolean = vipState.value

    /**
     * Selecting the page that is already shown is ignored. Otherwise the preview is refreshed for
     * the new page's mode without a forced layout.
     */
    private fun selectPage(page: ExpandPage) {
        if (currentPage == page) return
        setCurrentPage(page)
        refreshExpand(isProportional = false)
    }

    // Even gap between the items of a row, never negative.
    private fun computeSpacing(
        totalWidth: Dp,
        itemWidth: Dp,
        itemCount: Int,
        startPadding: Dp,
        endPadding: Dp
    ): Dp {
        // For example, a total of 360dp, an item width of 72dp, 4 items and 16dp padding on each
        // side give (360 - 32 - 288) / 3 ≈ 13.3dp. A single item needs no gap.
        if (itemCount <= 1) return 0.dp
        return ((totalWidth - startPadding - endPadding - itemWidth * itemCount) / (itemCount - 1))
            .coerceAtLeast(0.dp)
    }

    override fun getRoutePath(): String = "/edit/aiphotoexpand"

    @Composable
    private fun AiPhotoExpandScreen(
        page: ExpandPage,
        showAdIcon: Boolean,
        showBanner: Boolean,
        bannerLoaded: Boolean,
        statusBarHeight: Int?,
        onBackClick: () -> Unit,
        onTitleClick: () -> Unit,
        onReplaceClick: () -> Unit,
        onPageSelected: (ExpandPage) -> Unit,
        onPreviewSizeChanged: (Int, Int) -> Unit,
        onGenerateClick: () -> Unit,
        preview: @Composable () -> Unit,
        proportionPanel: @Composable () -> Unit,
        ratioPanel: @Composable () -> Unit,
        banner: @Composable () -> Unit
    ) {
        // bannerSpace adds the banner height to the normal bottom space. It is used only while a
        // banner is loaded.
        val bottomSpace = dimensionResource(R.dimen.expand_bottom_space)
        val bannerSpace = dimensionResource(R.dimen.expand_bottom_space) +
            dimensionResource(R.dimen.expand_banner_height)
        val topSpace = rememberStableStatusBarTopPadding(statusBarHeight)
        val topIconSize = dimensionResource(R.dimen.expand_top_icon_size)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.expand_background))
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                Spacer(modifier = Modifier.height(topSpace))
                AiPhotoTopBar(
                    title = stringResource(R.string.expand_title),
                    onBack = onBackClick,
                    onTitleClick = onTitleClick
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_expand_replace),
                        contentDescription = null,
                        modifier = Modifier
                            .size(topIconSize)
                            .clickable(onClick = onReplaceClick)
                    )
                }
                // Weight 1 gives the preview all the height left over by the bars. Its pixel size
                // is reported on each change so the expand view can be laid out to it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .onSizeChanged { onPreviewSizeChanged(it.width, it.height) }
                ) {
                    preview()
                }
                ExpandBottomPanel(
                    page = page,
                    showAdIcon = showAdIcon,
                    onPageSelected = onPageSelected,
                    onGenerateClick = onGenerateClick,
                    proportionPanel = proportionPanel,
                    ratioPanel = ratioPanel
                )
                // When the banner loads, the bottom spacer grows by the banner's height, which
                // lifts the controls above it.
                Spacer(modifier = Modifier.height(if (bannerLoaded) bannerSpace else bottomSpace))
            }
            // The banner stays composed while it is not loaded, with alpha 0. This keeps its
            // FrameLayout in place so an ad can be shown into it.
            if (showBanner) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .alpha(if (bannerLoaded) 1f else 0f)
                ) {
                    banner()
                }
            }
        }
    }

    @Composable
    private fun ExpandPreview() {
        // Clears the activity's reference when the preview leaves composition, so refreshExpand
        // stops touching a detached view.
        DisposableEffect(Unit) {
            onDispose { expandView = null }
        }

        // The factory wraps the expand view in a FrameLayout with MATCH_PARENT (-1) sizing,
        // centered, and stores it in expandView. The update block then runs the default refresh.
        AndroidView(
            factory = { context ->
                FrameLayout(context).apply {
                    val aiExpandView = AiExpandView(context, null)
                    expandView = aiExpandView
                    addView(aiExpandView, FrameLayout.LayoutParams(-1, -1, Gravity.CENTER))
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = {
                refreshExpand()
            }
        )
    }

    @Composable
    private fun ExpandBottomPanel(
        page: ExpandPage,
        showAdIcon: Boolean,
        onPageSelected: (ExpandPage) -> Unit,
        onGenerateClick: () -> Unit,
        proportionPanel: @Composable () -> Unit,
        ratioPanel: @Composable () -> Unit
    ) {
        val bottomSpace = dimensionResource(R.dimen.expand_generate_icon_size)
        // Stacks the tab bar, the active selector, the generate bar and the disclaimer. Only one
        // selector is composed at a time.
        Column(modifier = Modifier.fillMaxWidth().background(Color(0xFF161518))) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.expand_tab_bar_height))
            ) {
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = dimensionResource(R.dimen.expand_tab_bar_padding_bottom)),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ExpandTabButton(
                        text = stringResource(R.string.expand_tab_proportion),
                        selected = page == ExpandPage.PROPORTION,
                        onClick = { onPageSelected(ExpandPage.PROPORTION) }
                    )
                    Spacer(modifier = Modifier.width(dimensionResource(R.dimen.expand_item_gap)))
                    ExpandTabButton(
                        text = stringResource(R.string.expand_tab_free),
                        selected = page == ExpandPage.FREE,
                        onClick = { onPageSelected(ExpandPage.FREE) }
                    )
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.expand_panel_height))
            ) {
                // Only one of the two panels is composed, chosen by the current page.
                if (page == ExpandPage.PROPORTION) proportionPanel()
                else ratioPanel()
            }
            Spacer(Modifier.height(dimensionResource(R.dimen.expand_item_gap)))
            ExpandGenerateBar(showAdIcon = showAdIcon, onGenerateClick = onGenerateClick)
            Spacer(Modifier.height(bottomSpace))
            AiLegalDisclaimerText(
                stringResource(R.string.expand_bottom_tip),
                Modifier.padding(horizontal = dimensionResource(R.dimen.expand_tip_padding))
            )
        }
    }

    @Composable
    private fun ExpandTabButton(text: String, selected: Boolean, onClick: () -> Unit) {
        // The selected tab uses a larger text size and bold weight, and shows a gradient indicator
        // under its label.
        val selectedTextSize = with(LocalDensity.current) { dimensionResource(R.dimen.expand_tip_padding).toSp() }
        val normalTextSize = with(LocalDensity.current) { dimensionResource(R.dimen.expand_text_size_medium).toSp() }
        val indicatorBrush = Brush.horizontalGradient(
            colors = listOf(
                colorResource(R.color.expand_gradient_start),
                colorResource(R.color.expand_gradient_end)
            )
        )
        Column(
            modifier = Modifier.clickable(onClick = onClick),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = text,
                color = colorResource(if (selected) R.color.expand_tab_selected else R.color.expand_tab_normal),
                fontSize = if (selected) selectedTextSize else normalTextSize,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
            )
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.expand_dot_size)))
            if (selected) {
                Box(
                    modifier = Modifier
                        .width(dimensionResource(R.dimen.expand_indicator_width))
                        .height(dimensionResource(R.dimen.expand_line_height))
                        .clip(RoundedCornerShape(dimensionResource(R.dimen.expand_indicator_corner)))
                        .background(indicatorBrush)
                )
            } else {
                // The unselected tab keeps a spacer of the indicator's height, so both tabs have
                // the same height and their labels stay aligned.
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.expand_line_height)))
            }
        }
    }

    @Composable
    private fun ProportionPanel(
        selectedIndex: Int,
        enabledIndexes: Set<Int>,
        onSelected: (Int) -> Unit
    ) {
        ExpandProportionSelector(
            titles = PROPORTION_LABELS,
            selectedIndex = selectedIndex,
            enabledIndexes = enabledIndexes,
            onSelected = onSelected,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = dimensionResource(R.dimen.expand_proportion_padding))
                .offset(y = dimensionResource(R.dimen.expand_indicator_corner))
        )
    }

    @Composable
    private fun ExpandProportionSelector(
        titles: List<String>,
        selectedIndex: Int,
        enabledIndexes: Set<Int>,
        onSelected: (Int) -> Unit,
        modifier: Modifier = Modifier
    ) {
        // pointerInput below is keyed only on the number of titles, so its gesture block is not
        // restarted when the selection changes. These wrappers let that block read the latest
        // index and callback.
        val currentSelectedIndex by rememberUpdatedState(selectedIndex)
        val currentOnSelected by rememberUpdatedState(onSelected)
        val enabledColor = colorResource(R.color.expand_proportion_selected)
        val normalColor = colorResource(R.color.expand_proportion_normal)
        val selectedTextColor = colorResource(R.color.expand_proportion_selected)
        val normalTextColor = colorResource(R.color.expand_proportion_text_normal)
        val trackHeight = dimensionResource(R.dimen.expand_bar_horizontal_padding)
        val lineHeight = dimensionResource(R.dimen.expand_line_height)
        val thumbWidth = dimensionResource(R.dimen.expand_thumb_width)
        val thumbHeight = dimensionResource(R.dimen.expand_bar_horizontal_padding)
        val dotSize = dimensionResource(R.dimen.expand_dot_size)
        val labelTextSize = with(LocalDensity.current) { dimensionResource(R.dimen.expand_label_text_size).toSp() }
        Column(
            modifier = modifier.pointerInput(titles.size) {
                // Dragging across the track selects the step under the finger.
                detectHorizontalDragGestures { change, _ ->
                    val index = (change.position.x / size.width * titles.size)
                        .toInt()
                        .coerceIn(0, titles.lastIndex)
                    // For example, with five titles on a 500px track, a finger at x=230 gives
                    // 230/500*5 = 2.3, which is index 2. Positions past either edge are clamped to
                    // 0 or 4. Only a change is reported, so a steady drag does not repeat the
                    // callback.
                    if (index != currentSelectedIndex) {
                        currentOnSelected(index)
                    }
                }
            },
            verticalArrangement = Arrangement.Center
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(trackHeight),
                contentAlignment = Alignment.Center
            ) {
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(trackHeight)
                ) {
                    // Draws one segment between the centers of each pair of neighbouring cells, so
                    // five titles give four segments. For example, with a width of 500, segment 0
                    // runs from x=50 to x=150.
                    val itemWidth = size.width / titles.size
                    for (index in 0 until titles.lastIndex) {
                        // A segment takes the reached color when the step at its right end is
                        // reached. With index 2 selected, segments 0 and 1 are colored.
                        val color = if (index + 1 in enabledIndexes) enabledColor else normalColor
                        drawLine(
                            color = color,
                            start = Offset(itemWidth * (index + 0.5f), center.y),
                            end = Offset(itemWidth * (index + 1.5f), center.y),
                            strokeWidth = lineHeight.toPx()
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each equal-width cell is tappable and selects its index directly, without
                    // the change check that dragging uses.
                    titles.indices.forEach { index ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(trackHeight)
                                .clickable { onSelected(index) },
                            contentAlignment = Alignment.Center
                        ) {
                            // The selected step draws the thumb image. Every other step draws a
                            // dot that is colored when the step is reached.
                            if (index == selectedIndex) {
                                Image(
                                    painter = painterResource(R.drawable.ic_proportion_selected),
                                    contentDescription = null,
                                    modifier = Modifier.size(thumbWidth, thumbHeight)
                                )
                            } else {
                                val dotColor = if (index in enabledIndexes) {
                                    colorResource(R.color.expand_proportion_selected)
                                } else {
                                    normalColor
                                }
                                Box(
                                    modifier = Modifier
                                        .size(dotSize)
                                        .clip(CircleShape)
                                        .background(dotColor)
                                )
                            }
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.expand_label_gap)))
            // The labels use the same weight-1 cells as the track, so each label sits under its
            // own dot, and tapping a label also selects it.
            Row(modifier = Modifier.fillMaxWidth()) {
                titles.indices.forEach { index ->
                    val textIsSelected = index == selectedIndex
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { onSelected(index) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = titles[index],
                            color = if (textIsSelected) selectedTextColor else normalTextColor,
                            fontSize = labelTextSize,
                            fontWeight = if (textIsSelected) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun RatioPanel(selectedIndex: Int, onSelected: (Int) -> Unit) {
        // Spacing is computed from the full screen width in dp, not from the measured width of
        // this panel.
        val screenWidth = LocalConfiguration.current.screenWidthDp.dp
        Box(modifier = Modifier.fillMaxSize()) {
            val itemWidth = dimensionResource(R.dimen.expand_ratio_item_width)
            val startPadding = dimensionResource(R.dimen.expand_ratio_padding_start)
            val endPadding = dimensionResource(R.dimen.expand_ratio_padding_end)
            val spacing = computeSpacing(
                screenWidth,
                itemWidth,
                freeRatios.size,
                startPadding,
                endPadding
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .padding(start = startPadding, end = endPadding)
                    .height(dimensionResource(R.dimen.expand_ratio_item_height)),
                horizontalArrangement = Arrangement.spacedBy(spacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                freeRatios.forEachIndexed { index, ratio ->
                    ExpandRatioItem(ratio = ratio, selected = selectedIndex == index) {
                        onSelected(index)
                    }
                }
            }
        }
    }

    @Composable
    private fun ExpandRatioItem(ratio: ImageRatio, selected: Boolean, onClick: () -> Unit) {
        val textSize = with(LocalDensity.current) { dimensionResource(R.dimen.expand_ratio_text_size).toSp() }
        // The outer shape clips the whole item, and the inner shape rounds the dark fill inside
        // it.
        val outerShape = RoundedCornerShape(dimensionResource(R.dimen.expand_bottom_space))
        val innerShape = RoundedCornerShape(dimensionResource(R.dimen.expand_label_gap))
        val borderWidth = dimensionResource(R.dimen.expand_ratio_border_width)
        val borderBrush = Brush.horizontalGradient(
            colors = listOf(
                colorResource(R.color.expand_ratio_gradient_start),
                colorResource(R.color.expand_ratio_gradient_end)
            )
        )
        val baseModifier = Modifier
            .width(dimensionResource(R.dimen.expand_ratio_item_width))
            .height(dimensionResource(R.dimen.expand_ratio_item_height))
            .clip(outerShape)
        // A selected item is filled with the gradient, and its dark inner box is inset by
        // borderWidth, so only a gradient border shows around it. An unselected item has no inset
        // and appears fully dark.
        val itemModifier = if (selected) {
            baseModifier.background(borderBrush)
        } else {
            baseModifier.background(Color(0xFF1E1F24))
        }
        Box(modifier = itemModifier.clickable(onClick = onClick)) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(if (!selected) 0.dp else borderWidth)
                    .clip(innerShape)
                    .background(Color(0xFF1E1F24)),
                contentAlignment = Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(ratio.drawable),
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(R.dimen.expand_item_gap))
                    )
                    val textColor = if (selected) {
                        colorResource(R.color.expand_ratio_text_selected)
                    } else {
                        colorResource(R.color.expand_ratio_text_normal)
                    }
                    Text(
                        text = ratio.ratio,
                        color = textColor,
                        fontSize = textSize,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }

    @Composable
    private fun ExpandGenerateBar(showAdIcon: Boolean, onGenerateClick: () -> Unit) {
        val shape = RoundedCornerShape(dimensionResource(R.dimen.expand_generate_bar_corner))
        val brush = Brush.horizontalGradient(
            colors = listOf(
                colorResource(R.color.expand_gradient_start),
                colorResource(R.color.expand_gradient_end)
            )
        )
        // The default click indication is turned off. While the bar is pressed, its content is
        // drawn at half alpha instead.
        val interactionSource = remember { MutableInteractionSource() }
        val isPressed by interactionSource.collectIsPressedAsState()
        val textSize = with(LocalDensity.current) { dimensionResource(R.dimen.expand_text_size_medium).toSp() }
        val contentAlpha = if (isPressed) 0.5f else 1f
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.expand_bar_horizontal_padding))
                .height(dimensionResource(R.dimen.expand_generate_bar_height))
                .clip(shape)
                .background(brush)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onGenerateClick
                ),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.alpha(contentAlpha),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The badge is shown only when the screen is given showAdIcon, which the activity
                // sets to "not VIP".
                if (showAdIcon) {
                    Image(
                        painter = painterResource(R.drawable.ic_generate_badge),
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(R.dimen.expand_generate_icon_size))
                    )
                    Spacer(Modifier.width(dimensionResource(R.dimen.expand_line_height)))
                }
                Text(
                    text = stringResource(R.string.expand_generate),
                    color = colorResource(R.color.expand_generate_text),
                    fontSize = textSize,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }

    @Composable
    private fun BannerHost() {
        // The factory and the update block both hand the FrameLayout back to the activity, so it
        // always points at the live container.
        AndroidView(
            factory = { context ->
                FrameLayout(context).also { setBannerContainer(it) }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.expand_banner_height)),
            update = { frame ->
                setBannerContainer(frame)
            }
        )
    }

    /**
     * The identity check means the banner is shown again only when a different container arrives,
     * not on every update pass.
     */
    private fun setBannerContainer(container: FrameLayout) {
        val needSync = bannerContainer !== container
        bannerContainer = container
        if (needSync && isBannerEnabled()) {
            updateBanner()
        }
    }

    companion object {

        /**
         * Bundle keys for the state saved in onSaveInstanceState.
         */
        private const val KEY_PROPORTION_INDEX = "___PROPORTION_INDEX___"
        private const val KEY_CURRENT_PAGE = "___CURRENT_PAGE___"
        private const val KEY_RATIO_NAME = "___RATIO_NAME___"
        private const val KEY_MV_ENTRY_INFO = "key_mv_entry_info"
        private const val KEY_SINGLE_GALLERY_PATH = "key_singlegallery_path"

        /**
         * Request code for the replacement gallery, matched in onActivityResult.
         */
        private const val REQUEST_REPLACE_GALLERY = 576

        /**
         * Matched by index with PROPORTIONS. Both lists hold five entries, and
         * onProportionSelected bounds its index by PROPORTIONS.size.
         */
        private val PROPORTION_LABELS = listOf("110%", "125%", "150%", "200%", "300%")
        private val PROPORTIONS = listOf(110, 125, 150, 200, 300)
    }

    private enum class ExpandPage(val value: Int) {
        PROPORTION(0),
        FREE(1);

        companion object {
            /**
             * Any stored value other than FREE's maps to PROPORTION, so an unknown or missing
             * value falls back to the percentage page.
             */
            fun fromValue(value: Int): ExpandPage = if (value != FREE.value) PROPORTION else FREE
        }
    }
}
