/*
 * Drives a photo-pick-and-crop page that turns the user's images into a face-fusion job for a
 * template passed in the launching intent. In single mode, one picked image goes into an
 * interactive crop view, and the result is paired with a template "last frame" downloaded in the
 * background. In multi mode, two picked images are sent as they are, and the first slot may be
 * prefilled from a preset URL. Picks come back through onActivityResult into onImageSelected,
 * which routes them by slot index. A fullscreen crop page (request 213) can change the crop rect
 * or be cancelled to restore it. Generating runs crop(), optional ads and free-use counting, then
 * routes to the face-combine task.
 */
package com.cydelor.edit.aiphoto

import edit.ui.list.ExampleIconAdapter
import edit.ui.list.TextRatioAdapter
import app.analytics.AnalyticsTracker
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import androidx.core.util.forEach
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.ImagePreviewDialog
import androidx.core.graphics.ColorUtils
import com.cydelor.base.dialog.LimitedPopupDialog
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.engine.createEdgeOffsetDecoration
import com.cydelor.base.getDisplayShowName
import com.cydelor.base.getIdentifier
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils as NetworkUtil
import com.cydelor.common.utils.ToastUtils
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes
import com.cydelor.edit.adapter.ExampleType
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.crop.cropwindow.edge.Edge
import cropping.BorderRenderBuilder
import cropping.CropUtil
import app.edit.binding.EditBinding
import gallery.GalleryConfig
import gallery.GalleryRouter
import imaging.BitmapLoader
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import listener.AudioPickListener
import app.editor.effect.ImageRatio
import ratio.toIdentifier
import navigation.NavigationIntentBuilder
import com.cydelor.common.utils.ToastUtils as ToastUtil

/**
 * Relies on the base class for the ad flow (showInterstitalAd, showRewardAd, cancelAds,
 * dismissLoadingDialog) and for helpers such as isActivityDestroyed and getStatusBarHeightNotch.
 */
open class AiPhotographEditActivity : AiPhotoRewardAdActivity(), AudioPickListener {

    override val logTag: String = "AiPhotoVideoHugPage"

    override val sceneKey: String = "39"

    /**
     * Lazy, so the view tree is inflated on first access, which happens in onCreate's
     * setContentView and only after the template check passes.
     */
    private val binding by lazy { EditBinding.inflate(this.layoutInflater) }
    private val stitch by lazy { StitchAlgorithm(this) }

    companion object

    /**
     * Each ratio's size pair is stored as (height, width): "9:16" carries Pair(16, 9).
     * openFullscreenCrop swaps it back before passing it on.
     */
    private val ratioAdapter by lazy {
        TextRatioAdapter(
            listOf(
                ImageRatio("9:16", EditResourceIds.ratio9To16, Pair(16, 9)),
                ImageRatio("3:4", EditResourceIds.ratio3To4, Pair(4, 3)),
                ImageRatio("1:1", EditResourceIds.ratio1To1, Pair(10, 10)),
                ImageRatio("4:3", EditResourceIds.ratio4To3, Pair(3, 4)),
                ImageRatio("16:9", EditResourceIds.ratio16To9, Pair(9, 16))
            )
        ).apply {
            // Item clicks go through cropCallback, so a ratio tap does nothing until
            // inflateCropView has built a crop view, and again after onDestroy clears the
            // callback.
            setOnItemClickListener { item ->
                cropCallback?.invoke(item)
            }
        }
    }
    private var exampleType: ExampleType? = null
    private lateinit var helpDialogManager: AiPhotoHelpDialogManager
    private var statusSpace = 0
    private val exampleHelper = ExampleIconAdapter()
    private var helpText: String? = null
    private var templateItem: TemplateItem? = null
    private val freeTimesManager = FreeTimesCounter()
    /**
     * The slot the current gallery pick or fullscreen crop is for; onImageSelected and showPreview
     * read it after the other page returns, so it must be set before launching.
     */
    private var currentIndex = 0

    /**
     * Picked image paths keyed by slot: 1 and 2 are the multi-mode thumbnail slots, and 3 and 4
     * are the single-mode crop frames.
     */
    private val imagePaths = SparseArray<String>()
    private val extraPaths = SparseArray<String>()
    private var croppedPath: String? = null
    private var replacePath: String? = null

