/*
 * Drives a screen where the user supplies one image (single mode) or two images (duo mode) plus a
 * text prompt, sizes each image to an aspect ratio, and submits the job to a task page through
 * ActivityRouter. Images are tracked in SparseArrays keyed by slot: slots 1 and 2 are the duo left
 * and right images, slot 3 is the single image, and slot 4 only receives a path. A gallery result
 * is stored for the slot held in currentSlot and rendered into a locked CropImageView whose aspect
 * follows the selected ImageRatio. The full-screen crop page adjusts the window through the shared
 * Edge coordinates, which are saved before it opens and restored if it is cancelled. On submit,
 * each crop view's path provider writes the cropped file, and submitTask then routes the resulting
 * paths, prompt and quality, with non-VIP users first seeing an interstitial and using up one free
 * use.
 */
package com.cydelor.edit.aiphoto

import edit.ui.list.ExampleIconAdapter
import edit.ui.list.RatioAdapter
import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.util.forEach
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.BaseAppConfig as AppConfig
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesManager
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.ImagePreviewDialog
import com.cydelor.base.dialog.LimitedPopupDialog
import androidx.core.graphics.ColorUtils
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.engine.createEdgeOffsetDecoration
import com.cydelor.base.getIdentifier
import com.cydelor.base.util.ActivityRouter
import com.cydelor.common.utils.AppContextHolder as ContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils as NetworkUtil
import com.cydelor.common.utils.ToastUtils
import com.cydelor.edit.R
import com.cydelor.edit.adapter.ExampleType
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.crop.cropwindow.edge.Edge
import common.R as CommonR
import cropper.CropPaintUtil
import cropper.CropRectUtil
import app.edit.binding.ActivityBinding
import dialog.ConfirmDialog
import gallery.GalleryConfig
import gallery.GalleryLauncher
import imaging.BitmapLoader as BitmapUtil
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import overlay.CropWindowView
import listener.AudioPickListener as RoutePage
import app.editor.effect.ImageRatio
import ratio.eventName

/**
 * Image to video
 */
class AiToolVideoHugActivity : AiPhotoRewardAdActivity(), RoutePage {

    /**
     * Tag passed to every LogUtil call made under logTag in this class.
     */
    override val logTag = "AiPhotoVideoHugPage"
    override val sceneKey = "39"

    companion object

    /**
     * Inflated lazily on first access; onCreate passes its root to setContentView before any view
     * is touched.
     */
    private val binding by lazy { ActivityBinding.inflate(layoutInflater) }

    /**
     * Example mode and hint text, set by the single and duo tab handlers whenever the mode
     * changes.
     */
    private var exampleType: ExampleType? = null
    private var exampleHint: String? = null

    /**
     * Text of the last preset prompt applied through setPresetPrompt, or empty after clearPrompt;
     * compared against the live text to detect user edits.
     */
    private var promptText: String = ""
    /**
     * True while the prompt may hold user edits. It starts true, is cleared when a preset or a
     * clear is applied, and is set again by the text watcher once the text differs from
     * promptText.
     */
    private var promptDirty: Boolean = true
    /**
     * True once a real gallery pick lands in any slot; example images reset it, and duo-mode
     * preset chips ask for confirmation while it is true.
     */
    private var userPickedImage = false

    private val exampleAdapter = ExampleIconAdapter()
    private var templateItem: TemplateItem? = null
    /**
     * Entry source read from the launching intent; forwarded to analytics and to the task page
     * when present.
     */
    private val homeFrom by lazy { intent.getStringExtra("key_home_from") }

    /**
     * Source path per slot (1 and 2 duo, 3 single, 4 extra). Entries are set to null rather than
     * removed, so callers test with isNullOrEmpty.
     */
    private val imagePaths = SparseArray<String?>()
    /**
     * Cropped output paths for slots 1 and 2, filled only after both duo crops succeed and read by
     * submitTask.
     */
    private val duoImagePaths = SparseArray<String?>()

    private val imageViews = SparseArray<ImageView>()
    private val imageContainers = SparseArray<FrameLayout>()
    /**
     * Replace buttons for slots 1 to 4; each becomes visible once its slot has an image and
     * reopens the gallery for that slot.
     */
    private val imageCheckViews = SparseArray<View>()
    /**
     * Duo crop placeholders for slots 1 and 2; tapping one opens the full-screen crop for that
     * slot.
     */
    private val imagePlaceholders = SparseArray<View>()
    /**
     * Placeholder views for slots 3 and 4 that open the single-image crop page.
     */
    private val placeholderViews = SparseArray<View>()
    /**
     * Containers for slots 1 and 2 that host the duo CropImageViews.
     */
    private val cropContainers = SparseArray<FrameLayout>()
    /**
     * Views for slots 1 and 2 that are hidden once an image is rendered in the slot.
     */
    private val emptySlotViews = SparseArray<View>()

    /**
     * Slot that the next gallery or crop result applies to. It is set before every gallery or crop
     * launch and by code that loads images into a slot.
     */
    private var currentSlot = 0
    /**
     * Tracks the remaining free generations; consumed once per non-VIP submission in jumpTask.
     */
    private val freeTimesManager = FreeTimesManager()
    private var toast: Toast? = null
    private val imagePreviewView by lazy { ImagePreviewDialog() }
    private val stitch by lazy { StitchAlgorithm(this) }

    /**
     * Cropped path for single mode. It is cleared at the start of each single submission and set
     * only when the crop file is produced.
     */
    private var singleImagePath: String? = null
    private var pendingPath: String? = null
    /**
     * Set to true when slots 1 or 2 get an image and to false for slot 3.
     */
    private var isDuoMode = true
    private val coroutineScope = MainScope()

    /**
     * Single-mode crop state for slot 3. The bitmap provider feeds applySingleCropRect, the path
     * provider writes the crop file on submit, and the callback re-applies a ratio chosen from the
     * list.
     */
    private var cropBitmapProvider: (() -> Bitmap)? = null
    private var previewPathProvider: (() -> String)? = null
    private var cropCallback: ((ImageRatio) -> Unit)? = null
    /**
     * Ratio currently chosen in the list; newly inflated crop views apply it right away, and it is
     * sent to the crop page.
     */
    private var selectedRatio: ImageRatio? = null
    private var cropView: CropImageView? = null

    /**
     * Duo counterparts of the single crop state, keyed by slot 1 or 2.
     */
    private val bitmapProviders = SparseArray<() -> Bitmap>()
    private val pathProviders = SparseArray<() -> String>()
    private val cropCallbacks = SparseArray<((ImageRatio) -> Unit)?>()
    private val cropViews = SparseArray<CropImageView?>()
    /**
     * Last known crop window per duo slot, in crop-view pixel coordinates, so the shared Edge
     * values can be switched between the two slots.
     */
    private val cropCoordinates = SparseArray<CropCoordinates?>()

    /**
     * The four ratios offered. Each pair is stored as (height, width) against its label, for
     * example "3:4" holds (4, 3); "1:1" uses (10, 10), which is still square.
     */
    private val ratioAdapter by lazy {
        RatioAdapter(
            listOf(
                ImageRatio("9:16", R.drawable.ratio_9_16, Pair(16, 9), selectedDrawable = R.drawable.ratio_9_16_selected),
                ImageRatio("3:4", R.drawable.ratio_3_4, Pair(4, 3), selectedDrawable = R.drawable.ratio_3_4_selected),
                ImageRatio("1:1", R.drawable.ratio_1_1, Pair(10, 10), selectedDrawable = R.drawable.ratio_1_1_selected),
                ImageRatio("4:3", R.drawable.ratio_4_3, Pair(3, 4), selectedDrawable = R.drawable.ratio_4_3_selected)
            )
        ).apply {
            // Selecting a ratio stores it and resizes the live crop windows: only the single view
            // in single mode, both duo views otherwise. Slots without a callback are skipped
            // through the safe call.
            setOnItemClickListener { ratio ->
                selectedRatio = ratio
                if (isSingleMode) {
                    cropCallback?.invoke(ratio)
                } else {
                    cropCallbacks.get(1)?.invoke(ratio)
                    cropCallbacks.get(2)?.invoke(ratio)
                }
            }
        }
    }

    /**
     * Restores the single crop window if the crop page is cancelled; cleared once a crop result is
     * applied.
     */
    private var pendingCropRestore: Runnable? = null
    /**
     * Per-slot restore actions for duo crops, run on cancel and cleared on success.
     */
    private val cropRunnables = SparseArray<Runnable?>()

    // Completed with the last frame path of the template, or null when there is none
    private val cropResultChannel = CompletableDeferred<String?>()

    /**
     * Vertical gap between the two anchor spaces, measured after the first layout pass; it only
     * feeds a log line.
     */
    private var spaceHeight = 0
    /**
     * True after the expand animation has run, so later image picks render without animating
     * again; reset by the collapse animation.
     */
    private var isLoading = false
    /**
     * Set when the template has no last-frame URL; forces the first listed ratio as the default
     * key.
     */
    private var noLastFrame = false
    /**
     * Current tab. initViews forces single mode through a tab click, and most branches (ratio
     * callbacks, prompt chips, submission) read this flag.
     */
    private var isSingleMode = true
    private lateinit var aiToolDescDialog: AiToolDescDialog
    private lateinit var aiToolGuideVideoDialog: AiToolGuideVideoDialog
    private var keyboardHeight = 0
    /**
     * Last keyboard visibility and height seen by checkKeyboardHeight; used to react only when
     * either changes.
     */
    private var keyboardVisible = false

    /**
     * Held as fields so updatePriceText and updateVipButton can swap the generate button's
     * listener among subscribe, limit and generate without creating new objects.
     */
    private val onLimitView = View.OnClickListener { onLimitClick(it) }
    private val onSubscribeView = View.OnClickListener { onSubscribeClick(it) }
    private val onGenerateView = View.OnClickListener { onGenerateClicked(it) }

