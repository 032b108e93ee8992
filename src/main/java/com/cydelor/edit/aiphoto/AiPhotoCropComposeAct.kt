/*
 * Runs the crop step of the AI photo flow. It loads the picked image into a CropImageView inside a
 * Compose screen, lets the user pick an aspect ratio, crops the bitmap and navigates to the
 * /gallery/facecombinetask route. Before that navigation, generation may pass through a
 * limited-use popup, a subscriber path or a reward ad. Screen state lives in mutableStateOf fields
 * that the setContent lambda reads, so setters such as setImagePath or setSelectedRatio recompose
 * the screen. The Compose tree hands FrameLayouts back through callbacks: attachCropLayout decodes
 * the image, bindRatioView builds the crop view, and onLayoutRemoved and releaseCropView tear it
 * down. The crop rectangle survives rebuilds and pauses through savedCropRect, and a banner ad is
 * shown in a second FrameLayout when shouldSkipAd allows it.
 */
package com.cydelor.edit.aiphoto

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ads.AdManager
import ads.BannerAdListener
import app.analytics.AnalyticsTracker
import coil.compose.AsyncImage
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppSettings
import com.cydelor.base.ArouterHelper
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.ConfirmDialog
import com.cydelor.base.engine.applyAlpha
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.manager.VipManager
import com.cydelor.base.getIdentifier
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.R
import com.cydelor.edit.aiphoto.components.AiPhotoComposeDelegate
import com.cydelor.edit.aiphoto.components.AiPhotoComposeTheme
import com.cydelor.edit.aiphoto.components.AspectRatioOptions
import com.cydelor.edit.aiphoto.components.AiLegalDisclaimerText
import com.cydelor.edit.aiphoto.components.AiPhotoCropContainer
import com.cydelor.edit.aiphoto.components.AiPhotoRatioSelector
import com.cydelor.edit.aiphoto.components.AiPhotoTopBar
import com.cydelor.edit.aiphoto.components.rememberStableStatusBarTopPadding
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.cydelor.editor.util.ImageUtil
import cropimage.CropRectUtil
import cropimage.IntrinsicDrawCropsUtil
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.AudioPickListener
import app.editor.effect.ImageRatio
import app.editor.effect.PictureParams
import com.cydelor.common.utils.ToastUtils as ToastUtil

/**
 * Compose 裁剪页面，负责图片裁剪、比例选择和结果导出。
 */
class AiPhotoCropComposeAct : AiPhotoRewardAdActivity(), AudioPickListener {

    override val logTag: String = "AiPhotoCropComposeAct"
    override val sceneKey: String = "39"
    /**
     * Free-use counter for category 1800 templates. onGenerateClick reads the remaining count, and
     * proceedToFaceFusion consumes one use only while ads are enabled and the category is 1800.
     */
    private val generateCounter = FreeTimesCounter()

    private lateinit var templateItem: TemplateItem
    /**
     * Compose state for the screen. The setContent lambda reads these values through the getters
     * further down, so each setter call recomposes AiPhotoCropScreen with the new path, ratio or
     * ad flags.
     */
    private val imagePathState = mutableStateOf<String?>(null)
    /**
     * True only for AI tool templates in the AI_Enhance group. It selects the ratio options, the
     * analytics event names, the guideline mode, the panel layout and the extra tool_params sent
     * on navigation.
     */
    private var isEnhance: Boolean = false
    private lateinit var ratioOptions: List<ImageRatio>
    private val selectedRatioState = mutableStateOf<ImageRatio?>(null)
    /**
     * adRequired shows the ad icon on the generate button, bannerEnabled keeps the banner host
     * composed, and bannerShowing follows the banner listener's load and failure callbacks.
     */
    private val adRequiredState = mutableStateOf(false)
    private val bannerEnabledState = mutableStateOf(false)
    private val bannerShowingState = mutableStateOf(false)
    private var iconUrl: String? = null
    /**
     * cropBitmap, cropView, bitmapProvider and onRatioSelected are set together by bindRatioView
     * and cleared together by releaseCropView. A null cropView therefore means none of the four is
     * usable.
     */
    private var cropBitmap: Bitmap? = null
    private var cropView: CropImageView? = null
    /**
     * FrameLayout handed over by AiPhotoCropContainer. It carries layoutChangeListener while held
     * and is dropped in onLayoutRemoved.
     */
    private var cropContainer: FrameLayout? = null
    private var bitmapProvider: (() -> Bitmap)? = null
    private var onRatioSelected: ((ImageRatio) -> Unit)? = null
    /**
     * When true, generateResult skips the full-image test and always writes a new cropped file.
     * generateResult resets it to false after each run.
     */
    private var skipBoundsCheck: Boolean = false
    private var isCropViewReady: Boolean = false
    /**
     * Smallest crop size, in the crop rect's pixel units, that generateResult accepts. Both values
     * start at 200, and only applyRatio recomputes the height. The ratio chosen in onCreate
     * therefore keeps a 200 x 200 minimum until the user taps a ratio.
     */
    private var cropMinWidth = 200
    private var cropMinHeight = 200
    /**
     * Crop rectangle captured by saveCropRect before the crop view goes away. bindRatioView
     * reapplies it once to the next view and then clears it.
     */
    private var savedCropRect: RectF? = null
    /**
     * Original image dimensions recorded by handleSelectedImage for enhance templates and sent as
     * JSON under tool_params.
     */
    private var toolParams: PictureParams? = null
    private var bannerContainer: FrameLayout? = null