    /**
     * These view maps use the same slot keys as imagePaths, filled once in initViews; a slot
     * missing from a map makes the matching get return null.
     */
    private val singleImageViews = SparseArray<ImageView>()
    private val singleFrames = SparseArray<FrameLayout>()
    private val deleteButtons = SparseArray<View>()
    private val multiImageViews = SparseArray<View>()
    private val multiRemoveButtons = SparseArray<View>()
    private val imagePreviewView by lazy { ImagePreviewDialog() }
    /**
     * Returns the bitmap currently in the crop view, so applyCropRect can map a rect against its
     * pixel size.
     */
    private var bitmapProvider: (() -> Bitmap?)? = null
    /**
     * Set through InflateCropRatioListener; crop() calls it to get the cropped file path, and a
     * null provider makes generation fail with a toast.
     */
    internal var pathProvider: (() -> String?)? = null
    private var cropCallback: ((ImageRatio) -> Unit)? = null
    private var selectedRatio: ImageRatio? = null
    private var cropImageView: CropImageView? = null
    // Puts the crop edges back when the fullscreen crop page is cancelled
    private var restoreCropRunnable: Runnable? = null
    /**
     * True when the last pick went to a thumbnail slot (index below 3), false when it went to a
     * crop frame.
     */
    private var showCrop = true
    /**
     * Becomes true once the card area has been animated open, so the open animation runs at most
     * once per activity.
     */
    private var imagesReady = false
    /**
     * Set only by loadLastFrame, when the template has no last-frame URL; initViews and
     * getCurrentRatio read it, which is why loadLastFrame runs first.
     */
    private var noLastFrame = false

    private val coroutineScope = MainScope()

    /**
     * Completed once with the downloaded last-frame path or null; only the single-mode generate
     * path awaits it, and that is also the only mode in which loadLastFrame completes it.
     */
    private val lastFrameFlow = CompletableDeferred<String?>()

    private val payClickListener = View.OnClickListener { view: View ->
        onFreeLimitClick(view)
    }

    private val toContinue = View.OnClickListener { view: View ->
        onGenerateClick(view)
    }

    /**
     * Sends the cropped image first, then the last frame if one was found; for example cropped
     * "/a.jpg" plus last frame "/b.jpg" gives ["/a.jpg", "/b.jpg"].
     */
    private val jumpRunnable = Runnable {
        dismissLoadingDialog()
        cancelAds()
        val images = ArrayList<String>()
        images.add(croppedPath.toString())
        if (!replacePath.isNullOrEmpty()) {
            images.add(replacePath!!)
        }
        startFaceFusionWith(images)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.templateItem = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")
        // Without a template nothing else can run, so the activity finishes before inflating
        // views; onDestroy then sees helpDialogManager still uninitialized.
        if (templateItem == null) {
            finish()
            return
        }

        this.setContentView(this.binding.root)
        // Must precede initViews: when there is no last-frame URL it sets noLastFrame
        // synchronously, and initViews uses that flag for list visibility and the starting ratio.
        this.loadLastFrame()
        this.initViews()

        AnalyticsTracker.onEvent("aivideo_template_show", mapOf("templates" to templateItem!!.getIdentifier()))
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any last-frame or preset download and any pending crop coroutine, so none of them
        // touch views after destruction.
        coroutineScope.cancel()
        this.pathProvider = null
        this.cropCallback = null

        // Guarded because onCreate can finish before initViews assigns the manager.
        if (this::helpDialogManager.isInitialized) {
            helpDialogManager.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // onActivityResult runs before onResume, so the generate button's enabled state and click
        // target are refreshed after every gallery or crop return.
        this.updateBottomButtons()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A gallery result is recognized by its extra, not by request code, and is stored into
            // whichever slot currentIndex names.
            if (data != null && data.hasExtra("key_gallery_rp_data")) {
                val replaceData = data.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")
                val newPath = replaceData?.path
                LogUtil.d(this.logTag, newPath)
                if (!newPath.isNullOrEmpty()) {
                    onImageSelected(newPath)
                }
            } else if (requestCode == 213) {
                val resultCropRect = data?.getParcelableExtra<RectF>("key_crop_image_rect")
                if (resultCropRect != null && !resultCropRect.isEmpty) {
                    applyCropRect(resultCropRect)
                }
                restoreCropRunnable = null
            }

        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the fullscreen crop puts back the edges captured by saveCropEdges when
            // that page was opened.
            if (requestCode == 213) {
                restoreCropRunnable?.run()
                restoreCropRunnable = null
            }
        }
    }

