/*
 * Runs the reference-to-image editing screen. The user fills up to three image slots: 1 and 2 in
 * duo mode, 3 in single mode. A style preset can place downloaded reference images into slots 2
 * and 3 and supply a preset prompt. The user then types a prompt and picks an output ratio.
 * Per-slot state lives in SparseArrays keyed by slot index: user paths, style cache paths and
 * flags, the crop widgets, and the crop lambdas registered when a widget is inflated. A gallery
 * result goes through onImageSelected into inflateImageWidget. Generate runs onGenerateClick,
 * processImages, cropImage for each slot, then jump, which plays a reward ad first for non-VIP
 * users, and finally jumpToGenerate, which routes the cropped paths, prompt and ratio to the
 * generation page.
 */
package com.cydelor.edit.aiphoto

import edit.ui.list.ExampleIconAdapter as ExampleHelper
import edit.ui.list.RatioAdapter
import edit.ui.list.RefStyleAdapter as RefToImageStyleAdapter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import imaging.BitmapLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppSettings2 as AppConfig
import com.cydelor.base.ArouterHelper as AppRouter
import com.cydelor.base.FreeTimesCounter as FreeTrialCounter
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.RefToImageStyleItem
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.BaseDialog
import com.cydelor.base.dialog.ImagePreviewDialog
import com.cydelor.base.dialog.LimitedPopupDialog as UnlockDialog
import com.cydelor.base.engine.applyPressFeedback as clickEffect
import com.cydelor.base.engine.createItemOffsetDecoration as decorate
import com.cydelor.base.getIdentifier
import com.cydelor.base.manager.RefToImageStylesManager
import com.cydelor.base.util.navigate
import com.cydelor.base.utils.RefToImageCacheManager as RefToImageStyleCache
import com.cydelor.common.utils.AppContextHolder as ApplicationUtil
import com.cydelor.common.utils.BitmapUtils as BitmapUtil
import com.cydelor.common.utils.DoubleClickUtils as ClickUtil
import com.cydelor.common.utils.LogUtil as LogUtils
import com.cydelor.common.utils.NetworkUtils as NetworkUtil
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.R
import com.cydelor.edit.StringRes
import com.cydelor.edit.adapter.ExampleType
import com.cydelor.edit.widget.RefToImageAddImageWidget
import databinding.ActivityRefToImageEditBinding
import dialog.ConfirmDialog as ConfirmTipDialog
import gallery.GalleryConfig
import gallery.GalleryLauncher
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.editor.effect.ImageRatio as RatioItem
import ratio.ratioEventValue as recordRatio
import listener.AudioPickListener as RoutePage
import app.analytics.AnalyticsTracker as AppEvents
import app.analytics.TemplateEventHelper as ToolEvents
import com.cydelor.common.utils.ToastUtils as ToastUtil
import common.R as CommonR

/**
 * Slots are addressed by index 1, 2 and 3 throughout and index 0 is unused; a currentIndex of 0
 * means no slot has been targeted yet, and onImageSelected then changes no slot state.
 */
class RefToImageEditActivity : AiPhotoRewardAdActivity(), RoutePage {
    override val logTag: String = "AiPhotoVideoHugPage"
    override val sceneKey: String = "39"
    /**
     * Inflated lazily on first access; onCreate calls setContentView with its root only after the
     * template check passes, so every later use of binding sees the same inflated views.
     */
    private val binding by lazy { ActivityRefToImageEditBinding.inflate(layoutInflater) }
    private var exampleType: ExampleType? = null
    private var exampleTips: String? = null
    /**
     * presetPrompt holds the last text a style put into the prompt box; the text watcher compares
     * the current text against it to decide whether the user has typed their own prompt.
     */
    private var presetPrompt: String = ""
    /**
     * True only while setPresetPrompt is calling setText, so the text watcher can ignore that
     * programmatic change.
     */
    private var isSettingPresetPrompt: Boolean = false
    private var isCustomPrompt: Boolean = true
    private var hasUserSelectedImage: Boolean = false
    private val exampleHelper: ExampleHelper = ExampleHelper()
    private var templateItem: TemplateItem? = null
    private val homeFrom: String? by lazy { intent.getStringExtra("key_home_from") }
    /**
     * User-chosen path per slot; removeImage stores null instead of deleting the key, so "empty"
     * is checked with isNullOrEmpty rather than by key presence.
     */
    private val imagePaths: SparseArray<String?> = SparseArray<String?>()
    /**
     * Filled by processImages with the cropped file for each slot, or null for an empty slot.
     */
    private val croppedPaths: SparseArray<String?> = SparseArray<String?>()
    /**
     * Cropped paths in slot order, 1 to 3 in duo mode or only 3 in single mode; this exact list is
     * what jumpToGenerate sends to the next page.
     */
    private val processedPaths: ArrayList<String> = ArrayList<String>()
    private val imageViews: SparseArray<ImageView> = SparseArray<ImageView>()
    /**
     * Slot 3 lives only in singleImageContainers and slots 1 and 2 only in duoImageContainers,
     * which is why most per-slot code picks the container map with a when on the index.
     */
    private val singleImageContainers: SparseArray<FrameLayout> = SparseArray<FrameLayout>()
    private val replaceButtons: SparseArray<View> = SparseArray<View>()
    private val imageCovers: SparseArray<View> = SparseArray<View>()
    private val deleteButtons: SparseArray<View> = SparseArray<View>()
    private val imageLabels: SparseArray<TextView> = SparseArray<TextView>()
    private val duoImageContainers: SparseArray<FrameLayout> = SparseArray<FrameLayout>()
    /**
     * Maps slots 1 and 2 to the same cover views as imageCovers, so the visibility of those covers
     * is written through both maps.
     */
    private val duoCovers: SparseArray<View> = SparseArray<View>()
    /**
     * Slot that the next gallery or crop result applies to; openAlbum, openCrop, the mode switches
     * and loadPresetImage all overwrite it before starting their flow.
     */
    private var currentIndex: Int = 0
    private val freeTrialCounter: FreeTrialCounter = FreeTrialCounter()
    private var toast: Toast? = null
    private val imagePreviewView: ImagePreviewDialog by lazy { ImagePreviewDialog() }
    private val stitch: StitchAlgorithm by lazy { StitchAlgorithm(this) }
    private var jumpImage: String? = null
    private var lastResultPath: String? = null
    private var isDuoImageEdited: Boolean = true
    /**
     * Coroutines launched here start on the main thread unless given another dispatcher; onDestroy
     * cancels the scope, which ends the download loops and any pending image processing.
     */
    private val scope: CoroutineScope = MainScope()
    /**
     * Null means no ratio chosen: analytics and generation then use "1:1", while widgets use the
     * free ratio.
     */
    private var selectedRatio: RatioItem? = null
    private val imageWidgets: SparseArray<RefToImageAddImageWidget?> = SparseArray<RefToImageAddImageWidget?>()
    /**
     * For each slot, a lambda that crops the shown image and returns the new file path; set by
     * inflateImageWidget and nulled by removeImageWidget, in which case cropImage falls back to
     * the uncropped path.
     */
    private val cropTasks: SparseArray<(() -> String)?> = SparseArray<(() -> String)?>()
    /**
     * In-flight Glide targets for style images, keyed by slot, so a new load or a removal can
     * cancel the previous request.
     */
    private val styleTargets: SparseArray<CustomTarget<Drawable>> = SparseArray<CustomTarget<Drawable>>()
    /**
     * Reference images of the selected style after blank entries are filtered out; entry 0 feeds
     * slot 2 and entry 1 feeds slot 3.
     */
    private var styleRefImages: List<String> = emptyList()
    /**
     * True for a slot only after its style image was downloaded, cached to a file and shown in a
     * widget.
     */
    private val styleImageLoaded: SparseBooleanArray = SparseBooleanArray()
    /**
     * Cache files written for style images; this activity deletes them in clearStyleImage and
     * onDestroy.
     */
    private val styleImagePaths: SparseArray<String?> = SparseArray<String?>()
    /**
     * Style slots where the user replaced or deleted the style image; loadStyleRefImage refuses to
     * refill them until applyStylePreset removes the mark for a newly chosen style.
     */
    private val styleImageSkipped: MutableSet<Int> = LinkedHashSet()
    /**
     * While true, removeImage skips reloading style images and skips clearing the selected style,
     * so applyStylePreset can empty a slot without undoing its own work.
     */
    private var isClearingSilently: Boolean = false
    private val ratioAdapter: RatioAdapter by lazy {
        // Each entry pairs a label with a drawable and a Pair whose numbers appear in the opposite
        // order to the label, for example "9:16" with Pair(16, 9); the first entry is what
        // getTemplateRatio returns when the template has no last frame.
        val ratios = listOf(
            RatioItem("9:16", R.drawable.aiphoto_ratio_9_16, Pair(16, 9), selectedDrawable = R.drawable.aiphoto_ratio_9_16_selected),
            RatioItem("3:4", R.drawable.aiphoto_ratio_3_4, Pair(4, 3), selectedDrawable = R.drawable.aiphoto_ratio_3_4_selected),
            RatioItem("1:1", R.drawable.aiphoto_ratio_1_1, Pair(10, 10), selectedDrawable = R.drawable.aiphoto_ratio_1_1_selected),
            RatioItem("4:3", R.drawable.aiphoto_ratio_4_3, Pair(3, 4), selectedDrawable = R.drawable.aiphoto_ratio_4_3_selected),
            RatioItem("16:9", R.drawable.aiphoto_ratio_16_9, Pair(9, 16), selectedDrawable = R.drawable.aiphoto_ratio_16_9_selected)
        )
        RatioAdapter(ratios).apply {
            // A click only updates selectedRatio; widgets read it when they are inflated and when
            // a crop result is applied.
            setOnItemClickListener { ratio ->
                selectedRatio = ratio
            }
        }
    }
    /**
     * Completed exactly once by loadLastFrame, with the downloaded file path or with null when
     * there is no URL or every attempt failed.
     */
    private val lastFrameDeferred: CompletableDeferred<String?> = CompletableDeferred()
    private var imageSpace: Int = 0
    private var isImagesExpanded: Boolean = false
    /**
     * Set by loadLastFrame when the template has no last-frame URL; getTemplateRatio then returns
     * the first ratio in the list instead of mapping ratioType.
     */
    private var noLastFrame: Boolean = false
    /**
     * initViews forces this to false and then clicks the duo tab, so the screen starts in duo
     * mode.
     */
    private var isSingleMode: Boolean = true
    private val refToImageStyleAdapter: RefToImageStyleAdapter by lazy {
        RefToImageStyleAdapter().apply {
            // Choosing a style routes through updateUploadPhotoWithStyles, which may ask for
            // confirmation before any slot or prompt changes.
            setItemClickListener { item, position ->
                updateUploadPhotoWithStyles(item, position)
            }
        }
    }
    private var selectedStyle: RefToImageStyleItem? = null
    /**
     * -1 means no style is selected; onGenerateClick reports position + 1 for analytics, or
     * "custom" when this is -1.
     */
    private var selectedStylePosition: Int = -1
    private var selectedStyleName: String? = null
    private val userImageSlots: MutableSet<Int> = LinkedHashSet()
    /**
     * Keeps a second replace-prompt dialog from opening while one is on screen; every dialog
     * outcome except onClose resets it.
     */
    private var isPromptDialogShowing: Boolean = false
    private lateinit var aiToolDescDialog: AiToolDescDialog
    private lateinit var aiToolGuideVideoDialog: AiToolGuideVideoDialog
    /**
     * Last measured keyboard height and visibility; listenKeyboard compares new measurements
     * against them to detect show, hide and resize.
     */
    private var keyboardHeight: Int = 0
    private var isKeyboardVisible: Boolean = false
    /**
     * Kept as fields so updateGenerateButton can swap the generate button between the generate and
     * unlock handlers without creating new listener objects.
     */
    private val unlockClickListener: View.OnClickListener = View.OnClickListener { this.onUnlockClick(it) }
    private val subscribeClickListener: View.OnClickListener = View.OnClickListener { this.onSubscribeClick(it) }
    private val generateClickListener: View.OnClickListener = View.OnClickListener { this.onGenerateClick(it) }
    private val jumpRunnable: Runnable = Runnable { this.jumpToGenerate() }

