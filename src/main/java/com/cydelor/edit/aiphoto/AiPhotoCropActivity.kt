/*
 * Lets the user lock a photo to an aspect ratio, crop it, save the result and open the
 * face-combine task screen. The photo at singlePath is loaded into sourceBitmap at no more than
 * 1024 by 1024 and shown in a freshly built CropImageView. applyRatioItem locks that view to the
 * ratio picked in the TextRatioAdapter list and sets the minimum crop size. Tapping generate runs
 * generateCrop on the IO dispatcher, which checks those minimums and may write a new file, then
 * startCrop on the UI thread navigates either directly or through a reward ad using
 * hideProgressRunnable. When the template is the AI_Enhance tool, the ratio set, panel layout,
 * guidelines and analytics events change, and the image size is passed on as tool parameters.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppSettings
import com.cydelor.base.ArouterHelper
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.LimitedPopupDialog
import com.cydelor.base.engine.applyAlpha
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.getIdentifier
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.navigate
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.R
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.util.ImageUtil

import app.editor.effect.ImageRatio
import app.editor.effect.PictureParams
import app.analytics.AnalyticsTracker
import app.edit.binding.AiPhotoCropBinding
import app.edit.binding.ListPanelBinding
import app.edit.binding.RecyclerListBinding
import edit.ui.list.TextRatioAdapter
import listener.AudioPickListener
import com.cydelor.common.utils.ToastUtils as ToastUtil
import imaging.BitmapLoader

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AiPhotoCropActivity : AiPhotoEditBaseActivity(), AudioPickListener {

    companion object CropHelper {

        // True when the crop area starts at the origin and both the area and the cropped
        // bitmap match the original size within 5 pixels.
        private fun isFullImageCrop(area: RectF, original: Bitmap, cropped: Bitmap): Boolean {
            if (area.left > 0 || area.top > 0) {
                return false
            }
            val right = original.width * 1f
            val bottom = original.height * 1f
            val o = RectF(0.toFloat(), 0.toFloat(), right, bottom)
            val cropRight = cropped.width * 1f
            val cropBottom = cropped.height * 1f
            val c = RectF(0.toFloat(), 0.toFloat(), cropRight, cropBottom)
            // Pixel tolerance: for a 1024x768 original, an area of (0,0,1022,767) and a 1022x767
            // cropped bitmap, every difference is under 5, so the crop counts as the whole image.
            val k = 5
            return (abs(area.width() - o.width()) < k
                && abs(area.height() - o.height()) < k
                && abs(c.width() - o.width()) < k
                && abs(c.height() - o.height()) < k)
        }
    }

    private lateinit var binding: AiPhotoCropBinding
    override val logTag: String = "AiPhotoCropActivity"

    override val backButton: View get() = binding.layoutTitleBar.ivBack
    override val replaceButton: View get() = binding.layoutTitleBar.ivReplace
    override val cropContainer: ViewGroup get() = binding.flCropContainer
    override val adContainer: ViewGroup get() = binding.flAdContainer
    override val topNotchView: View get() = binding.viewTopNotchTool
    override fun previewRoutePath(): String = "/edit/aiphotopreview"
    override fun isBindingReady(): Boolean = ::binding.isInitialized

    override fun onImagePicked(path: String) {
        var curBitmap = BitmapLoader.loadBitmap(path, 1024, 1024)
        if (curBitmap != null) {
            singlePath = path
            sourceBitmap = curBitmap
            setupCropView()
            isImageReplaced = true
            applyRatioItem(ratioAdapter.selectedItem)
            LogUtil.logD(logTag, "Image updated!!!")
        }
    }

    /**
     * Decoded photo shown in the crop view; it is replaced when a new image is picked or
     * initCropView reloads singlePath.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * A new instance is created by each setupCropView call, so settings applied to an older
     * instance do not carry over.
     */
    private var cropView: CropImageView? = null
    /**
     * Filled only for the AI_Enhance tool in startCrop; hideProgressRunnable serializes it as
     * tool_params.
     */
    private var pictureParams: PictureParams? = null
    /**
     * Last applied ratio label; it is saved in onSaveInstanceState and matched against the adapter
     * items on restore.
     */
    private var ratioName: String? = null
    /**
     * Set after a new photo is picked so that generateCrop always writes a new file, even when the
     * crop covers the whole image.
     */
    private var isImageReplaced = false
    private var cropRect: RectF? = null
    /**
     * Minimum crop size in pixels; generateCrop rejects smaller crops, and applyRatioItem
     * recomputes minHeight from the chosen ratio.
     */
    private var minWidth = 200
    private var minHeight = 200

    /**
     * The ratio list depends on templateItem and is chosen on first access, so templateItem must
     * already be set by then. Each pair is stored as (height, width), and 1:1 uses 10 to 10.
     */
    private val ratioAdapterLazy = lazy {
        val data: List<ImageRatio> = if (isAiEnhanceTemplate()) {
            listOf(
                ImageRatio(
                    "9:16",
                    R.drawable.ic_ratio_9_16,
                    16 to 9,
                    selectedDrawable = R.drawable.aiphoto_ratio_9_16_selected
                ),
                ImageRatio(
                    "3:4",
                    R.drawable.ic_ratio_3_4,
                    4 to 3,
                    selectedDrawable = R.drawable.aiphoto_ratio_3_4_selected
                ),
                ImageRatio(
                    "2:3",
                    R.drawable.ic_ratio_2_3,
                    3 to 2,
                    selectedDrawable = R.drawable.aiphoto_ratio_2_3_selected
                ),
                ImageRatio("1:1", R.drawable.ic_ratio_1_1, 10 to 10, selectedDrawable = R.drawable.aiphoto_ratio_1_1_selected)
            )
        } else {
            listOf(
                ImageRatio(
                    "9:16",
                    R.drawable.ic_ratio_9_16,
                    16 to 9,
                    selectedDrawable = R.drawable.aiphoto_ratio_9_16_selected
                ),
                ImageRatio(
                    "3:4",
                    R.drawable.ic_ratio_3_4,
                    4 to 3,
                    selectedDrawable = R.drawable.aiphoto_ratio_3_4_selected
                ),
                ImageRatio(
                    "4:5",
                    R.drawable.aiphoto_ratio_4_5,
                    5 to 4,
                    selectedDrawable = R.drawable.aiphoto_ratio_4_5_selected
                ),
                ImageRatio("1:1", R.drawable.ic_ratio_1_1, 10 to 10, selectedDrawable = R.drawable.aiphoto_ratio_1_1_selected)
            )
        }
        // A ratio tap sends a tool or template analytics event, with the colon in the label
        // replaced by an underscore (for example "3_4"), then locks the crop view to that ratio.
        TextRatioAdapter(data).apply {
            setOnItemClickListener { item ->
                if (isAiEnhanceTemplate()) {
                    AnalyticsTracker.trackEventWithParam("tools_enhance_ratio_click", "ratio", item.ratio.replace(":", "_"))
                } else {
                    AnalyticsTracker.trackEventWithParam("ratio_click", "ratio", item.ratio.replace(":", "_"))
                }
                applyRatioItem(item)
            }
        }
    }
    private val ratioAdapter by ratioAdapterLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops before inflating any views when the base class has already ended this activity.
        if (isActivityDestroyed()) {
            return
        }
        binding = AiPhotoCropBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initCropViews()
        // Building the crop view waits for the container's first layout so it has a measured size.
        // The default ratio is applied first, then a ratio saved under ___RATIO_NAME___ overrides
        // it when a matching label exists.
        binding.flCropContainer.doOnPreDraw {
            initCropView()
            applyRatioItem(ratioAdapter.selectedItem)
            val ratioName = savedInstanceState?.getString("___RATIO_NAME___")
            if (ratioName != null) {
                val pos = ratioAdapter.items.indexOfFirst { it.ratio == ratioName }
                if (pos != -1) {
                    ratioAdapter.setSelectedIndex(pos)
                    applyRatioItem(ratioAdapter.selectedItem)
                }
            }
        }
        showBannerAd()
        // Another screen can close this one by posting to the finishAiCrop event; the posted
        // string is only logged.
        LiveEventBus.get("finishAiCrop", String::class.java).observe(this, object : Observer<String> {
            override fun onChanged(it: String) {
                LogUtil.logD(logTag, "event_key:" + it)
                finish()
            }
        })
        if (templateItem != null) {
            // Category 1402 marks an entry from tools; every other category is reported as main.
            val homefrom = when (templateItem?.extraObject?.category) {
                1402 -> {
                    "tools"
                }

                else -> {
                    "main"
                }
            }
            if (isAiEnhanceTemplate()) {
                val name =
                    "${(templateItem!!.groupName ?: "none").replace(" ", "_")}_${templateItem!!.resId}"
                AnalyticsTracker.trackEventWithParams(
                    "tools_edit_show",
                    mapOf("templates" to name, "homefrom" to homefrom)
                )
            } else {
                val name =
                    "${(templateItem!!.groupName ?: "none").replace(" ", "_")}_${templateItem!!.resId}"
                AnalyticsTracker.trackEventWithParams(
                    "template_ratio_show",
                    mapOf("templates" to name, "homefrom" to homefrom)
                )
            }
        }
    }

    /**
     * Rechecked on each resume because VIP and ad settings may have changed while the activity was
     * hidden.
     */
    override fun onResume() {
        super.onResume()
        updateReplaceVisibility()
    }

    /**
     * Saves the label, not the list index, so the restore step looks the label up again among the
     * current items.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ratioName?.let {
            outState.putString("___RATIO_NAME___", it)
        }
    }

    override fun initCropViews() {
        super.initCropViews()
        // The inflate listener is set before inflate() so the ratio list is wired into the panel
        // as soon as it exists. The AI_Enhance tool uses the plain list panel, and templates also
        // show a cover image.
        if (isAiEnhanceTemplate()) {
            binding.ratioPanelStub.apply {
                setLayoutResource(R.layout.layout_ai_tool_ratio_panel)
                setOnInflateListener { _, inflated ->
                    RecyclerListBinding.bind(inflated).apply {
                        setupRatioList(ratioListRv)
                    }
                }
            }.inflate()
        } else {
            binding.ratioPanelStub.apply {
                setLayoutResource(R.layout.layout_template_ratio_panel)
                setOnInflateListener { _, inflated ->
                    ListPanelBinding.bind(inflated).apply {
                        setupRatioList(ratioListRv)
                        Glide.with(this@AiPhotoCropActivity)
                            .load(templateItem?.let { getCoverUrl(it) })
                            .placeholder(R.drawable.template_placeholder)
                            .into(layoutTemplate.ivCover)
                        layoutTemplate.root.isSelected = true
                    }
                }
            }.inflate()

            binding.viewToolsTip.visibility = View.GONE
        }
        // The click runs only when DoubleClickUtils.isFastClick() returns true. Category 1800
        // templates with no remaining count show the limit dialog instead of cropping.
        binding.layoutGenerate.root.applyPressFeedback().setOnClickListener {
            if (DoubleClickUtils.isFastClick()) {
                val is1800 = templateItem?.category == 1800
                if (getCache().getRemainingCount() <= 0 && is1800) {
                    showLimitDialog()
                    return@setOnClickListener
                }
                // This name uses templateItem!!, so templateItem must be non-null whenever
                // generate is clicked.
                val name =
                    "${(templateItem!!.groupName ?: "none").replace(" ", "_")}_${templateItem!!.resId}"
                if (isAiEnhanceTemplate()) {
                    if (templateItem != null) {
                        AnalyticsTracker.trackEventWithParams(
                            "tools_template_generate_click",
                            mapOf("templates" to name)
                        )
                    }
                } else {
                    AnalyticsTracker.trackEventWithParams(
                        "template_generate",
                        mapOf("templates" to name)
                    )
                }
                generateCrop()
            }
        }
        updateReplaceVisibility()
    }

    /**
     * Sends the replace-photo analytics event before handing over to the base picker.
     */
    override fun openTemplatePicker() {
        if (isAiEnhanceTemplate()) {
            if (templateItem != null) {
                val name =
                    "${(templateItem!!.groupName ?: "none").replace(" ", "_")}_${templateItem!!.resId}"
                AnalyticsTracker.trackEventWithParams(
                    "tools_ratio_photo_replace_click",
                    mapOf("templates" to name)
                )
            }
        } else {
            AnalyticsTracker.trackEvent("ratio_photo_replace")
        }
        super.openTemplatePicker()
    }

    /**
     * Shows the ratios as a horizontal list; the item decoration is given the item count.
     */
    private fun setupRatioList(rv: RecyclerView) {
        rv.adapter = ratioAdapter
        rv.layoutManager = FixBugLinearLayoutManager(this@AiPhotoCropActivity, RecyclerView.HORIZONTAL, false)
        rv.addItemDecoration(rv.createRatioDecoration(ratioAdapter.items.size))
    }

    /**
     * Rebuilds the crop view for the new container and locks the ratio again, but only while the
     * bitmap has not been recycled.
     */
    override fun onCropContainerChanged() {
        sourceBitmap?.let {
            if (!it.isRecycled) {
                setupCropView()
                applyRatioItem(ratioAdapter.selectedItem)
            }
        }
    }

    /**
     * A template counts as the enhance tool only when it is an AI tool and its group name is
     * exactly AI_Enhance.
     */
    private fun isAiEnhanceTemplate(): Boolean {
        val item = templateItem ?: return false
        return item.isAiTool && item.groupName == "AI_Enhance"
    }

    /**
     * A .jpg or .jpeg source is saved with a jpg extension; every other source, including a null
     * path, is saved as png.
     */
    private fun getOutputExtension(): String {
        return if (singlePath?.endsWith(".jpg") == true || singlePath?.endsWith(".jpeg") == true) {
            ".jpg"
        } else {
            "png"
        }
    }

    /**
     * Posts to the UI thread because generateCrop calls this from the IO dispatcher.
     */
    private fun showErrorToast() {
        if (!isActivityDestroyed()) {
            runOnUiThread {
                ToastUtil.showToast(
                    this@AiPhotoCropActivity,
                    R.string.crop_failed_tip
                )
            }
        }
    }

    /**
     * Runs off the main thread. A missing crop rectangle, or one narrower or shorter than the
     * minimums, ends with an error toast and no navigation.
     */
    private fun generateCrop() {
        lifecycleScope.launch(Dispatchers.IO) {
            cropRect = cropView?.transformRectF
            val cr = cropRect
            if (cr == null) {
                showErrorToast()
                return@launch
            }
            if (cr.width() < minWidth) {
                showErrorToast()
                return@launch
            }
            if (cr.height() < minHeight) {
                showErrorToast()
                return@launch
            }

            // If the crop returns null or a recycled bitmap, singlePath keeps its current value,
            // but startCrop still runs afterwards.
            val cropBitmap = ImageUtil.cropBitmap(sourceBitmap, cr)
            if (cropBitmap != null && !cropBitmap.isRecycled) {
                LogUtil.logD(
                    logTag,
                    "crop done, Crop Rect = $cr ;" +
                        " w=${sourceBitmap?.width} , h=${sourceBitmap?.height}" +
                        " ; then w=${cropBitmap.width} , h=${cropBitmap.height}"
                )
                // When the image was not replaced and the crop covers the whole source, singlePath
                // keeps pointing to the original file and nothing is written.
                if (!isImageReplaced) {
                    if (isFullImageCrop(cr, sourceBitmap!!, cropBitmap)) {
                        LogUtil.logD(logTag, "Found in recent, so skip crop.")
                    } else {
                        val file = ImageUtil.saveBitmap(applicationContext, cropBitmap, getOutputExtension(), 100)
                        val newFile = ImageUtil.getFile(this@AiPhotoCropActivity, file)
                        singlePath = newFile?.absolutePath
                    }
                } else {
                    val file = ImageUtil.saveBitmap(applicationContext, cropBitmap, getOutputExtension(), 100)
                    val newFile = ImageUtil.getFile(this@AiPhotoCropActivity, file)
                    singlePath = newFile?.absolutePath
                }
                // The flag is cleared and the cropped bitmap recycled once its file is saved;
                // sourceBitmap stays alive for later crops.
                isImageReplaced = false
                cropBitmap.recycle()
            }
            runOnUiThread {
                startCrop()
                Log.d(logTag, "crop done")
            }
        }
    }

    // The ratio pair is stored as (height, width); the minimum crop width is fixed at 200.
    private fun applyRatioItem(imageRatio: ImageRatio) {
        // Aspect ratio is passed as (width, height). For "9:16", stored as 16 to 9, minHeight is
        // 16*200/9 = 355 after integer division; 3:4 gives 266, 4:5 gives 250 and 1:1 gives 200.
        this.ratioName = imageRatio.ratio
        cropView?.setFixedAspectRatio(true)
        cropView?.setAspectRatio(imageRatio.size.second, imageRatio.size.first)
        minWidth = 200
        minHeight = (imageRatio.size.first * minWidth / imageRatio.size.second)
    }

    private fun initCropView() {
        Log.d(logTag, "initCropView")
        // Reloads from singlePath when one is set; otherwise any bitmap already held is used. The
        // activity finishes when no usable bitmap results.
        if (!TextUtils.isEmpty(singlePath)) {
            sourceBitmap = BitmapLoader.loadBitmap(singlePath, 1024, 1024)
        }
        val bitmap = sourceBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            setupCropView()
            return
        }
        finish()
    }

    private fun showLimitDialog() {
        val title = getString(R.string.limited_popup_title)
        val dialog = LimitedPopupDialog(
            title,
            "120",
            this@AiPhotoCropActivity,
            "121"
        )
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                openSubscribe()
            }

            override fun onNegative() {
            }

            override fun onExtra() {
            }

            override fun onDismiss() {
            }
        }
        AnalyticsTracker.trackEvent("aivideo_limitedpop_show")
        dialog.show()
        val btnText = getString(R.string.limited_popup_subscribe)
        // The confirm text is set only after show().
        dialog.setConfirmText(btnText)
    }

    /**
     * Replaces any existing child of the container with a new crop view filling it. The new view
     * has no aspect ratio locked, so every caller follows this with applyRatioItem.
     */
    private fun setupCropView() {
        val newCropView = CropImageView(this)
        this.cropView = newCropView

        binding.flCropContainer.removeAllViews()
        binding.flCropContainer.addView(
            newCropView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                .apply {
                    gravity = Gravity.CENTER
                }
        )
        newCropView.setImageBitmap(sourceBitmap)
        // Only the enhance tool shows guidelines (mode 2); templates use mode 0. The overlay uses
        // the page background colour at 75% alpha.
        newCropView.setGuidelines(if (isAiEnhanceTemplate()) 2 else 0)
        val maskColor = newCropView.resources.getColor(R.color.crop_page_background)
        newCropView.setCropMaskBackgroundColor(maskColor)
        newCropView.setOverlayBackground(maskColor.applyAlpha(0.75f))
        newCropView.setSizeTextVisible(false)
        newCropView.setCornersVisible(false)
        newCropView.setBorderVisible(false)
    }

    private fun startCrop() {
        if (isActivityDestroyed()) {
            return
        }
        if (singlePath.isNullOrEmpty()) {
            showErrorToast()
            return
        }
        LogUtil.logD(logTag, "To process:  $singlePath")
        if (isAiEnhanceTemplate()) {
            // Reads only the file's dimensions without decoding pixels; a width or height of zero
            // or less means the file could not be decoded.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(singlePath, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                LogUtil.logE(logTag, "Decode $singlePath failed!")
                showErrorToast()
                return
            }
            pictureParams = PictureParams().apply {
                setWidth(options.outWidth)
                setHeight(options.outHeight)
            }
        }

        // The ad is skipped for VIP or debug users, and for non-AI templates when the edit-choose
        // ad setting is off; this uses templateItem!!.
        val skipAd = AppSettings.isVipOrDebug(false) ||
            (!AppSettings.isVipOrDebug(false) && !AppSettings.isAdEditChoose() && !templateItem!!.isAiTool)
        if (skipAd) {
            hideProgressRunnable.run()
            return
        }
        // Both branches hand hideProgressRunnable to showRewardAd.
        if (VipManager.getCurrentAd() != null) {
            showRewardAd(hideProgressRunnable)
        } else {
            showRewardAd(hideProgressRunnable)
        }
    }

    /**
     * The subscribe page receives an open_from value made from ai_photo_ plus the template
     * identifier, or nothing after the prefix when there is no template.
     */
    private fun openSubscribe() {
        ArouterHelper.getInstance()
            .build("/other/subscribe")
            .withString("open_from", "ai_photo_" + (templateItem?.getIdentifier() ?: ""))
            .navigate(this)
    }

    // Hides the ad badge and the ad container for VIP users and for non-AI templates in these ad states.
    private fun updateReplaceVisibility() {
        // This expression uses templateItem!!, so templateItem must be non-null whenever this
        // runs. Only the ad tag is made visible again; the ad container is left as it is.
        val shouldShow = !(AppSettings.isVipOrDebug(false) ||
            (!AppSettings.isVipOrDebug(false) && !templateItem!!.isAiTool &&
                VipManager.getCurrentAd() != null && AppSettings.isAdEditChoose()) ||
            (!AppSettings.isVipOrDebug(false) && !templateItem!!.isAiTool && !AppSettings.isAdEditChoose()))
        if (!shouldShow) {
            binding.layoutGenerate.ivAdTag.visibility = View.GONE
            binding.flAdContainer.visibility = View.GONE
        } else {
            binding.layoutGenerate.ivAdTag.visibility = View.VISIBLE
        }
    }

    /**
     * Decreases the remaining count for non-VIP category 1800 templates, keeps a reference to this
     * activity in Const, then opens the face-combine task. The enhance tool also passes the image
     * size as tool_params.
     */
    private val hideProgressRunnable = Runnable {
        if (!AppSettings.isVipOrDebug(false) && templateItem?.category == 1800) {
            getCache().decrease()
        }
        Const.aiPhotoCropActivity = this@AiPhotoCropActivity
        onBeforeNavigate()
        if (isAiEnhanceTemplate()) {
            ArouterHelper.getInstance()
                .build("/gallery/facecombinetask")
                .withString("face_fusion_from", "tool_enhance")
                .withStringArrayList("intent_photo_path", arrayListOf(singlePath.toString()))
                .withParcelable("key_mv_entry_info", templateItem)
                .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
                .withString("tool_params", pictureParams?.toJson().toString())
                .navigate(this)
        } else {
            ArouterHelper.getInstance()
                .build("/gallery/facecombinetask")
                .withString("face_fusion_from", "FaceFusion")
                .withStringArrayList("intent_photo_path", arrayListOf(singlePath.toString()))
                .withParcelable("key_mv_entry_info", templateItem)
                .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
                .navigate(this)
        }
    }
}