    private fun initViews() {
        this.helpDialogManager = createHelpDialogManager(this)

        this.binding.apply {
            val displayHeight = getStatusBarHeightNotch()
            val defaultHeight = Const.STATUS_HEIGHT_DEFAULT
            // The divider takes the measured status bar height when no default is configured or
            // when the measured one differs from it.
            if (defaultHeight == null || displayHeight != defaultHeight.toInt()) {
                dividerView.layoutParams.height = getStatusBarHeightNotch()
            }

            // Posted so the measurement runs after layout, when top and bottom positions are
            // known.
            root.postRunnable {
                statusSpace = listSecond.top - headerLayout.bottom
                LogUtil.d(logTag, "Space: $statusSpace")
            }

            imageOne.applyPressFeedback().setOnClickListener { onBackClick(it) }
            footerText.text = templateItem!!.getDisplayShowName()

            imageSeventeen.setOnClickListener { onHelpClick(it) }

            singleImageViews.put(1, imageFourteen)
            singleImageViews.put(2, imageFifteen)
            multiImageViews.put(1, imageSix)
            multiImageViews.put(2, imageSeven)
            singleFrames.put(3, frameFive)
            singleFrames.put(4, frameSix)
            multiRemoveButtons.put(3, imageEight)
            multiRemoveButtons.put(4, imageNine)
            deleteButtons.put(1, imageTen)
            deleteButtons.put(2, imageEleven)
            deleteButtons.put(3, imageTwelve)
            deleteButtons.put(4, imageThirteen)

            // Each handler here and below acts only when DoubleClickUtils.isFastClick() returns
            // true. These buttons reopen the gallery for their own slot.
            deleteButtons.forEach { k, v ->
                v.applyPressFeedback().setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        pickImage(k)
                    }
                }
            }

