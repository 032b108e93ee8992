/*
 * Lets the user frame two images, a head in firstCard and a tail in secondCard, each in its own
 * CropImageView, under one aspect ratio chosen from a horizontal ratio list. A HugProcessInfo read
 * from the intent holds the image paths and saved normalized crop rects, and this activity changes
 * it in place when a picked image returns. refreshImages feeds each path to loadImage, which
 * builds the crop view and applies the current ratio. On confirm, paths and crop rects are read
 * back from processInfo and the views and returned as result extras. onCreate must copy any saved
 * HugProcessInfo into the intent before processInfo is first read.
 */
package com.cydelor.edit.aiphoto

import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.ConstraintImageTextBinding
import app.edit.binding.ConstraintPanelBinding
import app.edit.binding.CropViewBinding
import app.editor.effect.ImageRatio
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.engine.createEdgeOffsetDecoration
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.edit.R
import com.cydelor.editor.crop.CropImageView
import com.cydelor.edit.crop.HugProcessInfo
import com.cydelor.edit.crop.LoadingDialog
import com.cydelor.common.utils.ToastUtils as ToastUtil
import imaging.BitmapLoader
import edit.ui.list.RatioAdapter
import java.io.File

class HeadTailCropActivity : BaseEditActivity(), View.OnClickListener {

    private val binding by lazy { ConstraintPanelBinding.inflate(layoutInflater) }
    /**
     * Binds the included title bar layout, so it depends on binding having been inflated first.
     */
    private val titleBarBinding: ConstraintImageTextBinding by lazy { ConstraintImageTextBinding.bind(binding.includedItem.root) }
    private val initType by lazy {
        intent.getIntExtra(
            "KEY_INIT_TYPE",
            35
        )
    }

    // 比例列表（通过 ImageRatio.getAllRatios() 获取所有支持的比例）
    private val supportRatios by lazy { ImageRatio.getAllRatios() }

    // Default crop ratio (can be passed from Activity)
    private val defaultRatio: ImageRatio by lazy {
        // A name that is null, empty or has no match from findByRatio falls through to the free
        // ratio; only a matched name is used.
        val ratioNameStr = intent.getStringExtra("initial_crop_ratio_name")

        if (!ratioNameStr.isNullOrEmpty()) {
            val foundRatio =
                ImageRatio.findByRatio(ratioNameStr)
            if (foundRatio != null) {
                LogUtil.d(TAG, "接收到传递的比例: $ratioNameStr，匹配成功")
                return@lazy foundRatio
            } else {
                LogUtil.w(TAG, "接收到传递的比例: $ratioNameStr，但未找到匹配项，使用默认比例")
            }
        } else {
            LogUtil.d(TAG, "未接收到传递的比例，使用默认比例")
        }

        ImageRatio.getFreeRatio()
    }

    private fun initRatioList() {
        // Order matters here: the adapter is attached, then its selection is set, then the ratio
        // is pushed to the crop views, so later getCurrentRatio calls in loadImage see this ratio.
        val selectedRatio = defaultRatio
        LogUtil.d(TAG, "初始化裁剪比例: ${selectedRatio.ratio}")

        // Initialize ratio list
        setupRatioRecyclerView(binding.rvRatio)
        ratioAdapter.selectByRatio(selectedRatio)
        // Apply default ratio
        applyRatioToCrop(selectedRatio)
    }

    // Get processInfo from intent
    private val processInfo: HugProcessInfo by lazy {
        // The non-null assertion throws when the extra is absent, so the activity needs this extra
        // either from its starter or copied back from saved state in onCreate; the same object is
        // later mutated by onActivityResult and saved in onSaveInstanceState.
        val info = intent.getParcelableExtra<HugProcessInfo>("key_dance_info_process")!!
        LogUtil.d(TAG, "HugProcessInfo : $info")
        info
    }

    private val modelController: ImageCheckController by lazy {
        // An init type of 36 selects IdleController, whose onImagesReady does nothing; any other
        // value, including the default 35, auto-loads images when the tail path exists on disk.
        if (initType == 36) IdleController() else ImageCheckController()
    }

    fun getCurrentRatio(): ImageRatio {
        // The ratio comes from the adapter's selection, so it reflects whatever initRatioList or
        // the last list click chose.
        return ratioAdapter.selectedItem
    }

