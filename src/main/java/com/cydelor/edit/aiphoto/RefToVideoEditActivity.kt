/*
 * Runs the edit page where the user fills reference image slots, picks an output ratio and an
 * optional style, writes a prompt, and then starts a generation task on another route. Slots are
 * plain integers. Slots 1 and 2 belong to the two-image layout and slot 3 to the single-image
 * layout, and every per-slot SparseArray below is keyed the same way. A style fills slots 2 and 3
 * with images that Glide downloads and caches to files. presetImagePaths, userChosenFlags,
 * autoFilledIndices and manualIndices record whether a slot holds such a preset or the user's own
 * picture. Pickers and the crop page return through onActivityResult without saying which slot
 * they serve, so pendingImageIndex must be set before either is opened. On generate, processImages
 * crops each used slot to a file on the IO dispatcher. jumpToNext then passes free users through a
 * reward ad, and goNextRunnable builds the task parameters and navigates.
 */
package com.cydelor.edit.aiphoto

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
import android.text.Spannable
import android.text.SpannableString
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.forEach
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import app.edit.binding.EditPanelBinding
import app.editor.effect.ImageRatio
import ratio.toIdentifier
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.FreeTimesManager
import com.cydelor.base.getIdentifier
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.EffectTpl
import com.cydelor.base.bean.RefToVideoStyleItem
import com.cydelor.base.bean.RefToVideoTaskItem
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.ImagePreviewDialog
import com.cydelor.base.dialog.LimitedPopupDialog
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.engine.createItemOffsetDecoration
import com.cydelor.base.manager.RefToVideoStylesManager
import com.cydelor.base.util.navigate
import com.cydelor.base.utils.RefToVideoCacheManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils as NetworkUtil
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes
import com.cydelor.edit.adapter.ExampleType
import com.cydelor.edit.widget.RefToImageAddImageWidget
import dialog.ConfirmDialog
import edit.ui.list.EffectTplAdapter
import edit.ui.list.ExampleIconAdapter
import edit.ui.list.RatioAdapter
import gallery.GalleryConfig
import gallery.GalleryLauncher
import guide.DrawableIds
import guide.RawIds
import guide.StringIds
import imaging.BitmapLoader
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import listener.AudioPickListener
import com.cydelor.common.utils.ToastUtils as ToastUtil

/**
 * 参考图生成视频编辑页
 *
 * 选择参考图片、比例与提示词，并携带参数跳转到生成任务页
 */
class RefToVideoEditActivity : AiPhotoRewardAdActivity(), AudioPickListener {

    /**
     * Members required by AiPhotoRewardAdActivity; logTag is also the tag used by most LogUtil
     * calls in this class.
     */
    override val sceneKey: String = "39"
    override val logTag: String = "AiPhotoVideoHugPage"
    override fun getRoutePath(): String = "/edit/aiphoto_ref_to_video_original"

    /**
     * Inflated on first access. onCreate reaches setContentView only after templateItem has been
     * checked, so a page that finishes early never touches it there.
     */
    private val binding by lazy { EditPanelBinding.inflate(layoutInflater) }

    /**
     * Written by the single and two-image mode handlers together with the type given to
     * exampleIconAdapter.
     */
    private var exampleType: ExampleType? = null
    private var exampleTitle: String? = null

    //prompt
    private var promptText = ""
    /**
     * True only while setPresetPrompt writes into the prompt field, so the TextWatcher does not
     * treat that write as a user edit and drop the selected style.
     */
    private var isPromptUpdating = false
    /**
     * Set to true when the user edits away from a preset prompt, and to false after a preset
     * prompt is applied or the prompt is cleared.
     */
    private var isPromptDefault = true
    /**
     * Set in onImageSelected only for picks flagged as user-selected; template preset loads pass
     * false and leave it unchanged.
     */
    private var isUserImageSelected = false

    private val exampleIconAdapter = ExampleIconAdapter()
    private var templateItem: TemplateItem? = null
    /**
     * Read once from the launching intent, then copied into analytics events and into the extras
     * of the next page.
     */
    private val homeFrom by lazy { intent.getStringExtra("key_home_from") }

    /**
     * Slot to path of an image the user picked or one moved between modes. clearSlot stores null
     * instead of removing the key, so every check uses isNullOrEmpty.
     */
    private val imagePaths = SparseArray<String?>()
    /**
     * Filled by processImages on each generate, with null for each slot that was skipped.
     */
    private val resolvedImagePaths = SparseArray<String?>()  // 生成前处理（裁剪）后的图片路径
    /**
     * Cropped files in slot order, rebuilt on every generate and copied into the list handed to
     * the task page.
     */
    private val processedPaths = ArrayList<String>()

    /**
     * Per-slot view lookups, all filled in initViews. Slot 3 has no placeholder and no two-image
     * container, and slots 1 and 2 have no single container, so those lookups return null and the
     * safe calls skip them.
     */
    private val imageViews = SparseArray<ImageView>()
    private val singleImageContainers = SparseArray<FrameLayout>() // 单图模式的图片容器
    private val replaceButtons = SparseArray<View>()
    private val imageCardViews = SparseArray<View>()
    private val deleteButtons = SparseArray<View>()
    private val labelViews = SparseArray<TextView>()
    private val duoImageContainers = SparseArray<FrameLayout>() // 双图模式的图片容器
    private val duoPlaceholders = SparseArray<View>()
    /**
     * Slot that the next picker result, crop result or onImageSelected call applies to. Defaults
     * to 0, which onImageSelected ignores.
     */
    private var pendingImageIndex = 0
    private val freeTimesManager = FreeTimesManager()
    /**
     * Kept so that a new over-limit toast can cancel the one still on screen.
     */
    private var toast: Toast? = null
    private val imagePreviewView by lazy { ImagePreviewDialog() }

    private val stitch by lazy { StitchAlgorithm(this) }
    private var jumpImagePath: String? = null
    private var taskImagePath: String? = null
    private var needsRefresh = true

    /**
     * Runs the preset downloads, last-frame retries and image processing; cancelled in onDestroy
     * so they stop with the page.
     */
    private val coroutineScope = MainScope()
    /**
     * Changed only by ratio list clicks and initViews. Widgets inflated while it is null use the
     * free ratio, and analytics and task params fall back to "1:1".
     */
    private var selectedRatio: ImageRatio? = null

    /**
     * Each slot's widget and a lambda that crops that slot's image using the widget's current crop
     * rectangle. clearImageWidget nulls both entries together, so a getter never outlives its
     * widget.
     */
    private val imageWidgets = SparseArray<RefToImageAddImageWidget?>()
    private val cropImageGetters = SparseArray<(() -> String)?>()

    /**
     * Preset loads in flight per slot, kept so unloadGlideTarget can cancel one with Glide.clear
     * before another starts.
     */
    private val glideTargets = SparseArray<CustomTarget<Drawable>>()
    /**
     * Non-blank reference URLs of the current style. getPresetPath maps index 0 to slot 2 and
     * index 1 to slot 3.
     */
    private var presetPaths: List<String> = emptyList()
    /**
     * Despite its name, set to true in loadSlotImage once a style image has been cached and shown
     * in a slot, and removed in resetSlotStatic. Most checks treat it, together with imagePaths,
     * as meaning the slot has content.
     */
    private val userChosenFlags = SparseBooleanArray()
    /**
     * Cached file of the style image shown in a slot; cacheDelete removes it on reset and in
     * onDestroy.
     */
    private val presetImagePaths = SparseArray<String>() // 每个槽的“预设路径”

    /**
     * Slots where the user replaced or removed a style image. loadSlotImage refuses to refill them
     * until applyStylePreset clears the set.
     */
    private val autoFilledIndices = mutableSetOf<Int>()
    /**
     * True only while clearSlotFlagsAndHide runs clearSlot, which turns off clearSlot's preset
     * reload and template reset.
     */
    private var isRestoringSlot = false

    /**
     * Five fixed ratios. Each item's ratio string is what getCurrentRatioKey matches against and
     * what is sent as outputRatio.
     */
    private val ratioAdapter by lazy {
        RatioAdapter(
            listOf(
                ImageRatio("9:16", EditResourceIds.icRatio916, Pair(16, 9), selectedDrawable = EditResourceIds.icRatio916Selected),
                ImageRatio("3:4", EditResourceIds.icRatio34, Pair(4, 3), selectedDrawable = EditResourceIds.icRatio34Selected),
                ImageRatio("1:1", EditResourceIds.icRatio11, Pair(10, 10), selectedDrawable = EditResourceIds.icRatio11Selected),
                ImageRatio("4:3", EditResourceIds.icRatio43, Pair(3, 4), selectedDrawable = EditResourceIds.icRatio43Selected),
                ImageRatio("16:9", EditResourceIds.icRatio169, Pair(9, 16), selectedDrawable = EditResourceIds.icRatio169Selected)
            )
        ).apply {
            // Only stores the choice. Widgets already shown keep their ratio, and only later
            // inflations and the task params use the new one.
            setOnItemClickListener { ratio -> selectedRatio = ratio }
        }
    }

    /**
     * Completed once by loadLastFrame, with the cached file path or with null when there is no URL
     * or every attempt failed.
     */
    private val lastFrameFlow = CompletableDeferred<String?>()
    private var promptSpace = 0
    /**
     * Becomes true after showLoadingThen's animation ends and false when showLoadingOverlay's
     * animation ends. While true, onImageSelected shows images at once, and clearing slot 1 or 2
     * starts the overlay.
     */
    private var isPresetLoading = false
    /**
     * Set by loadLastFrame when the template has no last-frame URL; getCurrentRatioKey then
     * returns the first ratio in the list.
     */
    private var noLastFrameConfigured = false
    /**
     * Starts true, but initViews performs a click on the two-image button, so the page opens in
     * two-image mode.
     */
    private var isSingleMode = true

    /**
     * Tapping a style goes through updateUploadPhotoWithStyles; the position is an index into the
     * flat list built by convertToEffectTpls.
     */
    private val refToVideoStyleAdapter by lazy {
        EffectTplAdapter().apply {
            setItemClickListener { tpl, position -> updateUploadPhotoWithStyles(tpl, position) }
        }
    }