    companion object

    fun getPageId(): String {
        return sceneKey
    }

    private fun hasPresetRatio(): Boolean {
        return templateItem.isFrameAiVideo()
    }

    /**
     * Maps the template's ratioType to a label: 0 gives "9:16", 3 gives "1:1", 4 gives "4:3", 5
     * gives "3:4", and any other value, for example 1 or 2, gives "16:9". templateItem is non-null
     * here because onCreate finishes the activity before initViews when it is null.
     */
    private fun getTemplateRatio(): String {
        if (noLastFrame) {
            return ratioAdapter.items[0].ratio
        } else {
            val ratioType: Int = templateItem!!.ratioType
            return if (ratioType == 0) {
                "9:16"
            } else if (ratioType == 3) {
                "1:1"
            } else if (ratioType == 4) {
                "4:3"
            } else if (ratioType == 5) {
                "3:4"
            } else {
                "16:9"
            }
        }
    }

    /**
     * Does nothing when the slot holds neither a user path nor a style image; otherwise it runs
     * removeImage with isClearingSilently set, so the removal neither reloads a style image nor
     * deselects the style. removeImage is synchronous, so resetting the flag afterwards covers the
     * whole removal.
     */
    private fun clearImageSilently(index: Int) {
        val path: String? = imagePaths.get(index)
        if (path.isNullOrEmpty() && !styleImageLoaded.get(index, false)) {
            return
        }
        isClearingSilently = true
        removeImage(index)
        isClearingSilently = false
    }

    /**
     * Only slots 2 and 3 can hold style reference images; slot 1 is user-only.
     */
    private fun isStyleSlot(index: Int): Boolean {
        return index == 2 || index == 3
    }

    /**
     * Compares raw screen coordinates of the touch with the prompt's on-screen bounds, edges
     * included; for a prompt at (40, 600) sized 1000 x 200, a touch at rawY 800 is inside and one
     * at 801 is outside.
     */
    private fun isTouchInPrompt(event: MotionEvent): Boolean {
        val view: AppCompatEditText = binding.etPrompt
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x: Float = event.rawX
        val y: Float = event.rawY
        val left: Int = location[0]
        val top: Int = location[1]
        val right: Int = left + view.width
        val bottom: Int = top + view.height
        return x >= left && x <= right && y >= top && y <= bottom
    }

    /**
     * VIP users go straight to jumpToGenerate; other users go through showRewardAd, and the
     * callback consumes one free use before navigating.
     */
    private fun jump() {
        LogUtils.d(logTag, "jump. image=$jumpImage")
        if (!AppConfig.isVip(false)) {
            showRewardAd {
                freeTrialCounter.consume()
                jumpRunnable.run()
            }
        } else {
            jumpRunnable.run()
        }
    }

    /**
     * Remembers the slot so onActivityResult can put the chosen picture there; the gallery result
     * is recognised by its "key_gallery_rp_data" extra rather than by request code 576.
     */
    private fun openAlbum(index: Int) {
        this.currentIndex = index
        GalleryLauncher.openGallery(
            GalleryConfig(0, true, 0, 1, false, false, -1),
            this,
            576,
            templateItem = templateItem
        )
    }

    private fun createExampleImageFile(): File {
        val fileName = "example_image_" + System.currentTimeMillis() + ".jpg"
        return File(cacheDir, fileName)
    }