    /**
     * Calls attachCropView when the container's bounds really change, an image path is set and no
     * crop view is bound yet. Identical bounds or a destroyed activity do nothing.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            if (isActivityDestroyed()) {
                return@OnLayoutChangeListener
            }
            if (currentImagePath().orEmpty().isNotEmpty() && cropView == null) {
                attachCropView()
            }
        }
    }

    /**
     * Created on first use. Gallery results forwarded from onActivityResult come back through its
     * callback as a new path for onImageReplaced.
     */
    private val composeDelegate by lazy {
        AiPhotoComposeDelegate(this) { _, path -> onImageReplaced(path) }
    }

    /**
     * Keeps bannerShowingState and the container's visibility in step with the ad. A successful
     * load shows both, a failed show hides both, and the other callbacks do nothing. isHostAlive
     * reports false once the activity is destroyed.
     */
    private val bannerAdListener = object : BannerAdListener {
        override fun onAdClicked() = Unit

        override fun onAdShown() = Unit

        override fun onShowFailed() {
            LogUtil.d(logTag, "Banner AD Show Failed")
            setBannerShowing(false)
            bannerContainer?.visibility = View.GONE
        }

        override fun onAdClosed() = Unit

        override fun isHostAlive(): Boolean = !isActivityDestroyed()

        override fun onLoadSuccess() {
            LogUtil.d(logTag, "Banner AD Load Success")
            setBannerShowing(true)
            bannerContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * Finishes at once when the template extra is missing, or when the path is empty or names no
     * existing file. Otherwise it sets every template-dependent field before setContent, because
     * ratioOptions is lateinit and the composable reads it on first composition.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entry = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")
        val path = intent.getStringExtra("key_singlegallery_path")
        if (entry == null || path.isNullOrEmpty() || !File(path).exists()) {
            finish()
            return
        }

        templateItem = entry
        isEnhance = entry.isAiTool && templateItem.groupName == "AI_Enhance"
        ratioOptions = AspectRatioOptions.buildOptions(isEnhance)
        setSelectedRatio(ratioOptions.first())
        // On recreation, restores the ratio saved by onSaveInstanceState. A name that matches no
        // entry in ratioOptions leaves the first option selected.
        if (savedInstanceState != null) {
            val savedName = savedInstanceState.getString(KEY_SELECTED_RATIO)
            savedName?.let { selectRatioByName(it) }
        }
        setImagePath(path)
        iconUrl = templateItem.styleCover()
        trackRatioShow()
        observeFinishEvent()

        // Sets the ad flags before the first composition. No banner loads here, because
        // bannerContainer stays null until BannerHost reports its FrameLayout.
        updateBannerState()

        // Each getter call inside this lambda reads a mutableStateOf value. That read is what
        // makes later setter calls recompose the screen.
        setContent {
            AiPhotoComposeTheme {
                AiPhotoCropScreen(
                    imagePath = currentImagePath(),
                    isEnhance = isEnhance,
                    styleCover = iconUrl,
                    showAdIcon = adRequired(),
                    bannerEnabled = bannerEnabled(),
                    bannerShowing = bannerShowing(),
                    topInset = null,
                    onBackClick = { finishActivity() },
                    onTopActionClick = { onTopActionClick() },
                    onReplacePhotoClick = { onRatioPhotoReplaceClick() },
                    ratioList = ratioOptions,
                    selectedRatio = currentRatio(),
                    onRatioClick = { applyRatio(it) },
                    onGenerateClick = { onGenerateClick() },
                    onCropLayoutAttached = { type, layout -> attachCropLayout(type, layout) },
                    onCropLayoutDetached = { onLayoutRemoved(it) },
                    onBannerContainerReady = { setBannerContainer(it) },
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        composeDelegate.onGalleryResult(requestCode, resultCode, data)
    }

    /**
     * The layout listener is removed while cropContainer is still held. releaseCropView then
     * detaches the crop view and recycles the bitmap kept in its tag.
     */
    override fun onDestroy() {
        cropContainer?.removeOnLayoutChangeListener(layoutChangeListener)
        super.onDestroy()
        releaseCropView()
        bannerContainer = null
    }

    /**
     * Saves the crop rectangle first, so a crop view rebuilt later through onLayoutRemoved and
     * attachCropLayout can restore the user's selection.
     */
    override fun onPause() {
        saveCropRect()
        super.onPause()
        if (!VipManager.isVip(false)) {
            AdManager.pauseBanner(BANNER_AD_SLOT)
        }
        HomeActivityTracker.setPaused(true)
        HomeActivityTracker.setLastActivity("AiPhotoCropActivity")
    }

    override fun onResume() {
        super.onResume()
        // With loadIfNeeded set to false, only the flags are refreshed, and the paused banner is
        // resumed below rather than reloaded. If the ad rules now skip ads, the banner container
        // is emptied and dropped.
        updateBannerState(loadIfNeeded = false)
        if (!VipManager.isVip(false)) {
            AdManager.resumeBanner(BANNER_AD_SLOT)
        }
    }

    /**
     * Stores the selected ratio string under KEY_SELECTED_RATIO. Nothing is written while no ratio
     * is selected.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentRatio()?.ratio?.also {
            outState.putString(KEY_SELECTED_RATIO, it)
        }
    }

    /**
     * Updates the selection, recomputes the minimum crop height and forwards the option to the
     * bound crop view. When no view is bound, onRatioSelected is null, and bindRatioView applies
     * currentRatio once a view exists.
     */
    private fun applyRatio(option: ImageRatio) {
        setSelectedRatio(option)
        cropMinWidth = 200
        // Keeps the minimum box in the option's proportion using integer division. For example, a
        // size pair of (4, 3) gives 3 * 200 / 4 = 150, so the minimum becomes 200 x 150.
        cropMinHeight = option.size.second * 200 / option.size.first
        onRatioSelected?.invoke(option)
        // Analytics values use underscores, so a ratio string of 3:4 is logged as 3_4.
        val ratioLog = option.ratio.replace(":", "_")
        if (isEnhance) {
            AnalyticsTracker.trackWithParam("tools_enhance_ratio_click", "ratio", ratioLog)
        } else {
            AnalyticsTracker.trackWithParam("ratio_click", "ratio", ratioLog)
        }
    }

    /**
     * Runs the limit check, logs the generate event and then starts generateResult, which does the
     * cropping on the IO dispatcher.
     */
    private fun onGenerateClick() {
        // Continues only when DoubleClickUtils.isFastClick() returns true. The same guard sits in
        // front of the replace-photo and back actions.
        if (!DoubleClickUtils.isFastClick()) {
            return
        }
        val adDisabled = AppSettings.isAdDisabled(false)
        val remainingTimes = generateCounter.getRemainingTimes()
        val isLimitedTemplate = templateItem.category == 1800
        // Because the whole condition is also ANDed with isLimitedTemplate, it is true only when
        // ads are enabled, the category is 1800 and no free times remain. For example, category
        // 1800 with 0 remaining shows the popup, while any other category proceeds whatever the
        // count.
        if (!adDisabled && (remainingTimes <= 0 || !isLimitedTemplate) && isLimitedTemplate) {
            showLimitedPopup()
        } else {
            if (isEnhance) {
                AnalyticsTracker.trackWithParams(
                    "tools_template_generate_click",
                    hashMapOf("templates" to buildTemplateKey()),
                )
            } else {
                AnalyticsTracker.trackWithParams("template_generate", hashMapOf("templates" to buildTemplateKey()))
            }
            generateResult()
        }
    }

    /**
     * Logs the replace event, then opens the gallery through composeDelegate with request argument
     * 1. The picked path comes back through onActivityResult into onImageReplaced.
     */
    private fun onRatioPhotoReplaceClick() {
        if (!DoubleClickUtils.isFastClick()) {
            return
        }
        if (isEnhance) {
            AnalyticsTracker.trackWithParams(
                "tools_ratio_photo_replace_click",
                hashMapOf("templates" to buildTemplateKey()),
            )
        } else {
            AnalyticsTracker.track("ratio_photo_replace")
        }
        composeDelegate.launchGallery(1, templateItem)
    }

    private fun onTopActionClick() {
        // 顶部右侧按钮暂无处理
    }

    /**
     * Decodes the new image on the IO dispatcher and binds it on the main thread. savedCropRect is
     * cleared because its coordinates belong to the previous image. allowReset = false stops
     * bindRatioView from saving the old view's rectangle. With no container held, only the path
     * changes, and the view is built when a container attaches.
     */
    private fun onImageReplaced(path: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = BitmapFactory.decodeFile(path)
            withContext(Dispatchers.Main) {
                if (bitmap == null) {
                    finishActivityWithError()
                    return@withContext
                }
                savedCropRect = null
                setImagePath(path)
                cropContainer?.let { bindRatioView(it, bitmap, false) }
            }
        }
    }

    /**
     * Receives the cropped or original file path from generateResult and decides how the flow
     * reaches proceedToFaceFusion. An empty path stops it with the failure toast.
     */
    private fun handleSelectedImage(path: String?) {
        if (path.isNullOrEmpty()) {
            finishActivityWithError()
            return
        }
        // For enhance templates only the bounds are decoded, so no pixel buffer is allocated. A
        // file whose size cannot be read stops the flow with the failure toast.
        if (isEnhance) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                finishActivityWithError()
                return
            }
            val params = PictureParams()
            params.setWidth(options.outWidth)
            params.setHeight(options.outHeight)
            toolParams = params
        }
        // With ads enabled, a non-AI-tool template goes straight on when isAdEditChoose() is false. A
        // subscriber goes through runForSubscriber, and everyone else goes through a reward ad.
        // With ads disabled, it always proceeds directly.
        if (!AppSettings.isAdDisabled(false)) {
            if (!AppSettings.isAdEditChoose()) {
                if (!templateItem.isAiTool) {
                    proceedToFaceFusion(path)
                    return
                }
            }
            if (VipManager.getSubsType() != null) {
                runForSubscriber { proceedToFaceFusion(path) }
                return
            }
            runAfterRewardAd { proceedToFaceFusion(path) }
            return
        }
        proceedToFaceFusion(path)
    }

    /**
     * Starts the face-combine task. The path is sent as a one-element list, the template as a
     * parcelable, and the trace extra from this activity's own intent is passed through unchanged.
     */
    private fun proceedToFaceFusion(path: String?) {
        if (path == null) {
            finishActivityWithError()
            return
        }
        // Uses the same gate as the popup in onGenerateClick: a free use is consumed only while
        // ads are enabled and the template category is 1800.
        if (!AppSettings.isAdDisabled(false) && templateItem.category == 1800) {
            generateCounter.consume()
        }
        Const.aiPhotoCropActivity = this
        onBeforeNavigate()
        val builder = ArouterHelper.getInstance().build("/gallery/facecombinetask")
        builder.withString("face_fusion_from", if (isEnhance) "tool_enhance" else FACE_FUSION_FROM)
        builder.withStringArrayList("intent_photo_path", arrayListOf(path))
        builder.withParcelable("key_mv_entry_info", templateItem)
        builder.withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
        if (isEnhance) {
            // Only enhance templates carry tool_params. On that path, handleSelectedImage has
            // always set toolParams before calling this method.
            builder.withString("tool_params", toolParams?.toJson().toString())
        }
        builder.navigate(this)
    }

    /**
     * Only shows the crop-failed toast, posted through runOnUiThread so IO coroutines can call it;
     * the activity stays open.
     */
    private fun finishActivityWithError() {
        if (!isActivityDestroyed()) {
            runOnUiThread { ToastUtil.show(this, R.string.crop_failed_tip) }
        }
    }

    /**
     * Crops on the IO dispatcher. It requires a path, a crop view, a bitmap and a crop rect that
     * meets cropMinWidth x cropMinHeight, then clips the bitmap. It writes a new file unless the
     * crop covers the whole image and hands the path to handleSelectedImage on the main thread.
     * Every failure shows the toast and ends the coroutine.
     */
    private fun generateResult() {
        lifecycleScope.launch(Dispatchers.IO) {
            val path = currentImagePath() ?: run {
                finishActivityWithError()
                return@launch
            }
            // Reads the shared fields once, so the later checks and the clip all use the same
            // view, bitmap and rectangle.
            val cropper = cropView
            val bitmap = cropBitmap
            val rect = cropper?.transformRectF

            if (cropper == null || bitmap == null || rect == null) {
                finishActivityWithError()
                return@launch
            }
            // With the default 200 x 200 minimum, for example, a rect 180 pixels wide is refused.
            if (rect.width() < cropMinWidth || rect.height() < cropMinHeight) {
                finishActivityWithError()
                return@launch
            }

            val cropped = ImageUtil.clipBitmap(bitmap, rect)
            if (cropped == null || cropped.isRecycled) {
                finishActivityWithError()
                return@launch
            }

            // A full-image crop reuses the original file and skips re-encoding. Otherwise the crop
            // is saved at quality 100 and registered with the album, and the original path is used
            // when updateAlbum yields null.
            val isFullImageCrop = !skipBoundsCheck && isFullImageCrop(rect, bitmap, cropped)
            val extension = getImageExtension(path)
            val outputPath = if (isFullImageCrop) {
                path
            } else {
                val tempPath = ImageUtil.saveBitmap(applicationContext, cropped, extension, 100)
                ImageUtil.updateAlbum(this@AiPhotoCropComposeAct, tempPath)?.absolutePath ?: path
            }
            // Recycles only the clipped copy. The source bitmap stays owned by the crop view's tag
            // and is recycled by releaseCropView.
            cropped.recycle()
            skipBoundsCheck = false
            withContext(Dispatchers.Main) {
                handleSelectedImage(outputPath)
            }
        }
    }

    companion object {
        private const val KEY_SELECTED_RATIO = "___CROP_RATIO_NAME___"
        private const val FACE_FUSION_FROM = "FaceFusion"
        private const val BANNER_AD_SLOT = "34"
    }

    /**
     * BannerHost calls this from both factory and update, so it runs on many recompositions. The
     * identity check limits loading to a new container instance.
     */
    private fun setBannerContainer(container: FrameLayout) {
        val changed = bannerContainer !== container
        bannerContainer = container
        if (changed && bannerEnabled()) {
            loadBannerAd()
        }
    }

    /**
     * Only the container registered with width ratio 1 is used, which is the one AiPhotoCropScreen
     * creates. On a new container, the layout listener moves from the old container to the new
     * one. A crop view is built when the container changed or none exists yet.
     */
    private fun attachCropLayout(widthRatio: Int, container: FrameLayout) {
        if (widthRatio != 1) {
            return
        }
        val changed = cropContainer !== container
        if (cropContainer !== container) {
            cropContainer?.removeOnLayoutChangeListener(layoutChangeListener)
            container.addOnLayoutChangeListener(layoutChangeListener)
        }
        cropContainer = container
        if (changed || cropView == null) {
            attachCropView()
        }
    }

    /**
     * Builds a fresh CropImageView for the bitmap and makes it current. With allowReset, the
     * current rectangle is saved first so it carries over to the new view. Releasing the old view
     * then recycles the bitmap that view showed.
     */
    private fun bindRatioView(container: FrameLayout, bitmap: Bitmap, allowReset: Boolean = true) {
        if (allowReset) {
            saveCropRect()
        }
        releaseCropView()
        // The bitmap is kept in the view's tag, so releaseCropView recycles exactly the bitmap
        // this view displays.
        val view = CropImageView(this).apply {
            setImageBitmap(bitmap)
            tag = bitmap
            setGuidelines(if (isEnhance) 2 else 0)
            val maskColor = ContextCompat.getColor(this@AiPhotoCropComposeAct, R.color.crop_page_background)
            setCropMaskBackgroundColor(maskColor)
            setOverlayBackground(maskColor.applyAlpha(0.75f))
            setSizeTextVisible(false)
            setCornersVisible(false)
            setBorderVisible(false)
        }
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ).apply {
            gravity = Gravity.CENTER
        }
        // Removes any earlier child, so the container holds only this crop view.
        container.apply {
            removeAllViews()
            addView(view, layoutParams)
        }
        cropView = view
        cropBitmap = bitmap
        // The provider and the ratio callback capture this bitmap and view, so they stay valid
        // only until releaseCropView clears them.
        bitmapProvider = { bitmap }
        // Passes size.second before size.first, the same pair order applyRatio uses when it
        // derives cropMinHeight.
        onRatioSelected = { option ->
            // The window follows the ratio only while the ratio is fixed.
            view.setFixedAspectRatio(true)
            view.setAspectRatio(option.size.second, option.size.first)
        }
        // Applies the current selection right away, because ratio taps made while no view existed
        // could not reach a crop view.
        currentRatio()?.let { onRatioSelected?.invoke(it) }
        // The restore is posted to the view's message queue instead of running during binding. If
        // the border rect is still empty then, applyCropRectFromSaved changes nothing.
        // savedCropRect is cleared at once because the posted lambda holds its own reference.
        savedCropRect?.let { rect ->
            view.post {
                if (!isActivityDestroyed()) {
                    applyCropRectFromSaved(rect)
                }
            }
            savedCropRect = null
        }
        isCropViewReady = true
    }