    /**
     * Style currently applied. The index plus one becomes the analytics prompt label, and -1 means
     * no style ("custom").
     */
    private var selectedEffectTpl: EffectTpl? = null
    private var selectedStyleIndex = -1
    private var lastSelectedPath: String? = null

    /**
     * Slots 2 and 3 that the user filled through the picker; clearSlot removes the slot again.
     */
    private val manualIndices = mutableSetOf<Int>()
    /**
     * Prevents a second apply-preset dialog from opening while one is shown.
     */
    private var isStyleDialogShowing = false
    /**
     * Last applied style list; the example of its first item's first template is what the task
     * page receives.
     */
    private var styleItems: List<RefToVideoStyleItem> = emptyList()
    /**
     * Set while the refetch in fetchExampleIfEmptyThenGoNext is in flight, so repeated generate
     * taps cannot start a second one.
     */
    private var isFetchingExample = false

    /**
     * Created in initViews; the guide dialog is replaced on every mode switch.
     */
    private lateinit var aiToolDescDialog: AiGuideTipDialog
    private lateinit var aiToolGuideVideoDialog: AiToolGuideDialog

    /**
     * Last keyboard height and visibility seen by the global layout listener; they are compared on
     * each layout pass.
     */
    private var keypadHeight = 0
    private var wasKeyboardVisible = false

    /**
     * Order matters: loadLastFrame runs before initViews because getCurrentRatioKey, called from
     * initViews, reads the noLastFrameConfigured flag it may set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        templateItem = intent.getParcelableExtra("key_mv_entry_info")
        // Forced before the null check; the safe-call chain skips it when either the item or its
        // extraObject is null.
        templateItem?.extraObject?.effectsType = "7121"
        if (templateItem == null) {
            finish(); return
        }
        // Only reached with a non-null templateItem, which the !! uses below depend on.
        setContentView(binding.root)

        loadLastFrame()
        initViews()
        setupStyleList()

        // The style title and list stay hidden until getStylesDataAndUpdateUI has data to show.
        setStyleSectionVisible(false)

        getStylesDataAndUpdateUI(this)

        // Spaces in the group name become underscores, and "none" is used when it is null. For
        // example, group "Hug Video" with resId 12 gives "Hug_Video_12".
        val template = "${templateItem!!.groupName?.replace(" ", "_") ?: "none"}_${templateItem!!.resId}"
        // homefrom is "tools" only when the category equals 1402; any other value, including a
        // null extraObject, gives "main".
        AnalyticsTracker.onEvent(
            "tools_edit_show",
            hashMapOf(
                "templates" to template,
                "homefrom" to if (templateItem!!.extraObject?.category != 1402) "main" else "tools"
            )
        )
        // The shared template params get homefrom overridden by the intent extra when one was
        // passed, and the same map goes to both loggers.
        val event = TemplateEventHelper.buildTemplateParams(templateItem)
        homeFrom?.let {
            event["homefrom"] = it
        }
        TemplateEventHelper.logEvent("tools_preview_show", event)
        AnalyticsTracker.onEvent("tools_preview_show", event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops preset and last-frame downloads and any image processing
        // still running.
        coroutineScope.cancel()
        imageWidgets.clear()
        cropImageGetters.clear()
        // Clean up preset paths
        presetImagePaths.forEach { _, path ->
            cacheDelete(path)
        }
        // Files are deleted first, then the maps are cleared, so no cached preset path is lost
        // before its file is removed.
        presetImagePaths.clear()
        userChosenFlags.clear()
        // Dismiss any active dialogs to prevent window leak
        if (::aiToolGuideVideoDialog.isInitialized) {
            // Guarded because onCreate can finish before initViews creates the dialog.
            aiToolGuideVideoDialog.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // VIP state and remaining free times are read again on every resume, so coming back from
        // another page updates which listener the button carries.
        refreshGenerateButton()
    }

    /**
     * Chooses the button's listener and enabled state. Non-VIP users with free times left and VIP
     * users get generateClickListener. Non-VIP users with none left get limitedClickListener,
     * which opens the limited popup. Enabling needs a non-blank prompt plus slot 3 in single mode
     * or slot 1 in two-image mode. Only imagePaths counts here, so a slot that shows only a style
     * image does not enable the button.
     */
    private fun refreshGenerateButton() {
        if (!AppSettings2.isVipOrDebug(false)) {
            val remaining = freeTimesManager.getRemainingTimes()
            LogUtil.d(logTag, "freeTimes remain: $remaining")
            if (remaining > 0) {
                binding.generateButton.setOnClickListener(generateClickListener)
            } else {
                binding.generateButton.setOnClickListener(limitedClickListener)
            }
        } else {
            binding.generateButton.setOnClickListener(generateClickListener)
            binding.tipText.visibility = View.GONE
        }
        // Trimmed, so a prompt of only spaces keeps the button disabled.
        val hasPrompt = binding.etPrompt.text.toString().trim().isNotEmpty()
        if (isSingleMode) {
            val hasImage = !imagePaths.get(3).isNullOrEmpty()
            binding.generateButton.isEnabled = hasImage && hasPrompt
        } else {
            val hasImage1 = !imagePaths.get(1).isNullOrEmpty()
            val hasBothImages = !imagePaths.get(1).isNullOrEmpty() && !imagePaths.get(2).isNullOrEmpty()
            // hasBothImages implies hasImage1, so in two-image mode the result depends only on
            // slot 1 and the prompt.
            binding.generateButton.isEnabled = (hasBothImages || hasImage1) && hasPrompt
        }
    }

    /**
     * Horizontal style list. SpacingDecoration gives inner gaps but no outer margin at either end.
     */
    private fun setupStyleList() {
        binding.recyclerViewTwo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerViewTwo.adapter = refToVideoStyleAdapter
        val itemMargin = binding.recyclerViewTwo.resources.getDimensionPixelSize(DimenRes.itemSpacing)
        binding.recyclerViewTwo.addItemDecoration(SpacingDecoration(itemMargin))
    }

    /**
     * Shows a non-empty, still-valid cache at once and then always asks the network. A network
     * error hides the section only when no cache was shown. A successful but empty reply hides it
     * even when a cache was shown.
     */
    private fun getStylesDataAndUpdateUI(context: Context) {
        val cached = RefToVideoCacheManager.getStyleList(context)
        val hasCache = !cached.isNullOrEmpty() && RefToVideoCacheManager.isCacheValid(context)
        if (hasCache) {
            // runOnUiThread runs the block at once when it is already on the main thread, as it is
            // here in onCreate.
            runOnUiThread { applyStyleItems(cached!!) }
        }
        RefToVideoStylesManager.instance.requestRefToImageStyleList(context,
            { error ->
                LogUtil.e(logTag, "requestRefToImageStyleList failed: $error")
                if (!hasCache) {
                    runOnUiThread { setStyleSectionVisible(false) }
                }
            },
            { styles ->
                runOnUiThread {
                    if (styles.isNotEmpty()) applyStyleItems(styles)
                    else {
                        setStyleSectionVisible(false)
                    }
                }
            }
        )
    }

    /**
     * Replaces the whole adapter list and drops the current selection, because positions from the
     * old list no longer point at the same templates.
     */
    private fun applyStyleItems(styleList: List<RefToVideoStyleItem>) {
        styleItems = styleList
        val effectTpls = convertToEffectTpls(styleList)
        refToVideoStyleAdapter.tplList = effectTpls.toMutableList()
        refToVideoStyleAdapter.notifyDataSetChanged()
        resetSelectedTemplate()
        setStyleSectionVisible(effectTpls.isNotEmpty())
    }

    /**
     * Concatenates each style's templates in order and skips null lists. Styles holding 2 and 3
     * templates give five items, and their positions 0 to 4 are the indices passed to click
     * handlers.
     */
    private fun convertToEffectTpls(styles: List<RefToVideoStyleItem>): List<EffectTpl> {
        val list = ArrayList<EffectTpl>()
        for (style in styles) {
            list.addAll(style.effectTplList ?: emptyList())
        }
        return list
    }