    /**
     * The download runs on the IO dispatcher and makes at most three attempts. It stops early when
     * the scope is cancelled or the activity is destroyed. The first attempt that returns an
     * existing file completes lastFrameDeferred with its path; otherwise the deferred gets null
     * after the loop.
     */
    private fun loadLastFrame() {
        val item: TemplateItem = templateItem!!
        if (item.lastFrameUrl.isNotEmpty()) {
            scope.launch(Dispatchers.IO) {
                var attempt = 0
                // An exception from the download only counts as a failed attempt, so the loop
                // retries until attempt reaches 3.
                while (isActive && !isActivityDestroyed() && attempt < 3) {
                    try {
                        val file: File? = Glide.with(this@RefToImageEditActivity).downloadOnly()
                            .load(templateItem!!.lastFrameUrl).submit().get()
                        if (file != null && file.exists()) {
                            lastFrameDeferred.complete(file.absolutePath)
                            LogUtils.d(logTag, "The last frame available: " + file.absolutePath)
                            return@launch
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    attempt++
                }
                lastFrameDeferred.complete(null)
                LogUtils.w(logTag, "The last frame download failure!")
            }
        } else {
            // Without a URL the flag is set synchronously, before initViews reads it through
            // getTemplateRatio.
            noLastFrame = true
            LogUtils.w(logTag, "No last frame configure!")
            lastFrameDeferred.complete(null)
        }
    }

    /**
     * Downloads the template's preset picture on the IO dispatcher and then places it into slot 1
     * on the main thread. This happens only if slot 1 is still empty at that moment, so a picture
     * the user picked during the download is kept.
     */
    private fun loadPresetImage() {
        val item: TemplateItem? = templateItem
        val url: String? = if (item != null) item.presetUrl() else null
        LogUtils.d(logTag, "preset image url: " + url)
        if (!url.isNullOrEmpty()) {
            scope.launch(Dispatchers.IO) {
                try {
                    val file: File = Glide.with(this@RefToImageEditActivity).downloadOnly().load(url).submit().get()
                    if (file.exists()) {
                        LogUtils.d(logTag, "preset cached image: " + file.absolutePath)
                        withContext(Dispatchers.Main) {
                            if (imagePaths.get(1).isNullOrEmpty()) {
                                currentIndex = 1
                                // fromUser is false, so a preset picture does not count as a user
                                // selection.
                                onImageSelected(file.absolutePath, false)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * When the keyboard appears, the outer scroll is locked, the spacer below the form is shown,
     * and the prompt is scrolled into view once immediately and again after 200 ms, when the
     * resized layout has settled. When it hides, touches are restored and the spacer height is
     * reset to 0, so the next show computes it afresh.
     */
    private fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        LogUtils.d("KeyboardListener", "onKeyboardVisibilityChanged: " + isVisible)
        val viewBinding = binding
        if (isVisible) {
            LogUtils.d("KeyboardListener", "键盘显示 - 开始处理滚动")
            lockScrollForKeyboard()
            viewBinding.emptyView.visibility = View.VISIBLE
            LogUtils.d("KeyboardListener", "立即执行滚动")
            scrollToPromptInputPosition()
            viewBinding.scrollView.postDelayed({
                LogUtils.d("KeyboardListener", "延迟执行滚动到输入框位置")
                scrollToPromptInputPosition()
            }, 200)
        } else {
            LogUtils.d("KeyboardListener", "键盘隐藏 - 恢复状态")
            restoreScrollTouch()
            viewBinding.emptyView.visibility = View.GONE
            val layoutParams = viewBinding.emptyView.layoutParams
            layoutParams.height = 0
            viewBinding.emptyView.layoutParams = layoutParams
        }
    }

    // While the keyboard is shown the outer scroll view swallows all touches
    private fun lockScrollForKeyboard() {
        binding.scrollView.setOnTouchListener { _, event ->
            LogUtils.d("ScrollControl", "键盘弹出状态 - 触摸在输入框内: " + isTouchInPrompt(event))
            true
        }
        binding.scrollView.isScrollContainer = false
    }

    /**
     * Turning text selection off and on again re-applies it after dispatchTouchEvent clears the
     * prompt's focus; any exception is only logged.
     */
    private fun resetTextSelectable(etPrompt: AppCompatEditText) {
        try {
            etPrompt.setTextIsSelectable(false)
            etPrompt.setTextIsSelectable(true)
        } catch (e: Exception) {
            LogUtils.e(logTag, "etPrompt焦点状态设置失败")
        }
    }

    /**
     * The work is posted so that heights and positions are read after the current layout pass. The
     * prompt's top in scroll-content coordinates is its global top minus the scroll view's global
     * top plus the current scrollY. Subtracting the target offset gives the scroll position; for
     * example 1400 - 200 + 0 - 300 gives 900. A negative result is clamped to 0.
     */
    private fun scrollToPromptInputPosition() {
        LogUtils.d("ScrollToPrompt", "scrollToPromptInputPosition 被调用")
        val viewBinding = this.binding
        if (viewBinding.layoutPrompt.visibility == View.VISIBLE) {
            LogUtils.d("ScrollToPrompt", "Prompt区域可见，开始计算滚动位置")
            viewBinding.scrollView.post {
                val screenHeight = this.resources.displayMetrics.heightPixels
                val topHeight = viewBinding.layoutTop.height
                val generateButtonHeight = viewBinding.btnGenerate.height
                val targetY = this.resources.getDimensionPixelSize(DimenRes.promptTargetOffset) + topHeight
                val promptRect = Rect()
                viewBinding.etPrompt.getGlobalVisibleRect(promptRect)
                val scrollViewRect = Rect()
                viewBinding.scrollView.getGlobalVisibleRect(scrollViewRect)
                val promptYInScrollView = promptRect.top - scrollViewRect.top + viewBinding.scrollView.scrollY
                val targetScrollY = promptYInScrollView - targetY
                LogUtils.d("ScrollToPrompt", "计算结果 - promptYInScrollView: $promptYInScrollView, targetY: $targetY, targetScrollY: $targetScrollY, 当前scrollY: ${viewBinding.scrollView.scrollY}")

                // Leave enough room below the prompt so it can be scrolled above the keyboard
                val emptyViewHeight = maxOf(screenHeight - topHeight - generateButtonHeight - 100.px, 500.px)
                val layoutParams = binding.emptyView.layoutParams
                layoutParams.height = emptyViewHeight
                binding.emptyView.layoutParams = layoutParams

                val finalTargetScrollY = maxOf(0, targetScrollY)
                LogUtils.d("ScrollToPrompt", "执行滚动到位置: $finalTargetScrollY")
                viewBinding.scrollView.smoothScrollTo(0, finalTargetScrollY)
            }
        } else {
            LogUtils.d("ScrollToPrompt", "Prompt区域不可见，跳过滚动")
        }
    }

    /**
     * Converts dp to pixels by multiplying with the display density and truncating; 100 at density
     * 2.75 becomes 275.
     */
    private val Int.px: Int
        get() = (this * resources.displayMetrics.density).toInt()

    /**
     * When the scroll view itself receives a touch, the listener consumes it if it lies inside the
     * prompt, so the outer view does not scroll on it; touches elsewhere return false and scroll
     * normally.
     */
    private fun restoreScrollTouch() {
        binding.scrollView.setOnTouchListener { _, event ->
            val isTouchInInputArea: Boolean = isTouchInPrompt(event)
            LogUtils.d("ScrollControl", "键盘收起状态 - 触摸在输入框内: " + isTouchInInputArea)
            if (isTouchInInputArea) {
                LogUtils.d("ScrollControl", "拦截外层滚动，让输入框处理")
                true
            } else {
                false
            }
        }
    }

    /**
     * Launched on the main scope with a loading dialog shown. Single mode processes only slot 3;
     * duo mode walks slots 1 to 3. getImagePath counts style images as filled. Any crop that
     * yields an empty path, or having no image at all, ends with a failure toast. On success
     * jump() takes over, and jumpToGenerate dismisses the dialog.
     */
    private fun processImages() {
        scope.launch {
            showLoadingDialog()
            try {
                processedPaths.clear()
                var hasImage = false
                // Example in duo mode: slot 1 with a user picture, slot 2 with a style image and
                // slot 3 empty gives processedPaths [crop of 1, crop of 2] and null for slot 3.
                for (index in if (isSingleMode) 3..3 else 1 until 4) {
                    val path: String? = getImagePath(index)
                    if (path.isNullOrEmpty()) {
                        croppedPaths.put(index, null)
                    } else {
                        // Runs the slot's crop lambda on the IO dispatcher and suspends until it
                        // finishes, so slots are cropped one after another in index order.
                        val croppedPath: String? = cropImage(index)
                        hasImage = true
                        if (croppedPath.isNullOrEmpty()) {
                            dismissLoadingDialog()
                            ToastUtil.showToast(this@RefToImageEditActivity, getString(StringRes.generateFailed))
                            return@launch
                        }
                        croppedPaths.put(index, croppedPath)
                        processedPaths.add(croppedPath)
                    }
                }
                if (!hasImage) {
                    dismissLoadingDialog()
                    ToastUtil.showToast(this@RefToImageEditActivity, getString(StringRes.generateFailed))
                    return@launch
                }
                jump()
            } catch (e: Exception) {
                dismissLoadingDialog()
                LogUtils.e(logTag, "Error processing images", e)
                ToastUtil.showToast(this@RefToImageEditActivity, getString(StringRes.generateFailed))
            }
        }
    }

    /**
     * Marks the area as expanded and shows the guide only after the expand animation ends, then
     * runs the caller's action.
     */
    private fun expandImageArea(action: Runnable?) {
        this.expandImages {
            binding.tvGuide.visibility = View.VISIBLE
            this.isImagesExpanded = true
            action?.run()
        }
    }

    private fun expandImages(action: Runnable) {
        animateImageArea(true, action)
    }

    private fun collapseImages(action: Runnable) {
        animateImageArea(false, action)
    }

    /**
     * Runs a 450 ms animator that sets the image area to WRAP_CONTENT and requests layout on every
     * frame; the action runs from onAnimationEnd.
     */
    private fun animateImageArea(isOpen: Boolean, action: Runnable) {
        val target = binding.clImages
        resolveDimen(DimenRes.cardExpandedHeight)
        resolveDimen(DimenRes.itemMargin)
        val animator =
            if (isOpen) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 450
        animator.addUpdateListener {
            it.animatedValue as Float
            target.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            target.requestLayout()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                action.run()
            }
        })
        animator.start()
    }

    /**
     * The guide text is shown right away, while the expanded flag is cleared only when the
     * collapse animation ends.
     */
    private fun collapseImageArea(action: Runnable? = null) {
        binding.tvGuide.visibility = View.VISIBLE
        this.collapseImages {
            this.isImagesExpanded = false
            action?.run()
        }
    }

    /**
     * The slot maps are filled before the loops that attach listeners, because those loops walk
     * the maps' keys. The initial ratio comes from the template for preset-ratio templates, or
     * from the adapter's selection otherwise. The duo tab's listener is set before performClick,
     * so that click runs switchToDuoMode.
     */
    private fun initViews() {
        aiToolDescDialog = createAiToolDescDialog(this)

        aiToolGuideVideoDialog = createGuideVideoDialog()

        val viewBinding = binding

        // The bar height is overwritten whenever the stored default is null or differs from the
        // measured notch height.
        if (Const.STATUS_HEIGHT_DEFAULT?.equals(getStatusBarHeightNotch()) != true) {
            viewBinding.viewStatusBar.layoutParams.height = getStatusBarHeightNotch()
        }

        // imageSpace is computed from the top and bottom positions of two laid-out views, so it is
        // read inside the posted block rather than right away.
        viewBinding.root.postImageEditRunnable {
            imageSpace = viewBinding.layoutActions.top - viewBinding.layoutEditor.bottom
            LogUtils.d(logTag, "Space: $imageSpace")
        }

        viewBinding.ivBack.clickEffect().setOnClickListener {
            if (ClickUtil.isClickable()) {
                finish()
            }
        }

        viewBinding.tvGuide.setOnClickListener {
            if (ClickUtil.isClickable()) {
                aiToolGuideVideoDialog.show()
            }
        }

        viewBinding.ivDesc.setOnClickListener {
            if (ClickUtil.isClickable()) {
                aiToolDescDialog.show()
            }
        }

        imageCovers.put(1, binding.vCover1)
        imageCovers.put(2, binding.vCover2)
        imageCovers.put(3, binding.vCover3)

        duoImageContainers.put(1, binding.flImage1)
        duoImageContainers.put(2, binding.flImage2)
        singleImageContainers.put(3, binding.flImage3)

        duoCovers.put(1, binding.vCover1)
        duoCovers.put(2, binding.vCover2)

        replaceButtons.put(1, binding.ivReplace1)
        replaceButtons.put(2, binding.ivReplace2)
        replaceButtons.put(3, binding.ivReplace3)

        deleteButtons.put(1, binding.ivDelete1)
        deleteButtons.put(2, binding.ivDelete2)
        deleteButtons.put(3, binding.ivDelete3)

        imageLabels.put(1, binding.tvImageLabel1)
        imageLabels.put(2, binding.tvImageLabel2)
        imageLabels.put(3, binding.tvImageLabel3)

        // Each listener captures its own index value, so tapping a replace button opens the album
        // for that slot only.
        for (i in 0 until replaceButtons.size()) {
            val index = replaceButtons.keyAt(i)
            replaceButtons.valueAt(i).clickEffect().setOnClickListener {
                if (ClickUtil.isClickable()) {
                    openAlbum(index)
                }
            }
        }

        for (i in 0 until imageCovers.size()) {
            val index = imageCovers.keyAt(i)
            imageCovers.valueAt(i).clickEffect().setOnClickListener {
                if (ClickUtil.isClickable()) {
                    onImageAreaClick(index)
                }
            }
        }

        for (i in 0 until deleteButtons.size()) {
            val index = deleteButtons.keyAt(i)
            deleteButtons.valueAt(i).clickEffect().setOnClickListener {
                if (ClickUtil.isClickable()) {
                    removeImage(index)
                }
            }
        }

        // The add cards always open the album, whether or not their slot is filled.
        for ((card, index) in listOf(viewBinding.cvAdd1 to 1, viewBinding.cvAdd2 to 2, viewBinding.cvAdd3 to 3)) {
            card.setOnClickListener {
                if (ClickUtil.isClickable()) {
                    openAlbum(index)
                }
            }
        }

        for (i in 0 until singleImageContainers.size()) {
            val index = singleImageContainers.keyAt(i)
            singleImageContainers.valueAt(i).clickEffect().setOnClickListener {
                if (ClickUtil.isClickable()) {
                    onImageAreaClick(index)
                }
            }
        }

        // For preset-ratio templates this picks the item whose label equals getTemplateRatio();
        // when no label matches, selectedRatio starts as null.
        val initialRatio = if (hasPresetRatio()) {
            ratioAdapter.items.firstOrNull { it.ratio == getTemplateRatio() }
        } else {
            ratioAdapter.selectedItem
        }
        selectedRatio = initialRatio

        binding.clImages.layoutParams.height = resolveDimen(DimenRes.imageAreaHeight)
        binding.clImages.requestLayout()
        // Starts the preset download before the mode setup; its result arrives later on the main
        // thread and targets slot 1.
        loadPresetImage()

        initRatioList(viewBinding.duoRatioListRv)
        viewBinding.layoutRatio.visibility = View.VISIBLE

        isSingleMode = false
        viewBinding.tvSingleMode.isSelected = false
        viewBinding.tvDuoMode.isSelected = true

        viewBinding.cvAdd1.visibility = View.VISIBLE
        viewBinding.cvAdd2.visibility = View.VISIBLE

        viewBinding.tvSingleMode.setOnClickListener { switchToSingleMode() }

        // Replaces the fixed height set above so the image area wraps its content from now on.
        binding.clImages.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.clImages.requestLayout()

        // With no images yet, these calls hide the labels, covers, replace and delete buttons of
        // all three slots.
        updateImageSlot(1)
        updateImageSlot(2)
        updateImageSlot(3)

        viewBinding.tvDuoMode.setOnClickListener { switchToDuoMode() }
        // Runs switchToDuoMode through the listener; slot 3 is still empty at this point, so no
        // image is moved.
        viewBinding.tvDuoMode.performClick()

        initPromptInput()

        listenKeyboard()

        // The guide video is shown once and the setting is turned off, so later visits skip it.
        if (AppConfig.isShowEffectGuide) {
            aiToolGuideVideoDialog.show()
            AppConfig.setShowEffectGuide(false)
        }
    }

    // Empty slot opens the album, a filled slot opens the crop page
    private fun onImageAreaClick(index: Int) {
        // A style image counts as filled, so tapping it opens the crop page rather than the album.
        val hasImage = !imagePaths.get(index).isNullOrEmpty()
        if (!hasImage && !styleImageLoaded.get(index, false)) {
            openAlbum(index)
            return
        }
        openCrop(index)
    }

    /**
     * Shows the duo controls, copies slot 3's picture into slot 1 and refreshes the button. It
     * then dismisses the current guide dialog and creates a new one, so the dialog shown next is
     * built after the mode change.
     */
    private fun switchToDuoMode() {
        isSingleMode = false
        binding.tvSingleMode.isSelected = false
        binding.tvDuoMode.isSelected = true

        // Slot 3 keeps its path after the copy, so switching back to single mode still finds it.
        moveSingleImageToDuo()

        binding.layoutRatio.visibility = View.VISIBLE
        binding.cvAdd1.visibility = View.VISIBLE
        binding.cvAdd2.visibility = View.VISIBLE
        binding.duoRatioListRv.apply {
            alpha = 0f
            visibility = View.VISIBLE
            animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(AccelerateInterpolator())
                .start()
        }
        binding.layoutPrompt.visibility = View.VISIBLE

        updateGenerateButton()

        exampleHelper.setType(ExampleType.DUO)
        exampleType = ExampleType.DUO

        exampleTips = getString(StringRes.duoExampleTitle)
        binding.tvExampleTitle.text = getString(StringRes.exampleLabel)

        if (this::aiToolGuideVideoDialog.isInitialized) {
            aiToolGuideVideoDialog.dismiss()
        }

        aiToolGuideVideoDialog = createGuideVideoDialog()
    }

    /**
     * Mirror of switchToDuoMode: hides the add cards for slots 1 and 2 and copies slot 1's picture
     * into slot 3.
     */
    private fun switchToSingleMode() {
        isSingleMode = true
        binding.tvSingleMode.isSelected = true
        binding.tvDuoMode.isSelected = false

        moveDuoImageToSingle()

        binding.layoutRatio.visibility = View.VISIBLE

        binding.cvAdd1.visibility = View.GONE
        binding.cvAdd2.visibility = View.GONE
        binding.duoRatioListRv.apply {
            alpha = 0f
            visibility = View.VISIBLE
            animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(AccelerateInterpolator())
                .start()
        }
        binding.layoutPrompt.visibility = View.VISIBLE

        updateGenerateButton()

        exampleHelper.setType(ExampleType.SINGLE)
        exampleType = ExampleType.SINGLE

        exampleTips = getString(StringRes.singleExampleTitle)
        binding.tvExampleTitle.text = getString(StringRes.exampleLabel)

        if (this::aiToolGuideVideoDialog.isInitialized) {
            aiToolGuideVideoDialog.dismiss()
        }

        aiToolGuideVideoDialog = createGuideVideoDialog()
    }

    /**
     * Copying into slot 3 goes through onImageSelected with fromUser true. Slot 3 is a style slot,
     * so any style image there is cancelled and the slot is marked skipped.
     */
    private fun moveDuoImageToSingle() {
        val path: String? = imagePaths.get(1)
        if (!path.isNullOrEmpty()) {
            LogUtils.d(logTag, "双图模式切换到单图模式：发现左侧有图片，路径=" + path)
            imagePaths.put(3, path)
            currentIndex = 3
            onImageSelected(path, true)
            LogUtils.d(logTag, "双图模式左侧图片已成功传递到单图模式")
        } else {
            LogUtils.d(logTag, "双图模式切换到单图模式：左侧没有图片，无需传递")
        }
    }

    /**
     * Slot 1 is not a style slot, so the copied picture never affects style state.
     */
    private fun moveSingleImageToDuo() {
        val path: String? = imagePaths.get(3)
        if (!path.isNullOrEmpty()) {
            LogUtils.d(logTag, "单图模式切换到双图模式：发现单图模式有图片，路径=" + path)
            imagePaths.put(1, path)
            currentIndex = 1
            onImageSelected(path, true)
            LogUtils.d(logTag, "单图模式图片已成功传递到双图模式左侧")
        } else {
            LogUtils.d(logTag, "单图模式切换到双图模式：单图模式没有图片，无需传递")
        }
    }

    /**
     * Analytics are logged first, before the network check, so taps that fail for lack of network
     * are still reported. imageNum counts slots 1 to 3 through getImagePath, style images
     * included, in either mode. Example: groupName "Summer Set" with resId 12 reports templates as
     * "Summer_Set_12".
     */
    private fun onGenerateClick(view: View) {
        if (ClickUtil.isClickable()) {
            selectedRatio?.let { recordRatio(it) }
            val promptIndex = if (selectedStylePosition != -1) {
                "${selectedStylePosition + 1}"
            } else {
                "custom"
            }

            val templates = templateItem?.let { "${it.groupName?.replace(" ", "_") ?: "none"}_${it.resId}" } ?: "none"
            val ratio = selectedRatio?.ratio ?: "1:1"
            var imageNum = 0
            for (i in 1..3) {
                val curPath = getImagePath(i)
                if (!curPath.isNullOrEmpty()) {
                    imageNum++
                }
            }

            val analyticsValue = hashMapOf(
                "templates" to templates,
                "homefrom" to (if (templateItem?.extraObject?.category == 1402) "tools" else "main"),
                "prompt" to promptIndex,
                "ratio" to ratio,
                "uploadNum" to imageNum.toString()
            )
            AppEvents.logEvent("tools_aiphoto_generate_click", analyticsValue)

            val params = ToolEvents.buildTemplateParams(templateItem)

            params["uploadNum"] = imageNum.toString()
            params["ratio"] = ratio
            params["resolution"] = ToolEvents.resolveQualityLabel(templateItem?.quality)
            homeFrom?.let { params["homefrom"] = it }

            ToolEvents.logEvent("tools_generate_click", params)
            AppEvents.logEvent("tools_generate_click", params)

            // With no network the flow stops here and no image is processed.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, getString(R.string.network_error))
                return
            }

            lastResultPath = null

            var hasPath = false
            for (i in 1..3) {
                val path = getImagePath(i)
                if (!path.isNullOrEmpty()) {
                    hasPath = true
                    break
                }
            }
            // processImages checks for images again after cropping; this early check only avoids
            // showing the loading dialog for nothing.
            if (!hasPath) {
                jumpImage = ""
                ToastUtil.showToast(this, getString(StringRes.generateFailed))
                return
            }

            this.processImages()
        }
    }

    /**
     * Ends the loading dialog from processImages and calls onBeforeNavigate before anything else;
     * an empty processedPaths list stops with a failure toast.
     */
    private fun jumpToGenerate() {
        dismissLoadingDialog()
        onBeforeNavigate()
        val imagePathList: ArrayList<String> = ArrayList<String>()
        imagePathList.addAll(processedPaths)
        if (imagePathList.isEmpty()) {
            ToastUtil.showToast(this, getString(StringRes.generateFailed))
            return
        }

        // The template gets the trimmed prompt, while the JSON below carries the untrimmed text.
        templateItem?.prompt = binding.etPrompt.text.toString().trim()

        val ratio = selectedRatio?.ratio ?: "1:1"
        // Underscores become colons, so a label such as "4_3" would be sent as "4:3"; the labels
        // in ratioAdapter already use colons and pass through unchanged.
        val outputRatio = ratio.replace('_', ':')
        val json = JSONObject()
        json.put("prompts", binding.etPrompt.text.toString())
        json.put("outputRatio", outputRatio)

        // Both category fields are changed on the shared template object before it is parcelled;
        // after this, code here that tests category 1402 reports "main".
        templateItem?.categoryType = 1800
        templateItem?.extraObject?.category = 1800

        val postcard = AppRouter.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "custom_aivideo")
            .withStringArrayList("intent_photo_path", imagePathList)
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("aigc_params", json.toString())
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
            .withString("key_home_from", homeFrom)

        navigate(postcard, this)
    }

    /**
     * Only the positive action does anything, and it opens the subscribe page; the text, icon and
     * message are applied after show().
     */
    private fun showUnlockDialog() {
        val unlockDialog = UnlockDialog(getString(StringRes.limitedPopupTitle), "120", this, "121")
        unlockDialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                openSubscribe()
            }

            override fun onNegative() {}

            override fun onExtra() {}

            override fun onDismiss() {}
        }
        AppEvents.logEvent("aivideo_limitedpop_show")
        unlockDialog.show()
        unlockDialog.setConfirmText(getString(StringRes.limitedPopupButton))
        unlockDialog.setIcon(EditResourceIds.icLimitedPopup)
        unlockDialog.setContent(getString(StringRes.limitedPopupMessage))
    }

    /**
     * The subscribe page receives "ai_video_" plus the template identifier, or just "ai_video_"
     * when the identifier is null.
     */
    private fun openSubscribe() {
        val item = templateItem
        val templateKey: String = (if (item != null) item.getIdentifier() else null) ?: ""
        val postcard = AppRouter.getInstance().build("/other/subscribe")
            .withString("open_from", "ai_video_$templateKey")
        navigate(postcard, this)
    }

    private fun showClearPromptDialog() {
        val confirmDialog = ConfirmTipDialog(getString(StringRes.promptClearConfirm), this)
        confirmDialog.setListener(object : BaseDialog.Listener {
            override fun onConfirm() {
                clearPrompt()
            }

            override fun onCancel() {}

            override fun onClose() {}

            override fun onDismiss() {}
        })
        confirmDialog.show()
        confirmDialog.setConfirmText(getString(CommonR.string.confirm))
        confirmDialog.setCancelText(getString(CommonR.string.cancel))
    }

    /**
     * Returns at once if a replace-prompt dialog is already showing; the action runs only on
     * confirm.
     */
    private fun showReplacePromptDialog(action: () -> Unit) {
        if (isPromptDialogShowing) {
            return
        }
        isPromptDialogShowing = true
        val confirmDialog = ConfirmTipDialog(getString(StringRes.stylePromptConfirm), this)
        confirmDialog.setListener(object : BaseDialog.Listener {
            override fun onConfirm() {
                isPromptDialogShowing = false
                action.invoke()
            }

            override fun onCancel() {
                isPromptDialogShowing = false
            }

            override fun onClose() {}

            override fun onDismiss() {
                isPromptDialogShowing = false
            }
        })
        confirmDialog.show()
        confirmDialog.setConfirmText(getString(CommonR.string.confirm))
        confirmDialog.setCancelText(getString(CommonR.string.cancel))
    }

    /**
     * Unlike the prompt dialog this one has no showing-flag guard; the action runs only on
     * confirm.
     */
    private fun showReplacePhotoDialog(action: () -> Unit) {
        val confirmDialog = ConfirmTipDialog(getString(StringRes.replaceContentConfirm), this)
        confirmDialog.setListener(object : BaseDialog.Listener {
            override fun onConfirm() {
                action.invoke()
            }

            override fun onCancel() {}

            override fun onClose() {}

            override fun onDismiss() {}
        })
        confirmDialog.show()
        confirmDialog.setConfirmText(getString(CommonR.string.confirm))
        confirmDialog.setCancelText(getString(CommonR.string.cancel))
    }

    private fun onUnlockClick(v: View) {
        if (ClickUtil.isClickable()) {
            showUnlockDialog()
        }
    }

    private fun onSubscribeClick(v: View) {
        if (ClickUtil.isClickable()) {
            openSubscribe()
        }
    }

    /**
     * wasStyleImage is read before any state changes, because cancelStyleImage below deletes the
     * flag. After the slot's views and widget are cleared, a style slot is handled by case. If it
     * held only a style image, the user deleted it: the slot is marked skipped and emptied. If it
     * was already skipped, it stays empty. Otherwise its style reference, if any, is loaded again.
     */
    private fun removeImage(index: Int) {
        val wasStyleImage: Boolean = styleImageLoaded.get(index, false)

        imagePaths.put(index, null)
        croppedPaths.put(index, null)

        // Slot 2 is handled by the 1, 2 branch, so removing either duo image collapses an expanded
        // image area.
        when (index) {
            1, 2 -> {
                replaceButtons.get(index)?.visibility = View.GONE
                imageCovers.get(index)?.visibility = View.GONE
                duoCovers.get(index)?.visibility = View.GONE
                deleteButtons.get(index)?.visibility = View.GONE
                imageLabels.get(index)?.visibility = View.GONE
                duoImageContainers.get(index)?.removeAllViews()
                removeImageWidget(index)
                isDuoImageEdited = true
                if (isImagesExpanded) {
                    collapseImageArea(null)
                }
            }
            3 -> {
                replaceButtons.get(index)?.visibility = View.GONE
                imageCovers.get(index)?.visibility = View.GONE
                deleteButtons.get(index)?.visibility = View.GONE
                imageLabels.get(index)?.visibility = View.GONE
                singleImageContainers.get(index)?.removeAllViews()
                removeImageWidget(index)
            }
        }

        if (!isClearingSilently && isStyleSlot(index)) {
            // Example: slot 2 shows a style image and the user taps delete. The flag is set and
            // the path is null, so the slot is marked skipped, the style image is cancelled, and
            // further down the style selection is cleared.
            val isStyleImageOnly: Boolean = styleImageLoaded.get(index, false) && imagePaths.get(index).isNullOrEmpty()
            if (isStyleImageOnly) {
                styleImageSkipped.add(index)
                cancelStyleImage(index)
            } else if (styleImageSkipped.contains(index)) {
                cancelStyleImage(index)
            } else {
                loadStyleRefImage(index, getStyleRefImage(index))
            }
        }

        updateImageSlot(index)
        updateGenerateButton()

        // Deleting a style image by hand deselects the style; silent clears from applyStylePreset
        // keep the selection.
        if (!isClearingSilently && isStyleSlot(index) && wasStyleImage) {
            clearSelectedStyle()
        }

        if (isStyleSlot(index)) {
            userImageSlots.remove(index)
        }
    }

    /**
     * Resets only the selection state; styleRefImages and presetPrompt keep their values.
     */
    private fun clearSelectedStyle() {
        if (selectedStyle != null) {
            selectedStyle = null
            refToImageStyleAdapter.clearSelection()
            selectedStylePosition = -1
        }
    }

    /**
     * Slot 1 and missing list entries give null, which loadStyleRefImage treats as "no reference
     * for this slot".
     */
    private fun getStyleRefImage(index: Int): String? {
        return when (index) {
            2 -> styleRefImages.getOrNull(0)
            3 -> styleRefImages.getOrNull(1)
            else -> null
        }
    }

    /**
     * Clearing the target through Glide can call its onLoadCleared, which removes the target and
     * calls clearStyleImage itself. The second call then finds the path and flag already gone and
     * only refreshes the placeholder and slot.
     */
    private fun cancelStyleImage(index: Int) {
        if (!isStyleSlot(index)) return

        val target = styleTargets.get(index)
        if (target != null) {
            Glide.with(this).clear(target)
            styleTargets.remove(index)
        }

        clearStyleImage(index)
    }

    /**
     * Deletes the cached style file first. If no style image was shown, it only refreshes the
     * placeholder and slot. Otherwise it drops the loaded flag, removes the widget from the slot's
     * container and then refreshes.
     */
    private fun clearStyleImage(index: Int) {
        val stylePath: String? = styleImagePaths.get(index)
        if (!stylePath.isNullOrEmpty()) {
            deleteImageEditFile(stylePath)
            styleImagePaths.remove(index)
        }

        if (!styleImageLoaded.get(index, false)) {
            updateStylePlaceholder(index, false)
            updateImageSlot(index)
            return
        }

        styleImageLoaded.delete(index)
        when (index) {
            2 -> {
                duoImageContainers.get(index)?.removeAllViews()
                removeImageWidget(index)
            }
            3 -> {
                singleImageContainers.get(index)?.removeAllViews()
                removeImageWidget(index)
            }
        }

        updateStylePlaceholder(index, false)
        updateImageSlot(index)
    }

    /**
     * Only one load per slot can be pending, because any earlier one is cancelled first. Nothing
     * is loaded for non-style slots, skipped slots, blank references, or slots holding a user
     * picture, and those cases only refresh the placeholder. A ready drawable is converted to a
     * bitmap, cached to a file, recorded, and shown in a widget with square corners. A null bitmap
     * or cache path, a failed load, or a cleared load all empty the slot again.
     */
    private fun loadStyleRefImage(index: Int, refStylePath: String?) {
        if (!isStyleSlot(index) || styleImageSkipped.contains(index)) return

        cancelStyleImage(index)

        if (refStylePath.isNullOrBlank() || !imagePaths.get(index).isNullOrEmpty()) {
            updateStylePlaceholder(index, false)
            return
        }

        val target = object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // The target removes itself from styleTargets first, so a later cancelStyleImage
                // does not clear a request that has already finished.
                styleTargets.remove(index)
                val styleBitmap: Bitmap? = resource.toImageEditBitmap()
                if (styleBitmap == null) {
                    clearStyleImage(index)
                    return
                }
                val stylePath: String? = cacheBitmap(styleBitmap)
                if (stylePath.isNullOrEmpty()) {
                    clearStyleImage(index)
                    return
                }
                styleImagePaths.put(index, stylePath)
                styleImageLoaded.put(index, true)

                when (index) {
                    2 -> inflateImageWidget(index, duoImageContainers.get(index), stylePath, false)
                    3 -> inflateImageWidget(index, singleImageContainers.get(index), stylePath, false)
                }

                updateStylePlaceholder(index, true)
                updateImageSlot(index)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                styleTargets.remove(index)
                clearStyleImage(index)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                styleTargets.remove(index)
                clearStyleImage(index)
            }
        }
        styleTargets.put(index, target)
        Glide.with(this).load(refStylePath).into(target)
    }