    /**
     * Used during state restore. It leaves the selection unchanged when no option has that ratio
     * string.
     */
    private fun selectRatioByName(name: String) {
        val index = ratioOptions.indexOfFirst { it.ratio == name }
        if (index >= 0) {
            setSelectedRatio(ratioOptions[index])
        }
    }

    /**
     * Needs both a container and a path, and otherwise does nothing. The file is decoded on IO; a
     * null bitmap shows the failure toast, and a decoded one is bound on the main thread to the
     * container captured at call time.
     */
    private fun attachCropView() {
        val container = cropContainer ?: return
        val path = currentImagePath() ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = BitmapFactory.decodeFile(path)
            if (bitmap == null) {
                withContext(Dispatchers.Main) { finishActivityWithError() }
                return@launch
            }
            withContext(Dispatchers.Main) { bindRatioView(container, bitmap) }
        }
    }

    /**
     * Detaches the view from its parent, recycles the bitmap in its tag and clears every crop
     * field. When no view is bound, only the field reset happens.
     */
    private fun releaseCropView() {
        val view = cropView
        if (view != null) {
            (view.parent as? ViewGroup)?.removeView(view)
            (view.tag as? Bitmap)?.recycle()
            view.tag = null
        }
        cropView = null
        cropBitmap = null
        bitmapProvider = null
        onRatioSelected = null
    }

    /**
     * Recomputes the ad flags from shouldSkipAd. When banners are off, the container is emptied
     * and dropped, so the next BannerHost report counts as a new container. When banners are on,
     * one loads only if loading was requested, a container exists and none is showing.
     */
    private fun updateBannerState(loadIfNeeded: Boolean = true) {
        val skip = shouldSkipAd()
        setAdRequired(!skip)
        setBannerEnabled(!skip)
        if (!bannerEnabled()) {
            setBannerShowing(false)
            bannerContainer?.removeAllViews()
            bannerContainer = null
        } else if (loadIfNeeded && bannerContainer != null && !bannerShowing()) {
            loadBannerAd()
        }
    }

    /**
     * With ads disabled, ads are always skipped. AI tool templates never skip otherwise. Other
     * templates skip for any subscriber or when isAdEditChoose() is false.
     */
    private fun shouldSkipAd(): Boolean {
        if (AppSettings.isAdDisabled(false)) {
            return true
        }
        if (!templateItem.isAiTool) {
            if (VipManager.getSubsType() != null && AppSettings.isAdEditChoose()) {
                return true
            }
            if (!AppSettings.isAdEditChoose()) {
                return true
            }
        }
        return false
    }

    /**
     * Shows a banner only for non-VIP users, and only when AdManager already holds a preloaded ad
     * for the slot; otherwise nothing is requested here. bannerShowing stays false until
     * bannerAdListener reports a successful load.
     */
    private fun loadBannerAd() {
        val container = bannerContainer ?: return
        if (!VipManager.isVip(false)) {
            if (AdManager.hasPreloadAd(BANNER_AD_SLOT)) {
                setBannerShowing(false)
                container.removeAllViews()
                AdManager.showBanner(BANNER_AD_SLOT, bannerAdListener, container)
            }
        }
    }

    /**
     * Each getter and setter pair below wraps one state field, so reads made inside setContent
     * register with Compose.
     */
    private fun currentImagePath(): String? = imagePathState.value

    private fun setImagePath(path: String?) {
        imagePathState.value = path
    }

    private fun currentRatio(): ImageRatio? = selectedRatioState.value

    private fun setSelectedRatio(option: ImageRatio?) {
        selectedRatioState.value = option
    }

    private fun bannerEnabled(): Boolean = bannerEnabledState.value

    private fun setBannerEnabled(value: Boolean) {
        bannerEnabledState.value = value
    }

    private fun adRequired(): Boolean = adRequiredState.value

    private fun setAdRequired(value: Boolean) {
        adRequiredState.value = value
    }

    private fun bannerShowing(): Boolean = bannerShowingState.value

    private fun setBannerShowing(value: Boolean) {
        bannerShowingState.value = value
    }

    /**
     * 根据保存的裁剪框重建裁剪区域。
     */
    private fun applyCropRectFromSaved(targetRect: RectF) {
        // Converts the saved rectangle from bitmap pixels into view coordinates. hostRect is where
        // the image is drawn inside the view, so each axis is divided by the bitmap-to-view scale
        // and the host offset is then added.
        val image = bitmapProvider?.invoke() ?: return
        val host = cropView ?: return

        val hostRect = CropRectUtil.getInitialCropRectFromViewBorder(
            image,
            host,
            IntrinsicDrawCropsUtil.getBorderPaint(this).strokeWidth,
        )
        // An empty host rect leaves the crop window as it is. The saved rect has already been
        // cleared, so the restore is not retried.
        if (hostRect.width() <= 0f || hostRect.height() <= 0f) {
            return
        }

        // For example, a 2000 x 1500 bitmap drawn in a 1000 x 750 host rect at (40, 100) gives a
        // scale of 2 on each axis. A saved rect with left 400, top 300, width 1000 and height 750
        // then maps to left 240, top 250, width 500 and height 375.
        val scaleWidth = image.width * 1f / hostRect.width()
        val scaleHeight = image.height * 1f / hostRect.height()
        if (scaleWidth.isInfinite() || scaleWidth.isNaN() || scaleHeight.isInfinite() || scaleHeight.isNaN()) {
            return
        }

        val targetWidth = targetRect.width() / scaleWidth
        val targetHeight = targetRect.height() / scaleHeight
        val offsetLeft = targetRect.left / scaleWidth
        val offsetTop = targetRect.top / scaleHeight

        val targetLeft = offsetLeft + hostRect.left
        val targetTop = offsetTop + hostRect.top

        Edge.LEFT.setCoordinate(targetLeft)
        Edge.TOP.setCoordinate(targetTop)
        Edge.RIGHT.setCoordinate(targetLeft + targetWidth)
        Edge.BOTTOM.setCoordinate(targetTop + targetHeight)
    }

    /**
     * Counts the crop as the whole image when it starts at the origin and both the rect and the
     * clipped bitmap are within 5 pixels of the source size on each axis. For example, a 1997 x
     * 1500 rect at (0, 0) on a 2000 x 1500 bitmap counts as full, while any positive left or top
     * never does.
     */
    private fun isFullImageCrop(cropRect: RectF, originalBitmap: Bitmap, cropBitmap: Bitmap): Boolean {
        if (cropRect.left > 0 || cropRect.top > 0) {
            return false
        }
        val imageRect = RectF(0f, 0f, originalBitmap.width.toFloat(), originalBitmap.height.toFloat())
        val bitmapRect = RectF(0f, 0f, cropBitmap.width.toFloat(), cropBitmap.height.toFloat())
        val threshold = 5f
        return abs(cropRect.width() - imageRect.width()) < threshold &&
            abs(cropRect.height() - imageRect.height()) < threshold &&
            abs(bitmapRect.width() - imageRect.width()) < threshold &&
            abs(bitmapRect.height() - imageRect.height()) < threshold
    }

    private fun getImageExtension(path: String): String {
        return if (!path.endsWith(".jpg", ignoreCase = true) && !path.endsWith(".jpeg", ignoreCase = true)) {
            "png"
        } else {
            ".jpg"
        }
    }

    /**
     * Copies the rect, so later changes inside the crop view do not alter the saved value. With no
     * crop view, any earlier saved rect is kept.
     */
    private fun saveCropRect() {
        cropView?.transformRectF?.let { savedCropRect = RectF(it) }
    }

    /**
     * Logs the screen impression with the template key. homefrom is tools when the template's
     * extra object has category 1402, and main otherwise, including when that object is absent.
     */
    private fun trackRatioShow() {
        val category = templateItem.extraObject?.category
        val params = hashMapOf(
            "templates" to buildTemplateKey(),
            "homefrom" to if (category == 1402) "tools" else "main",
        )
        if (isEnhance) {
            AnalyticsTracker.trackWithParams("tools_edit_show", params)
        } else {
            AnalyticsTracker.trackWithParams("template_ratio_show", params)
        }
    }

    /**
     * For example, groupName "Old Photo" with resId 12 gives "Old_Photo_12", and a null group name
     * gives "none_12".
     */
    private fun buildTemplateKey(): String {
        return "${(templateItem.groupName ?: "none").replace(" ", "_")}_${templateItem.resId}"
    }

    /**
     * Ignores its receiver and returns the activity's iconUrl field.
     */
    private fun TemplateItem.styleCover(): String? = iconUrl

    /**
     * Any value posted on the finishAiCrop channel finishes this activity; the observer is tied to
     * this activity's lifecycle.
     */
    private fun observeFinishEvent() {
        LiveEventBus.get("finishAiCrop", String::class.java).observe(this) {
            finish()
        }
    }

    /**
     * Counterpart of attachCropLayout for the width-ratio-1 container. The rectangle is saved
     * before the view is released, so the next bindRatioView can restore it.
     */
    private fun onLayoutRemoved(widthRatio: Int) {
        if (widthRatio != 1) {
            return
        }
        cropContainer?.removeOnLayoutChangeListener(layoutChangeListener)
        saveCropRect()
        releaseCropView()
        cropContainer = null
    }

    /**
     * Only onPositive acts, opening the subscription route; the other dialog callbacks do nothing.
     */
    private fun showLimitedPopup() {
        val dialog = ConfirmDialog(
            getString(R.string.limited_popup_title),
            "",
            "120",
            this,
            "121",
        )
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                openSubscribe()
            }

            override fun onNegative() = Unit

            override fun onExtra() = Unit

            override fun onDismiss() = Unit
        }
        AnalyticsTracker.track("aivideo_limitedpop_show")
        dialog.show()
        // Not reversed: the primary button cancels and the secondary one subscribes.
        dialog.setPrimaryText(getString(R.string.limited_popup_cancel))
        dialog.setIcon(R.drawable.ic_limited_popup_cancel)
        dialog.setSecondaryText(getString(R.string.limited_popup_subscribe))
    }

    /**
     * open_from is "ai_photo_" followed by the template identifier, or just "ai_photo_" when the
     * identifier is null.
     */
    private fun openSubscribe() {
        val builder = ArouterHelper.getInstance().build("/other/subscribe")
        val templateName: String? = templateItem.getIdentifier()
        val postcard = builder.withString("open_from", "ai_photo_" + (templateName ?: ""))
        postcard.navigate(this)
    }

    /**
     * Back action, behind the same isFastClick guard as the other taps.
     */
    private fun finishActivity() {
        if (!DoubleClickUtils.isFastClick()) {
            return
        }
        finish()
    }

    /**
     * Holds no state of its own: every value arrives as a parameter and every action leaves
     * through a callback. The crop area shows a tap-to-pick placeholder while imagePath is empty.
     * Otherwise it shows the AiPhotoCropContainer whose FrameLayout the activity fills with the
     * crop view.
     */
    @Composable
    private fun AiPhotoCropScreen(
        imagePath: String?,
        isEnhance: Boolean,
        styleCover: String?,
        showAdIcon: Boolean,
        bannerEnabled: Boolean,
        bannerShowing: Boolean,
        topInset: Int?,
        onBackClick: () -> Unit,
        onTopActionClick: () -> Unit,
        onReplacePhotoClick: () -> Unit,
        ratioList: List<ImageRatio>,
        selectedRatio: ImageRatio?,
        onRatioClick: (ImageRatio) -> Unit,
        onGenerateClick: () -> Unit,
        onCropLayoutAttached: (Int, FrameLayout) -> Unit,
        onCropLayoutDetached: (Int) -> Unit,
        onBannerContainerReady: (FrameLayout) -> Unit,
    ) {
        val cropTopMargin = dimensionResource(R.dimen.crop_area_top_margin)
        val topSpace = rememberStableStatusBarTopPadding(topInset)
        val actionSize = dimensionResource(R.dimen.crop_top_action_size)
        val bottomSpace = dimensionResource(R.dimen.crop_bottom_space)
        val bannerSpace = dimensionResource(R.dimen.crop_spacing_large) + dimensionResource(R.dimen.crop_banner_height)
        // The enhance variant draws a dark panel behind the controls, while other templates keep
        // the page background.
        val panelBackground = if (isEnhance) Color(0xFF131317) else Color.Transparent

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.crop_page_background)),
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                Spacer(modifier = Modifier.height(topSpace))
                AiPhotoTopBar(
                    stringResource(R.string.crop_title),
                    onBack = onBackClick,
                    onTitleClick = onTopActionClick,
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_crop_replace),
                        contentDescription = null,
                        modifier = Modifier
                            .size(actionSize)
                            .clickable { onReplacePhotoClick() },
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(top = cropTopMargin),
                ) {
                    if (imagePath.isNullOrEmpty()) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(colorResource(R.color.crop_empty_background))
                                .clickable { onReplacePhotoClick() },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = stringResource(R.string.crop_pick_photo),
                                color = colorResource(R.color.crop_empty_text),
                            )
                        }
                    } else {
                        // The 1 here is the width ratio that attachCropLayout and onLayoutRemoved
                        // accept.
                        AiPhotoCropContainer(1, Modifier.fillMaxSize(), onCropLayoutAttached, onCropLayoutDetached)
                    }
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(panelBackground),
                ) {
                    CropPanel(isEnhance, styleCover, ratioList, selectedRatio, onRatioClick)
                    // Generate is enabled only while an image path is set, and its ad icon follows
                    // adRequired.
                    CropGenerateBar(!imagePath.isNullOrEmpty(), showAdIcon, onGenerateClick)
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.crop_corner_radius)))
                    AiLegalDisclaimerText(
                        stringResource(R.string.crop_bottom_tip),
                        Modifier.padding(horizontal = dimensionResource(R.dimen.crop_spacing_medium)),
                    )
                    // While a banner is showing, the bottom gap grows to the banner height plus
                    // spacing, so the disclaimer is not hidden behind the banner.
                    Spacer(modifier = Modifier.height(if (bannerShowing) bannerSpace else bottomSpace))
                }
            }
            // The host stays composed but fully transparent while no ad is showing. Its
            // FrameLayout therefore exists for loadBannerAd before any load succeeds.
            if (bannerEnabled) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .alpha(if (bannerShowing) 1f else 0f),
                ) {
                    BannerHost(onBannerContainerReady)
                }
            }
        }
    }

    /**
     * Renders the screen with sample values: no image, so the pick-photo placeholder appears, and
     * both banner flags on.
     */
    @Composable
    private fun AiPhotoCropScreenPreview() {
        AiPhotoComposeTheme {
            val list = AspectRatioOptions.buildOptions(false)
            AiPhotoCropScreen(
                imagePath = null,
                isEnhance = false,
                styleCover = null,
                showAdIcon = true,
                bannerEnabled = true,
                bannerShowing = true,
                topInset = null,
                onBackClick = {},
                onTopActionClick = {},
                onReplacePhotoClick = {},
                ratioList = list,
                selectedRatio = list.first(),
                onRatioClick = {},
                onGenerateClick = {},
                onCropLayoutAttached = { _, _ -> },
                onCropLayoutDetached = {},
                onBannerContainerReady = {},
            )
        }
    }

    /**
     * factory reports the new FrameLayout, and update reports it again on each update pass.
     * setBannerContainer ignores repeats of the same instance.
     */
    @Composable
    private fun BannerHost(onContainerReady: (FrameLayout) -> Unit) {
        AndroidView(
            factory = { context -> FrameLayout(context).also(onContainerReady) },
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.crop_banner_height)),
            update = { onContainerReady(it) },
        )
    }

    /**
     * Pressed and disabled states are shown only by halving the content alpha, because the
     * clickable has no indication.
     */
    @Composable
    private fun CropGenerateBar(enabled: Boolean, showAdIcon: Boolean, onClick: () -> Unit) {
        val horizontalPadding = dimensionResource(R.dimen.crop_generate_horizontal_padding)
        val shape = RoundedCornerShape(dimensionResource(R.dimen.crop_generate_corner_radius))
        val brush = Brush.horizontalGradient(
            listOf(colorResource(R.color.generate_gradient_start), colorResource(R.color.generate_gradient_end)),
        )
        val interactionSource = remember { MutableInteractionSource() }
        val isPressed by interactionSource.collectIsPressedAsState()
        val fontSize = with(LocalDensity.current) { dimensionResource(R.dimen.crop_generate_text_size).toSp() }
        val contentAlpha = if (!enabled || isPressed) 0.5f else 1.0f
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding)
                .height(dimensionResource(R.dimen.crop_generate_height))
                .clip(shape)
                .background(brush)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    onClick = { onClick() },
                ),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier.alpha(contentAlpha),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (showAdIcon) {
                    Image(
                        painter = painterResource(R.drawable.ic_generate_ad),
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(R.dimen.crop_spacing_large)),
                    )
                    Spacer(modifier = Modifier.width(dimensionResource(R.dimen.crop_style_inner_padding)))
                }
                Text(
                    text = stringResource(R.string.crop_generate),
                    color = colorResource(R.color.generate_text),
                    fontSize = fontSize,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

    /**
     * Enhance templates show only the ratio selector. Other templates also show a style title and
     * the style cover card.
     */
    @Composable
    private fun CropPanel(
        isEnhance: Boolean,
        styleCover: String?,
        ratioList: List<ImageRatio>,
        selectedRatio: ImageRatio?,
        onRatioClick: (ImageRatio) -> Unit,
    ) {
        val listStartPadding = dimensionResource(R.dimen.crop_ratio_list_start_padding)
        val listEndPadding = dimensionResource(R.dimen.crop_ratio_list_end_padding)
        val titleFontSize = with(LocalDensity.current) { dimensionResource(R.dimen.crop_spacing_medium).toSp() }
        if (isEnhance) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
            ) {
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.crop_generate_horizontal_padding)))
                AiPhotoRatioSelector(
                    ratioList,
                    selectedRatio,
                    Modifier.padding(start = listStartPadding, end = listEndPadding),
                    onRatioSelected = onRatioClick,
                )
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.crop_panel_bottom_space)))
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
            ) {
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.crop_spacing_large)))
                AiPhotoRatioSelector(
                    ratioList,
                    selectedRatio,
                    Modifier.padding(start = listStartPadding, end = listEndPadding),
                    onRatioSelected = onRatioClick,
                )
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.crop_spacing_large)))
                Text(
                    text = stringResource(R.string.crop_style_title),
                    modifier = Modifier.padding(start = dimensionResource(R.dimen.crop_style_start_padding)),
                    color = colorResource(R.color.crop_style_title_text),
                    fontSize = titleFontSize,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.crop_spacing_medium)))
                CropStyleCard(
                    styleCover,
                    Modifier.padding(start = dimensionResource(R.dimen.crop_style_start_padding)),
                )
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.crop_spacing_large)))
            }
        }
    }

    /**
     * The gradient shows as a border because the inner box is inset by innerPadding and painted
     * dark, and the image is inset again. A null cover URL loads the placeholder drawable, which
     * also stands in while loading and on error.
     */
    @Composable
    private fun CropStyleCard(coverUrl: String?, modifier: Modifier = Modifier) {
        val innerPadding = dimensionResource(R.dimen.crop_style_inner_padding)
        val shape = RoundedCornerShape(dimensionResource(R.dimen.crop_corner_radius))
        val brush = Brush.horizontalGradient(
            listOf(colorResource(R.color.generate_gradient_start), colorResource(R.color.generate_gradient_end)),
        )
        val placeholder = painterResource(R.drawable.ic_style_placeholder)
        Box(
            modifier = modifier
                .width(dimensionResource(R.dimen.crop_style_card_width))
                .height(dimensionResource(R.dimen.crop_style_card_height))
                .clip(shape)
                .background(brush),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .clip(shape)
                    .background(Color(0xFF1E1F24)),
            ) {
                AsyncImage(
                    model = coverUrl ?: R.drawable.ic_style_placeholder,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    placeholder = placeholder,
                    error = placeholder,
                    fallback = placeholder,
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }

    /**
     * Route string this activity returns from previewRoutePath to its AiPhotoRewardAdActivity
     * base.
     */
    override fun previewRoutePath(): String = "/edit/aiphotopreview"
}