    private val ratioAdapter: RatioAdapter by lazy {
        RatioAdapter(supportRatios).apply {
            // Set click listener
            setOnItemClickListener { item ->
                applyRatioToCrop(item)
                LogUtil.d(TAG, "onItemClick: $item")
            }
        }
    }

    /**
     * Stays -1 until a left or right panel or icon is clicked; onActivityResult writes to slot 0
     * only for 0 and treats every other value, -1 included, as slot 1.
     */
    private var selectedSlot: Int = -1

    private fun setSelectedSlot(value: Int) {
        selectedSlot = value
    }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this, R.layout.edit_dialog_loading, R.style.EditDialogTheme).apply {
            setCancelable(false)
        }
    }


    companion object {
        private const val TAG = "HeadTailCropPage"
    }


    /**
     * 将选中的比例应用到裁剪区域
     */
    private fun applyRatioToCrop(item: ImageRatio) {
        val selectedItem = item
        // Free ratio is found by equality with getFreeRatio(); for any other item, for example a
        // size of (16, 9), both crop views get setAspectRatio(16, 9) and then fixed mode. A card
        // with no child yields null and its call is skipped.
        if (selectedItem == ImageRatio.getFreeRatio()) {
            // Free ratio: don't set ratio, allow free cropping
            setCropFixedRatio(false)
        } else {
            // Set specific ratio: set ratio and enable fixed ratio
            val ratioWidth = selectedItem.size.first
            val ratioHeight = selectedItem.size.second
            (binding.firstCard.getChildAt(0) as CropImageView?)?.setAspectRatio(
                ratioWidth,
                ratioHeight
            )
            (binding.secondCard.getChildAt(0) as CropImageView?)?.setAspectRatio(
                ratioWidth,
                ratioHeight
            )
            setCropFixedRatio(true)
        }
    }

    /**
     * 设置裁剪区域是否使用固定比例
     */
    private fun setCropFixedRatio(fixed: Boolean) {
        (binding.firstCard.getChildAt(0) as CropImageView?)?.setFixedAspectRatio(fixed)
        (binding.secondCard.getChildAt(0) as CropImageView?)?.setFixedAspectRatio(fixed)
    }

    private fun setupRatioRecyclerView(recyclerView: RecyclerView) {
        recyclerView.adapter = ratioAdapter
        recyclerView.layoutManager = FixBugLinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL, false
        )
        // Each variable first holds a dimension resource id and is then overwritten with that
        // dimension's pixel size.
        var edgeWidth = R.dimen.item_offset_edge
        edgeWidth = AppContextHolder.getContext().resources.getDimensionPixelOffset(edgeWidth)
        var itemOffset = R.dimen.item_offset_gap
        itemOffset = AppContextHolder.getContext().resources.getDimensionPixelOffset(itemOffset)
        // For three items in LTR the offsets work out as first: left = edge, right = 0; middle:
        // left = gap, right = 0; last: left = gap, right = edge. RTL mirrors this, so the edge
        // margin sits at both ends of the row and the gap between items.
        val decoration = recyclerView.createEdgeOffsetDecoration { outRect, isFirst, isLast ->
            val isRtl = ScreenUtils.isRtl(recyclerView.context)
            if (isRtl) {
                // RTL: First item needs edge margin on right, other items need spacing on right
                outRect.right = if (isFirst) edgeWidth else itemOffset
                // Last item needs edge margin on left
                outRect.left = if (isLast) edgeWidth else 0
            } else {
                // LTR: First item needs edge margin on left, other items need spacing on left
                outRect.left = if (isFirst) edgeWidth else itemOffset
                // Last item needs edge margin on right
                outRect.right = if (isLast) edgeWidth else 0
            }
        }
        recyclerView.addItemDecoration(decoration)
    }


    /**
     * Public because the controller's delayed refresh calls it through refreshImages; index 0
     * targets the head card and any other index the tail card.
     */
    fun loadImage(index: Int, imagePath: String) {
        // 使用 BitmapLoader 加载图片
        val bitmaps = BitmapLoader.loadBitmaps(imagePath)
        // When the loader returns nothing, a toast is shown and the card keeps its previous
        // content.
        if (bitmaps.isEmpty()) {
            ToastUtil.show(this@HeadTailCropActivity, getString(R.string.no_image_tip))
            return
        }
        // A fresh CropImageView replaces whatever the card held, so an earlier crop on that card
        // is dropped unless a saved rect is restored below.
        val cropViewBinding = CropViewBinding.inflate(layoutInflater)
        val cropView = cropViewBinding.root as CropImageView

        var cropRect: RectF? = null
        if (index == 0) {
            binding.firstCard.removeAllViews()
            binding.firstCard.addView(cropView)
            // Saved rects are read by position: index 0 for the head and index 1 for the tail.
            cropRect = processInfo.rawImageCropRects?.get(0)
        } else {
            binding.secondCard.removeAllViews()
            binding.secondCard.addView(cropView)
            cropRect = processInfo.rawImageCropRects?.get(1)
        }
        cropView.setImagePath(imagePath)
        // Restore crop area (restore after setImagePath, delay to ensure image is loaded)
        if (cropRect != null) {
            // The rect is applied 100 ms after setImagePath so the image can finish loading first;
            // if mHandler is null, the safe call skips the restore.
            mHandler?.postDelayed({
                cropView.cropNormalizedRect = cropRect
            }, 100)
        }

        // New views copy the current ratio here because applyRatioToCrop only reaches views that
        // already exist in the cards.
        if (getCurrentRatio() == ImageRatio.getFreeRatio()) {
            cropView.setFixedAspectRatio(false)
        } else {
            cropView.setAspectRatio(
                getCurrentRatio().size.first,
                getCurrentRatio().size.second
            )
            cropView.setFixedAspectRatio(true)
        }

    }

    /**
     * 刷新或首次显示图片
     * 检查数组里的图片路径，有图片就显示，没有就显示选择图片界面
     */
    private fun refreshImages() {
        // Empty strings, as created by onActivityResult for an unfilled slot, count as no image,
        // so that slot keeps its picker panel visible.
        val rawImagePaths = processInfo.rawImagePaths
        val path1 = rawImagePaths?.firstOrNull()
        val path2 = rawImagePaths?.lastOrNull()

        // 刷新第一张图片
        if (!path1.isNullOrEmpty()) {
            // 有图片，显示图片并隐藏选择按钮
            if (headImagePath != path1) {
                // The cached path makes a repeated refresh with an unchanged path only toggle
                // panel visibility; it rebuilds the crop view only when the path differs.
                headImagePath = path1
                loadImage(0, path1)
            }
            binding.leftPanel.visibility = View.GONE
        } else {
            // 没有图片，显示选择按钮
            binding.leftPanel.visibility = View.VISIBLE
        }

        // 刷新第二张图片
        if (!path2.isNullOrEmpty()) {
            // 有图片，显示图片并隐藏选择按钮
            if (tailImagePath != path2) {
                tailImagePath = path2
                loadImage(1, path2)
            }
            binding.rightPanel.visibility = View.GONE
        } else {
            // 没有图片，显示选择按钮
            binding.rightPanel.visibility = View.VISIBLE
        }
    }

    // Track currently loaded image paths to avoid reloading
    private var headImagePath: String? = null
    private var tailImagePath: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 4673 are handled; a path is accepted only when RESULT_OK,
        // the list's first entry is non-null, and the file exists.
        if (requestCode == 4673) {
            if (resultCode == RESULT_OK && data != null) {
                val result = data.getStringArrayListExtra("key_element")
                if (result != null) {
                    val imagePath = result.getOrNull(0)
                    if (imagePath != null && File(imagePath).exists()) {
                        // Initialize rawImagePaths if needed
                        if (processInfo.rawImagePaths == null) {
                            // A missing list is created with two empty entries so that both set(0)
                            // and set(1) have an index to write to.
                            processInfo.rawImagePaths = arrayListOf("", "")
                        }
                        if (selectedSlot == 0) {
                            processInfo.rawImagePaths?.set(0, imagePath)
                        } else {
                            processInfo.rawImagePaths?.set(1, imagePath)
                        }
                        refreshImages()
                    }
                }
            }
        }
    }

    override fun onClick(device: View?) {
        // Clicks proceed only when isFastClickWithin(500) returns true, and the same check guards
        // the confirm button.
        if (!DoubleClickUtils.isFastClickWithin(500)) {
            return
        }

        val id: Int? = device?.id
        when (id) {
            // Panel and icon clicks on the same side record the same slot, which onActivityResult
            // later uses to decide where a picked path goes.
            R.id.iconLeft -> {
                setSelectedSlot(0)
            }

            R.id.iconRight -> {
                setSelectedSlot(1)
            }

            R.id.imageA -> {
                finish()
            }

            R.id.leftPanel -> {
                setSelectedSlot(0)
            }

            R.id.rightPanel -> {
                setSelectedSlot(1)
            }

            else -> {}
        }
    }

    protected fun onPostInit() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The restored HugProcessInfo is put back into the intent before anything reads the lazy
        // processInfo, which reads from the intent and would otherwise see the stale or missing
        // extra.
        if (savedInstanceState != null) {
            val parcelableInfo: HugProcessInfo? =
                savedInstanceState.getParcelable("key_dance_info_process")
            parcelableInfo?.let {
                intent.putExtra("key_dance_info_process", it)
            }
        }
        setContentView(binding.root)

        // 设置 Activity 铺满全屏（包括刘海屏区域）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Content is laid out into the display cutout area on API 28 and above; older versions
            // only get the fullscreen flag.
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams

            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.statusBarColor = Color.TRANSPARENT

            // 动态获取刘海高度并添加到标题栏 Y 坐标
            // 使用post确保在布局后执行
            window.decorView.post {
                val decorView = window.decorView

                val rootInsets = decorView.rootWindowInsets
                if (rootInsets != null) {
                    val displayCutout = rootInsets.displayCutout
                    val statusBarTopMargin = displayCutout?.safeInsetTop ?: 0

                    // 如果有刘海，添加偏移量
                    if (statusBarTopMargin > 0) {
                        val titleContainer = titleBarBinding.titleBar
                        val params = titleContainer.layoutParams as ViewGroup.MarginLayoutParams
                        // The title bar is pushed down by exactly the cutout's safe top inset, for
                        // example 80 px on a device reporting that inset.
                        params.topMargin = statusBarTopMargin
                        titleContainer.layoutParams = params
                    }
                }
            }
        } else {
            // Only use FLAG_FULLSCREEN to allow content to extend behind status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        setCropFixedRatio(true)

        // Bind back listener
        PressEffectUtil.applyPressEffect(titleBarBinding.backIcon)
        titleBarBinding.backIcon.setOnClickListener(this@HeadTailCropActivity)
        titleBarBinding.rightIcon.visibility = View.GONE

        binding.leftPanel.setOnClickListener(this)
        binding.rightPanel.setOnClickListener(this)

        // Bind placeholder icon click events (same as panel)
        binding.iconLeft.setOnClickListener(this)
        binding.iconRight.setOnClickListener(this)

        // Bind confirm button click event (view_id is titleText)
        binding.titleText.apply {
            // 检查按钮文本是否为空
            val currentText = text

            // A default label is set only when the layout left the confirm text empty.
            if (currentText.isNullOrEmpty()) {
                text = getString(R.string.confirm_text)
                LogUtil.d(TAG, "Set button text programmatically: $text")
            }

            setOnClickListener { view ->
                LogUtil.d(TAG, "layoutUnlock clicked")
                if (!DoubleClickUtils.isFastClickWithin(500)) {
                    LogUtil.d(TAG, "Click not allowed by ClickUtil")
                    return@setOnClickListener
                }
                LogUtil.d(TAG, "Calling main handleConfirm()")
                this@HeadTailCropActivity.handleConfirm()
            }
        }

        // Initialize ratio list
        initRatioList()

        // Images are loaded only after the ratio list is set, so loadImage can read a selected
        // ratio.
        modelController.onImagesReady()
        onPostInit()
        // Apply default aspect ratio
        applyRatioToCrop(getCurrentRatio())

        // A value of "1" or "2" sets the default ratio's size on the first or second card's crop
        // view, if that card already has one; other values do nothing.
        val witch_need_reset_crop = intent.getStringExtra("witch_need_reset_crop")
        val ratioWidth = defaultRatio.size.first
        val ratioHeight = defaultRatio.size.second
        if ("1".equals(witch_need_reset_crop)) {
            (binding.firstCard.getChildAt(0) as CropImageView?)?.setAspectRatio(ratioWidth, ratioHeight)
        } else if ("2".equals(witch_need_reset_crop)) {
            (binding.secondCard.getChildAt(0) as CropImageView?)?.setAspectRatio(ratioWidth, ratioHeight)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Main handleConfirm - handles the confirm button click
     */
    private fun handleConfirm() {
        LogUtil.d(TAG, "Main handleConfirm called")
        val collectImageInfo = getImageInfoWithCropRect()
        val (headImageInfo, headCropRect) = collectImageInfo.first
        LogUtil.d(TAG, "Main - headImageInfo: $headImageInfo, headCropRect: $headCropRect")
        val (tailImageInfo, tailCropRect) = collectImageInfo.second
        LogUtil.d(TAG, "Main - tailImageInfo: $tailImageInfo, tailCropRect: $tailCropRect")
        // Check if both images are available
        if (collectImageInfo.first.first.isNotEmpty() && collectImageInfo.second.first.isNotEmpty()) {
            LogUtil.d(TAG, "Main - Both images available, setting RESULT_OK")
            // Set result and finish activity
            val resultIntent = Intent()
            resultIntent.putExtra("head_image_path", headImageInfo)
            resultIntent.putExtra("tail_image_path", tailImageInfo)
            // Crop rects travel as Parcelable RectF extras next to their image paths.
            resultIntent.putExtra("head_crop_rect", headCropRect)
            resultIntent.putExtra("tail_crop_rect", tailCropRect)
            setResult(RESULT_OK, resultIntent)
        } else {
            LogUtil.d(TAG, "Main - Images not available, setting RESULT_CANCELED")
            // Images not available, just finish
            setResult(RESULT_CANCELED)
        }
        LogUtil.d(TAG, "Main - Finishing activity")
        finish()
    }

    /**
     * Returns ((headPath, headRect), (tailPath, tailRect)), with paths read from processInfo
     * indexes 0 and 1 and rects read from the crop views.
     */
    private fun getImageInfoWithCropRect(): Pair<Pair<String, RectF>, Pair<String, RectF>> {
        return try {
            val headStub = binding.firstCard.getChildAt(0) as? CropImageView
            val tailStub = binding.secondCard.getChildAt(0) as? CropImageView

            var headImagePath: String = processInfo.rawImagePaths?.getOrNull(0) ?: ""
            var tailImagePath: String = processInfo.rawImagePaths?.getOrNull(1) ?: ""
            // A card without a crop view gives an empty RectF instead of null.
            var headCropRect: RectF = headStub?.cropNormalizedRect ?: RectF()
            var tailCropRect: RectF = tailStub?.cropNormalizedRect ?: RectF()
            LogUtil.d(
                TAG,
                "getImageInfoWithCropRect: headImagePath=$headImagePath, headCropRect=$headCropRect"
            )
            LogUtil.d(
                TAG,
                "getImageInfoWithCropRect: tailImagePath=$tailImagePath, tailCropRect=$tailCropRect"
            )
            Pair(Pair(headImagePath, headCropRect), Pair(tailImagePath, tailCropRect))
        } catch (e: Exception) {
            LogUtil.e(TAG, "getImageInfoWithCropRect error", e)
            // Any exception collapses both entries to empty paths, which makes handleConfirm
            // return RESULT_CANCELED.
            Pair(Pair("", RectF()), Pair("", RectF()))
        }
    }


    open inner class ImageCheckController {
        open fun onImagesReady() {
            // Only the tail path is checked before scheduling, but refreshImages then handles both
            // slots.
            val tailImage = processInfo.rawImagePaths?.lastOrNull()
            // tailImage is not null
            if (!tailImage.isNullOrEmpty() && File(tailImage).exists()) {
                // load image
                mHandler?.postDelayed({
                    refreshImages()
                }, 50)
                binding.iconRight.visibility = View.GONE
            }
        }
    }

    inner class IdleController : ImageCheckController() {
        override fun onImagesReady() {
        }
    }

    override fun onResume() {
        super.onResume()
        val step = modelController is IdleController
    }

    /**
     * 保存状态 - 当Activity被系统销毁时保存当前状态
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // processInfo is saved under the same key onCreate reads back, so paths picked in
        // onActivityResult survive recreation.
        super.onSaveInstanceState(outState)
        // 保存 HugProcessInfo（用于恢复状态）
        outState.putParcelable("key_dance_info_process", processInfo)
    }

}