    /**
     * The hint shows only when the slot has no user picture and no style image and forceHide is
     * false; it is ignored for non-style slots.
     */
    private fun updateStylePlaceholder(index: Int, forceHide: Boolean) {
        if (!isStyleSlot(index)) return

        val path: String? = imagePaths.get(index)
        val hasImage: Boolean = !path.isNullOrEmpty()
        val isStyleImage: Boolean = styleImageLoaded.get(index, false)
        val hidePlaceholder: Boolean = forceHide || hasImage || isStyleImage
        val visibility = if (hidePlaceholder) View.GONE else View.VISIBLE

        when (index) {
            1 -> {
                binding.ivStyleHint1.visibility = visibility
                binding.tvStyleHint1.visibility = visibility
            }
            2 -> {
                binding.ivStyleHint2.visibility = visibility
                binding.tvStyleHint2.visibility = visibility
            }
            3 -> {
                binding.ivStyleHint3.visibility = visibility
                binding.tvStyleHint3.visibility = visibility
            }
        }
    }

    /**
     * A blank style prompt counts as no prompt. The changes are wrapped in a closure so they can
     * run right away or after the replace-prompt dialog. For each style slot the skip mark is
     * cleared. The slot is silently emptied when it is empty or when the style supplies a
     * reference for it, and that reference is then loaded. User pictures therefore survive only in
     * slots the style has no image for.
     */
    private fun applyStylePreset(item: RefToImageStyleItem, refImages: List<String>, position: Int, force: Boolean = false) {
        val prompt: String? = item.prompt?.takeIf { it.isNotBlank() }
        val applyChanges: () -> Unit = {
            selectedStyle = item
            selectedStylePosition = position
            styleRefImages = refImages
            if (prompt != null) {
                setPresetPrompt(prompt)
            }
            for (index in 2..3) {
                styleImageSkipped.remove(index)
                // Example: refImages ["a"] empties slot 2 and loads "a" into it, while a user
                // picture in slot 3 stays, because getStyleRefImage(3) is null.
                if (imagePaths.get(index).isNullOrEmpty() || !getStyleRefImage(index).isNullOrBlank()) {
                    clearImageSilently(index)
                }
                loadStyleRefImage(index, getStyleRefImage(index))
            }
            updateGenerateButton()
        }
        // force skips this check, so confirming a photo replacement in updateUploadPhotoWithStyles
        // does not also open the prompt dialog.
        if (!force && prompt != null && shouldConfirmPromptReplace(prompt)) {
            showReplacePromptDialog(applyChanges)
        } else {
            applyChanges.invoke()
        }
    }