            // Tapping a thumbnail previews the full image stored for that slot, if any.
            multiImageViews.forEach { k, v ->
                v.applyPressFeedback().setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        previewImage(k)
                    }
                }
            }

            // These buttons open the fullscreen crop page for slots 3 and 4.
            multiRemoveButtons.forEach { k, v ->
                v.applyPressFeedback().setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        openFullscreenCrop(k)
                    }
                }
            }

            // The cards map to slots by position: the first card picks slot 1 and the second picks
            // slot 2.
            listOf(cardFirst, cardSecond).forEachIndexed { idx, card ->
                card.setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        pickImage(idx + 1)
                    }
                }
                card.layoutParams.width = AppContextHolder.getContext().resources.getDimensionPixelOffset(
                    DimenRes.cardWidth
                )
            }

            // An empty crop frame opens the gallery; a filled one opens the fullscreen crop for
            // its stored path.
            singleFrames.forEach { k, v ->
                v.applyPressFeedback().setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        val sourcePath = imagePaths[k]
                        if (sourcePath.isNullOrEmpty()) {
                            pickImage(k)
                        } else {
                            openFullscreenCrop(k)
                        }
                    }
                }
            }

            // Single mode starts from the template's own ratio, for example ratioType 4 gives
            // "4:3" and the item holding Pair(3, 4); other modes start from the adapter's current
            // selection.
            selectedRatio = if (isSingleMode()) {
                ratioAdapter.items.find { it.ratio == getCurrentRatio() }
            } else {
                ratioAdapter.selectedItem
            }

            if (isSingleMode()) {
                singleBottomSpace.visibility = View.VISIBLE
                // With a last frame the ratio follows the template, so the ratio list is hidden
                // but keeps its space; without one the user may choose a ratio.
                if (!noLastFrame) {
                    listMain.visibility = View.INVISIBLE
                } else {
                    listMain.visibility = View.VISIBLE
                    decorate(this.listMain)
                }
                flSingleImage.layoutParams.height = AppContextHolder.getContext().resources.getDimensionPixelOffset(
                    DimenRes.cardHeight)
                singleBottomSpace.layoutParams.height = AppContextHolder.getContext().resources.getDimensionPixelOffset(
                    DimenRes.bottomSpaceMin)
                flSingleImage.requestLayout()
                labelFirst.visibility = View.GONE
                llSingleImage.visibility = View.VISIBLE
                labelThird.text = getString(StringRes.singleImageTitle)

                exampleType = ExampleType.SINGLE.also { type ->
                    exampleHelper.setType(type)
                }
                helpText = getString(StringRes.helpTip)
            } else if (isMultiMode()) {
                clImages.layoutParams.height =
                    AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.cardHeight)
                multiBottomSpace.layoutParams.height =
                    AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.bottomSpaceMin)
                clImages.requestLayout()
                loadPresetImage()
                decorate(this.duoRatioListRv)
                labelFirst.visibility = View.VISIBLE
                llSingleImage.visibility = View.GONE

                // The programmatic click runs onSoloSelected, which sets exampleType and helpText
                // before the guide check below dereferences them with !!.
                frameFour.setOnClickListener { onSoloSelected(binding, it) }
                frameOne.setOnClickListener { onEmptyClick(it) }
                frameFour.performClick()
                toolsLayout.visibility = View.GONE
            } else {
                listMain.visibility = View.VISIBLE
                decorate(this.listMain)
                flSingleImage.layoutParams.height = AppContextHolder.getContext().resources.getDimensionPixelOffset(
                    DimenRes.cardHeight)
                singleBottomSpace.layoutParams.height = AppContextHolder.getContext().resources.getDimensionPixelOffset(
                    DimenRes.bottomSpaceMin)
                flSingleImage.requestLayout()
                labelFirst.visibility = View.GONE
                llSingleImage.visibility = View.VISIBLE
                labelThird.text = getString(StringRes.singleImageTitle)

                exampleType = ExampleType.SINGLE.also { type ->
                    exampleHelper.setType(type)
                }
                helpText = getString(StringRes.helpTip)
            }

            // The guide dialog shows once; the flag is cleared right after, so later launches skip
            // it.
            val setting = AppSettings2.settings
            if (setting.isShowEffectGuide) {
                helpDialogManager.show(exampleType!!, helpText!!)
                setting.setShowEffectGuide(false)
            }
        }
    }

    private fun isSingleMode() : Boolean = templateItem.isFrameAiVideo()

    private fun isMultiMode() : Boolean = !isSingleMode() && templateItem.supportMultiImages()

    /**
     * Without a last frame the first listed ratio is used ("9:16"); otherwise ratioType values 0,
     * 3, 4 and 5 map to fixed strings, and any other value gives "16:9".
     */
    private fun getCurrentRatio(): String {
        return if (noLastFrame) {
            ratioAdapter.items[0].ratio
        } else {
            when (templateItem!!.ratioType) {
                0 -> "9:16"
                3 -> "1:1"
                4 -> "4:3"
                5 -> "3:4"
                else -> "16:9"
            }
        }
    }

    private fun inflateCropView(container: FrameLayout, bitmap: Bitmap) {
        cropImageView?.apply {
            // The previous crop view is detached and the bitmap kept in its tag is recycled before
            // a new one replaces it.
            val parentGroup = parent as ViewGroup?
            if (parentGroup != null) {
                parentGroup.removeAllViews()
                (tag as Bitmap?)?.recycle()
                tag = null
            }
        }

        // The bitmap is kept in the view's tag so the next call can recycle it.
        val cropView = CropImageView(this).apply {
            setImageBitmap(bitmap)
            tag = bitmap
            setGuidelines(0)
            resources.getColor(ColorIds.cropMaskColor).let { color ->
                setCropMaskBackgroundColor(color)
                setOverlayBackground(ColorUtils.setAlphaComponent(color, (0.75f * 255).toInt()))
            }
            setSizeTextVisible(false)
        }
        val cropLayoutParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        container.removeAllViews()
        container.addView(cropView, cropLayoutParam)

        // The ratio fixes the crop window and sets pathProvider, which crops to a file on generate.
        val ratioListener = InflateCropRatioListener(cropView, this, bitmap)
        // Records the chosen ratio so a later crop view or the fullscreen crop page starts from
        // it.
        cropCallback = { ratio: ImageRatio ->
            selectedRatio = ratio
            ratioListener(ratio)
        }
        // Applies the current ratio at once, so the new crop window starts constrained and
        // pathProvider is set without waiting for a tap.
        selectedRatio?.let { cropCallback?.invoke(it) }
        // applyCropRect reads this bitmap's pixel size when mapping a returned rect.
        bitmapProvider = { bitmap }
        this.cropImageView = cropView
    }

    private fun showPreview(existingPath: String) {
        // Reached only for crop-frame slots (3 and 4), since onImageSelected calls this only when
        // currentIndex is 3 or more.
        multiRemoveButtons.get(currentIndex)?.visibility = View.VISIBLE
        BitmapLoader.decodeFile(existingPath, 1024, 1024)?.let {
            val container = singleFrames.get(currentIndex)
            inflateCropView(container, it)
        } ?: ToastUtils.show(this@AiPhotographEditActivity, getString(StringRes.imageLoadFailed))
    }

    private fun previewImage(index: Int) {
        val path = imagePaths.get(index) ?: ""
        if (path.isNotEmpty()) {
            imagePreviewView.showImage(supportFragmentManager, path)
        }
    }

    private fun showCropView(afterShow: Runnable?) {
        val binding = binding
        // The image area is animated open first; the flag is set and the follow-up action runs
        // only when the animation ends.
        animateShowCards {
            binding.imageSeventeen.visibility = View.VISIBLE
            imagesReady = true
            afterShow?.run()
        }
    }

    /**
     * Used when the template is neither single nor multi mode: the cropped image is sent alone,
     * without waiting for a last frame.
     */
    internal fun processSingle() {
        coroutineScope.launch {
            val outputPath = crop()
            LogUtil.d(logTag, "The cropped image4=$outputPath")
            croppedPath = ""
            if (outputPath.isNullOrEmpty()) {
                ToastUtil.show(
                    this@AiPhotographEditActivity,
                    this@AiPhotographEditActivity.getString(StringRes.imageLoadFailed)
                )
                return@launch
            }

            croppedPath = outputPath
            jumpToNext()
        }
    }

    private fun applyCropRect(cropRect: RectF) {
        // Does nothing when no crop view or bitmap exists yet.
        val bitmap = bitmapProvider?.invoke() ?: return
        val borderWidth = BorderRenderBuilder.create(this).strokeWidth
        val bitmapRect = CropUtil.getBitmapRect(bitmap, cropImageView ?: return, borderWidth)

        // Map the rect from bitmap pixels to the crop view's coordinates
        val scaleX = bitmap.width.toFloat() / bitmapRect.width()
        val scaleY = bitmap.height.toFloat() / bitmapRect.height()

        // For example, a 2000x1000 bitmap drawn at 500x250 from (20, 100) gives a scale of 4; a
        // rect (400, 200, 1200, 1000) becomes 200x200 with left 120 and top 150, so right is 320
        // and bottom is 350.
        val realCropWidth = (cropRect.width() / scaleX)
        val realCropHeight = (cropRect.height() / scaleY)

        val left = (cropRect.left / scaleX) + bitmapRect.left
        val top = (cropRect.top / scaleY) + bitmapRect.top

        // The edges are set as state on the Edge enum constants rather than on a view instance,
        // which is also how saveCropEdges reads them back.
        Edge.LEFT.setCoordinate(left)
        Edge.TOP.setCoordinate(top)
        Edge.RIGHT.setCoordinate(left + realCropWidth)
        Edge.BOTTOM.setCoordinate(top + realCropHeight)
    }

    private fun saveCropEdges() {
        val l = Edge.LEFT.getCoordinate()
        val t = Edge.TOP.getCoordinate()
        val r = Edge.RIGHT.getCoordinate()
        val b = Edge.BOTTOM.getCoordinate()
        // Captures values, not the edges, so later edits on the crop page cannot change what a
        // cancel restores.
        restoreCropRunnable = Runnable { restoreCropEdges(l, t, r, b) }
    }

    private fun restoreCropEdges(l: Float, t: Float, r: Float, b: Float) {
        Edge.LEFT.setCoordinate(l)
        Edge.TOP.setCoordinate(t)
        Edge.RIGHT.setCoordinate(r)
        Edge.BOTTOM.setCoordinate(b)
    }

    /**
     * Runs only when this is the frame's click target, which updateBottomButtons picks when free
     * uses remain or no ad gating applies.
     */
    private fun onGenerateClick(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            AnalyticsTracker.onEvent(
                "aivideo_template_generate",
                mapOf("templates" to (templateItem?.getIdentifier() ?: ""), "phototype" to "2")
            )
            AnalyticsTracker.onEvent("ratio_click", mapOf("ratio" to (selectedRatio?.toIdentifier() ?: "")))

            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.show(this@AiPhotographEditActivity, getString(StringRes.networkUnavailable))
                return
            }
            // Cleared so the processSingle path sends only the cropped image and never a last
            // frame left from an earlier run.
            replacePath = null

            if (isSingleMode()) {
                coroutineScope.launch {
                    val outputPath = crop()
                    // Cleared before the check, so a failed crop cannot leave the previous run's
                    // path behind.
                    croppedPath = ""
                    if (outputPath.isNullOrEmpty()) {
                        ToastUtil.show(
                            this@AiPhotographEditActivity,
                            this@AiPhotographEditActivity.getString(StringRes.imageLoadFailed)
                        )
                        return@launch
                    }
                    croppedPath = outputPath
                    // Suspends until the background download settles: up to three tries, then
                    // null, which sends the cropped image alone.
                    replacePath = lastFrameFlow.await()
                    jumpToNext()
                }
            } else if (isMultiMode()) {
                // Multi mode sends both slot paths uncropped, and both must be present.
                val firstPath = imagePaths.get(1)
                val secondPath = imagePaths.get(2)
                if (firstPath.isNullOrEmpty() || secondPath.isNullOrEmpty()) {
                    ToastUtil.show(this@AiPhotographEditActivity, getString(StringRes.imageLoadFailed))
                    return
                }
                
                jumpWithImages(arrayListOf(firstPath, secondPath))
            } else {
                processSingle()
            }
        }
    }

    private fun openSubscribe() =
        ActivityRouter.navigateWithOptions(
            ArouterHelper.getInstance().build("/other/subscribe").withString("open_from", "ai_video_" + (templateItem?.getIdentifier() ?: "")), this
        )

    private fun onSoloSelected(binding: EditBinding, clickedView: View) {
        clickedView.isSelected = true
        binding.frameOne.isSelected = false
        binding.cardFirst.visibility = View.VISIBLE
        binding.cardSecond.visibility = View.VISIBLE
        binding.cardThird.visibility = View.GONE

        this.binding.clImages.layoutParams.height =
            AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.cardHeight)
        this.binding.clImages.requestLayout()

        if (binding.duoRatioListRv.visibility == View.VISIBLE) {
            binding.duoRatioListRv.alpha = 1.0f
            binding.duoRatioListRv.animate()
                .alpha(0.0f)
                .setDuration(300)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction { binding.duoRatioListRv.visibility = View.INVISIBLE }
                .start()
        }
        this.updateBottomButtons()
        exampleType = ExampleType.SOLO.also {
            exampleHelper.setType(it)
        }
        helpText = this.getString(StringRes.helpTip)
    }

    private fun onEmptyClick(view: View) = Unit

    private fun onFreeLimitClick(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            showLimitDialog()
        }
    }

    private fun onBackClick(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            finish()
        }
    }

    private fun onHelpClick(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            helpDialogManager.show(exampleType!!, helpText!!)
        }
    }

    private fun jumpToNext() {
        LogUtil.d(logTag, "jump. image=$croppedPath")
        val setting = AppSettings2.settings
        // Non-VIP users with ad gating on see an interstitial if one is available, otherwise a
        // rewarded ad; a free use is consumed only once the ad callback runs.
        if (!setting.isVipOrDebug(false) && setting.isAdEditChoose()) {
            if (VipManager.getInterstitialAd() != null) {
                showInterstitalAd {
                    finishFlow()
                }
            } else {
                showRewardAd {
                    finishFlow()
                }
            }
        } else {
            // Without ad gating, non-VIP users still use up one free use, while VIP or debug users
            // use none.
            if (!setting.isVipOrDebug(false)) {
                freeTimesManager.consume()
            }
            jumpRunnable.run()
        }
    }

    /**
     * Completes the ad path: one free use is consumed, then the shared jump runs.
     */
    private fun finishFlow() {
        freeTimesManager.consume()
        jumpRunnable.run()
    }

    private fun pickImage(index: Int) {
        // The slot is recorded before the gallery opens, since the result arrives later with no
        // slot information.
        currentIndex = index
        GalleryRouter.openGallery(
            GalleryConfig(0, true, 0, 1, false, false, -1), this, 576, templateItem = templateItem)
    }

    private fun onImageSelected(image: String) {
        // Slot 0 means no pick is pending, so a stray result is ignored.
        if (currentIndex > 0) {
            imagePaths.put(currentIndex, image)
            // Slots 1 and 2 are thumbnails loaded with Glide; slots 3 and 4 get an interactive
            // crop view.
            showCrop = currentIndex < 3
            deleteButtons.get(currentIndex)?.visibility = View.VISIBLE
            if (showCrop) {
                Glide.with(this@AiPhotographEditActivity).load(imagePaths[currentIndex])
                    .into(singleImageViews.get(currentIndex))
                multiImageViews.get(currentIndex)?.visibility = View.VISIBLE
                if (!imagesReady) {
                    // The image area opens only once both thumbnail slots hold a path.
                    if (!imagePaths[1].isNullOrEmpty() && !imagePaths[2].isNullOrEmpty()) {
                        showCropView(null)
                    }
                }
            } else {
                // The path just stored fills slot 3 or 4, so this branch runs whenever the area is
                // not yet open, and the crop view is built after the open animation ends.
                if (!imagesReady && (!imagePaths[3].isNullOrEmpty() || !imagePaths[4].isNullOrEmpty())) {
                    showCropView {
                        showPreview(image)
                    }
                } else {
                    showPreview(image)
                }
            }
        }
    }

    /**
     * Same ad and free-use rules as jumpToNext, but the image list is sent directly instead of
     * through jumpRunnable.
     */
    private fun jumpWithImages(images: ArrayList<String>) {
        LogUtil.d(logTag, "jumpWithImageArray. images=$images")
        val setting = AppSettings2.settings
        if (!setting.isVipOrDebug(false) && setting.isAdEditChoose()) {
            if (VipManager.getInterstitialAd() != null) {
                showInterstitalAd {
                    freeTimesManager.consume()
                    dismissLoadingDialog()
                    cancelAds()
                    startFaceFusionWith(images)
                }
            } else {
                showRewardAd {
                    freeTimesManager.consume()
                    dismissLoadingDialog()
                    cancelAds()
                    startFaceFusionWith(images)
                }
            }
        } else {
            if (!setting.isVipOrDebug(false)) {
                freeTimesManager.consume()
            }
            dismissLoadingDialog()
            cancelAds()
            startFaceFusionWith(images = images)
        }
    }

    private fun startFaceFusionWith(images: ArrayList<String>) {
        ArouterHelper.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "AIVideo")
            .withStringArrayList("intent_photo_path", images)
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
            .let { openRoute(it) }
    }

    /**
     * Bridges the synchronous pathProvider into a suspend call; a missing provider resumes with
     * null, which callers treat as a failure.
     */
    private suspend fun crop(): String? = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { }

        coroutineScope.launch {
            // Resumed from a coroutine on the main scope, so the provider runs on the main thread.
            cont.resume(pathProvider?.invoke())
        }
    }

    private fun openFullscreenCrop(imageViewIndex: Int) {
        currentIndex = imageViewIndex
        ArouterHelper.getInstance().build("/edit/fullscreen_crop")
            .let { intent ->
                intent.withString("key_singlegallery_path", imagePaths[imageViewIndex])
                // Null when no ratio has been selected. The crop page reads the pair as (width,
                // height); the ratio keeps it as (height, width).
                intent.withObject("template_ratio", selectedRatio?.size?.let { it.second to it.first })
                intent.withParcelable("key_crop_image_rect", cropImageView?.transformRectF)
                ActivityRouter.navigateForResultWithTransition(intent, this@AiPhotographEditActivity, 213)
        }
        // Captures the edges as they are when the page is launched, so a RESULT_CANCELED for
        // request 213 can put them back.
        saveCropEdges()
    }

    private fun openRoute(builder: NavigationIntentBuilder) {
        // VIP or debug users are routed with navigateWithOptions and others with navigate.
        if (AppSettings2.settings.isVipOrDebug(false)) {
            ActivityRouter.navigateWithOptions(builder, this)
        } else {
            ActivityRouter.navigate(builder, this)
        }
    }

    /**
     * The one ratioAdapter instance is attached to whichever list the mode shows, so its selection
     * carries across.
     */
    private fun decorate(recyclerView: RecyclerView) {
        recyclerView.adapter = ratioAdapter
        recyclerView.layoutManager = FixBugLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val edgeSpace = AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.ratioListEdge)
        val itemSpace = AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.ratioListGap)
        // Edge items get the outer margin and inner items only a left gap; for example, with edge
        // 16 and gap 8, three items get left 16, 8, 8 and right 0, 0, 16.
        recyclerView.addItemDecoration(
            recyclerView.createEdgeOffsetDecoration { outRect: Rect, isStart: Boolean, isEnd: Boolean ->
                outRect.left = if (isStart) edgeSpace else itemSpace
                outRect.right = if (isEnd) edgeSpace else 0
            }
        )
    }

    /**
     * Shown when no free uses remain; the positive button opens the subscribe page, the negative
     * only logs, and both log which button was used.
     */
    private fun showLimitDialog() {
        val tip = getString(StringRes.freeLimitTip)
        val vipId = "121"
        val dialog = LimitedPopupDialog(tip, "120", this@AiPhotographEditActivity, vipId).apply {
            listener = (object: AdDialog.AdDialogListener {
                override fun onPositive() {
                    AnalyticsTracker.onEvent("limit_pop_click", mapOf("source" to "ai_photo", "result" to "get_pro"))
                    openSubscribe()
                }

                override fun onNegative() {
                    AnalyticsTracker.onEvent("limit_pop_click", mapOf("source" to "ai_photo", "result" to "ok"))
                }

                override fun onExtra() { }
                override fun onDismiss() { }
            })
            AnalyticsTracker.onEvent("aivideo_limitedpop_show")
            AnalyticsTracker.onEvent("limit_pop_show", mapOf("source" to "ai_photo"))
        }
        // The button texts are set after show().
        dialog.show()
        val textTryLater = getString(StringRes.tryLater)
        dialog.setCancelText(textTryLater)
        val textGetPro = getString(StringRes.getPro)
        dialog.setConfirmText(textGetPro)
    }

    private fun animateShowCards(afterShow: Runnable?) {
        animateCardHeight(true, afterShow)
    }

    /**
     * Every branch uses the same card height; only the views differ, either the single-image
     * column or the multi-image block.
     */
    private fun animateCardHeight(show: Boolean, afterShow: Runnable?) {
        val frameHeight: Int
        val parent: View
        val card: View
        val space: View

        if (isSingleMode()) {
            frameHeight = AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.cardHeight)
            parent = binding.llSingleImage
            card = binding.flSingleImage
            space = binding.singleBottomSpace
        } else if (isMultiMode()) {
            frameHeight = if (binding.frameOne.isSelected) {
                AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.cardHeight)
            } else {
                AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.cardHeight)
            }
            parent = binding.clImages
            card = binding.clImages
            space = binding.multiBottomSpace
        } else {
            frameHeight = AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.cardHeight)
            parent = binding.llSingleImage
            card = binding.flSingleImage
            space = binding.singleBottomSpace
        }

        val startLinePx = AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.bottomSpaceMin)
        val spaceHeightPx = AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.bottomSpaceExtra)
        // Goes 0 to 1 over 450 ms when showing and 1 to 0 when hiding; each frame resizes the
        // bottom space.
        val animator = if (show) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        animator.apply {
            duration = 450L
            addUpdateListener {
                updateAnimFrame(
                    card,
                    frameHeight,
                    space,
                    startLinePx,
                    spaceHeightPx,
                    parent,
                    it
                )
            }
            // The follow-up action runs only when the animation ends, not on cancel.
            addListener(animatorListener(afterShow))
            start()
        }
    }

    private fun animatorListener(afterShow: Runnable?): Animator.AnimatorListener =
        object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = Unit
        override fun onAnimationEnd(animation: Animator) = afterShow?.run() ?: Unit
        override fun onAnimationCancel(animation: Animator) = Unit
        override fun onAnimationRepeat(animation: Animator) = Unit
    }

    private fun updateAnimFrame(
        card: View,
        frameHeight: Int,
        space: View,
        startLinePx: Int,
        spaceHeightPx: Int,
        parent: View,
        animation: ValueAnimator
    ) {
        val fraction = animation.animatedValue as Float
        // The card keeps a fixed height while the space grows: with a minimum of 20, an extra of
        // 100 and a fraction of 0.5, the space is 70.
        card.layoutParams.height = frameHeight
        (space as Space).layoutParams.height = startLinePx + (fraction * spaceHeightPx).toInt()
        parent.requestLayout()
    }

    private fun updateBottomButtons() {
        binding.let {
            val setting = AppSettings2.settings

            // The limit dialog can replace generation only for non-VIP users with ad gating on and
            // no interstitial loaded; the extra icon is shown in that case.
            if (!setting.isVipOrDebug(false) && setting.isAdEditChoose() && (VipManager.getInterstitialAd() == null)) {
                val freeTimes = freeTimesManager.getRemainTimes()
                LogUtil.d(logTag, "freeTimes remain: $freeTimes")
                if (freeTimes > 0) {
                    it.frameMain.setOnClickListener(toContinue)
                } else {
                    it.frameMain.setOnClickListener(payClickListener)
                }
                it.iconSecond.visibility = View.VISIBLE
            } else {
                it.frameMain.setOnClickListener(toContinue)
                it.iconSecond.visibility = View.GONE
            }

            // Single and fallback modes need crop slot 4 filled, and multi mode needs both
            // thumbnail slots.
            if (isSingleMode()) {
                it.frameMain.isEnabled = !(imagePaths.get(4).isNullOrEmpty())
            } else if (isMultiMode()) {
                it.frameMain.isEnabled = !(imagePaths.get(1).isNullOrEmpty() || imagePaths.get(2).isNullOrEmpty())
            } else {
                it.frameMain.isEnabled = !(imagePaths.get(4).isNullOrEmpty())
            }
        }
    }

    /**
     * Only single mode downloads a last frame; in other modes lastFrameFlow stays incomplete and
     * is never awaited.
     */
    private fun loadLastFrame() {
        if (isSingleMode()) {
            if (templateItem.lastFrameUrl.isNotEmpty()) {
                coroutineScope.launch(Dispatchers.IO) {
                    var retryTimes = 0
                    val maxRetryTimes = 3
                    // Up to three download tries, each blocking on Glide's future on the IO
                    // dispatcher; the loop also ends when the coroutine is cancelled or the
                    // activity is destroyed.
                    while (this@launch.isActive && !this@AiPhotographEditActivity.isActivityDestroyed() && retryTimes < maxRetryTimes) {
                        try {
                            val file = Glide.with(this@AiPhotographEditActivity).asFile()
                                .load(templateItem.lastFrameUrl)
                                .submit()
                                .get()
                            if (file != null && file.exists()) {
                                lastFrameFlow.complete(file.absolutePath)
                                LogUtil.d(logTag, "The last frame available: ${file.absolutePath}")
                                return@launch
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        retryTimes++
                    }
                    // Reached after all tries fail or the loop is cut short, so an await never
                    // hangs in single mode.
                    lastFrameFlow.complete(null)
                    LogUtil.w(logTag, "The last frame download failure!")
                }
            } else {
                // Without a URL there is nothing to wait for, so the deferred completes with null
                // at once.
                this.noLastFrame = true
                LogUtil.w(logTag, "No last frame configure!")
                lastFrameFlow.complete(null)
            }
        }
    }

    /**
     * Multi mode only: a preset image, if configured, is downloaded and put into slot 1 as if the
     * user had picked it.
     */
    private fun loadPresetImage() {
        val firstUrl = templateItem.presetUrl()
        LogUtil.d(logTag, "preset image url: $firstUrl")
        if (!firstUrl.isNullOrEmpty()) {
            coroutineScope.launch(Dispatchers.IO) {
                try {
                    val file = Glide.with(this@AiPhotographEditActivity).asFile()
                        .load(firstUrl).submit()
                        .get()
                    if (file.exists()) {
                        LogUtil.d(logTag, "preset cached image: ${file.absolutePath}")
                        withContext(Dispatchers.Main) {
                            // Switching back to Main before touching currentIndex keeps slot state
                            // and view changes on the UI thread.
                            currentIndex = 1
                            onImageSelected(file.absolutePath)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The route this activity is registered under in the router.
     */
    override fun getRoutePath(): String {
        return "/edit/aiphoto_ai_video_hug"
    }
}