    /**
     * The title and the list always share one visibility.
     */
    private fun setStyleSectionVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.textFive.visibility = visibility
        binding.recyclerViewTwo.visibility = visibility
    }

    private fun isSingleImageTemplate(): Boolean {
        // The result decides, in initViews, whether the ratio selection comes from the template.
        return templateItem.isFrameAiVideo()
    }

    /**
     * Item offsets for the style list. With 3 items and a margin of 8, item 0 gets 0/8, item 1
     * gets 8/8 and item 2 gets 8/0. A missing adapter gives a last position of -1, which no item
     * matches.
     */
    private class SpacingDecoration(private val itemMargin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val lastPosition = parent.adapter?.itemCount?.minus(1) ?: -1
            outRect.left = if (position == 0) 0 else itemMargin
            outRect.right = if (position == lastPosition) 0 else itemMargin
        }
    }

    private fun initViews() {
        aiToolDescDialog = createAiToolDescDialog(this)
        aiToolGuideVideoDialog = createAiToolGuideDialog()

        binding.apply {
            // 调整状态栏占位高度
            if (getStatusBarHeightNotch() != Const.STATUS_HEIGHT_DEFAULT?.toInt()) {
                // The placeholder is resized only when the notch-aware height differs from the
                // default constant.
                statusBarView.layoutParams.height = getStatusBarHeightNotch()
            }

            // 布局完成后计算 promptSpace
            root.postRunnable {
                // Read inside the posted block, after layout has given the views positions.
                promptSpace = relativeLayout.top - linearTwo.bottom
                LogUtil.d(logTag, "Space: $promptSpace")
            }
            ivBack.applyPressFeedback().setOnClickListener {
                // This handler, like every click handler here, acts only when
                // DoubleClickUtils.isFastClick() returns true.
                if (DoubleClickUtils.isFastClick()) {
                    finish()
                }
            }
            appTextOne.setOnClickListener {
                if (DoubleClickUtils.isFastClick()) {
                    aiToolGuideVideoDialog.show()
                }
            }
            textNine.setOnClickListener {
                if (DoubleClickUtils.isFastClick()) {
                    aiToolDescDialog.show()
                }
            }

            // Wires views to slot numbers: 1 and 2 for the two-image layout, 3 for the single one.
            // imageNine and imageTen serve as both card and placeholder for slots 1 and 2, so
            // hiding one hides the other.
            imageCardViews.put(1, imageNine)
            imageCardViews.put(2, imageTen)
            imageCardViews.put(3, imageEleven)

            duoImageContainers.put(1, frameEight)
            duoImageContainers.put(2, frameNine)
            singleImageContainers.put(3, frameTen)

            duoPlaceholders.put(1, imageNine)
            duoPlaceholders.put(2, imageTen)

            replaceButtons.put(1, imageThirteen)
            replaceButtons.put(2, imageFourteen)
            replaceButtons.put(3, imageFifteen)

            deleteButtons.put(1, imageFour)
            deleteButtons.put(2, imageFive)
            deleteButtons.put(3, imageSix)

            labelViews.put(1, textSix)
            labelViews.put(2, textSeven)
            labelViews.put(3, textTen)

            // 更换图片
            replaceButtons.forEach { slot, view ->
                view.applyPressFeedback().setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        // Replace always opens the picker, whether or not the slot already has an
                        // image.
                        openImagePicker(slot)
                    }
                }
            }

            // 图片点击：无图时选图，有图时裁剪
            imageCardViews.forEach { slot, view ->
                view.applyPressFeedback().setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        val hasPath = !imagePaths.get(slot).isNullOrEmpty()
                        // A slot that shows only a style image (flag set, no path) counts as
                        // filled, so tapping it opens the crop page on the cached preset file.
                        val hasPreset = userChosenFlags.get(slot, false)
                        if (!hasPath && !hasPreset) {
                            openImagePicker(slot)
                            return@setOnClickListener
                        }
                        openCropPage(slot)
                    }
                }
            }

            // 删除按钮
            deleteButtons.forEach { slot, view ->
                view.applyPressFeedback().setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        // Goes through clearSlot, which may restore the style image for slots 2
                        // and 3.
                        clearSlot(slot)
                    }
                }
            }

            // 点击加号 跳系统相册
            listOf(
                cardOne to 1,
                cardTwo to 2,
                cardThree to 3,
            ).forEach { (card, index) ->
                card.setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        // The plus cards always open the picker for their slot.
                        openImagePicker(index)
                    }
                }
            }

            singleImageContainers.forEach { slot, container ->
                container.applyPressFeedback().setOnClickListener {
                    if (DoubleClickUtils.isFastClick()) {
                        // Same rule as the cards above: pick when empty, crop when there is a path
                        // or a style image.
                        val hasPath = !imagePaths.get(slot).isNullOrEmpty()
                        val hasPreset = userChosenFlags.get(slot, false)
                        if (!hasPath && !hasPreset) {
                            openImagePicker(slot)
                        } else {
                            openCropPage(slot)
                        }
                    }
                }
            }

            // 比例来自模板时按模板比例选中，否则使用列表当前选中项
            selectedRatio = if (isSingleImageTemplate()) {
                // A template ratio key that matches none of the five items gives null here, and
                // widgets then fall back to the free ratio.
                ratioAdapter.items.firstOrNull { it.ratio == getCurrentRatioKey() }
            } else {
                ratioAdapter.selectedItem
            }
            // loadPresetImage's download finishes asynchronously, so its result arrives after the
            // height below has been set back to WRAP_CONTENT.
            clImages.layoutParams.height =
                AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.imageAreaHeight)
            clImages.requestLayout()
            // Fills slot 1 from the template's preset URL, but only if slot 1 is still empty when
            // the download finishes.
            loadPresetImage()

            // Binds the ratio list to the shared ratioAdapter, so both layouts show one selection.
            decorate(duoRatioListRv)

            frameLayout.visibility = View.VISIBLE
            // Default two-image state, set before the listeners exist; the performClick below
            // replays the full two-image handler anyway.
            isSingleMode = false
            appTextSix.isSelected = false
            appTextFour.isSelected = true
            cardOne.visibility = View.VISIBLE
            cardTwo.visibility = View.VISIBLE
            appTextSix.setOnClickListener {   // 单图模式
                // isSingleMode is set before migrateDuoToSingle, so the refreshGenerateButton
                // inside onImageSelected already checks slot 3.
                isSingleMode = true
                appTextSix.isSelected = true
                appTextFour.isSelected = false
                // Copies slot 1's path into slot 3 but leaves slot 1 as it is. Switching back
                // copies slot 3 over slot 1.
                migrateDuoToSingle()
                frameLayout.visibility = View.VISIBLE
                cardOne.visibility = View.GONE
                cardTwo.visibility = View.GONE
                duoRatioListRv.alpha = 0f
                duoRatioListRv.visibility = View.VISIBLE
                // The ratio list fades from transparent to opaque over 300 ms each time a mode is
                // chosen.
                val animator = duoRatioListRv.animate().alpha(1f)
                animator.duration = 300
                animator.interpolator = AccelerateInterpolator()
                animator.start()
                appTextSeven.visibility = View.VISIBLE
                refreshGenerateButton()
                val type = ExampleType.SINGLE
                exampleIconAdapter.setType(type)
                exampleType = type
                exampleTitle = getString(StringRes.singleExampleTitle)
                textExample.text = getString(StringRes.exampleLabel)
                // The shown guide dialog is dismissed before a new one replaces the field, so no
                // shown dialog is left without a reference.
                if (this@RefToVideoEditActivity::aiToolGuideVideoDialog.isInitialized) {
                    aiToolGuideVideoDialog.dismiss()
                }
                aiToolGuideVideoDialog = createAiToolGuideDialog()
            }
            clImages.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            clImages.requestLayout()
            // With no images yet, this hides the labels, replace, delete and card views of every
            // slot.
            refreshSlotVisibility(1)
            refreshSlotVisibility(2)
            refreshSlotVisibility(3)

            appTextFour.setOnClickListener {   // 双图模式
                isSingleMode = false
                appTextSix.isSelected = false
                appTextFour.isSelected = true
                // migrateSingleToDuo copies slot 3 into slot 1, overwriting whatever slot 1 held.
                migrateSingleToDuo()
                frameLayout.visibility = View.VISIBLE
                cardOne.visibility = View.VISIBLE
                cardTwo.visibility = View.VISIBLE
                duoRatioListRv.alpha = 0f
                duoRatioListRv.visibility = View.VISIBLE
                val animator = duoRatioListRv.animate().alpha(1f)
                animator.duration = 300
                animator.interpolator = AccelerateInterpolator()
                animator.start()
                appTextSeven.visibility = View.VISIBLE
                refreshGenerateButton()
                val type = ExampleType.DUO
                exampleIconAdapter.setType(type)
                exampleType = type
                exampleTitle = getString(StringRes.duoExampleTitle)
                textExample.text = getString(StringRes.exampleLabel)
                if (this@RefToVideoEditActivity::aiToolGuideVideoDialog.isInitialized) {
                    aiToolGuideVideoDialog.dismiss()
                }
                aiToolGuideVideoDialog = createAiToolGuideDialog()
            }
            // Runs the two-image handler once. Slot 3 is still empty here, so the migration only
            // logs, and the guide dialog created above is replaced.
            appTextFour.performClick()

            setupPromptInput()

            // 设置键盘监听器
            setupKeyboardListener()

            // The guide opens automatically only while the setting is on, and the setting is
            // turned off right after the first time.
            if (AppSettings2.isShowEffectGuide) {
                aiToolGuideVideoDialog.show()
                AppSettings2.setShowEffectGuide(false)
            }
        }
    }

    private fun createAiToolGuideDialog(): AiToolGuideDialog {
        return createAiToolGuideVideoDialog(
            this,
            RawIds.guideVideo,
            DrawableIds.guideCover
        )
    }

    /**
     * Ratio list spacing: edge padding at both ends and half the spacing on each inner side, so
     * two neighbours together get the full gap. With padding 16 and spacing 10, the first item
     * gets 16/5, middle items 5/5 and the last 5/16.
     */
    private fun decorate(view: RecyclerView) {
        view.adapter = ratioAdapter
        view.layoutManager = FixBugLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val edgePadding =
            AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.ratioListEdgePadding)
        val itemSpacing =
            AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.ratioListItemSpacing)
        view.addItemDecoration(view.createItemOffsetDecoration { outRect: Rect, position: Int ->
            val lastPosition = (view.adapter?.itemCount ?: 0) - 1
            outRect.left = if (position == 0) edgePadding else itemSpacing / 2
            outRect.right = if (position == lastPosition) edgePadding else itemSpacing / 2
        })
    }

    /**
     * True only for slots 2 and 3, the two that getPresetPath maps style images to; slot 1 never
     * goes through the preset logic.
     */
    private fun isDualSlot(index: Int) = index == 2 || index == 3

    private fun migrateDuoToSingle() {
        // Sets pendingImageIndex to 3 and calls onImageSelected as a user pick, so slot 3 gets its
        // own widget and may run the loading animation.
        val path = imagePaths.get(1)
        if (!path.isNullOrEmpty()) {
            LogUtil.d(logTag, "双图模式切换到单图模式：发现左侧有图片，路径=$path")
            imagePaths.put(3, path)
            pendingImageIndex = 3
            onImageSelected(path, true)
            LogUtil.d(logTag, "双图模式左侧图片已成功传递到单图模式")
        } else {
            LogUtil.d(logTag, "双图模式切换到单图模式：左侧没有图片，无需传递")
        }
    }

    private fun migrateSingleToDuo() {
        // Mirror of migrateDuoToSingle for the way back: slot 3's path is shown in slot 1.
        val path = imagePaths.get(3)
        if (!path.isNullOrEmpty()) {
            LogUtil.d(logTag, "单图模式切换到双图模式：发现单图模式有图片，路径=$path")
            imagePaths.put(1, path)
            pendingImageIndex = 1
            onImageSelected(path, true)
            LogUtil.d(logTag, "单图模式图片已成功传递到双图模式左侧")
        } else {
            LogUtil.d(logTag, "单图模式切换到双图模式：单图模式没有图片，无需传递")
        }
    }

    /**
     * Runs a 450 ms animator, forward when showing and reversed when hiding, and runs endBlock
     * from onAnimationEnd. Callers use that end as their continuation point.
     */
    private fun animateImageCard(show: Boolean, endBlock: Runnable?) {
        val parent: View = binding.clImages
        val card: View = binding.clImages
        val expandedHeight =
            AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.cardExpandedHeight)
        val collapsedHeight =
            AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.cardCollapsedHeight)
        val targetHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        val animator: ValueAnimator = if (show) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 450
        animator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            (card as ConstraintLayout).layoutParams.height = targetHeight
            parent.requestLayout()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                endBlock?.run()
            }
        })
        animator.start()
    }

    private fun showImageCardAnimated(endBlock: Runnable?) = animateImageCard(true, endBlock)

    private fun hideImageCardAnimated(endBlock: Runnable?) = animateImageCard(false, endBlock)

    /**
     * Applies a style. It stores the URLs, clears autoFilledIndices so any slot may be refilled,
     * applies a non-blank preset prompt and records the style, then reloads slots 2 and 3.
     * Confirmation is skipped when the caller already confirmed (firstUse), when the style has no
     * prompt, or when needsPromptConfirm says no.
     */
    private fun applyStylePreset(tpl: EffectTpl, list: List<String>, index: Int, firstUse: Boolean = false) {
        val presetPrompt = tpl.prompt?.takeIf { it.isNotBlank() }
        val applyChanges: () -> Unit = {
            presetPaths = list
            autoFilledIndices.clear()
            presetPrompt?.let { setPresetPrompt(it) }
            selectedEffectTpl = tpl
            selectedStyleIndex = index
            for (slot in 2..3) {
                // A slot is cleared when it is empty or when the new style has an image for it. A
                // user image survives only where the new style has none. clearSlotFlagsAndHide
                // does nothing on a slot that has neither a path nor a style image.
                if (imagePaths.get(slot).isNullOrEmpty() || !getPresetPath(slot).isNullOrBlank()) {
                    clearSlotFlagsAndHide(slot)
                }
                loadSlotImage(slot, getPresetPath(slot))
            }
            refreshGenerateButton()
        }

        // Passing firstUse=true after showConfirmDialog means one confirmation is enough.
        if (firstUse || presetPrompt == null || !needsPromptConfirm(presetPrompt)) {
            applyChanges()
        } else {
            showApplyPresetDialog(applyChanges)
        }
    }

    /**
     * Blank URLs are removed before mapping, so a list of [blank, "b"] leaves "b" at index 0,
     * which getPresetPath gives to slot 2.
     */
    private fun updateUploadPhotoWithStyles(tpl: EffectTpl, index: Int) {
        val urls = tpl.effectRefResUrlList?.filter { !it.isNullOrBlank() } ?: emptyList()
        // Confirmation is needed only when a slot with a user path would get a style image: slot 2
        // with URL index 0, or slot 3 with index 1.
        val willReplace =
            (!imagePaths.get(2).isNullOrEmpty() && !urls.getOrNull(0).isNullOrBlank()) ||
                (!imagePaths.get(3).isNullOrEmpty() && !urls.getOrNull(1).isNullOrBlank())
        if (willReplace) {
            showConfirmDialog { applyStylePreset(tpl, urls, index, true) }
        } else {
            applyStylePreset(tpl, urls, index)
        }
    }

    /**
     * Glide's submit().get() blocks until the file is downloaded, so this runs on the IO
     * dispatcher. Any exception, including a failed download, is printed and ignored.
     */
    private fun loadPresetImage() {
        val url = templateItem.presetUrl()
        LogUtil.d(logTag, "preset image url: $url")
        if (!url.isNullOrEmpty()) {
            coroutineScope.launch(Dispatchers.IO) {
                try {
                    val file = Glide.with(this@RefToVideoEditActivity)
                        .downloadOnly()
                        .load(url)
                        .submit()
                        .get()
                    if (file.exists()) {
                        LogUtil.d(logTag, "preset cached image: ${file.absolutePath}")
                        withContext(Dispatchers.Main) {
                            // Checked again on the main thread because the user may have filled
                            // slot 1 during the download. isUserSelected=false leaves
                            // manualIndices and isUserImageSelected untouched.
                            if (imagePaths.get(1).isNullOrEmpty()) {
                                pendingImageIndex = 1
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
     * Loads a style image into slot 2 or 3. Slots the user already replaced (autoFilledIndices)
     * are skipped. Any earlier load is cancelled first. A download starts only when there is a URL
     * and the slot has no user path; otherwise only the placeholder visibility is updated.
     */
    private fun loadSlotImage(index: Int, path: String?) {
        if (!isDualSlot(index) || index in autoFilledIndices) return
        unloadGlideTarget(index)
        if (!path.isNullOrBlank() && imagePaths.get(index).isNullOrEmpty()) {
            val target = object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Removed from the map first, so later unloadGlideTarget calls do not clear a
                    // target that has already finished.
                    glideTargets.remove(index)
                    val bitmap = resource.toBitmap()
                    if (bitmap == null) {
                        resetSlotStatic(index)
                        return
                    }
                    // The image is written to a cache file, so cropping and preview read a local
                    // path rather than the URL. A null bitmap or an empty saved path resets the
                    // slot.
                    val savedPath = cacheBitmap(bitmap)
                    if (savedPath.isNullOrEmpty()) {
                        resetSlotStatic(index)
                        return
                    }
                    presetImagePaths.put(index, savedPath)
                    userChosenFlags.put(index, true)
                    when (index) {
                        // Style images are shown without rounded corners; slot 2 uses the
                        // two-image container and slot 3 the single one.
                        2 -> inflateImageWidget(index, duoImageContainers.get(index), savedPath, false)
                        3 -> inflateImageWidget(index, singleImageContainers.get(index), savedPath, false)
                    }
                    // force=true hides the empty placeholder even though imagePaths is still empty
                    // for this slot.
                    updateSlotVisibility(index, true)
                    refreshSlotVisibility(index)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // Glide calls this when the target is cleared, including through
                    // unloadGlideTarget.
                    glideTargets.remove(index)
                    resetSlotStatic(index)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    glideTargets.remove(index)
                    resetSlotStatic(index)
                }
            }
            glideTargets.put(index, target)
            Glide.with(this)
                .load(path)
                .into(target)
            return
        }
        updateSlotVisibility(index)
    }

    /**
     * Cancels the pending style load, if any, and always resets the slot's style state. Slot 1 is
     * ignored.
     */
    private fun unloadGlideTarget(index: Int) {
        if (!isDualSlot(index)) return
        glideTargets.get(index)?.let {
            Glide.with(this).clear(it)
            glideTargets.remove(index)
        }
        resetSlotStatic(index)
    }

    /**
     * Clears a slot for applyStylePreset without restoring a style image or dropping the selected
     * style, both of which clearSlot skips while isRestoringSlot is true.
     */
    private fun clearSlotFlagsAndHide(slot: Int) {
        if (imagePaths.get(slot).isNullOrEmpty() && !userChosenFlags.get(slot, false)) return
        isRestoringSlot = true
        clearSlot(slot)
        isRestoringSlot = false
    }

    /**
     * Empties a slot. For slots 2 and 3 outside a restore, it then decides what to show next. If a
     * style image was showing, the slot is marked auto-filled and stays empty. If the user had
     * replaced one earlier, the slot also stays empty. Otherwise the current style's image is
     * loaded again. For example, a user image picked into an empty slot 2 and then deleted brings
     * back style URL index 0.
     */
    private fun clearSlot(index: Int) {
        // Read before anything changes, because unloadGlideTarget below deletes the flag.
        val hadPreset = userChosenFlags.get(index, false)
        imagePaths.put(index, null)
        resolvedImagePaths.put(index, null)
        if (index == 1 || index == 2) {
            replaceButtons.get(index)?.visibility = View.GONE
            imageCardViews.get(index)?.visibility = View.GONE
            duoPlaceholders.get(index)?.visibility = View.GONE
            deleteButtons.get(index)?.visibility = View.GONE
            labelViews.get(index)?.visibility = View.GONE
            duoImageContainers.get(index)?.removeAllViews()
            clearImageWidget(index)
            needsRefresh = true
            // While preset loading is on, clearing slot 1 or 2 runs the hide animation, and its
            // end turns preset loading off.
            if (isPresetLoading) {
                showLoadingOverlay()
            }
        } else if (index == 3) {
            replaceButtons.get(index)?.visibility = View.GONE
            imageCardViews.get(index)?.visibility = View.GONE
            deleteButtons.get(index)?.visibility = View.GONE
            labelViews.get(index)?.visibility = View.GONE
            singleImageContainers.get(index)?.removeAllViews()
            clearImageWidget(index)
        }
        if (!isRestoringSlot && isDualSlot(index)) {
            // The path was nulled above, so this is true exactly when the slot still carries a
            // style-image flag.
            val presetRemoved = userChosenFlags.get(index, false) && imagePaths.get(index).isNullOrEmpty()
            if (presetRemoved) {
                autoFilledIndices.add(index)
                unloadGlideTarget(index)
            } else if (autoFilledIndices.contains(index)) {
                unloadGlideTarget(index)
            } else {
                loadSlotImage(index, getPresetPath(index))
            }
        }
        refreshSlotVisibility(index)
        refreshGenerateButton()
        // The style stays selected unless a user deletion removed a slot that was showing a style
        // image.
        if (!isRestoringSlot && isDualSlot(index) && hadPreset) {
            resetSelectedTemplate()
        }
        if (isDualSlot(index)) {
            manualIndices.remove(index)
        }
    }

    /**
     * Deletes the slot's cached style file, if any. When the flag is set, it also removes the
     * flag, the container's views and the widget. Visibility is refreshed in both cases.
     */
    private fun resetSlotStatic(index: Int) {
        val presetPath = presetImagePaths.get(index)
        if (!presetPath.isNullOrEmpty()) {
            cacheDelete(presetPath)
            presetImagePaths.remove(index)
        }
        if (!userChosenFlags.get(index, false)) {
            updateSlotVisibility(index)
            refreshSlotVisibility(index)
            return
        }
        userChosenFlags.delete(index)
        when (index) {
            2 -> {
                duoImageContainers.get(index)?.removeAllViews()
                clearImageWidget(index)
            }

            3 -> {
                singleImageContainers.get(index)?.removeAllViews()
                clearImageWidget(index)
            }
        }
        updateSlotVisibility(index)
        refreshSlotVisibility(index)
    }

    /**
     * Shows the empty-slot icon and text of slot 2 or 3 when the slot has no path and no style
     * image, and hides them otherwise. force hides them regardless.
     */
    private fun updateSlotVisibility(index: Int, force: Boolean = false) {
        if (!isDualSlot(index)) return
        val hasPath = !imagePaths.get(index).isNullOrEmpty()
        val userChosen = userChosenFlags.get(index, false)
        val hasContent = force || hasPath || userChosen
        val v = if (hasContent) View.GONE else View.VISIBLE
        when (index) {
            1 -> {
                binding.imageOne.visibility = v; binding.textOne.visibility = v
            }

            2 -> {
                binding.imageTwo.visibility = v; binding.textTwo.visibility = v
            }

            3 -> {
                binding.imageThree.visibility = v; binding.textThree.visibility = v
            }
        }
    }

    /**
     * A slot counts as filled with a path or a style image. Its label, replace, card, placeholder
     * and delete views follow that. An empty slot also has both its containers emptied; only one
     * of them exists for any slot.
     */
    private fun refreshSlotVisibility(index: Int) {
        val hasImage = !imagePaths.get(index).isNullOrEmpty() || userChosenFlags.get(index, false)
        val visibility = if (hasImage) View.VISIBLE else View.GONE
        labelViews.get(index)?.visibility = visibility
        replaceButtons.get(index)?.visibility = visibility
        imageCardViews.get(index)?.visibility = visibility
        duoPlaceholders.get(index)?.visibility = visibility
        deleteButtons.get(index)?.visibility = visibility
        if (!hasImage) {
            duoImageContainers.get(index)?.removeAllViews()
            singleImageContainers.get(index)?.removeAllViews()
        }
    }

    /**
     * Does nothing when no style is selected. Otherwise it clears the adapter highlight and sets
     * the index back to -1, which analytics reports as "custom".
     */
    private fun resetSelectedTemplate() {
        if (selectedEffectTpl != null) {
            selectedEffectTpl = null
            refToVideoStyleAdapter.clearSelection()
            selectedStyleIndex = -1
        }
    }

    /**
     * For presetPaths [a, b], slot 2 gets a, slot 3 gets b, and slot 1 always gets null.
     */
    private fun getPresetPath(index: Int): String? {
        return when (index) {
            2 -> presetPaths.getOrNull(0)
            3 -> presetPaths.getOrNull(1)
            else -> null
        }
    }

    /**
     * The user path wins over the cached style file; generate counts, crops and previews slots
     * through this.
     */
    private fun getSlotPath(index: Int): String? {
        return imagePaths.get(index) ?: presetImagePaths.get(index)
    }

    /**
     * Puts a picked path into pendingImageIndex's slot. A slot of 0 changes nothing except the
     * button state. If a style image was replaced, the slot is marked auto-filled so clearSlot
     * will not bring it back. A new widget is then inflated, either at once or after the loading
     * animation.
     */
    private fun onImageSelected(path: String, isUserSelected: Boolean = true) {
        fun showSingle() {
            val slot = pendingImageIndex
            inflateImageWidget(slot, singleImageContainers.get(slot), path)
            refreshSlotVisibility(pendingImageIndex)
        }

        fun showDuo() {
            duoPlaceholders.get(pendingImageIndex)?.visibility = View.GONE
            val slot = pendingImageIndex
            inflateImageWidget(slot, duoImageContainers.get(slot), path)
            refreshSlotVisibility(pendingImageIndex)
        }

        var replacedPreset = false
        if (pendingImageIndex > 0) {
            // Computed before unloadGlideTarget, which deletes the flag this reads.
            replacedPreset = isDualSlot(pendingImageIndex) && userChosenFlags.get(pendingImageIndex, false)
            imagePaths.put(pendingImageIndex, path)
            // Cancelling here also stops a style download in flight from later inflating its
            // widget over the user's image.
            unloadGlideTarget(pendingImageIndex)
            if (replacedPreset) {
                autoFilledIndices.add(pendingImageIndex)
            }
            replaceButtons.get(pendingImageIndex)?.visibility = View.VISIBLE
            if (isUserSelected) {
                isUserImageSelected = true
                LogUtil.d(logTag, "用户选择了自己的图片，设置标记为true")
                if (isDualSlot(pendingImageIndex)) {
                    manualIndices.add(pendingImageIndex)
                }
            }
            when (pendingImageIndex) {
                1, 2 -> {
                    needsRefresh = true
                    // The loading animation runs only when both two-image slots hold paths and
                    // preset loading is off.
                    if (!isPresetLoading && !imagePaths.get(1).isNullOrEmpty() && !imagePaths.get(2).isNullOrEmpty()) {
                        showLoadingThen { showDuo() }
                    } else {
                        showDuo()
                    }
                }

                3 -> {
                    needsRefresh = false
                    // The path was just stored, so this check always passes and preset loading
                    // alone decides.
                    if (!isPresetLoading && !imagePaths.get(3).isNullOrEmpty()) {
                        showLoadingThen { showSingle() }
                    } else {
                        showSingle()
                    }
                }
            }
        }
        refreshGenerateButton()
        if (pendingImageIndex > 0 && replacedPreset) {
            resetSelectedTemplate()
        } else if (pendingImageIndex == 3 && selectedEffectTpl != null &&
            userChosenFlags.get(2, false) && !userChosenFlags.get(3, false) &&
            !imagePaths.get(3).isNullOrEmpty()
        ) {
            resetSelectedTemplate()
        }
    }

    /**
     * Builds a widget for a slot inside the given container, or does nothing when the container is
     * null. The crop rectangle starts at the full image, and a fixed crop ratio is applied only
     * when a ratio other than free is selected. The widget's replace and browse buttons reopen the
     * picker or the preview for the same slot.
     */
    private fun inflateImageWidget(index: Int, layout: FrameLayout?, path: String, roundedCorners: Boolean = true) {
        if (layout == null) return
        clearImageWidget(index)
        val widget = RefToImageAddImageWidget(this)
        val ratio = selectedRatio ?: ImageRatio.getFreeRatio()
        widget.setImage(path, ratio != ImageRatio.getFreeRatio(), false)
        if (ratio != ImageRatio.getFreeRatio()) {
            widget.applyCropRatio(true, ratio)
        }
        widget.applyCropRect(RectF(0f, 0f, 1f, 1f), ratio)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        layout.removeAllViews()
        layout.addView(widget, params)
        widget.getVReplaceImage().setOnClickListener {
            if (DoubleClickUtils.isFastClick()) {
                pendingImageIndex = index
                openImagePicker(index)
            }
        }
        widget.getVBrowseImage().setOnClickListener {
            if (DoubleClickUtils.isFastClick()) {
                previewImage(index)
            }
        }
        imageWidgets.put(index, widget)
        widget.setCardRoundedCorners(roundedCorners)
        // The lambda reads normalizedCropRect when it is called, so crops applied later from
        // onActivityResult are used at generate time.
        cropImageGetters.put(index) { cropImageToFile(index, path, widget.normalizedCropRect) }
    }

    /**
     * Detaches the widget from its parent and nulls both map entries, leaving the keys in place.
     */
    private fun clearImageWidget(index: Int) {
        val widget = imageWidgets.get(index)
        if (widget != null) {
            (widget.parent as? ViewGroup)?.removeView(widget)
        }
        imageWidgets.put(index, null)
        cropImageGetters.put(index, null)
    }

    /**
     * Crops the decoded image with a normalized rect and saves it as a JPEG in cacheDir. It
     * returns the original path if decoding fails, the size is not positive or saving throws. With
     * an 800×600 bitmap and rect (0.25, 0, 0.75, 1), the crop is left 200, top 0, 400×600. With
     * left 0.5 and width 0.7, the width 560 is cut to 400 so the crop stays inside the bitmap.
     */
    private fun cropImageToFile(index: Int, imagePath: String, rect: RectF): String {
        val bitmap = BitmapLoader.decodeSampled(imagePath, 1024, 1024) ?: return imagePath
        // An empty rect, such as one never set, means the whole image.
        val cropRect = if (rect.isEmpty) RectF(0f, 0f, 1f, 1f) else rect
        val left = (cropRect.left * bitmap.width).toInt().coerceIn(0, bitmap.width - 1)
        val top = (cropRect.top * bitmap.height).toInt().coerceIn(0, bitmap.height - 1)
        var width = ((cropRect.right - cropRect.left) * bitmap.width).toInt().coerceAtLeast(1)
        var height = ((cropRect.bottom - cropRect.top) * bitmap.height).toInt().coerceAtLeast(1)
        if (left + width > bitmap.width) {
            width = bitmap.width - left
        }
        if (top + height > bitmap.height) {
            height = bitmap.height - top
        }
        if (width <= 0 || height <= 0) {
            return imagePath
        }
        val cropped = Bitmap.createBitmap(bitmap, left, top, width, height)
        // The slot index and current time in the name keep crops of different slots and repeated
        // generates from overwriting each other.
        val file = File(cacheDir, "ref_crop_${index}_${System.currentTimeMillis()}.jpg")
        var result = imagePath
        try {
            BitmapUtils.saveBitmap(cropped, file.absolutePath)
            result = file.absolutePath
        } catch (e: Exception) {
            LogUtil.e(logTag, "Failed to save cropped image", e)
        } finally {
            if (!cropped.isRecycled) {
                cropped.recycle()
            }
        }
        return result
    }

    /**
     * Runs on the IO dispatcher. A slot without a crop getter falls back to its raw path, user or
     * style.
     */
    private suspend fun cropImage(index: Int): String? = withContext(Dispatchers.IO) {
        cropImageGetters.get(index)?.invoke() ?: getSlotPath(index)
    }

    /**
     * Records the target slot, because the gallery result carries only a path.
     */
    private fun openImagePicker(index: Int) {
        pendingImageIndex = index
        GalleryLauncher.open(
            GalleryConfig(0, true, 0, 1, false, false, -1),
            this,
            576,
            templateItem = templateItem
        )
    }

    private fun openCropPage(index: Int) {
        pendingImageIndex = index
        // Prefers the user path and falls back to the cached style file, the same order as
        // getSlotPath.
        val path = imagePaths.get(index) ?: presetImagePaths.get(index)
        if (path.isNullOrEmpty()) {
            ToastUtil.show(this, getString(StringRes.noImageSelected))
            return
        }
        // Passes the widget's current rect so the crop page can start from it; the full image is
        // used when there is no widget.
        val cropRect = imageWidgets.get(index)?.normalizedCropRect ?: RectF(0f, 0f, 1f, 1f)
        val intent = Intent(this, HeadTailCropNewActivity::class.java)
        intent.putExtra("key_singlegallery_path", path)
        intent.putExtra("key_normalized_crop_rect", cropRect)
        startActivityForResult(intent, 213)
    }

    private fun previewImage(index: Int) {
        val path = getSlotPath(index)
        if (!path.isNullOrEmpty()) {
            imagePreviewView.showPreview(supportFragmentManager, path)
        }
    }

    /**
     * Ratio key from the template. The first list item is used when no last frame is configured.
     * ratioType maps 0 to "9:16", 3 to "1:1", 4 to "4:3" and 5 to "3:4", and every other value to
     * "16:9".
     */
    private fun getCurrentRatioKey(): String {
        if (noLastFrameConfigured) {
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

    private val limitedClickListener = View.OnClickListener {
        if (DoubleClickUtils.isFastClick()) {
            showLimitedPopup()
        }
    }

    private val subscribeClickListener = View.OnClickListener {
        if (DoubleClickUtils.isFastClick()) {
            openSubscribePage()
        }
    }

    /**
     * Analytics are sent before the network and image checks, so a tap is logged even when
     * generation then stops.
     */
    private val generateClickListener = View.OnClickListener {
        if (DoubleClickUtils.isFastClick()) {
            selectedRatio?.let(ImageRatio::toIdentifier)
            // A style index of 0 is reported as "1"; with no style the label is "custom".
            val promptLabel = if (selectedStyleIndex != -1) {
                (selectedStyleIndex + 1).toString()
            } else {
                "custom"
            }
            val template = templateItem?.let { item ->
                "${item.groupName?.replace(" ", "_") ?: "none"}_${item.resId}"
            } ?: "none"
            val ratioLabel = selectedRatio?.ratio ?: "1:1"

            // Counts slots 1 to 3 with a user or style image, whichever mode is active, so an
            // image left in slot 3 also counts in two-image mode.
            val uploadNum = (1..3).count { !getSlotPath(it).isNullOrEmpty() }

            AnalyticsTracker.onEvent(
                "tools_aiphoto_generate_click", hashMapOf(
                    "templates" to template,
                    "homefrom" to if (templateItem?.extraObject?.category != 1402) "main" else "tools",
                    "prompt" to promptLabel,
                    "ratio" to ratioLabel,
                    "uploadNum" to uploadNum.toString()
                )
            )

            val commonEvent = TemplateEventHelper.buildTemplateParams(templateItem)
            commonEvent["uploadNum"] = uploadNum.toString()
            commonEvent["ratio"] = ratioLabel
            commonEvent["resolution"] = TemplateEventHelper.resolveQualityLabel(templateItem?.quality)
            homeFrom?.let { commonEvent["homefrom"] = it }
            TemplateEventHelper.logEvent("tools_generate_click", commonEvent)
            AnalyticsTracker.onEvent("tools_generate_click", commonEvent)

            // Stops before any image work when offline; the button stays usable for a retry.
            if (!NetworkUtil.isNetworkAvailable(this@RefToVideoEditActivity)) {
                ToastUtil.show(this@RefToVideoEditActivity, getString(StringRes.networkUnavailable))
                return@OnClickListener
            }

            taskImagePath = null
            // Uses getSlotPath, so style images alone are enough to pass this check.
            val hasAny = (1..3).any { !getSlotPath(it).isNullOrEmpty() }
            if (!hasAny) {
                jumpImagePath = ""
                ToastUtil.show(this@RefToVideoEditActivity, getString(StringRes.noImageSelected))
                return@OnClickListener
            }

            processImages()
        }
    }

    /**
     * Crops the slots in use on the main scope, showing a loading dialog meanwhile. In single mode
     * only slot 3 is processed. In two-image mode every filled slot, 3 included, is processed. A
     * slot that crops to an empty result stops everything with a toast. Otherwise jumpToNext runs
     * with the loading dialog still up.
     */
    private fun processImages() {
        coroutineScope.launch {
            showLoadingDialog()
            try {
                processedPaths.clear()
                var hasImage = false
                for (i in 1 until 4) {
                    // For example, single mode with slots 1 and 3 filled sends only slot 3's crop,
                    // while two-image mode with slots 1 and 2 sends two crops in slot order.
                    if (getSlotPath(i).isNullOrEmpty() || (isSingleMode && i != 3)) {
                        resolvedImagePaths.put(i, null)
                    } else {
                        val cropped = cropImage(i)
                        hasImage = true
                        if (cropped.isNullOrEmpty()) {
                            dismissLoadingDialog()
                            ToastUtil.show(this@RefToVideoEditActivity, getString(StringRes.noImageSelected))
                            return@launch
                        }
                        resolvedImagePaths.put(i, cropped)
                        processedPaths.add(cropped)
                    }
                }
                if (!hasImage) {
                    dismissLoadingDialog()
                    ToastUtil.show(this@RefToVideoEditActivity, getString(StringRes.noImageSelected))
                    return@launch
                }
                jumpToNext()
            } catch (e: Exception) {
                dismissLoadingDialog()
                LogUtil.e(logTag, "Error processing images", e)
                ToastUtil.show(this@RefToVideoEditActivity, getString(StringRes.noImageSelected))
            }
        }
    }

    /**
     * Free users get the next step only through the block given to showRewardAd, which also uses
     * up one free time; VIP users go straight on.
     */
    private fun jumpToNext() {
        LogUtil.d(logTag, "jump. image=$jumpImagePath")
        if (!AppSettings2.isVipOrDebug(false)) {
            showRewardAd {
                freeTimesManager.useFreeTime()
                fetchExampleIfEmptyThenGoNext()
            }
        } else {
            fetchExampleIfEmptyThenGoNext()
        }
    }

    /**
     * The task needs an example from the first style's first template. If it is blank, the style
     * list is fetched once more before continuing. Both error and success continue to
     * goNextRunnable, and a non-empty reply is applied first, which also drops the selected style.
     */
    private fun fetchExampleIfEmptyThenGoNext() {
        if (isFetchingExample) return
        val example = styleItems.firstOrNull()?.templateList?.firstOrNull()?.example?.takeIf { it.isNotBlank() }
        if (example != null) {
            goNextRunnable.run()
            return
        }
        isFetchingExample = true
        showLoadingDialog()
        RefToVideoStylesManager.instance.requestRefToImageStyleList(this,
            { error ->
                LogUtil.e(logTag, "requestRefToImageStyleList for example in jump failed: $error")
                runOnUiThread {
                    isFetchingExample = false
                    dismissLoadingDialog()
                    goNextRunnable.run()
                }
            },
            { styles ->
                runOnUiThread {
                    isFetchingExample = false
                    dismissLoadingDialog()
                    if (styles.isNotEmpty()) {
                        applyStyleItems(styles)
                    }
                    val refreshed =
                        styleItems.firstOrNull()?.templateList?.firstOrNull()?.example?.takeIf { it.isNotBlank() }
                    if (refreshed == null) {
                        LogUtil.w(logTag, "example is still empty after refresh, continue with empty example")
                    }
                    goNextRunnable.run()
                }
            }
        )
    }

    /**
     * Final step: dismisses loading, cancels ads and sends the cropped paths, prompt, ratio and
     * example to the task route. An empty list ends with a toast.
     */
    private val goNextRunnable = Runnable {
        dismissLoadingDialog()
        cancelAds()
        val list = ArrayList<String>()
        list.addAll(processedPaths)
        if (list.isEmpty()) {
            ToastUtil.show(this, getString(StringRes.noImageSelected))
            return@Runnable
        }
        // The trimmed prompt is stored on templateItem, while the JSON params and the task item
        // get the untrimmed text.
        templateItem?.prompt = binding.etPrompt.text.toString().trim()
        // Underscores become colons, so "16_9" turns into "16:9"; ratios in this list already use
        // colons.
        val ratio = (selectedRatio?.ratio ?: "1:1").replace('_', ':')
        val params = JSONObject()
        params.put("prompts", binding.etPrompt.text.toString())
        params.put("outputRatio", ratio)
        val example = styleItems.firstOrNull()?.templateList?.firstOrNull()?.example ?: ""
        // With an empty example nothing is started. The loading is hidden, the page stays open and
        // says the generation failed.
        if (example.isEmpty()) {
            ToastUtil.show(this, getString(StringRes.generateFailed))
        } else {
            val taskItem = RefToVideoTaskItem(
                templateItem?.groupName, list.toMutableList(), binding.etPrompt.text.toString(), ratio,
                null, null, null, example, null, null, null
            )
            // templateItem and homeFrom are forwarded unchanged, along with the trace extra copied
            // from the launching intent.
            val postcard = ArouterHelper.getInstance().build("/gallery/facecombinetask")
                .withString("face_fusion_from", "ref_to_video")
                .withStringArrayList("intent_photo_path", list)
                .withParcelable("key_mv_entry_info", templateItem)
                .withString("aigc_params", params.toString())
                .withParcelable("intent_key_ref_to_video_task_item", taskItem)
                .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
                .withString("key_home_from", homeFrom)
            postcard.navigate(this)
        }
    }

    /**
     * No confirmation is needed when the prompt is empty and slots 2 and 3 have no user paths.
     * Otherwise it is needed only when no style is selected, so switching from one style to
     * another never asks.
     */
    private fun needsPromptConfirm(newPrompt: String): Boolean {
        val promptEmpty = binding.etPrompt.text.toString().trim().isEmpty()
        val noImages = imagePaths.get(2).isNullOrEmpty() && imagePaths.get(3).isNullOrEmpty()
        if (promptEmpty && noImages) return false
        return selectedEffectTpl == null
    }

    /**
     * setText fires the watcher while promptText still holds the old text, so the watcher drops
     * the style and sets isPromptDefault to true; the lines after then reset both prompt fields.
     */
    private fun clearPromptText() {
        binding.etPrompt.setText("")
        promptText = ""
        isPromptDefault = false
    }

    private fun showClearPromptDialog() {
        val msg = getString(StringRes.clearPromptMessage)
        val dialog = ConfirmDialog(msg, this)
        dialog.setListener(object : AdDialog.AdDialogListener {
            override fun onPositive() {
                clearPromptText()
            }

            override fun onNegative() {}
            override fun onExtra() {}
            override fun onDismiss() {}
        })
        dialog.show()
        dialog.setNegativeText(getString(StringIds.cancel))
        dialog.setPositiveText(getString(StringIds.confirm))
    }

    /**
     * The guard flag is cleared on confirm, cancel and dismiss alike, so a later style tap can
     * open the dialog again.
     */
    private fun showApplyPresetDialog(onConfirm: () -> Unit) {
        if (isStyleDialogShowing) return
        isStyleDialogShowing = true
        val msg = getString(StringRes.applyPresetMessage)
        val dialog = ConfirmDialog(msg, this)
        dialog.setListener(object : AdDialog.AdDialogListener {
            override fun onPositive() {
                isStyleDialogShowing = false
                onConfirm.invoke()
            }

            override fun onNegative() {
                isStyleDialogShowing = false
            }

            override fun onExtra() {}
            override fun onDismiss() {
                isStyleDialogShowing = false
            }
        })
        dialog.show()
        dialog.setNegativeText(getString(StringIds.cancel))
        dialog.setPositiveText(getString(StringIds.confirm))
    }

    /**
     * Only confirming runs the action; cancelling leaves slots and style as they were.
     */
    private fun showConfirmDialog(onConfirm: () -> Unit) {
        val msg = getString(StringRes.confirmMessage)
        val dialog = ConfirmDialog(msg, this)
        dialog.setListener(object : AdDialog.AdDialogListener {
            override fun onPositive() {
                onConfirm.invoke()
            }

            override fun onNegative() {}
            override fun onExtra() {}
            override fun onDismiss() {}
        })
        dialog.show()
        dialog.setNegativeText(getString(StringIds.cancel))
        dialog.setPositiveText(getString(StringIds.confirm))
    }

    /**
     * The isPromptUpdating flag is set only around setText, so the watcher skips the style reset
     * for this write. promptText is stored afterwards and later edits are compared against it.
     */
    private fun setPresetPrompt(text: String) {
        isPromptUpdating = true
        binding.etPrompt.apply {
            setText(text)
            setSelection(text.length)
        }
        isPromptUpdating = false
        promptText = text
        isPromptDefault = false
        LogUtil.d(logTag, "设置预设prompt文本: $text")
    }

    /**
     * Inside the scroll view, the prompt asks its parent not to intercept on down and move, and
     * allows it again on up or cancel. Returning false lets the EditText still handle scrolling
     * and selection itself.
     */
    private fun setupPromptInput() {
        binding.etPrompt.apply {
            // 允许垂直滚动
            isVerticalScrollBarEnabled = true
            scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
            // 设置移动方式
            movementMethod = ScrollingMovementMethod()
            // 允许长按选择文本
            isLongClickable = true
            setTextIsSelectable(true)
            // 允许滚动容器
            isScrollContainer = true
            // 设置触摸拦截逻辑
            setOnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // 按下时不让父视图拦截
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        LogUtil.d("EditTextTouch", "ACTION_DOWN - 请求父视图不拦截")
                        false // 让EditText正常处理
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        // 抬起时恢复父视图拦截权
                        view.parent.requestDisallowInterceptTouchEvent(false)
                        LogUtil.d("EditTextTouch", "ACTION_UP/CANCEL - 允许父视图拦截")
                        false // 让EditText正常处理
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // 移动时保持请求父视图不拦截，允许文本选择和滚动
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        LogUtil.d("EditTextTouch", "ACTION_MOVE - 继续请求父视图不拦截")
                        false // 让EditText正常处理
                    }

                    else -> false // 让EditText正常处理
                }
            }
        }
        // Text over MAX_PROMPT_LENGTH is cut to that length with a toast, and the previous toast
        // is cancelled first. Otherwise the counter shows only for non-empty text, a user edit of
        // a preset prompt drops the style, and the button state is refreshed.
        binding.etPrompt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                updatePromptCounterText(length)
                if (length > MAX_PROMPT_LENGTH) {
                    toast?.cancel()
                    toast = Toast.makeText(
                        this@RefToVideoEditActivity,
                        getString(StringRes.promptLimitExceeded),
                        Toast.LENGTH_LONG
                    )
                    toast?.show()
                    // Pasting to reach 2005 characters leaves the first 2000. The setText below
                    // runs the watcher again with 2000, and the over-limit counter call after it
                    // replaces that run's normal counter.
                    val truncated = s?.toString()?.substring(0, MAX_PROMPT_LENGTH) ?: ""
                    binding.etPrompt.setText(truncated)
                    binding.etPrompt.setSelection(truncated.length)
                    updatePromptCounterText(MAX_PROMPT_LENGTH, true)
                    return
                }

                binding.counter.visibility = if (length > 0) View.VISIBLE else View.GONE

                val currentText = s?.toString().orEmpty()
                if (!isPromptUpdating) {
                    // An empty promptText means no preset prompt was applied, so free typing never
                    // drops a style.
                    if (promptText.isNotEmpty() && currentText != promptText) {
                        isPromptDefault = true
                        resetSelectedTemplate()
                    }
                }
                refreshGenerateButton()
            }
        })

        binding.counter.setOnClickListener {
            if (DoubleClickUtils.isFastClick()) {
                showClearPromptDialog()
            }
        }

        binding.etPrompt.setOnClickListener {
            LogUtil.d("ClickListener", "输入框被点击")
            binding.apply {
                etPrompt.requestFocus()
                spaceView.visibility = View.VISIBLE
                setupPromptTouch()
                // Each run computes the target again from current positions, so a later run
                // corrects an earlier one if the layout has moved meanwhile.
                scrollView.postDelayed({
                    LogUtil.d("ClickListener", "第一次滚动 (100ms)")
                    scrollToPromptInputPosition()
                }, 100)
                scrollView.postDelayed({
                    LogUtil.d("ClickListener", "第二次滚动 (300ms)")
                    scrollToPromptInputPosition()
                }, 300)
                scrollView.postDelayed({
                    LogUtil.d("ClickListener", "第三次滚动 (500ms)")
                    scrollToPromptInputPosition()
                }, 500)
            }
        }
        binding.etPrompt.setOnFocusChangeListener { _, hasFocus ->
            LogUtil.d("FocusListener", "焦点变化: $hasFocus")
            binding.apply {
                if (hasFocus) {
                    spaceView.visibility = View.VISIBLE
                    setupPromptTouch()
                    scrollView.postDelayed({
                        LogUtil.d("FocusListener", "焦点滚动")
                        scrollToPromptInputPosition()
                    }, 200)
                } else {
                    setupPromptTouchRestore()
                    spaceView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds "count/2000", with the number in numColor and the slash and limit in the suffix
     * color. For a count of 15, "15" takes the first span and "/2000" the second.
     */
    private fun buildCounterText(count: Int, overLimit: Boolean): CharSequence {
        val fullString = "$count/$MAX_PROMPT_LENGTH"
        val slashIndex = fullString.indexOf('/')
        if (slashIndex == -1) return fullString

        val spannable = SpannableString(fullString)
        val numColor = if (overLimit) {
            Color.parseColor("#F21919")
        } else {
            ContextCompat.getColor(this, ColorIds.counterNormal)
        }
        val slashColor = ContextCompat.getColor(this, ColorIds.counterSuffix)

        spannable.setSpan(
            ForegroundColorSpan(numColor),
            0,
            slashIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(slashColor),
            slashIndex,
            fullString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    private fun updatePromptCounterText(count: Int, overLimit: Boolean = false) {
        // The shown number never exceeds the limit; 2005 shows as "2000/2000" in the over-limit
        // color.
        val safeCount = minOf(count, MAX_PROMPT_LENGTH)
        val overLimitFlag = overLimit || count > MAX_PROMPT_LENGTH
        binding.counterText.text = buildCounterText(safeCount, overLimitFlag)
    }

    // 键盘弹出时：外层滚动视图消费所有触摸事件
    private fun setupPromptTouch() {
        // Returning true consumes every touch on the outer scroll view, so it cannot scroll itself
        // while this listener is set.
        binding.scrollView.setOnTouchListener { _, event ->
            LogUtil.d("ScrollControl", "键盘弹出状态 - 触摸在输入框内: ${isTouchInPrompt(event)}")
            true
        }
        binding.scrollView.isScrollContainer = false
    }

    // 键盘收起时：仅拦截落在输入框内的触摸
    private fun setupPromptTouchRestore() {
        // Only touches inside the prompt are consumed here; other touches scroll the page
        // normally.
        binding.scrollView.setOnTouchListener { _, event ->
            val inside = isTouchInPrompt(event)
            LogUtil.d("ScrollControl", "键盘收起状态 - 触摸在输入框内: $inside")
            if (inside) {
                LogUtil.d("ScrollControl", "拦截外层滚动，让输入框处理")
                true
            } else {
                false
            }
        }
    }

    /**
     * Runs on every layout pass. The keyboard height is the root height minus the bottom of the
     * visible frame; with a root of 2400 and a bottom of 1500, 900 is over the 200 px threshold
     * and counts as visible. The handler runs when visibility flips or a visible keyboard changes
     * height. The local keypadHeight shadows the field, which is reached through this.
     */
    private fun setupKeyboardListener() {
        val root = binding.root
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            root.getWindowVisibleDisplayFrame(r)
            val screenHeight = root.rootView.height
            val keypadHeight = screenHeight - r.bottom
            val wasVisible = wasKeyboardVisible
            val isVisible = keypadHeight > 200         // 200 作为软键盘的阈值
            LogUtil.d("KeyboardListener", "screenHeight: $screenHeight, rect.bottom: ${r.bottom}, keypadHeight: $keypadHeight, currentKeyboardVisible: $isVisible, wasKeyboardVisible: $wasVisible")

            // 只有当键盘可见状态发生真正变化时才处理
            if (wasVisible != isVisible) {
                wasKeyboardVisible = isVisible
                this.keypadHeight = keypadHeight // 更新键盘高度
                LogUtil.d("KeyboardListener", "键盘状态变化: $wasVisible -> $isVisible")
                onKeyboardVisibilityChanged(isVisible)
            } else if (isVisible && keypadHeight != this.keypadHeight) {
                // 键盘可见状态未变，但键盘高度发生了变化（可能是键盘切换）
                this.keypadHeight = keypadHeight
                LogUtil.d("KeyboardListener", "键盘高度变化: $keypadHeight，重新触发滚动")
                onKeyboardVisibilityChanged(true)
            }
        }
    }

    /**
     * When the keyboard opens, outer scrolling stops, the spacer shows, and the prompt is scrolled
     * into place at once and again after 200 ms. When it closes, prompt-only interception comes
     * back and the spacer collapses to zero height.
     */
    private fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        LogUtil.d("KeyboardListener", "onKeyboardVisibilityChanged: $isVisible")
        binding.apply {
            if (isVisible) {
                LogUtil.d("KeyboardListener", "键盘显示 - 开始处理滚动")
                setupPromptTouch()
                spaceView.visibility = View.VISIBLE

                // 立即执行滚动
                LogUtil.d("KeyboardListener", "立即执行滚动")
                scrollToPromptInputPosition()

                // 同时使用延迟方式作为备用方案
                scrollView.postDelayed({
                    LogUtil.d("KeyboardListener", "延迟执行滚动到输入框位置")
                    scrollToPromptInputPosition()
                }, 200)
            } else {
                LogUtil.d("KeyboardListener", "键盘隐藏 - 恢复状态")
                setupPromptTouchRestore()
                spaceView.visibility = View.GONE
                val params = spaceView.layoutParams
                params.height = 0
                spaceView.layoutParams = params
            }
        }
    }

    /**
     * Runs only while the prompt section is visible, and measures after a post. The prompt's
     * content offset is its global top minus the scroll view's top plus scrollY; with 1800, 200
     * and 0 that is 1600. Subtracting the offset dimension plus linearThree's height, say 60 and
     * 300, gives 1240, clamped at 0.
     */
    private fun scrollToPromptInputPosition() {
        LogUtil.d("ScrollToPrompt", "scrollToPromptInputPosition 被调用")

        binding.apply {
            // 确认 prompt 区域可见
            if (appTextSeven.visibility == View.VISIBLE) {
                LogUtil.d("ScrollToPrompt", "Prompt区域可见，开始计算滚动位置")
                scrollView.post {
                    val screenHeight = resources.displayMetrics.heightPixels

                    val linearThreeHeight = linearThree.height
                    val generateButtonHeight = generateButton.height

                    // 目标位置：linearThree 高度 + 偏移量
                    val childTarget = resources.getDimensionPixelSize(DimenRes.promptTargetOffset) + linearThreeHeight

                    // 计算 etPrompt 在 ScrollView 中的相对位置
                    val editTextRect = Rect()
                    etPrompt.getGlobalVisibleRect(editTextRect)
                    val scrollViewRect = Rect()
                    scrollView.getGlobalVisibleRect(scrollViewRect)

                    val promptYInScrollView = editTextRect.top - scrollViewRect.top + scrollView.scrollY

                    // 目标滚动位置 = 输入框在内容中的位置 - 期望的偏移量
                    val targetScrollY = promptYInScrollView - childTarget

                    LogUtil.d("ScrollToPrompt", "计算结果 - promptYInScrollView: $promptYInScrollView, targetY: $childTarget, targetScrollY: $targetScrollY, 当前scrollY: ${scrollView.scrollY}")

                    // Spacer height is the larger of the screen minus linearThree, the button and
                    // 100 dp, or 500 dp. At density 3 with a screen of 2400, 300 and 150, that is
                    // 1650 against 1500, so 1650.
                    val availableHeight = maxOf(
                        screenHeight - linearThreeHeight - generateButtonHeight - dpToPx(100),
                        dpToPx(500) // 最小高度
                    )

                    // 设置 spaceView 高度
                    val params = spaceView.layoutParams
                    params.height = availableHeight
                    spaceView.layoutParams = params

                    val finalTargetY = maxOf(0, targetScrollY) // 确保不滚动到负数
                    LogUtil.d("ScrollToPrompt", "执行滚动到位置: $finalTargetY")
                    scrollView.smoothScrollTo(0, finalTargetY)
                }
            } else {
                LogUtil.d("ScrollToPrompt", "Prompt区域不可见，跳过滚动")
            }
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Truncates toward zero, so 100 dp at density 2.625 gives 262 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * The dialog's only action is the positive button, which opens the subscribe page; the
     * impression is logged before it shows.
     */
    private fun showLimitedPopup() {
        val dlg = LimitedPopupDialog(
            getString(StringRes.limitedPopupTitle),
            "120",
            this,
            "121"
        )
        dlg.listener = (object : AdDialog.AdDialogListener {
            override fun onPositive() {
                openSubscribePage()
            }

            override fun onNegative() {
            }

            override fun onExtra() {
            }

            override fun onDismiss() {
            }
        })
        AnalyticsTracker.onEvent("aivideo_limitedpop_show")
        dlg.show()
        dlg.setContent(getString(StringRes.limitedPopupMessage))
        dlg.setIcon(EditResourceIds.icLimitedPopup)
        dlg.setConfirmText(getString(StringRes.limitedPopupButton))
    }

    private fun openSubscribePage() {
        // A null template leaves the suffix empty, giving "ai_video_".
        val vipFrom = "ai_video_${templateItem?.getIdentifier() ?: ""}"
        val postcard = ArouterHelper.getInstance().build("/other/subscribe")
            .withString("open_from", vipFrom)
        postcard.navigate(this)
    }

    /**
     * The hide animation's end turns preset loading off before running the optional callback.
     */
    private fun showLoadingOverlay(onHidden: Runnable? = null) {
        binding.appTextOne.visibility = View.VISIBLE
        hideImageCardAnimated {
            isPresetLoading = false
            onHidden?.run()
        }
    }

    /**
     * The block runs only when the 450 ms animation ends, and isPresetLoading is set just before
     * it. Later picks then skip the animation until showLoadingOverlay turns it off again.
     */
    private fun showLoadingThen(block: Runnable?) {
        val b = binding
        showImageCardAnimated {
            b.appTextOne.visibility = View.VISIBLE
            isPresetLoading = true
            block?.run()
        }
    }

    /**
     * Returns a cacheDir path with a timestamped name; nothing is written to disk here.
     */
    private fun createExampleImageFile(): File {
        val name = "example_image_${System.currentTimeMillis()}.jpg"
        return File(cacheDir, name)
    }

    /**
     * Compares raw screen coordinates with the prompt's on-screen bounds, edges included. A prompt
     * at (40, 900) sized 1000×300 accepts touches from x 40 to 1040 and y 900 to 1200.
     */
    private fun isTouchInPrompt(event: MotionEvent): Boolean {
        val promptView: View = binding.etPrompt
        val location = IntArray(2)
        promptView.getLocationOnScreen(location)
        val x = event.rawX
        val y = event.rawY
        val left = location[0]
        val top = location[1]
        val right = left + promptView.width
        val bottom = top + promptView.height
        return x >= left && x <= right && y >= top && y <= bottom
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On a down touch outside the focused prompt, focus is cleared and the keyboard hidden.
        // The event is still passed on normally.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // 点击在输入框外时清除焦点并收起键盘
            val etPrompt = binding.etPrompt
            if (etPrompt.hasFocus() && ev != null && !isTouchInPrompt(ev)) {
                etPrompt.clearFocus()
                // Selectable is switched off and on again in a post, after the focus change has
                // been handled.
                etPrompt.post {
                    try {
                        etPrompt.setTextIsSelectable(false)
                        etPrompt.setTextIsSelectable(true)
                    } catch (e: Exception) {
                        LogUtil.e(logTag, "etPrompt焦点状态设置失败")
                    }
                }
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(etPrompt.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Any OK result with the gallery key is a pick for pendingImageIndex, whatever the request
     * code. Crop results (213) apply the returned normalized rect to the slot's widget and ignore
     * null or empty rects. A cancelled crop is only logged.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("key_gallery_rp_data")) {
                val replaceData = data.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")
                val path = replaceData?.path
                LogUtil.d(logTag, path)
                if (!path.isNullOrEmpty()) {
                    onImageSelected(path)
                }
            } else if (requestCode == 213) {
                // The rect is read under the normalized key first and then under the crop-rect
                // key.
                val rect = data?.getParcelableExtra<RectF>("key_normalized_crop_rect")
                    ?: data?.getParcelableExtra<RectF>("key_crop_image_rect")
                if (rect != null && !rect.isEmpty) {
                    imageWidgets.get(pendingImageIndex)?.applyCropRect(rect, selectedRatio ?: ImageRatio.getFreeRatio())
                }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 213) {
            LogUtil.d(logTag, "Crop canceled for index $pendingImageIndex")
        }
    }

    /**
     * Downloads the last frame on the IO dispatcher, with up to three attempts that stop early if
     * the scope or the page ends. The deferred is completed with the file path on the first
     * success or with null otherwise. A template without a URL sets noLastFrameConfigured at once,
     * which initViews relies on.
     */
    private fun loadLastFrame() {
        if (templateItem.lastFrameUrl.isNotEmpty()) {
            coroutineScope.launch(Dispatchers.IO) {
                var attempt = 0
                while (isActive && !isActivityDestroyed() && attempt < 3) {
                    try {
                        val cacheFile = Glide.with(this@RefToVideoEditActivity)
                            .downloadOnly()
                            .load(templateItem.lastFrameUrl)
                            .submit()
                            .get()
                        if (cacheFile != null && cacheFile.exists()) {
                            lastFrameFlow.complete(cacheFile.absolutePath)
                            LogUtil.d(logTag, "The last frame available: ${cacheFile.absolutePath}")
                            return@launch
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    attempt++
                }
                lastFrameFlow.complete(null)
                LogUtil.w(logTag, "The last frame download failure!")
            }
        } else {
            noLastFrameConfigured = true
            LogUtil.w(logTag, "No last frame configure!")
            lastFrameFlow.complete(null)
        }
    }

    companion object {
        /**
         * Used for truncation and for the counter text and its color.
         */
        private const val MAX_PROMPT_LENGTH = 2000
    }
}