    /**
     * Blank URLs are dropped before slots are assigned, which shifts entries: ["", "b"] becomes
     * ["b"], so "b" goes to slot 2. Confirmation is needed only when a slot holding a user picture
     * would receive a reference image.
     */
    private fun updateUploadPhotoWithStyles(item: RefToImageStyleItem, position: Int) {
        val refImages: List<String> = item.effectRefResUrlList?.filter { !it.isNullOrBlank() } ?: emptyList()
        val needConfirm = (!imagePaths.get(2).isNullOrEmpty() && !refImages.getOrNull(0).isNullOrBlank()) ||
            (!imagePaths.get(3).isNullOrEmpty() && !refImages.getOrNull(1).isNullOrBlank())
        if (needConfirm) {
            showReplacePhotoDialog {
                applyStylePreset(item, refImages, position, true)
            }
        } else {
            applyStylePreset(item, refImages, position, false)
        }
    }

    /**
     * Uses getImagePath, so style images can be previewed as well as user pictures.
     */
    private fun previewImage(index: Int) {
        val path: String? = getImagePath(index)
        if (!path.isNullOrEmpty()) {
            imagePreviewView.showImage(supportFragmentManager, path)
        }
    }

    /**
     * The shown count never goes above 2000; for example, a length of 2050 is shown as "2000/2000"
     * in the exceeded colour.
     */
    private fun updatePromptCount(length: Int, exceeded: Boolean = false) {
        val displayLength: Int = minOf(length, 2000)
        binding.tvPromptCount.text = buildPromptCountText(displayLength, exceeded || length > 2000)
    }