    /**
     * Final step of a submission, run on the main thread after any ad. It dismisses the loading
     * dialog, gathers the cropped paths (one in single mode, up to two non-empty in duo mode),
     * writes the trimmed prompt and quality (2 for HD, 1 otherwise) into templateItem, and routes
     * everything to the task page.
     */
    private val submitTask = Runnable {
        dismissLoadingDialog()
        onBeforeNavigate()
        val list = ArrayList<String>()
        if (isSingleMode) {
            list.add(singleImagePath.toString())
        } else {
            val leftPath = duoImagePaths.get(1)
            val rightPath = duoImagePaths.get(2)
            if (!leftPath.isNullOrEmpty()) {
                list.add(leftPath)
            }
            if (!rightPath.isNullOrEmpty()) {
                list.add(rightPath)
            }
        }
        // Mutates the template object itself, so the parcel sent below carries the prompt and
        // quality chosen here.
        templateItem?.let {
            it.prompt = binding.etPrompt.text.toString().trim()
            it.quality = if (binding.switchQuality.isChecked) 2 else 1
        }
        val postcard = ActivityRouter.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "custom_aivideo")
            .withStringArrayList("intent_photo_path", list)
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_home_from", homeFrom)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
        // Navigation is the end of this flow; this screen stays open underneath.
        ActivityRouter.navigate(postcard, this)
    }

    /**
     * Mutable so one instance per slot can be updated in place by applyDuoCropRect and
     * saveDuoCropState.
     */
    private data class CropCoordinates(
        var left: Float = 0f,
        var top: Float = 0f,
        var right: Float = 0f,
        var bottom: Float = 0f
    )

    /**
     * Route of this screen, supplied for the router listener interface.
     */
    override fun getRouteUrl(): String {
        return "/edit/aiphoto_ai_tool_hug_original"
    }

    /**
     * Setup order: read the template, bail out without it, show the layout, start the last-frame
     * download, wire the views, then log the show events.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        templateItem = intent.getParcelableExtra("key_mv_entry_info")
        // Everything below dereferences templateItem with !!, so the screen closes before
        // setContentView when the intent carries no template.
        if (templateItem == null) {
            finish()
            return
        }
        setContentView(binding.root)
        // Starts before initViews so noLastFrame is already set when initViews asks
        // currentRatioKey for the default ratio.
        loadLastFrame()
        initViews()

        // event monitoring
        val templates = (templateItem!!.groupName?.replace(" ", "_") ?: "none") + "_" + templateItem!!.resId
        // Template label joins the group name, with spaces turned into underscores, and the
        // resource id; for group "Summer Fun" and id 12 it becomes "Summer_Fun_12", and a null
        // group yields "none_12".
        AnalyticsTracker.onEvent(
            "tools_edit_show", mapOf(
                "templates" to templates,
                "homefrom" to if (templateItem!!.extraObject?.category == 1402) "tools" else "main"
            )
        )

        // Same parameter map is sent both to the template helper and to the tracker, with homefrom
        // added only when the intent supplied it.
        val params = TemplateEventHelper.buildTemplateParams(templateItem)
        val homeFrom = homeFrom
        if (homeFrom != null) {
            params["homefrom"] = homeFrom
        }
        TemplateEventHelper.logEvent("tools_preview_show", params)
        AnalyticsTracker.onEvent("tools_preview_show", params)
    }

    /**
     * On every touch-down while the prompt has focus, a touch outside the prompt bounds drops
     * focus and hides the soft keyboard; the event is still dispatched normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN && binding.etPrompt.hasFocus()) {
            if (!isTouchInsidePrompt(ev!!)) {
                // adjusting focus
                binding.etPrompt.clearFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(binding.etPrompt.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Fetches the template's last-frame image through Glide's download cache and completes
     * cropResultChannel with its path, or with null after failures or when no URL is configured.
     */
    private fun loadLastFrame() {
        if (templateItem!!.lastFrameUrl.isNotEmpty()) {
            coroutineScope.launch(Dispatchers.IO) {
                var count = 0
                // Up to three attempts, stopping early if the scope is cancelled or the activity
                // is destroyed. Each exception is printed and counted as one failed attempt.
                while (isActive && !isActivityDestroyed() && count < 3) {
                    try {
                        val file = Glide.with(this@AiToolVideoHugActivity).downloadOnly()
                            .load(templateItem!!.lastFrameUrl).submit().get()
                        // A missing file counts as a failed attempt like an exception does;
                        // success completes the deferred and returns straight from the coroutine,
                        // skipping the null completion below.
                        if (file != null && file.exists()) {
                            cropResultChannel.complete(file.absolutePath)
                            LogUtil.d(logTag, "The last frame available: ${file.absolutePath}")
                            return@launch
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    count++
                }
                // Reached after three failures or early stop; a CompletableDeferred ignores a
                // second complete, so this cannot overwrite an earlier path.
                cropResultChannel.complete(null)
                LogUtil.w(logTag, "The last frame download failure!")
            }
        } else {
            // An empty URL means no frame at all, which later makes currentRatioKey fall back to
            // the first ratio.
            noLastFrame = true
            LogUtil.w(logTag, "No last frame configure!")
            cropResultChannel.complete(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Recomputes the generate button's listener, label and enabled state each time the screen
        // resumes.
        updatePriceText()
    }

    /**
     * Cancels all coroutines on MainScope and drops the crop closures, which capture views and
     * bitmaps, before closing the guide dialog if it was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
        previewPathProvider = null
        cropCallback = null
        cropCallbacks.clear()
        pathProviders.clear()
        bitmapProviders.clear()
        cropViews.clear()
        cropRunnables.clear()
        cropCoordinates.clear()
        if (::aiToolGuideVideoDialog.isInitialized) {
            aiToolGuideVideoDialog.dismiss()
        }
    }

    /**
     * Maps a crop rect in bitmap pixels, as returned by the crop page, onto the single crop view
     * and writes it into the shared Edge coordinates. For a 2000 px wide bitmap drawn 1000 px wide
     * starting at x 40, scaleX is 2, so a rect left of 400 becomes 200 + 40 = 240 on screen.
     */
    private fun applySingleCropRect(rect: RectF) {
        val sourceBitmap = cropBitmapProvider?.invoke()
        sourceBitmap?.let { bitmap ->
            val strokeWidth = CropPaintUtil.borderPaint(this).strokeWidth
            // Bitmap drawn area inside the view, inset by the border stroke width; if no crop view
            // exists the method returns without changing any Edge.
            val bitmapOffset = CropRectUtil.getBitmapRect(bitmap, cropView ?: return, strokeWidth)
            val scaleX = bitmap.width * 1.0f / bitmapOffset.width()
            val scaleY = bitmap.height * 1.0f / bitmapOffset.height()

            // Convert coordinates
            val newWidth = rect.width() / scaleX
            val newHeight = rect.height() / scaleY
            val left = rect.left / scaleX
            val top = rect.top / scaleY
            // Adds the drawn area's offset so the coordinates are relative to the view rather than
            // to the bitmap's on-screen box.
            val myLeft = left + bitmapOffset.left
            val myTop = top + bitmapOffset.top
            Edge.LEFT.coordinate = myLeft
            Edge.TOP.coordinate = myTop
            Edge.RIGHT.coordinate = myLeft + newWidth
            Edge.BOTTOM.coordinate = myTop + newHeight
        }
    }

    /**
     * Duo version of the rect mapping: it uses the slot's own bitmap and view, stores the result
     * in cropCoordinates for that slot, and also writes it to the shared Edge values. It returns
     * silently when the slot has no bitmap provider or crop view.
     */
    private fun applyDuoCropRect(rect: RectF, slot: Int) {
        val bitmap = bitmapProviders.get(slot)?.invoke() ?: return
        val view = cropViews.get(slot) ?: return

        // Calculate the bitmap scale for view coordinates
        val bitmapOffset = CropRectUtil.getBitmapRect(bitmap, view, CropPaintUtil.borderPaint(this).strokeWidth)
        // Bitmap pixels per view pixel on each axis; for a 1080 px wide bitmap drawn 540 px wide,
        // scaleX is 2 and every bitmap length is halved.
        val scaleX = bitmap.width * 1.0f / bitmapOffset.width()
        val scaleY = bitmap.height * 1.0f / bitmapOffset.height()

        val newWidth = rect.width() / scaleX
        val newHeight = rect.height() / scaleY

        // Convert coordinates and consider offset
        val left = rect.left / scaleX + bitmapOffset.left
        val top = rect.top / scaleY + bitmapOffset.top

        // Creates and registers a coordinate holder on first use, so a later openDuoCrop can
        // reload this slot's window.
        val coordinates = cropCoordinates.get(slot) ?: CropCoordinates().also {
            cropCoordinates.put(slot, it)
        }

        coordinates.apply {
            this.left = left
            this.top = top
            this.right = newWidth + left
            this.bottom = newHeight + top
        }

        Edge.LEFT.coordinate = left
        Edge.TOP.coordinate = top
        Edge.RIGHT.coordinate = newWidth + left
        Edge.BOTTOM.coordinate = newHeight + top
    }

    /**
     * Builds the dialogs, registers each slot's views in the slot maps and wires their clicks,
     * sets up the ratio list, then forces single mode through a tab click before wiring the
     * prompt, keyboard tracking and quality switch.
     */
    private fun initViews() {
        aiToolDescDialog = createAiToolDescDialog(this)
        aiToolGuideVideoDialog = createGuideVideoDialog()
        val b = binding
        // Overrides the status bar spacer only when a notch height differs from the default
        // constant.
        if (getStatusBarHeightNotch() != Const.STATUS_HEIGHT_DEFAULT) {
            b.statusBarSpace.layoutParams.height = getStatusBarHeightNotch()
        }
        // Posted so the anchor views have been laid out before their positions are read.
        b.root.postRunnable {
            spaceHeight = b.spaceAnchorBottom.top - b.spaceAnchorTop.bottom
            LogUtil.d(logTag, "Space: $spaceHeight")
        }
        b.ivBack.applyPressFeedback().setOnClickListener { onBackClick(it) }
        b.ivGuide.setOnClickListener { onGuideClick(it) }
        b.ivDesc.setOnClickListener { onDescClick(it) }

        // Slot registration: 1 and 2 map to the duo crop placeholders and containers, 3 and 4 to
        // the single containers and placeholders, and all four get replace buttons.
        imagePlaceholders.put(1, binding.ivDuoCrop1)
        imagePlaceholders.put(2, binding.ivDuoCrop2)
        imageContainers.put(3, binding.flCropSlot3)
        imageContainers.put(4, binding.flCropSlot4)
        placeholderViews.put(3, binding.ivCropSlot3)
        placeholderViews.put(4, binding.ivCropSlot4)
        cropContainers.put(1, binding.flCropSlot1)
        cropContainers.put(2, binding.flCropSlot2)
        emptySlotViews.put(1, binding.ivDuoCrop1)
        emptySlotViews.put(2, binding.ivDuoCrop2)
        imageCheckViews.put(1, binding.ivReplaceSlot1)
        imageCheckViews.put(2, binding.ivReplaceSlot2)
        imageCheckViews.put(3, binding.ivReplaceSlot3)
        imageCheckViews.put(4, binding.ivReplaceSlot4)

        // Every click handler below runs only when DoubleClickUtils.isFastClick() returns true.
        imageCheckViews.forEach { key, view ->
            view.applyPressFeedback().setOnClickListener {
                if (DoubleClickUtils.isFastClick()) {
                    pickImage(key)
                }
            }
        }
        // Only slots 1 and 2 are registered here, and a tap on either opens the duo crop page for
        // that slot.
        imagePlaceholders.forEach { key, view ->
            view.applyPressFeedback().setOnClickListener {
                if (DoubleClickUtils.isFastClick()) {
                    if (key != 1 && key != 2) {
                        previewImage(key)
                    } else {
                        openDuoCrop(key)
                    }
                }
            }
        }
        // Slots 3 and 4 open the full-screen single crop for their slot.
        placeholderViews.forEach { key, view ->
            view.applyPressFeedback().setOnClickListener {
                if (DoubleClickUtils.isFastClick()) {
                    openSingleCrop(key)
                }
            }
        }
        // The two duo cards pick images for slots 1 and 2 (index 0 and 1 plus one), and take their
        // width from a dimension resource.
        listOf(b.cvDuoImage1, b.cvDuoImage2).forEachIndexed { index, card ->
            card.setOnClickListener {
                if (DoubleClickUtils.isFastClick()) {
                    pickImage(index + 1)
                }
            }
            card.layoutParams.width =
                ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.duo_card_width)
        }
        // An empty single slot opens the gallery; once it has a path, a tap opens the crop page
        // instead.
        imageContainers.forEach { key, container ->
            container.applyPressFeedback().setOnClickListener {
                if (DoubleClickUtils.isFastClick()) {
                    if (imagePaths.get(key).isNullOrEmpty()) {
                        pickImage(key)
                    } else {
                        openSingleCrop(key)
                    }
                }
            }
        }

        // Frame-based templates start on the ratio matching the template (see currentRatioKey),
        // other templates on the adapter's own selection; no match gives null, and crop views then
        // get no ratio until one is tapped.
        selectedRatio = if (isSingleSourceTemplate()) {
            ratioAdapter.items.firstOrNull { it.ratio == currentRatioKey() }
        } else {
            ratioAdapter.selectedItem
        }
        // The fixed height set here is replaced by WRAP_CONTENT a few lines below, before the
        // layout pass that follows.
        binding.clImages.layoutParams.height =
            ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.image_area_height)
        binding.multiBottomSpace.layoutParams.height =
            ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.bottom_space_height)
        binding.clImages.requestLayout()
        loadPresetImage()
        setupRatioRecycler(b.duoRatioListRv)
        b.llUpload.visibility = View.VISIBLE
        b.llSingleImage.visibility = View.GONE
        isSingleMode = true
        b.tvSingleTab.isSelected = true
        b.tvDuoTab.isSelected = false
        b.cvDuoImage1.visibility = View.GONE
        b.cvDuoImage2.visibility = View.GONE
        b.cvSingleImage.visibility = View.VISIBLE
        b.tvSingleTab.setOnClickListener { onSingleTabClick(b) }
        binding.clImages.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Duo cards get zero width here, overriding the dimension set above, while single mode is
        // shown.
        listOf(b.cvDuoImage1, b.cvDuoImage2).forEach {
            it.layoutParams.width = 0
        }
        binding.clImages.requestLayout()
        b.tvDuoTab.setOnClickListener { onDuoTabClick(b) }
        // Runs onSingleTabClick through the real listener, so the single-mode chips, hint, price
        // state and guide dialog are all set up the same way as a user tap.
        b.tvSingleTab.performClick()
        initPromptInput()
        listenKeyboard()
        // Quality starts at SD, and the text is set directly because the listener is attached only
        // afterwards.
        b.switchQuality.isChecked = false
        updateQualityText(false)
        b.switchQuality.setOnCheckedChangeListener { button, isChecked -> onQualitySwitchChanged(button, isChecked) }
        // The guide video is shown once automatically; the flag is cleared so later launches skip
        // it.
        if (AppSettings2.isShowEffectGuide) {
            aiToolGuideVideoDialog.show()
            AppSettings2.setShowEffectGuide(false)
        }
    }

    /**
     * Switches to single mode. The left duo image, if any, is carried into slot 3 before the
     * layout changes, the ratio list fades in, and the chips, hints and guide video switch to
     * their single-mode versions.
     */
    private fun onSingleTabClick(b: ActivityBinding) {
        isSingleMode = true
        b.tvSingleTab.isSelected = true
        b.tvDuoTab.isSelected = false
        // Runs after isSingleMode is set, so slot 3 is rendered through the single crop path.
        moveDuoImageToSingle()
        b.llUpload.visibility = View.VISIBLE
        b.llSingleImage.visibility = View.GONE
        b.cvDuoImage1.visibility = View.GONE
        b.cvDuoImage2.visibility = View.GONE
        b.cvSingleImage.visibility = View.VISIBLE
        // Fades the ratio list in from transparent over 300 ms with an accelerating curve.
        b.duoRatioListRv.alpha = 0f
        b.duoRatioListRv.visibility = View.VISIBLE
        val animator = b.duoRatioListRv.animate().alpha(1f)
        animator.duration = 300L
        animator.interpolator = AccelerateInterpolator()
        animator.start()
        binding.clPrompt.visibility = View.VISIBLE
        // Refreshes the generate button against the now-active mode's slot requirements.
        updatePriceText()
        val type = ExampleType.SINGLE
        exampleAdapter.setType(type)
        exampleType = type
        exampleHint = getString(R.string.aivideo_example_hint_single)
        b.tvUploadTip.text = getString(R.string.aivideo_upload_tip)
        b.tvPromptChip1.text = getString(R.string.aivideo_single_prompt_title_1)
        b.tvPromptChip2.text = getString(R.string.aivideo_single_prompt_title_2)
        b.tvPromptChip3.text = getString(R.string.aivideo_single_prompt_title_3)
        // Recreated rather than updated, since createGuideVideoDialog picks the video from
        // isSingleMode, which has just changed.
        if (::aiToolGuideVideoDialog.isInitialized) {
            aiToolGuideVideoDialog.dismiss()
        }
        aiToolGuideVideoDialog = createGuideVideoDialog()
    }

    /**
     * Mirror of onSingleTabClick for duo mode: the single image moves into slot 1, the two duo
     * cards replace the single card, and the duo chips, hint and guide video are used.
     */
    private fun onDuoTabClick(b: ActivityBinding) {
        isSingleMode = false
        b.tvSingleTab.isSelected = false
        b.tvDuoTab.isSelected = true
        moveSingleImageToDuo()
        b.llUpload.visibility = View.VISIBLE
        b.llSingleImage.visibility = View.GONE
        b.cvDuoImage1.visibility = View.VISIBLE
        b.cvDuoImage2.visibility = View.VISIBLE
        b.cvSingleImage.visibility = View.GONE
        b.duoRatioListRv.alpha = 0f
        b.duoRatioListRv.visibility = View.VISIBLE
        val animator = b.duoRatioListRv.animate().alpha(1f)
        animator.duration = 300L
        animator.interpolator = AccelerateInterpolator()
        animator.start()
        binding.clPrompt.visibility = View.VISIBLE
        updatePriceText()
        val type = ExampleType.DUO
        exampleAdapter.setType(type)
        exampleType = type
        exampleHint = getString(R.string.aivideo_example_hint_duo)
        b.tvUploadTip.text = getString(R.string.aivideo_upload_tip)
        b.tvPromptChip1.text = getString(R.string.aivideo_duo_prompt_title_1)
        b.tvPromptChip2.text = getString(R.string.aivideo_duo_prompt_title_2)
        b.tvPromptChip3.text = getString(R.string.aivideo_duo_prompt_title_3)
        if (::aiToolGuideVideoDialog.isInitialized) {
            aiToolGuideVideoDialog.dismiss()
        }
        aiToolGuideVideoDialog = createGuideVideoDialog()
    }

    /**
     * Picks the guide video and cover for the current mode, so it must be called after
     * isSingleMode is updated.
     */
    private fun createGuideVideoDialog(): AiToolGuideVideoDialog {
        return if (isSingleMode) {
            createAiToolGuideVideoDialog(this, CommonR.raw.guide_single, CommonR.drawable.guide_single_cover)
        } else {
            createAiToolGuideVideoDialog(this, CommonR.raw.guide_duo, CommonR.drawable.guide_duo_cover)
        }
    }

    /**
     * Default ratio label for frame-based templates: the first listed ratio when there is no last
     * frame, otherwise by ratioType (0 gives "9:16", 3 "1:1", 4 "4:3", 5 "3:4"), and any other
     * value gives "16:9", which matches no listed ratio.
     */
    private fun currentRatioKey(): String {
        if (noLastFrame) {
            return ratioAdapter.items[0].ratio
        }
        return when (templateItem!!.ratioType) {
            0 -> "9:16"
            3 -> "1:1"
            4 -> "4:3"
            5 -> "3:4"
            else -> "16:9"
        }
    }

    /**
     * Chooses the generate button's click behaviour and enabled state. VIP users always generate;
     * non-VIP users with HD on are sent to subscribe, and with SD they generate while free uses
     * remain, otherwise they see the limit dialog.
     */
    private fun updatePriceText() {
        val b = binding
        if (!AppConfig.isVip(false)) {
            if (b.switchQuality.isChecked) {
                binding.clGenerate.setOnClickListener(onSubscribeView)
            } else {
                val remain = freeTimesManager.remainTimes()
                LogUtil.d(logTag, "freeTimes remain: $remain")
                if (remain > 0) {
                    binding.clGenerate.setOnClickListener(onGenerateView)
                } else {
                    binding.clGenerate.setOnClickListener(onLimitView)
                }
            }
            updateVipButton()
        } else {
            binding.clGenerate.setOnClickListener(onGenerateView)
            binding.ivGenerateIcon.visibility = View.GONE
        }
        // The button is enabled only when the prompt has non-blank text and the mode's slots hold
        // images: slot 3 in single mode, both slots 1 and 2 in duo mode.
        if (isSingleMode) {
            val hasImage = !imagePaths.get(3).isNullOrEmpty()
            val hasPrompt = binding.etPrompt.text.toString().trim().isNotEmpty()
            binding.clGenerate.isEnabled = hasImage && hasPrompt
        } else {
            val hasImages = !imagePaths.get(1).isNullOrEmpty() && !imagePaths.get(2).isNullOrEmpty()
            val hasPrompt = binding.etPrompt.text.toString().trim().isNotEmpty()
            binding.clGenerate.isEnabled = hasImages && hasPrompt
        }
    }

    /**
     * Sets the icon, label and listener of the generate button from VIP state, quality switch and
     * remaining free uses; it is also called on every quality switch change.
     */
    private fun updateVipButton() {
        val b = binding
        if (AppConfig.isVip(false)) {
            b.ivGenerateIcon.visibility = View.GONE
            b.tvGenerate.setText(R.string.aivideo_generate)
            b.clGenerate.setOnClickListener(onGenerateView)
        } else {
            b.ivGenerateIcon.visibility = View.VISIBLE
            if (b.switchQuality.isChecked) {
                b.ivGenerateIcon.setImageResource(R.drawable.ic_generate_vip)
                b.tvGenerate.setText(R.string.edit_v600_template_card_btn_text4)
                b.clGenerate.setOnClickListener(onSubscribeView)
            } else {
                b.ivGenerateIcon.setImageResource(R.drawable.ic_generate_free)
                b.tvGenerate.setText(R.string.aivideo_generate)
                if (freeTimesManager.remainTimes() > 0) {
                    b.clGenerate.setOnClickListener(onGenerateView)
                } else {
                    b.clGenerate.setOnClickListener(onLimitView)
                }
            }
        }
    }

    /**
     * Label pairs the quality name with a fixed resolution suffix: 720P for HD, 360P for SD.
     */
    private fun updateQualityText(isHd: Boolean) {
        val b = binding
        if (isHd) {
            val text = getString(CommonR.string.quality_hd) + " (720P)"
            b.tvQualityTitle.text = text
            b.tvQualityDesc.setText(CommonR.string.quality_hd_desc)
        } else {
            val text = getString(CommonR.string.quality_sd) + " (360P)"
            b.tvQualityTitle.text = text
            b.tvQualityDesc.setText(CommonR.string.quality_sd_desc)
        }
    }

    /**
     * Shows at most 2000 and turns red when over; for 2150 characters it shows 2000 in red, and
     * for 150 it shows 150 in the normal color.
     */
    private fun updateCounter(length: Int, exceeded: Boolean = false) {
        val count = min(length, 2000)
        val overLimit = exceeded || length > 2000
        binding.tvPromptCount.text = buildCounterText(count, overLimit)
    }

    /**
     * Compares the raw screen position of the touch with the prompt's on-screen bounds, edges
     * included; a 300 px wide prompt at x 100 covers x 100 to 400.
     */
    private fun isTouchInsidePrompt(event: MotionEvent): Boolean {
        val editText: View = binding.etPrompt
        val location = IntArray(2)
        editText.getLocationOnScreen(location)
        val x = event.rawX
        val y = event.rawY
        val editLeft = location[0]
        val editRight = editLeft + editText.width
        val editTop = location[1]
        val editBottom = editTop + editText.height

        return x >= editLeft && x <= editRight && y >= editTop && y <= editBottom
    }

    /**
     * Runs the keyboard check after every global layout of the root view.
     */
    private fun listenKeyboard() {
        val root = binding.root
        root.viewTreeObserver.addOnGlobalLayoutListener {
            checkKeyboardHeight(root, this)
        }
    }

    /**
     * Treats the gap between the full root height and the visible frame bottom as the keyboard.
     * With a 2400 px root and a visible bottom of 1500, the gap of 900 exceeds 200, so the
     * keyboard counts as shown.
     */
    private fun checkKeyboardHeight(root: View, activity: AiToolVideoHugActivity) {
        val rect = Rect()
        root.getWindowVisibleDisplayFrame(rect)
        val screenHeight = root.rootView.height
        val visibleHeight = rect.bottom

        val keypadHeight = screenHeight - visibleHeight

        val wasKeyboardVisible = activity.keyboardVisible
        val currentKeyboardVisible = keypadHeight > 200 // Keyboards are typically over 200 pixels in height

        LogUtil.d(
            "KeyboardListener",
            "screenHeight: $screenHeight, rect.bottom: $visibleHeight, keypadHeight: $keypadHeight, " +
                    "currentKeyboardVisible: $currentKeyboardVisible, wasKeyboardVisible: $wasKeyboardVisible"
        )

        // Only when the keyboard state changes
        if (wasKeyboardVisible != currentKeyboardVisible) {
            activity.keyboardVisible = currentKeyboardVisible
            activity.keyboardHeight = keypadHeight
            LogUtil.d(
                "KeyboardListener",
                "\u952e\u76d8\u72b6\u6001\u53d8\u5316: $wasKeyboardVisible -> $currentKeyboardVisible"
            )
            activity.onKeyboardVisibilityChanged(currentKeyboardVisible)
        } else if (currentKeyboardVisible && keypadHeight != activity.keyboardHeight) {
            // When the keyboard remains visible but the height changes, refresh it once
            activity.keyboardHeight = keypadHeight
            LogUtil.d(
                "KeyboardListener",
                "\u952e\u76d8\u9ad8\u5ea6\u53d8\u5316: $keypadHeight\uff0c\u91cd\u65b0\u89e6\u53d1\u6eda\u52a8"
            )
            activity.onKeyboardVisibilityChanged(true)
        }
    }

    /**
     * Keyboard up: outer scroll touches are blocked, the spacer is shown and the prompt is
     * scrolled into place. Keyboard down: outer scrolling is restored and the spacer collapses to
     * zero height.
     */
    private fun onKeyboardVisibilityChanged(visible: Boolean) {
        LogUtil.d("KeyboardListener", "onKeyboardVisibilityChanged: $visible")
        binding.apply {
            if (visible) {
                LogUtil.d("KeyboardListener", "\u952e\u76d8\u663e\u793a - \u5f00\u59cb\u5904\u7406\u6eda\u52a8")
                enableScrollForPrompt()

                // Show blank spaces
                flPromptSpace.visibility = View.VISIBLE
                // Pop up, execute scrolling immediately
                LogUtil.d("KeyboardListener", "\u7acb\u5373\u6267\u884c\u6eda\u52a8")
                // Scrolls once now and again after 200 ms, so the second pass works with the
                // layout after the keyboard and spacer have settled.
                scrollToPromptInput()
                scrollView.postDelayed({
                    LogUtil.d(
                        "KeyboardListener",
                        "\u5ef6\u8fdf\u6267\u884c\u6eda\u52a8\u5230\u8f93\u5165\u6846\u4f4d\u7f6e"
                    )
                    scrollToPromptInput()
                }, 200L)
            } else {
                LogUtil.d("KeyboardListener", "\u952e\u76d8\u9690\u85cf - \u6062\u590d\u72b6\u6001")
                restoreScrollTouch()

                // Hide the blank space
                flPromptSpace.visibility = View.GONE
                // Resets the spacer height set by scrollToPromptInput, so the hidden spacer holds
                // no stale size.
                val layoutParams = flPromptSpace.layoutParams
                layoutParams.height = 0
                flPromptSpace.layoutParams = layoutParams
            }
        }
    }

    // Swallow touches on the outer scroll view while the keyboard is shown
    private fun enableScrollForPrompt() {
        // Replaces the outer listener with one that consumes every touch.
        binding.scrollView.setOnTouchListener { v, event ->
            onPromptScrollTouch(v, event)
        }
        binding.scrollView.isScrollContainer = false
    }

    // Let the outer scroll view handle touches outside the prompt again
    private fun restoreScrollTouch() {
        // Replaces the blocking listener with one that consumes only touches inside the prompt.
        binding.scrollView.setOnTouchListener { v, event ->
            interceptScrollTouch(v, event)
        }
    }

    /**
     * Always returns true, so the scroll view consumes every touch delivered to it.
     */
    private fun onPromptScrollTouch(view: View, event: MotionEvent): Boolean {
        LogUtil.d(
            "ScrollControl",
            "\u952e\u76d8\u5f39\u51fa\u72b6\u6001 - \u89e6\u6478\u5728\u8f93\u5165\u6846\u5185: " + isTouchInsidePrompt(event)
        )
        return true
    }

    /**
     * Consumes touches inside the prompt bounds and returns false for all others, letting the
     * scroll view handle them itself.
     */
    private fun interceptScrollTouch(view: View, event: MotionEvent): Boolean {
        val inside = isTouchInsidePrompt(event)
        LogUtil.d(
            "ScrollControl",
            "\u952e\u76d8\u6536\u8d77\u72b6\u6001 - \u89e6\u6478\u5728\u8f93\u5165\u6846\u5185: $inside"
        )
        return if (inside) {
            LogUtil.d(
                "ScrollControl",
                "\u62e6\u622a\u5916\u5c42\u6eda\u52a8\uff0c\u8ba9\u8f93\u5165\u6846\u5904\u7406"
            )
            true
        } else {
            false
        }
    }

    /**
     * Only when the prompt section is visible: after a layout pass, it grows the spacer and
     * smooth-scrolls so the prompt sits an offset below the top bar.
     */
    private fun scrollToPromptInput() {
        LogUtil.d("ScrollToPrompt", "scrollToPromptInputPosition \u88ab\u8c03\u7528")
        val b = binding
        if (b.clPrompt.visibility == View.VISIBLE) {
            LogUtil.d(
                "ScrollToPrompt",
                "Prompt\u533a\u57df\u53ef\u89c1\uff0c\u5f00\u59cb\u8ba1\u7b97\u6eda\u52a8\u4f4d\u7f6e"
            )
            b.scrollView.post {
                val screenHeight = resources.displayMetrics.heightPixels
                val topBarHeight = b.clTopBar.height
                val generateHeight = b.clGenerate.height
                val targetY = resources.getDimensionPixelSize(R.dimen.prompt_scroll_offset) + topBarHeight
                val promptRect = Rect()
                b.etPrompt.getGlobalVisibleRect(promptRect)
                val scrollRect = Rect()
                b.scrollView.getGlobalVisibleRect(scrollRect)
                // Prompt position in the scroll content: on-screen top minus the scroll view's
                // on-screen top plus the current scroll. With 1400, 200 and 300 it is 1500, and a
                // target of 160 gives a scroll of 1340.
                val promptY = promptRect.top - scrollRect.top + b.scrollView.scrollY
                val targetScrollY = promptY - targetY
                LogUtil.d(
                    "ScrollToPrompt",
                    "\u8ba1\u7b97\u7ed3\u679c - promptYInScrollView: $promptY, targetY: $targetY, targetScrollY: $targetScrollY" +
                            ", \u5f53\u524dscrollY: ${b.scrollView.scrollY}"
                )
                // Spacer height is the screen minus both bars and 100 dp, but at least 500 dp; at
                // density 3 with 2400, 120 and 180 px it is 1800 px, above the 1500 px floor.
                val spaceHeight = max(screenHeight - topBarHeight - generateHeight - 100.dpToPx(), 500.dpToPx())
                val layoutParams = binding.flPromptSpace.layoutParams
                layoutParams.height = spaceHeight
                binding.flPromptSpace.layoutParams = layoutParams
                // Negative targets are clamped, so a prompt already near the top leaves the view
                // at scroll 0.
                val scrollY = max(0, targetScrollY)
                LogUtil.d("ScrollToPrompt", "\u6267\u884c\u6eda\u52a8\u5230\u4f4d\u7f6e: $scrollY")
                b.scrollView.smoothScrollTo(0, scrollY)
            }
        } else {
            LogUtil.d("ScrollToPrompt", "Prompt\u533a\u57df\u4e0d\u53ef\u89c1\uff0c\u8df3\u8fc7\u6eda\u52a8")
        }
    }

    /**
     * Converts dp to pixels by display density, truncating: 100 dp at density 2.75 gives 275 px.
     */
    private fun Int.dpToPx(): Int {
        return (this * resources.displayMetrics.density).toInt()
    }

    /**
     * Makes the prompt a selectable, internally scrolling field and wires the watcher, clear
     * button, focus and click scrolling, and the three preset chips.
     */
    private fun initPromptInput() {
        val b = binding
        val text = b.etPrompt
        text.isVerticalScrollBarEnabled = true
        text.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
        text.movementMethod = ScrollingMovementMethod()
        text.isLongClickable = true
        text.setTextIsSelectable(true)
        text.isScrollContainer = true
        // Asks parents not to intercept while a finger is down on the prompt, so its own text
        // scrolls instead of the page.
        text.setOnTouchListener { v, event -> onPromptTouch(v, event) }
        b.etPrompt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val length = editable?.length ?: 0
                updateCounter(length)
                // Over 2000 characters: a long toast (replacing any previous one) is shown, the
                // text is cut to its first 2000 characters, the cursor moves to the end, and the
                // method returns early.
                if (length > 2000) {
                    toast?.cancel()
                    toast = Toast.makeText(
                        this@AiToolVideoHugActivity,
                        getString(R.string.aivideo_prompt_too_long),
                        Toast.LENGTH_LONG
                    )
                    toast?.show()
                    val limited = editable?.toString()?.substring(0, 2000) ?: ""
                    // setText re-enters this watcher with exactly 2000 characters, which skips
                    // this branch and runs the normal updates below.
                    b.etPrompt.setText(limited)
                    b.etPrompt.setSelection(limited.length)
                    updateCounter(2000, true)
                    return
                }
                b.ivClearPrompt.visibility = if (length > 0) View.VISIBLE else View.GONE
                val current = editable?.toString() ?: ""
                // A change marks the prompt as edited only when a preset or earlier text exists in
                // promptText; typing into an empty prompt leaves promptDirty as it is.
                if (promptText.isNotEmpty() && current != promptText) {
                    promptDirty = true
                }
                // Refreshes the generate button on every text change, since non-blank text is one
                // of its enabling conditions.
                updatePriceText()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        b.ivClearPrompt.setOnClickListener { onClearPromptClick(it) }
        b.etPrompt.setOnClickListener { onPromptClick(b) }
        b.etPrompt.setOnFocusChangeListener { _, hasFocus -> onPromptFocusChange(b, hasFocus) }
        b.tvPromptChip1.setOnClickListener { onPromptChipOneClick(it) }
        b.tvPromptChip2.setOnClickListener { onPromptChipTwoClick(it) }
        b.tvPromptChip3.setOnClickListener { onPromptChipThreeClick(it) }
    }

    /**
     * Returns false, so the EditText still handles each event; it only toggles the parent's
     * interception from down until up or cancel.
     */
    private fun onPromptTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.parent.requestDisallowInterceptTouchEvent(true)
                LogUtil.d(
                    "EditTextTouch",
                    "ACTION_DOWN - \u8bf7\u6c42\u7236\u89c6\u56fe\u4e0d\u62e6\u622a"
                )
            }
            MotionEvent.ACTION_MOVE -> {
                view.parent.requestDisallowInterceptTouchEvent(true)
                LogUtil.d(
                    "EditTextTouch",
                    "ACTION_MOVE - \u7ee7\u7eed\u8bf7\u6c42\u7236\u89c6\u56fe\u4e0d\u62e6\u622a"
                )
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.parent.requestDisallowInterceptTouchEvent(false)
                LogUtil.d(
                    "EditTextTouch",
                    "ACTION_UP/CANCEL - \u5141\u8bb8\u7236\u89c6\u56fe\u62e6\u622a"
                )
            }
        }
        return false
    }

    private fun onClearPromptClick(v: View) {
        if (DoubleClickUtils.isFastClick()) {
            showClearPromptDialog()
        }
    }

    /**
     * Focuses the prompt, shows the spacer, blocks outer scrolling, then scrolls at 100, 300 and
     * 500 ms so one of the passes lands after the keyboard has resized the window.
     */
    private fun onPromptClick(b: ActivityBinding) {
        LogUtil.d("ClickListener", "\u8f93\u5165\u6846\u88ab\u70b9\u51fb")
        b.etPrompt.requestFocus()
        b.flPromptSpace.visibility = View.VISIBLE
        enableScrollForPrompt()
        b.scrollView.postDelayed({
            LogUtil.d("ClickListener", "\u7b2c\u4e00\u6b21\u6eda\u52a8 (100ms)")
            scrollToPromptInput()
        }, 100L)
        b.scrollView.postDelayed({
            LogUtil.d("ClickListener", "\u7b2c\u4e8c\u6b21\u6eda\u52a8 (300ms)")
            scrollToPromptInput()
        }, 300L)
        b.scrollView.postDelayed({
            LogUtil.d("ClickListener", "\u7b2c\u4e09\u6b21\u6eda\u52a8 (500ms)")
            scrollToPromptInput()
        }, 500L)
    }

    /**
     * Gaining focus prepares scrolling and scrolls once after 200 ms; losing it restores outer
     * scrolling and hides the spacer without resetting its height.
     */
    private fun onPromptFocusChange(b: ActivityBinding, hasFocus: Boolean) {
        LogUtil.d("FocusListener", "\u7126\u70b9\u53d8\u5316: $hasFocus")
        if (hasFocus) {
            b.flPromptSpace.visibility = View.VISIBLE
            enableScrollForPrompt()
            b.scrollView.postDelayed({
                LogUtil.d("FocusListener", "\u7126\u70b9\u6eda\u52a8")
                scrollToPromptInput()
            }, 200L)
        } else {
            restoreScrollTouch()
            b.flPromptSpace.visibility = View.GONE
        }
    }

    /**
     * Gallery results are recognised by the replace-data extra whatever the request code; crop
     * results use request code 213, and only they are handled when cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("key_gallery_rp_data")) {
                val array = data.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")
                val path = array?.path
                LogUtil.d(logTag, path)
                if (!path.isNullOrEmpty()) {
                    applyPickedImage(path)
                }
            } else if (requestCode == 213) {
                val resultRectF: RectF? = data?.getParcelableExtra("key_crop_image_rect")
                // Adjust crop window
                if (resultRectF != null && !resultRectF.isEmpty) {
                    when (currentSlot) {
                        1, 2 -> {
                            applyDuoCropRect(resultRectF, currentSlot)
                        }
                        else -> {
                            applySingleCropRect(resultRectF)
                        }
                    }
                }

                pendingCropRestore = null
                cropRunnables.put(currentSlot, null)
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 213) {
            when (currentSlot) {
                1, 2 -> {
                    cropRunnables.get(currentSlot)?.run()
                    cropRunnables.put(currentSlot, null)
                }
                else -> {
                    pendingCropRestore?.run()
                    pendingCropRestore = null
                }
            }
        }
    }

    /**
     * Stores the path for currentSlot, shows the slot's replace button and renders a crop view.
     * Slots 1 and 2 use the duo view, slot 3 the single view, and slot 4 only stores the path.
     */
    private fun applyPickedImage(path: String, isUserPicked: Boolean = true) {
        // Captured once so the nested renderers keep targeting this slot even if currentSlot
        // changes before an animation ends.
        val slot = currentSlot
        // Decodes at most about 1024 by 1024 and shows a retry toast if decoding fails, leaving
        // the path stored.
        fun showSingleCrop(imagePath: String) {
            placeholderViews.get(slot)?.visibility = View.VISIBLE
            val bitmap = BitmapUtil.decodeFile(imagePath, 1024, 1024)
            if (bitmap != null) {
                inflateCropView(imageContainers.get(slot), bitmap)
            } else {
                ToastUtils.showToast(this, getString(R.string.edit_try_again))
            }
        }

        fun showDuoCrop(imagePath: String) {
            emptySlotViews.get(slot)?.visibility = View.GONE
            val bitmap = BitmapUtil.decodeFile(imagePath, 1024, 1024)
            if (bitmap != null) {
                inflateDuoCropView(cropContainers.get(slot), bitmap, slot)
            } else {
                ToastUtils.showToast(this, getString(R.string.edit_try_again))
            }
        }

        // Slot 0, the initial value, is ignored, so no path is stored and only the generate button
        // is refreshed.
        if (currentSlot > 0) {
            imagePaths.put(currentSlot, path)
            imageCheckViews.get(currentSlot)?.visibility = View.VISIBLE
            // Only real picks mark the user's own image; example and preset loads pass false.
            if (isUserPicked) {
                userPickedImage = true
                LogUtil.d(
                    logTag,
                    "\u7528\u6237\u9009\u62e9\u4e86\u81ea\u5df1\u7684\u56fe\u7247\uff0c\u8bbe\u7f6e\u6807\u8bb0\u4e3atrue"
                )
            }
            when (currentSlot) {
                1, 2 -> {
                    isDuoMode = true
                    // The first render after a reset plays the expand animation, which sets
                    // isLoading, then draws the crop view; later renders skip the animation.
                    if (!isLoading && !imagePaths.get(1).isNullOrEmpty() && !imagePaths.get(2).isNullOrEmpty()) {
                        expandImages(Runnable { showDuoCrop(path) })
                    } else {
                        showDuoCrop(path)
                    }
                }
                3 -> {
                    isDuoMode = false
                    // The slot 3 path was stored just above, so this reduces to whether the expand
                    // animation has not yet run.
                    if (!isLoading && !imagePaths.get(3).isNullOrEmpty()) {
                        expandImages(Runnable { showSingleCrop(path) })
                    } else {
                        showSingleCrop(path)
                    }
                }
            }
        }
        updatePriceText()
    }

    /**
     * Copies the left duo image into slot 3 and renders it as a user pick; with no left image
     * nothing changes.
     */
    private fun moveDuoImageToSingle() {
        val path = imagePaths.get(1)
        if (!path.isNullOrEmpty()) {
            LogUtil.d(
                logTag,
                "\u53cc\u56fe\u6a21\u5f0f\u5207\u6362\u5230\u5355\u56fe\u6a21\u5f0f\uff1a\u53d1\u73b0\u5de6\u4fa7\u6709\u56fe\u7247\uff0c\u8def\u5f84=$path"
            )
            imagePaths.put(3, path)
            currentSlot = 3
            // Passing true sets userPickedImage even when the carried image came from an example.
            applyPickedImage(path, true)
            LogUtil.d(
                logTag,
                "\u53cc\u56fe\u6a21\u5f0f\u5de6\u4fa7\u56fe\u7247\u5df2\u6210\u529f\u4f20\u9012\u5230\u5355\u56fe\u6a21\u5f0f"
            )
        } else {
            LogUtil.d(
                logTag,
                "\u53cc\u56fe\u6a21\u5f0f\u5207\u6362\u5230\u5355\u56fe\u6a21\u5f0f\uff1a\u5de6\u4fa7\u6ca1\u6709\u56fe\u7247\uff0c\u65e0\u9700\u4f20\u9012"
            )
        }
    }

    /**
     * Copies the single image into slot 1 and renders it as a duo user pick; an empty slot 3
     * leaves slot 1 as it is.
     */
    private fun moveSingleImageToDuo() {
        val path = imagePaths.get(3)
        if (!path.isNullOrEmpty()) {
            LogUtil.d(
                logTag,
                "\u5355\u56fe\u6a21\u5f0f\u5207\u6362\u5230\u53cc\u56fe\u6a21\u5f0f\uff1a\u53d1\u73b0\u5355\u56fe\u6a21\u5f0f\u6709\u56fe\u7247\uff0c\u8def\u5f84=$path"
            )
            imagePaths.put(1, path)
            currentSlot = 1
            applyPickedImage(path, true)
            LogUtil.d(
                logTag,
                "\u5355\u56fe\u6a21\u5f0f\u56fe\u7247\u5df2\u6210\u529f\u4f20\u9012\u5230\u53cc\u56fe\u6a21\u5f0f\u5de6\u4fa7"
            )
        } else {
            LogUtil.d(
                logTag,
                "\u5355\u56fe\u6a21\u5f0f\u5207\u6362\u5230\u53cc\u56fe\u6a21\u5f0f\uff1a\u5355\u56fe\u6a21\u5f0f\u6ca1\u6709\u56fe\u7247\uff0c\u65e0\u9700\u4f20\u9012"
            )
        }
    }

    /**
     * Replaces the single crop view in the container with a new non-movable, non-resizable view
     * whose aspect is fixed by the selected ratio. The bitmap is kept in the view's tag so it can
     * be recycled when the view is replaced.
     */
    private fun inflateCropView(layout: FrameLayout, bitmap: Bitmap) {
        val oldView: View? = cropView
        if (oldView != null) {
            val parent = oldView.parent as ViewGroup?
            if (parent != null) {
                // Clears the old view's parent and recycles the bitmap stored in its tag; a view
                // that was already detached keeps its bitmap.
                parent.removeAllViews()
                (oldView.tag as Bitmap?)?.recycle()
                oldView.tag = null
            }
        }
        val view = CropImageView(this)
        view.setImageBitmap(bitmap)
        view.tag = bitmap
        view.setGuidelines(0)
        val color = view.resources.getColor(R.color.crop_mask_background)
        view.setCropMaskBackgroundColor(color)
        // Overlay uses the mask color at 75% opacity, alpha 191.
        view.setOverlayBackground(ColorUtils.setAlphaComponent(color, (0.75f * 255).toInt()))
        view.setSizeTextVisible(false)
        view.setCropWindowMovable(false)
        view.setCropWindowResizable(false)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        layout.removeAllViews()
        layout.addView(view, params)
        view.setFixedAspectRatio(true)
        // ImageRatio.size holds the pair reversed relative to the ratio name, so second comes first
        // here. For "9:16" the pair is (16, 9) and the view gets setAspectRatio(9, 16). "1:1" uses
        // (10, 10), which still yields a square.
        val function: (ImageRatio) -> Unit = { ratio ->
            view.setAspectRatio(ratio.size.second, ratio.size.first)
            previewPathProvider = { cropToFile(view, bitmap, 0, 0) ?: "" }
        }
        // Stored so a later ratio tap resizes this view; previewPathProvider is assigned only when
        // a ratio is applied, so with no selected ratio it keeps its previous value.
        cropCallback = function
        selectedRatio?.let {
            function.invoke(it)
            view.setAspectRatio(it.size.second, it.size.first)
        }
        // The provider returns the displayed bitmap, so applySingleCropRect maps rects against the
        // image actually shown.
        cropBitmapProvider = { bitmap }
        cropView = view
    }

    /**
     * Duo counterpart of inflateCropView, registering the view, ratio callback, bitmap and path
     * providers under the slot. A null container returns before anything is registered.
     */
    private fun inflateDuoCropView(layout: FrameLayout?, bitmap: Bitmap, slot: Int) {
        if (layout == null) {
            return
        }
        val oldView: View? = cropViews.get(slot)
        if (oldView != null) {
            val parent = oldView.parent as ViewGroup?
            if (parent != null) {
                parent.removeAllViews()
                (oldView.tag as Bitmap?)?.recycle()
                oldView.tag = null
            }
        }
        val view = CropImageView(this)
        view.setImageBitmap(bitmap)
        view.tag = bitmap
        // Looks up the crop window child by id and disables it if present, in addition to the
        // locked move and resize settings.
        view.findViewById<CropWindowView>(R.id.crop_window)?.isEnabled = false
        view.setGuidelines(0)
        val color = view.resources.getColor(R.color.crop_mask_background)
        view.setCropMaskBackgroundColor(color)
        view.setOverlayBackground(ColorUtils.setAlphaComponent(color, (0.75f * 255).toInt()))
        view.setSizeTextVisible(false)
        view.setCropWindowMovable(false)
        view.setCropWindowResizable(false)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        layout.removeAllViews()
        layout.addView(view, params)
        view.setFixedAspectRatio(true)
        // The ratio callback also replaces the slot's path provider, so each ratio change re-binds
        // how the crop file is produced.
        cropCallbacks.put(slot, { ratio ->
            view.setAspectRatio(ratio.size.second, ratio.size.first)
            pathProviders.put(slot) { cropToFile(view, bitmap, 0, 0) ?: "" }
        })
        selectedRatio?.let {
            cropCallbacks.get(slot)?.invoke(it)
            view.setAspectRatio(it.size.second, it.size.first)
        }
        bitmapProviders.put(slot) { bitmap }
        cropViews.put(slot, view)
        // Creates a zeroed coordinate holder only for a slot without one, preserving any window
        // saved earlier.
        if (cropCoordinates.get(slot) == null) {
            cropCoordinates.put(slot, CropCoordinates())
        }
    }

    /**
     * Opens the full-screen crop with the slot's source path, the ratio as (width, height) and the
     * view's current rect, expecting request code 213; the restore snapshot is taken after the
     * request is issued.
     */
    private fun openSingleCrop(slot: Int) {
        currentSlot = slot
        val postcard = ActivityRouter.getInstance().build("/edit/fullscreen_crop")
        postcard.withString("key_singlegallery_path", imagePaths.get(slot))
        // The crop page reads the pair as (width, height); the ratio keeps it as (height, width).
        postcard.withSerializable("template_ratio", selectedRatio?.size?.let { it.second to it.first })
        postcard.withParcelable("key_crop_image_rect", cropView?.transformRectF)
        ActivityRouter.navigateForResult(postcard, this, 213)
        saveSingleCropState()
    }

    /**
     * Loads the slot's saved window into the shared Edge values before launching, so the snapshot
     * taken afterwards belongs to this slot and not the other.
     */
    private fun openDuoCrop(slot: Int) {
        currentSlot = slot
        cropCoordinates.get(slot)?.let {
            Edge.LEFT.coordinate = it.left
            Edge.TOP.coordinate = it.top
            Edge.RIGHT.coordinate = it.right
            Edge.BOTTOM.coordinate = it.bottom
        }
        val postcard = ActivityRouter.getInstance().build("/edit/fullscreen_crop")
        postcard.withString("key_singlegallery_path", imagePaths.get(slot))
        postcard.withSerializable("template_ratio", selectedRatio?.size?.let { it.second to it.first })
        postcard.withParcelable("key_crop_image_rect", cropViews.get(slot)?.transformRectF)
        ActivityRouter.navigateForResult(postcard, this, 213)
        saveDuoCropState(slot)
    }

    // Remember the current crop window so it can be restored if cropping is cancelled
    private fun saveSingleCropState() {
        val left = Edge.LEFT.coordinate
        val top = Edge.TOP.coordinate
        val right = Edge.RIGHT.coordinate
        val bottom = Edge.BOTTOM.coordinate
        // Captures the four values at call time, so a cancel puts back exactly the window that
        // existed when cropping started.
        pendingCropRestore = Runnable {
            Edge.LEFT.coordinate = left
            Edge.TOP.coordinate = top
            Edge.RIGHT.coordinate = right
            Edge.BOTTOM.coordinate = bottom
        }
    }

    /**
     * Writes the current Edge values into the slot's holder and registers a restore that reads the
     * holder when it runs, not a copy made now.
     */
    private fun saveDuoCropState(slot: Int) {
        val coordinates = cropCoordinates.get(slot) ?: CropCoordinates().also {
            cropCoordinates.put(slot, it)
        }
        coordinates.left = Edge.LEFT.coordinate
        coordinates.top = Edge.TOP.coordinate
        coordinates.right = Edge.RIGHT.coordinate
        coordinates.bottom = Edge.BOTTOM.coordinate
        cropRunnables.put(slot, Runnable {
            cropCoordinates.get(slot)?.let {
                Edge.LEFT.coordinate = it.left
                Edge.TOP.coordinate = it.top
                Edge.RIGHT.coordinate = it.right
                Edge.BOTTOM.coordinate = it.bottom
            }
        })
    }

    /**
     * Opens the preview dialog only for a slot with a non-empty path.
     */
    private fun previewImage(slot: Int) {
        val path = imagePaths.get(slot) ?: ""
        if (path.isNotEmpty()) {
            imagePreviewView.showImage(supportFragmentManager, path)
        }
    }

    /**
     * Records which slot the gallery result will fill, logs the event and opens a single-pick
     * gallery; the result is matched in onActivityResult by its extra, not by the 576 code.
     */
    private fun pickImage(slot: Int) {
        currentSlot = slot
        AnalyticsTracker.onEvent(
            "tools_ratio_photo_replace_click",
            mapOf("templates" to (templateItem?.getIdentifier() ?: ""))
        )
        GalleryLauncher.open(
            GalleryConfig(0, true, 0, 1, false, false, -1),
            this,
            576,
            templateItem = templateItem
        )
    }

    private fun onSubscribeClick(v: View) {
        if (DoubleClickUtils.isFastClick()) {
            openSubscribe()
        }
    }

    private fun onLimitClick(v: View) {
        if (DoubleClickUtils.isFastClick()) {
            showLimitDialog()
        }
    }

    private fun onBackClick(v: View) {
        if (DoubleClickUtils.isFastClick()) {
            finish()
        }
    }

    private fun onDescClick(v: View) {
        if (DoubleClickUtils.isFastClick()) {
            aiToolDescDialog.show()
        }
    }

    private fun onGuideClick(v: View) {
        if (DoubleClickUtils.isFastClick()) {
            aiToolGuideVideoDialog.show()
        }
    }

    /**
     * Each chip logs the tapped title, picks the mode's matching prompt text and hands it with its
     * example image to generateClickAction.
     */
    private fun onPromptChipOneClick(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            AnalyticsTracker.onEvent(
                "tools_aivideo_prompt_click",
                mapOf("prompt" to if (isSingleMode) getString(R.string.aivideo_single_prompt_title_1) else getString(R.string.aivideo_duo_prompt_title_1))
            )
            val text = if (isSingleMode) getString(R.string.aivideo_single_prompt_1) else getString(R.string.aivideo_duo_prompt_1)
            generateClickAction(text, R.drawable.aivideo_prompt_example_1)
        }
    }

    private fun onPromptChipTwoClick(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            AnalyticsTracker.onEvent(
                "tools_aivideo_prompt_click",
                mapOf("prompt" to if (isSingleMode) getString(R.string.aivideo_single_prompt_title_2) else getString(R.string.aivideo_duo_prompt_title_2))
            )
            val text = if (isSingleMode) getString(R.string.aivideo_single_prompt_2) else getString(R.string.aivideo_duo_prompt_2)
            generateClickAction(text, R.drawable.aivideo_prompt_example_2)
        }
    }

    private fun onPromptChipThreeClick(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            AnalyticsTracker.onEvent(
                "tools_aivideo_prompt_click",
                mapOf("prompt" to if (isSingleMode) getString(R.string.aivideo_single_prompt_title_3) else getString(R.string.aivideo_duo_prompt_title_3))
            )
            val text = if (isSingleMode) getString(R.string.aivideo_single_prompt_3) else getString(R.string.aivideo_duo_prompt_3)
            generateClickAction(text, R.drawable.aivideo_prompt_example_3)
        }
    }

    // Ask before replacing a prompt or image that the user has changed
    private fun generateClickAction(prompt: String, exampleRes: Int) {
        val current = binding.etPrompt.text.toString().trim()
        // Confirmation is needed in duo mode after a real pick, or when a non-blank prompt differs
        // from the chosen text and was edited. For example, an untouched preset being swapped for
        // another preset is replaced directly.
        if ((!isSingleMode && userPickedImage) || (current.isNotEmpty() && current != prompt && promptDirty)) {
            LogUtil.d(
                logTag,
                "\u663e\u793a\u786e\u8ba4\u5f39\u7a97 - \u7528\u6237\u624b\u52a8\u4fee\u6539\u4e86\u5185\u5bb9\u6216\u9009\u62e9\u4e86\u81ea\u5df1\u7684\u56fe\u7247"
            )
            showReplaceConfirm(prompt, exampleRes)
        } else {
            LogUtil.d(
                logTag,
                "\u76f4\u63a5\u8bbe\u7f6e\u9884\u8bbe\u6587\u672c - \u65e0\u9700\u786e\u8ba4"
            )
            setPresetPrompt(prompt)
            loadExampleImage(exampleRes)
        }
    }

    /**
     * Submission runs only when DoubleClickUtils.isFastClick() returns true.
     */
    private fun onGenerateClicked(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            submitGenerate()
        }
    }

    /**
     * Logs the generate events, checks the network, then starts single or duo cropping. Analytics
     * are sent before the network check, so they are recorded even when the request stops offline.
     */
    private fun submitGenerate() {
        AnalyticsTracker.onEvent(
            "aivideo_template_generate", mapOf(
                "templates" to (templateItem?.getIdentifier() ?: ""),
                "phototype" to (if (isSingleMode) 1 else 2).toString()
            )
        )
        AnalyticsTracker.onEvent("ratio_click", mapOf("ratio" to (selectedRatio?.eventName ?: "")))
        val prompt = binding.etPrompt.text.toString().trim()
        // Maps the trimmed prompt to the title of the preset it matches exactly; blank gives
        // "none" and anything else "custom".
        val promptType = if (prompt.isEmpty()) {
            "none"
        } else {
            when (prompt) {
                getString(R.string.aivideo_single_prompt_1) -> getString(R.string.aivideo_single_prompt_title_1)
                getString(R.string.aivideo_single_prompt_2) -> getString(R.string.aivideo_single_prompt_title_2)
                getString(R.string.aivideo_single_prompt_3) -> getString(R.string.aivideo_single_prompt_title_3)
                getString(R.string.aivideo_duo_prompt_1) -> getString(R.string.aivideo_duo_prompt_title_1)
                getString(R.string.aivideo_duo_prompt_2) -> getString(R.string.aivideo_duo_prompt_title_2)
                getString(R.string.aivideo_duo_prompt_3) -> getString(R.string.aivideo_duo_prompt_title_3)
                else -> "custom"
            }
        }
        AnalyticsTracker.onEvent(
            "tools_aivideo_generate_click", mapOf(
                "templates" to (templateItem?.getIdentifier() ?: ""),
                "type" to if (isSingleMode) "aivideo" else "transformation",
                "model" to if (binding.switchQuality.isChecked) "720p" else "360p",
                "homefrom" to if (templateItem?.extraObject?.category == 1402) "tools" else "main",
                "prompt" to promptType
            )
        )
        // Upload count for analytics: single mode reads singleImagePath, duo mode counts non-empty
        // paths in slots 1 and 2, giving 0 to 2.
        val uploadNum = if (isSingleMode) {
            if (!singleImagePath.isNullOrEmpty()) 1 else 0
        } else {
            listOf(imagePaths.get(1), imagePaths.get(2)).count { !it.isNullOrEmpty() }
        }
        val params = TemplateEventHelper.buildTemplateParams(templateItem)
        params["uploadNum"] = uploadNum.toString()
        // Falls back to "1:1" in the parameters when no ratio is selected.
        params["ratio"] = selectedRatio?.ratio ?: "1:1"
        params["resolution"] = if (!binding.switchQuality.isChecked) "360p" else "720p"
        val homeFrom = homeFrom
        if (homeFrom != null) {
            params["homefrom"] = homeFrom
        }
        TemplateEventHelper.logEvent("tools_generate_click", params)
        AnalyticsTracker.onEvent("tools_generate_click", params)

        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.show(this, getString(R.string.edit_network_err))
            return
        }

        pendingPath = null
        // Duo mode needs both slots filled; otherwise a retry toast is shown and nothing is
        // submitted.
        if (!isSingleMode) {
            if (!imagePaths.get(1).isNullOrEmpty() && !imagePaths.get(2).isNullOrEmpty()) {
                processDuoImages()
                return
            }
            singleImagePath = ""
            ToastUtils.show(this, getString(R.string.edit_try_again))
            return
        }
        processSingleImage()
    }

    /**
     * Writes the single crop file, then continues to the result step only when a non-empty path
     * came back; null or empty shows a retry toast.
     */
    private fun processSingleImage() {
        coroutineScope.launch {
            val path = awaitSingleCrop()
            LogUtil.d(logTag, "The cropped image4=$path")
            // Cleared before the check, so a failed crop never leaves the previous path behind.
            singleImagePath = ""
            if (path.isNullOrEmpty()) {
                ToastUtils.show(this@AiToolVideoHugActivity, getString(R.string.edit_try_again))
                return@launch
            }
            singleImagePath = path
            jumpToResult()
        }
    }

    /**
     * Runs the single path provider in a new main-scope coroutine and resumes with its path, or
     * with null when no provider is set.
     */
    private suspend fun awaitSingleCrop(): String? = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { }
        coroutineScope.launch {
            continuation.resume(previewPathProvider?.invoke())
        }
    }

    /**
     * Crops the left then the right image in order behind a loading dialog. Only when both paths
     * are non-empty are they stored and the flow continues; the dialog is dismissed in every
     * failing case, including exceptions.
     */
    private fun processDuoImages() {
        coroutineScope.launch {
            showLoadingDialog()
            try {
                val leftPath = awaitDuoCrop(1)
                val rightPath = awaitDuoCrop(2)

                if (!leftPath.isNullOrEmpty() && !rightPath.isNullOrEmpty()) {
                    duoImagePaths.put(1, leftPath)
                    duoImagePaths.put(2, rightPath)
                    jumpToResult()
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show(this@AiToolVideoHugActivity, getString(R.string.edit_try_again))
                }
            } catch (e: Exception) {
                dismissLoadingDialog()
                LogUtil.e(logTag, "Error processing duo images", e)
                ToastUtils.show(this@AiToolVideoHugActivity, getString(R.string.edit_try_again))
            }
        }
    }

    /**
     * Same as awaitSingleCrop for the given duo slot's path provider; a slot without one resumes
     * with null.
     */
    private suspend fun awaitDuoCrop(slot: Int): String? = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { }
        coroutineScope.launch {
            continuation.resume(pathProviders.get(slot)?.invoke())
        }
    }

    /**
     * Non-VIP users see an interstitial whose callback uses a free generation and submits; VIP
     * users submit at once.
     */
    private fun jumpToResult() {
        LogUtil.d(logTag, "jump. image=$singleImagePath")
        if (!AppConfig.isVip(false)) {
            showInterstitalAd { jumpTask() }
        } else {
            submitTask.run()
        }
    }

    /**
     * Consumes a free use before routing, only on the ad path taken by non-VIP users.
     */
    private fun jumpTask() {
        freeTimesManager.consume()
        submitTask.run()
    }

    /**
     * Yes applies the preset prompt and example image; the other buttons do nothing.
     */
    private fun showReplaceConfirm(prompt: String, exampleRes: Int) {
        val dialog = ConfirmDialog(getString(R.string.aivideo_replace_prompt_confirm), this)
        dialog.setListener(object : AdDialog.AdDialogListener {
            override fun onPositive() {
                setPresetPrompt(prompt)
                loadExampleImage(exampleRes)
            }

            override fun onNegative() {}

            override fun onExtra() {}

            override fun onDismiss() {}
        })
        dialog.show()
        dialog.setPositiveText(getString(CommonR.string.dialog_confirm))
        dialog.setNegativeText(getString(CommonR.string.dialog_cancel))
    }

    /**
     * Only a confirm clears the prompt; cancel and dismiss leave it as is.
     */
    private fun showClearPromptDialog() {
        val dialog = ConfirmDialog(getString(R.string.edit_common_prompt_detect), this)
        dialog.setListener(object : AdDialog.AdDialogListener {
            override fun onPositive() {
                clearPrompt()
            }

            override fun onNegative() {}

            override fun onExtra() {}

            override fun onDismiss() {}
        })
        dialog.show()
        dialog.setPositiveText(getString(CommonR.string.dialog_confirm))
        dialog.setNegativeText(getString(CommonR.string.dialog_cancel))
    }

    /**
     * setText runs the watcher first, which can set promptDirty; resetting promptText and
     * promptDirty afterwards leaves the cleared prompt marked as unedited.
     */
    private fun clearPrompt() {
        binding.etPrompt.setText("")
        promptText = ""
        promptDirty = false
    }

    /**
     * The watcher runs inside setText while promptText still holds the old preset and may set
     * promptDirty; the two assignments after it make this preset the new baseline.
     */
    private fun setPresetPrompt(prompt: String) {
        binding.etPrompt.apply {
            setText(prompt)
            setSelection(prompt.length)
        }
        promptText = prompt
        promptDirty = false
        LogUtil.d(logTag, "设置预设prompt文本: $prompt")
    }

    /**
     * Out-of-free-uses dialog whose confirm opens the subscribe page; the button texts and
     * background are set after show().
     */
    private fun showLimitDialog() {
        LimitedPopupDialog(
            getString(R.string.edit_v600_template_card_msg2),
            "120", this, "121"
        ).apply {
            listener = (object : AdDialog.AdDialogListener {
                override fun onDismiss() {
                }

                override fun onExtra() {}

                override fun onPositive() {
                    openSubscribe()
                }

                override fun onNegative() {}

            })
            AnalyticsTracker.onEvent("aivideo_limitedpop_show")

            show()

            setConfirmText(getString(R.string.edit_common_insufficient_1))
            setButtonBackground(R.drawable.edit_ai_template_btn_three_bg)
            setCancelText(getString(R.string.edit_v600_template_card_btn_text4))
        }
    }

    /**
     * Opens the subscription page, tagging the source with the template identifier, or with an
     * empty one when there is no template.
     */
    private fun openSubscribe() {
        val postcard = ActivityRouter.getInstance().build("/other/subscribe")
            .withString("open_from", "ai_video_${templateItem?.getIdentifier() ?: ""}")
        ActivityRouter.navigate(postcard, this)
    }

    /**
     * True only for templates that are not frame-based and that supportMultiImages reports true
     * for.
     */
    private fun hasPresetImages(): Boolean {
        return !isSingleSourceTemplate() && templateItem.supportMultiImages()
    }

    private fun isSingleSourceTemplate(): Boolean {
        return templateItem.isFrameAiVideo()
    }

    /**
     * Plays the expand animation; when it ends the guide icon is shown, isLoading becomes true and
     * the callback draws the crop view.
     */
    private fun expandImages(runnable: Runnable?) {
        val b = binding
        animateExpandImages(Runnable {
            b.ivGuide.visibility = View.VISIBLE
            isLoading = true
            runnable?.run()
        })
    }

    /**
     * Plays the collapse animation; when it ends isLoading is reset and the optional callback
     * runs.
     */
    private fun showCropLoading(callback: Runnable? = null) {
        binding.ivGuide.visibility = View.VISIBLE
        animateCollapseImages(Runnable { onLoadingHidden(callback) })
    }

    private fun onLoadingHidden(callback: Runnable?) {
        isLoading = false
        callback?.run()
    }

    /**
     * Colors the count before the slash and the slash with the limit after it; "150/2000" puts
     * indices 0 to 3 in the count color and 3 to 8 in the hint color.
     */
    private fun buildCounterText(length: Int, isOverLimit: Boolean): CharSequence {
        val text = "$length/2000"
        val slashIndex = text.indexOf('/')

        if (slashIndex == -1) {
            return text
        }

        val spannable = SpannableString(text)
        // Over the limit the count turns red; otherwise it uses the normal count color.
        val mainColor = if (isOverLimit) {
            Color.parseColor("#F21919")
        } else {
            ContextCompat.getColor(this, R.color.aiphoto_char_count)
        }
        val slashColor = ContextCompat.getColor(this, R.color.aiphoto_prompt_hint_color)

        // Color the count on the left side of the slash
        spannable.setSpan(
            ForegroundColorSpan(mainColor),
            0,
            slashIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Color the slash and the limit after it
        spannable.setSpan(
            ForegroundColorSpan(slashColor),
            slashIndex,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    private fun animateExpandImages(onEnd: Runnable?) {
        animateCards(true, onEnd)
    }

    private fun animateCollapseImages(onEnd: Runnable?) {
        animateCards(false, onEnd)
    }

    /**
     * Picks the parent, card and bottom spacer for the template type and animates the spacer over
     * 450 ms. Every branch uses the same image area height, so only the spacer changes size.
     */
    private fun animateCards(expand: Boolean, onEnd: Runnable?) {
        val height: Int
        val parent: View
        val card: View
        val space: View
        if (isSingleSourceTemplate()) {
            height = ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.image_area_height)
            parent = binding.llSingleImage
            card = binding.flSingleImage
            space = binding.singleBottomSpace
        } else if (hasPresetImages()) {
            height = if (binding.tvDuoTab.isSelected) {
                ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.image_area_height)
            } else {
                ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.image_area_height)
            }
            parent = binding.clImages
            card = binding.clImages
            space = binding.multiBottomSpace
        } else {
            height = ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.image_area_height)
            parent = binding.llSingleImage
            card = binding.flSingleImage
            space = binding.singleBottomSpace
        }
        val baseSpace = ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.bottom_space_height)
        val extraSpace = ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.bottom_space_extra)

        // Expanding runs progress from 0 to 1 and collapsing from 1 to 0, so the spacer grows or
        // shrinks by the extra amount.
        val anim = if (expand) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        anim.duration = 450L
        anim.addUpdateListener {
            updateAnimationFrame(card, height, space, baseSpace, extraSpace, parent, it)
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd?.run()
            }
        })
        anim.start()
    }

    /**
     * Pins the card height and sizes the spacer as base plus progress times extra; with a base of
     * 40, extra of 100 and progress 0.5 it is 90 px. The spacer must be a Space, or the cast
     * throws.
     */
    private fun updateAnimationFrame(
        card: View,
        height: Int,
        space: View,
        baseSpace: Int,
        extraSpace: Int,
        parent: View,
        animation: ValueAnimator
    ) {
        val progress = animation.animatedValue as Float

        card.layoutParams.height = height
        (space as Space).layoutParams.height = baseSpace + (progress * extraSpace).toInt()

        parent.requestLayout()
    }

    /**
     * Refreshes the generate button and the quality label for the new switch state.
     */
    private fun onQualitySwitchChanged(v: CompoundButton, isChecked: Boolean) {
        updateVipButton()
        updateQualityText(isChecked)
    }

    /**
     * In duo mode, replaces both duo images with the chip's example drawable, which is written to
     * a cache JPEG and loaded into slot 1 as a non-user image; single mode ignores the call.
     */
    private fun loadExampleImage(resId: Int) {
        // Check if it's single graph mode
        if (isSingleMode) {
            LogUtil.d(logTag, "\u5355\u56fe\u6a21\u5f0f\u4e0b\u4e0d\u52a0\u8f7d\u793a\u4f8b\u56fe\u7247")
            return
        }

        // In dual-map mode, clear the current dual map and then load the image
        clearDuoImages()

        coroutineScope.launch(Dispatchers.IO) {
            try {
                // Step 1: Convert the drawable resource into a bitmap
                val drawable: Drawable = resources.getDrawable(resId, null)
                val bitmap: Bitmap
                if (drawable is BitmapDrawable) {
                    // If it's already BitmapDrawable, bitmap can be obtained directly
                    bitmap = drawable.bitmap
                } else {
                    // Other types of Drawable need to be drawn into bitmap
                    bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                }

                // Step 2: Create a temporary file and save the bitmap
                val tempFile = createTempImageFile()
                // JPEG at quality 90, with the stream closed by use even if compress fails.
                FileOutputStream(tempFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                }

                // Update for main thread UI
                withContext(Dispatchers.Main) {
                    // Triggering image selection logic (Slot 1)
                    currentSlot = 1
                    // The view work must run on the main thread; userPickedImage is then cleared
                    // so an example never counts as the user's own image.
                    applyPickedImage(tempFile.absolutePath, false)
                    userPickedImage = false
                }
            } catch (e: Exception) {
                LogUtil.e(logTag, "Failed to load example image", e)
            }
        }
    }

    /**
     * Names the file by the current millisecond in cacheDir, so successive examples normally get
     * distinct files.
     */
    private fun createTempImageFile(): File {
        val fileName = "example_image_" + System.currentTimeMillis() + ".jpg"
        return File(cacheDir, fileName)
    }

    /**
     * Resets slots 1 and 2: paths, replace buttons and placeholders are hidden, their crop views
     * are removed and their bitmaps recycled, and all per-slot crop state is nulled.
     */
    private fun clearDuoImages() {
        LogUtil.d(logTag, "\u6e05\u7a7a\u53cc\u56fe\u6a21\u5f0f\u4e0b\u7684\u6240\u6709\u56fe\u7247")

        // Clear path data for two picture positions (Slot 1 and Slot 2)
        imagePaths.put(1, null)
        imagePaths.put(2, null)
        imageCheckViews.get(1)?.visibility = View.GONE
        imageCheckViews.get(2)?.visibility = View.GONE
        emptySlotViews.get(1)?.visibility = View.GONE
        emptySlotViews.get(2)?.visibility = View.GONE

        // Remove image views from container
        cropContainers.get(1)?.removeAllViews()
        cropContainers.get(2)?.removeAllViews()

        // Clean crop-related data
        cropViews.get(1)?.let { view ->
            (view.tag as Bitmap?)?.recycle()
            view.tag = null
        }
        cropViews.get(2)?.let { view ->
            (view.tag as Bitmap?)?.recycle()
            view.tag = null
        }

        // Entries are set to null rather than removed; the ratio callbacks then skip these slots,
        // and openDuoCrop loads no coordinates for them.
        cropViews.put(1, null)
        cropViews.put(2, null)
        cropCoordinates.put(1, null)
        cropCoordinates.put(2, null)
        cropCallbacks.put(1, null)
        cropCallbacks.put(2, null)

        // Reset state
        isDuoMode = true
        // After an earlier expand, plays the collapse animation so the next image pick expands
        // again.
        if (isLoading) {
            showCropLoading()
        }
        updatePriceText()
    }

    /**
     * Horizontal ratio list: the first item gets the edge padding on its left and the others the
     * item spacing, and only the last item gets right padding, equal to the edge padding.
     */
    private fun setupRatioRecycler(recycler: RecyclerView) {
        recycler.adapter = ratioAdapter
        recycler.layoutManager = FixBugLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        val itemSpace = ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.ratio_item_spacing)
        val edgeSpace = ContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.ratio_list_padding)
        recycler.addItemDecoration(
            recycler.createEdgeOffsetDecoration { outRect, isStart, isEnd ->
                outRect.left = if (isStart) edgeSpace else itemSpace
                outRect.right = if (isEnd) edgeSpace else 0
            }
        )
    }

    /**
     * Downloads the template's preset image, if any, through Glide and loads it into slot 3 on the
     * main thread as a non-user image; failures are only printed.
     */
    private fun loadPresetImage() {
        val url = templateItem.presetUrl()
        LogUtil.d(logTag, "preset image url: $url")
        if (!url.isNullOrEmpty()) {
            coroutineScope.launch(Dispatchers.IO) {
                try {
                    val file = Glide.with(this@AiToolVideoHugActivity)
                        .downloadOnly()
                        .load(url)
                        .submit()
                        .get()
                    if (file.exists()) {
                        LogUtil.d(logTag, "preset cached image: ${file.absolutePath}")
                        withContext(Dispatchers.Main) {
                            currentSlot = 3
                            applyPickedImage(file.absolutePath, false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