    /**
     * The count before the slash gets the red exceeded colour or the normal counter colour, and
     * "/2000" gets the suffix colour.
     */
    private fun buildPromptCountText(length: Int, exceeded: Boolean): CharSequence {
        val content = "${length}/2000"
        val slash = content.indexOf('/')
        if (slash == -1) {
            return content
        }
        val spannable = SpannableString(content)
        val countColor: Int = if (exceeded) Color.parseColor("#F21919") else ContextCompat.getColor(this, ColorIds.counterNormal)
        val totalColor: Int = ContextCompat.getColor(this, ColorIds.counterSuffix)
        spannable.setSpan(ForegroundColorSpan(countColor), 0, slash, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(totalColor), slash, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun resolveDimen(resId: Int): Int {
        return ApplicationUtil.getContext().resources.getDimensionPixelOffset(resId)
    }

    /**
     * Moves the slot's crop lambda, which decodes, crops and writes a bitmap, onto the IO
     * dispatcher; a slot without a lambda yields its uncropped path.
     */
    private suspend fun cropImage(index: Int): String? {
        return withContext(Dispatchers.IO) {
            cropTasks.get(index)?.invoke() ?: getImagePath(index)
        }
    }

    /**
     * The crop rect is normalised to 0..1 of the image, and an empty rect means the whole image.
     * The bitmap comes from BitmapLoader with 1024 x 1024, and a failed load returns the original
     * path. Example: an 800 x 600 bitmap with rect (0.25, 0.1, 0.75, 0.9) gives x 200, y 60, width
     * 400, height 480. The result is saved as a new cache file; on a save error the original path
     * is returned.
     */
    private fun cropImageToArea(index: Int, imagePath: String, cropRect: RectF): String {
        val originalBitmap: Bitmap = BitmapLoader.loadBitmap(imagePath, 1024, 1024) ?: return imagePath

        val rect = if (cropRect.isEmpty) RectF(0f, 0f, 1f, 1f) else cropRect

        val cropX: Int = (rect.left * originalBitmap.width).toInt().coerceIn(0, originalBitmap.width - 1)
        val cropY: Int = (rect.top * originalBitmap.height).toInt().coerceIn(0, originalBitmap.height - 1)
        var cropWidth: Int = ((rect.right - rect.left) * originalBitmap.width).toInt().coerceAtLeast(1)
        var cropHeight: Int = ((rect.bottom - rect.top) * originalBitmap.height).toInt().coerceAtLeast(1)

        // Keep the crop area inside the bitmap
        if (cropX + cropWidth > originalBitmap.width) {
            cropWidth = originalBitmap.width - cropX
        }
        if (cropY + cropHeight > originalBitmap.height) {
            cropHeight = originalBitmap.height - cropY
        }

        if (cropWidth <= 0 || cropHeight <= 0) {
            return imagePath
        }

        val croppedBitmap: Bitmap = Bitmap.createBitmap(originalBitmap, cropX, cropY, cropWidth, cropHeight)

        val croppedFile = File(cacheDir, "ref_crop_${index}_${System.currentTimeMillis()}.jpg")
        return try {
            BitmapUtil.saveBitmap(croppedBitmap, croppedFile.absolutePath)
            croppedFile.absolutePath
        } catch (e: Exception) {
            LogUtils.e(logTag, "Failed to save cropped image", e)
            imagePath
        } finally {
            // The cropped bitmap is released in finally whether or not the save succeeded, because
            // only its file is used afterwards.
            if (!croppedBitmap.isRecycled) {
                croppedBitmap.recycle()
            }
        }
    }

    /**
     * The decoration gives the first item the edge padding on the left and every other item the
     * item spacing there; only the last item gets edge padding on the right. With five ratios,
     * position 4 receives item spacing on the left and edge padding on the right.
     */
    private fun initRatioList(recyclerView: RecyclerView) {
        recyclerView.adapter = ratioAdapter
        recyclerView.layoutManager = FixBugLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val edgeSpacing: Int = resolveDimen(DimenRes.ratioListEdgePadding)
        val itemSpacing: Int = resolveDimen(DimenRes.ratioListItemSpacing)
        recyclerView.addItemDecoration(recyclerView.decorate { outRect, position ->
            val lastPosition = (recyclerView.adapter?.itemCount ?: 0) - 1
            outRect.left = if (position == 0) edgeSpacing else itemSpacing
            outRect.right = if (position == lastPosition) edgeSpacing else 0
        })
    }

    private fun initStyleList() {
        val recyclerView = binding.rvStyles
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = refToImageStyleAdapter
        val spacing = recyclerView.resources.getDimensionPixelSize(DimenRes.style_item_spacing)
        recyclerView.addItemDecoration(StyleItemDecoration(spacing))
    }

    /**
     * Detaches the widget from whatever parent holds it and nulls both entries, so cropImage falls
     * back to the uncropped path for this slot.
     */
    private fun removeImageWidget(index: Int) {
        val widget = imageWidgets.get(index)
        if (widget != null) {
            val parent = widget.parent
            if (parent is ViewGroup) {
                parent.removeView(widget)
            }
        }
        imageWidgets.put(index, null)
        cropTasks.put(index, null)
    }

    /**
     * Does nothing when the slot has no container. Otherwise the slot's previous widget is
     * replaced with a new one built for the current ratio, or the free ratio when none is
     * selected. A fixed ratio also enables crop-ratio mode. The crop rect is reset to the full
     * frame, so a new picture starts uncropped.
     */
    private fun inflateImageWidget(index: Int, container: FrameLayout?, path: String, roundedCorners: Boolean = true) {
        if (container == null) return

        removeImageWidget(index)

        val widget = RefToImageAddImageWidget(this)
        val ratio = selectedRatio ?: RatioItem.getFreeRatio()
        widget.setImage(path, ratio != RatioItem.getFreeRatio(), false)
        if (ratio != RatioItem.getFreeRatio()) {
            widget.applyCropRatio(true, ratio)
        }
        widget.applyCropRect(RectF(0f, 0f, 1f, 1f), ratio)

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        container.removeAllViews()
        container.addView(widget, params)

        widget.getVReplaceImage().setOnClickListener {
            if (ClickUtil.isClickable()) {
                currentIndex = index
                openAlbum(index)
            }
        }
        widget.getVBrowseImage().setOnClickListener {
            if (ClickUtil.isClickable()) {
                previewImage(index)
            }
        }

        imageWidgets.put(index, widget)

        widget.setCardRoundedCorners(roundedCorners)

        // Crops the image to the area currently shown in the widget
        cropTasks.put(index, {
            cropImageToArea(index, path, widget.normalizedCropRect)
        })
    }

    /**
     * Does nothing to slot state when currentIndex is 0. wasStyleImage is read before the path is
     * stored. Storing a picture cancels any style image in the slot and, if one was showing, marks
     * the slot skipped so the style does not come back. Duo slots expand the image area only once
     * slots 1 and 2 are both filled; slot 3 expands on its first picture.
     */
    private fun onImageSelected(path: String, fromUser: Boolean = true) {
        var wasStyleImage = false
        if (currentIndex > 0) {
            wasStyleImage = isStyleSlot(currentIndex) && styleImageLoaded.get(currentIndex, false)
            imagePaths.put(currentIndex, path)
            cancelStyleImage(currentIndex)
            if (wasStyleImage) {
                styleImageSkipped.add(currentIndex)
            }
            replaceButtons.get(currentIndex)?.visibility = View.VISIBLE
            if (fromUser) {
                hasUserSelectedImage = true
                LogUtils.d(logTag, "用户选择了自己的图片，设置标记为true")
                if (isStyleSlot(currentIndex)) {
                    userImageSlots.add(currentIndex)
                }
            }
            when (currentIndex) {
                1, 2 -> {
                    isDuoImageEdited = true
                    if (!isImagesExpanded && !imagePaths.get(1).isNullOrEmpty() && !imagePaths.get(2).isNullOrEmpty()) {
                        expandImageArea { showDuoImage(path) }
                    } else {
                        showDuoImage(path)
                    }
                }
                3 -> {
                    isDuoImageEdited = false
                    if (!isImagesExpanded && !imagePaths.get(3).isNullOrEmpty()) {
                        expandImageArea { showSingleImage(path) }
                    } else {
                        showSingleImage(path)
                    }
                }
            }
        }
        updateGenerateButton()
        // Replacing a style image deselects the style. So does putting a user picture in slot 3
        // while a selected style shows an image only in slot 2.
        if (currentIndex > 0 && wasStyleImage) {
            clearSelectedStyle()
        } else if (currentIndex == 3 && selectedStyle != null && styleImageLoaded.get(2, false) &&
            !styleImageLoaded.get(3, false) && !imagePaths.get(3).isNullOrEmpty()
        ) {
            clearSelectedStyle()
        }
    }

    /**
     * Reads currentIndex when it runs, which in the expand case is after the animation has ended.
     */
    private fun showSingleImage(path: String) {
        inflateImageWidget(currentIndex, singleImageContainers.get(currentIndex), path)
        updateImageSlot(currentIndex)
    }

    private fun showDuoImage(path: String) {
        duoCovers.get(currentIndex)?.visibility = View.GONE
        inflateImageWidget(currentIndex, duoImageContainers.get(currentIndex), path)
        updateImageSlot(currentIndex)
    }

    /**
     * A slot counts as filled with either a user path or a style image. An empty slot has both
     * container maps cleared for its index; only one of them holds that index.
     */
    private fun updateImageSlot(index: Int) {
        val hasImage = !imagePaths.get(index).isNullOrEmpty() || styleImageLoaded.get(index, false)
        val visibility = if (hasImage) View.VISIBLE else View.GONE
        imageLabels.get(index)?.visibility = visibility
        replaceButtons.get(index)?.visibility = visibility
        imageCovers.get(index)?.visibility = visibility
        duoCovers.get(index)?.visibility = visibility
        deleteButtons.get(index)?.visibility = visibility
        if (!hasImage) {
            duoImageContainers.get(index)?.removeAllViews()
            singleImageContainers.get(index)?.removeAllViews()
        }
    }

    /**
     * Resetting presetPrompt stops the text watcher from treating later typing as a change away
     * from a style prompt.
     */
    private fun clearPrompt() {
        binding.etPrompt.setText("")
        presetPrompt = ""
        isCustomPrompt = false
    }

    private fun setStyleListVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.tvStyleTitle.visibility = visibility
        binding.rvStyles.visibility = visibility
    }

    /**
     * Replaces the adapter's whole list and hides the title and list when it is empty.
     */
    private fun showStyles(styles: List<RefToImageStyleItem>) {
        refToImageStyleAdapter.styleList = styles.toMutableList()
        refToImageStyleAdapter.notifyDataSetChanged()
        setStyleListVisible(styles.isNotEmpty())
    }

    /**
     * A valid non-empty cache is shown at once, and the network result then replaces it. A request
     * error hides the list only when nothing was shown from the cache. An empty network result
     * hides it in every case. All UI work is posted through runOnUiThread.
     */
    private fun getStylesDataAndUpdateUI(context: Context) {
        val cachedStyles: List<RefToImageStyleItem>? = RefToImageStyleCache.getStyleList(context)
        val hasCache = !cachedStyles.isNullOrEmpty() && RefToImageStyleCache.isCacheValid(context)
        if (hasCache) {
            runOnUiThread { showStyles(cachedStyles!!) }
        }
        RefToImageStylesManager.instance.requestRefToImageStyleList(context, { error: String ->
            LogUtils.e(logTag, "requestRefToImageStyleList failed: $error")
            if (!hasCache) {
                runOnUiThread { setStyleListVisible(false) }
            }
        }, { styles: List<RefToImageStyleItem> ->
            runOnUiThread {
                if (styles.isNotEmpty()) {
                    showStyles(styles)
                } else {
                    setStyleListVisible(false)
                }
            }
        })
    }

    /**
     * A user path takes priority over a style cache path for the same slot.
     */
    private fun getImagePath(index: Int): String? {
        return imagePaths.get(index) ?: styleImagePaths.get(index)
    }

    /**
     * Passes the widget's current normalised crop rect, or the full frame, so the crop page opens
     * at the crop already shown. The result comes back to onActivityResult with request code 213
     * for the slot stored in currentIndex.
     */
    private fun openCrop(index: Int) {
        this.currentIndex = index
        val path: String? = imagePaths.get(index) ?: styleImagePaths.get(index)
        if (path.isNullOrEmpty()) {
            ToastUtil.showToast(this, getString(StringRes.generateFailed))
            return
        }
        val normalizedCropRect: RectF = imageWidgets.get(index)?.normalizedCropRect ?: RectF(0f, 0f, 1f, 1f)
        val intent = Intent(this, HeadTailCropNewActivity::class.java)
        intent.putExtra("key_singlegallery_path", path)
        intent.putExtra("key_normalized_crop_rect", normalizedCropRect)
        startActivityForResult(intent, 213)
    }

    private fun createGuideVideoDialog(): AiToolGuideVideoDialog {
        return createAiToolGuideVideoDialog(this, CommonR.raw.ai_tool_guide_video, CommonR.drawable.ai_tool_guide_cover)
    }

    /**
     * The touch listener stops parents from intercepting between ACTION_DOWN and ACTION_UP or
     * CANCEL, so dragging scrolls the prompt's own text. It returns false so the edit text still
     * handles the touch. A tap on the prompt locks the outer scroll and scrolls the prompt into
     * view at 100, 300 and 500 ms.
     */
    private fun initPromptInput() {
        val viewBinding = binding
        val etPrompt: AppCompatEditText = viewBinding.etPrompt
        etPrompt.isVerticalScrollBarEnabled = true
        etPrompt.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
        etPrompt.movementMethod = ScrollingMovementMethod()
        etPrompt.isLongClickable = true
        etPrompt.setTextIsSelectable(true)
        etPrompt.isScrollContainer = true
        etPrompt.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    LogUtils.d("EditTextTouch", "ACTION_DOWN - 请求父视图不拦截")
                }
                MotionEvent.ACTION_MOVE -> {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    LogUtils.d("EditTextTouch", "ACTION_MOVE - 继续请求父视图不拦截")
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    LogUtils.d("EditTextTouch", "ACTION_UP/CANCEL - 允许父视图拦截")
                }
            }
            false
        }
        viewBinding.etPrompt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val length = editable?.length ?: 0
                updatePromptCount(length)
                // Over 2000 characters, any earlier toast is cancelled and the text is cut to
                // 2000. setText then re-enters this watcher with length 2000, and that run takes
                // the normal path below.
                if (length > 2000) {
                    toast?.cancel()
                    toast = Toast.makeText(
                        this@RefToImageEditActivity,
                        getString(StringRes.promptTooLong),
                        Toast.LENGTH_LONG
                    )
                    toast?.show()
                    val limitedText = editable?.toString()?.substring(0, 2000) ?: ""
                    viewBinding.etPrompt.setText(limitedText)
                    viewBinding.etPrompt.setSelection(limitedText.length)
                    updatePromptCount(2000, true)
                    return
                }
                viewBinding.ivClearPrompt.visibility = if (length > 0) View.VISIBLE else View.GONE
                val text = editable?.toString() ?: ""
                // Example: after a style sets "sunset", the user types "sunset!"; the text differs
                // from presetPrompt, so the prompt becomes custom and the style is deselected.
                if (!isSettingPresetPrompt && presetPrompt.isNotEmpty() && text != presetPrompt) {
                    isCustomPrompt = true
                    clearSelectedStyle()
                }
                updateGenerateButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        viewBinding.ivClearPrompt.setOnClickListener {
            if (ClickUtil.isClickable()) {
                showClearPromptDialog()
            }
        }
        viewBinding.etPrompt.setOnClickListener {
            LogUtils.d("ClickListener", "输入框被点击")
            viewBinding.etPrompt.requestFocus()
            viewBinding.emptyView.visibility = View.VISIBLE
            lockScrollForKeyboard()
            viewBinding.scrollView.postDelayed({
                LogUtils.d("ClickListener", "第一次滚动 (100ms)")
                scrollToPromptInputPosition()
            }, 100)
            viewBinding.scrollView.postDelayed({
                LogUtils.d("ClickListener", "第二次滚动 (300ms)")
                scrollToPromptInputPosition()
            }, 300)
            viewBinding.scrollView.postDelayed({
                LogUtils.d("ClickListener", "第三次滚动 (500ms)")
                scrollToPromptInputPosition()
            }, 500)
        }
        viewBinding.etPrompt.setOnFocusChangeListener { _, hasFocus ->
            LogUtils.d("FocusListener", "焦点变化: " + hasFocus)
            if (hasFocus) {
                viewBinding.emptyView.visibility = View.VISIBLE
                lockScrollForKeyboard()
                viewBinding.scrollView.postDelayed({
                    LogUtils.d("FocusListener", "焦点滚动")
                    scrollToPromptInputPosition()
                }, 200)
            } else {
                restoreScrollTouch()
                viewBinding.emptyView.visibility = View.GONE
            }
        }
    }

    /**
     * The flag is set around setText so the watcher does not count this text as a user edit.
     * presetPrompt is updated only afterwards, and isCustomPrompt is then set to false.
     */
    private fun setPresetPrompt(prompt: String) {
        isSettingPresetPrompt = true
        val etPrompt: AppCompatEditText = binding.etPrompt
        etPrompt.setText(prompt)
        etPrompt.setSelection(prompt.length)
        isSettingPresetPrompt = false
        presetPrompt = prompt
        isCustomPrompt = false
        LogUtils.d(logTag, "设置预设prompt文本: " + prompt)
    }

    /**
     * No confirmation when the prompt is blank and slots 2 and 3 hold no user pictures. Otherwise
     * confirmation is asked only when no style is selected yet, so switching from one style to
     * another replaces the prompt without asking.
     */
    private fun shouldConfirmPromptReplace(newPrompt: String): Boolean {
        val isPromptEmpty = binding.etPrompt.text.toString().trim().isEmpty()
        val hasNoStyleImages = imagePaths.get(2).isNullOrEmpty() && imagePaths.get(3).isNullOrEmpty()
        if (isPromptEmpty && hasNoStyleImages) {
            return false
        }
        return selectedStyle == null
    }

    /**
     * effectsType is written on the template before the null check. The activity finishes before
     * setContentView when the template is missing. loadLastFrame runs before initViews because
     * getTemplateRatio reads the noLastFrame flag. The style list stays hidden until style data
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val item = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")
        templateItem = item

        item?.extraObject?.effectsType = "7121"

        if (templateItem == null) {
            finish()
            return
        }

        setContentView(binding.root)

        loadLastFrame()
        initViews()
        initStyleList()
        setStyleListVisible(false)

        getStylesDataAndUpdateUI(this)

        val categoryName = templateItem!!.groupName?.replace(" ", "_") ?: "none"
        val analyticsValue = hashMapOf(
            "templates" to "${categoryName}_${templateItem!!.resId}",
            "homefrom" to if (templateItem!!.extraObject?.category == 1402) "tools" else "main"
        )
        AppEvents.logEvent("tools_edit_show", analyticsValue)

        val params = ToolEvents.buildTemplateParams(templateItem)

        homeFrom?.let { params["homefrom"] = it }

        ToolEvents.logEvent("tools_preview_show", params)
        AppEvents.logEvent("tools_preview_show", params)
    }

    /**
     * Cancelling the scope ends the last-frame retries and any pending crop work; the style cache
     * files are deleted, since this activity created them.
     */
    override fun onDestroy() {
        super.onDestroy()

        scope.cancel()

        imageWidgets.clear()
        cropTasks.clear()

        for (i in 0 until styleImagePaths.size()) {
            deleteImageEditFile(styleImagePaths.valueAt(i))
        }
        styleImagePaths.clear()
        styleImageLoaded.clear()
        if (this::aiToolGuideVideoDialog.isInitialized) {
            aiToolGuideVideoDialog.dismiss()
        }
    }

    // Tapping outside the prompt input clears its focus and hides the keyboard
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, and the event is always passed on to super afterwards, so
        // the tapped view still receives it.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val etPrompt: AppCompatEditText = binding.etPrompt
            if (etPrompt.hasFocus() && ev != null && !isTouchInPrompt(ev)) {
                etPrompt.clearFocus()
                etPrompt.post {
                    resetTextSelectable(etPrompt)
                }
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(etPrompt.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The keyboard height is taken as the root view height minus the bottom of the visible frame,
     * and more than 200 px counts as shown. For example, 2400 - 1500 gives 900, so the keyboard is
     * shown. A change in visibility triggers the handler. A height change while the keyboard stays
     * shown re-runs the shown handling so the prompt is scrolled again.
     */
    private fun listenKeyboard() {
        val rootView = binding.root
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = rootView.rootView.height
            val keypadHeight = screenHeight - rect.bottom

            val wasKeyboardVisible = isKeyboardVisible
            val currentKeyboardVisible = keypadHeight > 200

            LogUtils.d("KeyboardListener", "screenHeight: $screenHeight, rect.bottom: ${rect.bottom}, keypadHeight: $keypadHeight, currentKeyboardVisible: $currentKeyboardVisible, wasKeyboardVisible: $wasKeyboardVisible")

            if (wasKeyboardVisible != currentKeyboardVisible) {
                isKeyboardVisible = currentKeyboardVisible
                keyboardHeight = keypadHeight

                LogUtils.d("KeyboardListener", "键盘状态变化: $wasKeyboardVisible -> $currentKeyboardVisible")

                onKeyboardVisibilityChanged(currentKeyboardVisible)
            } else if (currentKeyboardVisible && keypadHeight != keyboardHeight) {
                // Keyboard height changed while shown, scroll again
                keyboardHeight = keypadHeight

                LogUtils.d("KeyboardListener", "键盘高度变化: $keypadHeight，重新触发滚动")
                onKeyboardVisibilityChanged(true)
            }
        }
    }

    /**
     * Refreshes the button so it reflects the current VIP state and remaining free uses each time
     * the page resumes, for example after returning from the subscribe page.
     */
    override fun onResume() {
        super.onResume()

        updateGenerateButton()
    }

    /**
     * VIP users, and non-VIP users with free uses left, get the generate handler; the others get
     * the unlock handler. Enablement counts only user paths, not style images. Single mode needs
     * slot 3 and a non-blank prompt. In duo mode hasBothImages implies hasFirstImage, so slot 1
     * plus a prompt is enough; for example, slot 1 filled and slot 2 empty enables the button.
     */
    private fun updateGenerateButton() {
        if (AppConfig.isVip(false)) {
            binding.btnGenerate.setOnClickListener(generateClickListener)
            binding.layoutFreeTimes.visibility = View.GONE
        } else {
            val count = freeTrialCounter.getRemainTimes()
            LogUtils.d(logTag, "freeTimes remain: $count")
            if (count > 0) {
                binding.btnGenerate.setOnClickListener(generateClickListener)
            } else {
                binding.btnGenerate.setOnClickListener(unlockClickListener)
            }
        }
        val hasPrompt = binding.etPrompt.text.toString().trim().isNotEmpty()
        if (isSingleMode) {
            val hasSingleImage = !imagePaths.get(3).isNullOrEmpty()

            binding.btnGenerate.isEnabled = hasSingleImage && hasPrompt
        } else {
            val hasFirstImage = !imagePaths.get(1).isNullOrEmpty()
            val hasBothImages = if (hasFirstImage) {
                !imagePaths.get(2).isNullOrEmpty()
            } else {
                false
            }

            binding.btnGenerate.isEnabled = (hasBothImages || hasFirstImage) && hasPrompt
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // The gallery extra is checked before the request code, so any OK result carrying it
            // is taken as a picture for currentIndex.
            if (data != null && data.hasExtra("key_gallery_rp_data")) {
                val replaceData = data.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")

                val selectedPath: String? = replaceData?.path

                LogUtils.d(logTag, selectedPath)

                if (!selectedPath.isNullOrEmpty()) {
                    onImageSelected(selectedPath)
                }
            } else if (requestCode == 213) {
                // The crop page's rect may come under either key; an empty or missing rect leaves
                // the widget's current crop unchanged.
                val cropRect: RectF? = data?.getParcelableExtra<RectF>("key_normalized_crop_rect")
                    ?: data?.getParcelableExtra<RectF>("key_crop_image_rect")
                if (cropRect != null && !cropRect.isEmpty) {
                    val widget = imageWidgets.get(currentIndex)
                    widget?.applyCropRect(cropRect, selectedRatio ?: RatioItem.getFreeRatio())
                }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 213) {
            LogUtils.d(logTag, "Crop canceled for index \$pendingImageIndex")
        }
    }

    override fun getRoutePath(): String = "/edit/aiphoto_ref_to_image_original"

    /**
     * Every style item gets the spacing on its right and only the first also on its left; with a
     * spacing of 8, item 0 gets 8 and 8, and the others get 0 and 8.
     */
    private class StyleItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            outRect.left = if (position == 0) spacing else 0
            outRect.right = spacing
        }
    }
}
