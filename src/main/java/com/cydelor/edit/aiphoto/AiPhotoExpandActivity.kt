/*
 * Lets the user choose how a photo is expanded and then hands the work to a face-combine task
 * screen. There are two modes: a fixed percentage from 110% to 300%, or free mode with a target
 * aspect ratio, and both are shown in an AiExpandView. initCropViews builds a two-page ViewPager2
 * with the percentage nodes on page 0 and the ratio list on page 1. Tab clicks change the page,
 * and onPageSelected calls setExpandMode, which configures the view; if that fails, the activity
 * closes. Generating decodes the photo, builds ExpandParams, saves a JPEG off the main thread,
 * then runs or ad-gates openFaceFusion.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.bean.ExpandMode
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.getIdentifier
import com.cydelor.base.util.navigate
import listener.AudioPickListener
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.ColorIds
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes
import com.cydelor.edit.view.AiExpandView
import com.cydelor.edit.view.NodePointProcessBar
import app.analytics.AnalyticsTracker
import app.editor.effect.ExpandParams
import app.editor.effect.ImageRatio
import app.edit.binding.AiExpandBinding
import app.edit.binding.ProcessBarItemBinding
import app.edit.binding.RecyclerBinding
import edit.ui.list.TextRatioAdapter
import imaging.BitmapLoader
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片扩展
 *
 */
class AiPhotoExpandActivity : AiPhotoEditBaseActivity(), AudioPickListener {

    companion object {
        /**
         * Bound for the larger decode in generate; that bitmap is only used to compute the scale
         * between the two decodes.
         */
        private const val MAX_BMP_SIZE = 1024

        /**
         * Bound for the decode that is saved to disk and whose width and height go into
         * ExpandParams.
         */
        private const val EXPAND_BMP_SIZE = 768

        /**
         * Bundle keys used by onSaveInstanceState and read back in onCreate.
         */
        private const val RATIO_NAME = "___RATIO_NAME___"

        private const val PROPORTION_INDEX = "___PROPORTION_INDEX___"

        private const val CURRENT_PAGE = "___CURRENT_PAGE___"

        /**
         * Parallel to RATIO_VALUES: the same index gives the label and the number, so index 2 is
         * "150%" and 150. Both lists must keep the same length and order.
         */
        private val RATIO_NAMES = listOf("110%", "125%", "150%", "200%", "300%")

        private val RATIO_VALUES = listOf(110, 125, 150, 200, 300)
    }

    /**
     * Free-mode targets; each size pair matches its name, e.g. 720x1280 reduces to 9:16 and
     * 900x1200 to 3:4.
     */
    private val ratios = listOf(
        ImageRatio("9:16", EditResourceIds.ratio9x16,Pair(720, 1280),),
        ImageRatio("2:3", EditResourceIds.ratio2x3, Pair(800, 1200)),
        ImageRatio("3:4", EditResourceIds.ratio3x4, Pair(900, 1200)),
        ImageRatio("1:1", EditResourceIds.ratio1x1, Pair(1024, 1024)),
    )

    private lateinit var binding: AiExpandBinding

    /**
     * Lazy, so the adapter can be created in onCreate while restoring state, before initCropViews
     * puts it in the list.
     */
    private val ratioAdapter by lazy { createTextRatioAdapter() }

    /**
     * One Runnable serves both paths: it runs directly for VIP users and is passed to showRewardAd
     * otherwise.
     */
    private val generateCallback = Runnable { openFaceFusion() }

    /**
     * Sizes of the crop container; Android reports 0 before layout, which is why mode setup is
     * driven from the pre-draw tab click.
     */
    private val bindingWidth get() = binding.flCropContainer.width
    private val bindingHeight get() = binding.flCropContainer.height

    /**
     * Restored from saved state and read once in doOnPreDraw to pick the starting tab.
     */
    private var currentPage = 0
    /**
     * Set by each setExpandMode call; false means the view could not be set up, and exitIfNotReady
     * then closes the screen.
     */
    private var expandReady = true
    /**
     * Default 2 selects 150% in RATIO_VALUES.
     */
    private var proportionIndex = 2
    private var expandParams: ExpandParams? = null
    private var bitmapSavePath: String? = null

    /**
     * Passed with RATIO_NAMES to the process bar's setNodes and never changed here.
     */
    private val selectedIndices = setOf(0, 1, 2)

    private fun exitIfNotReady() {
        if (expandReady) return
        ToastUtil.show(this, getString(StringRes.loadFailedTip))
        finish()
    }

    // 开始处理
    private fun generate() {
        // Cleared first so a run that fails at decoding leaves no values from an earlier run for
        // the UI step to use.
        expandParams = null
        bitmapSavePath = null
        lifecycleScope.launch(Dispatchers.IO) {
            // singlePath must be set by now; the !! throws inside the coroutine otherwise.
            val filePath = singlePath!!
            val slashIndex = filePath.lastIndexOf("/")
            val dotIndex = filePath.lastIndexOf(".")
            // Base name between the last slash and the last dot, e.g. "/sdcard/a/photo.png" gives
            // "photo".
            val fileName = filePath.substring(slashIndex + 1, dotIndex)
            val bitmap1024 = BitmapUtils.decodeBitmap(filePath, MAX_BMP_SIZE, MAX_BMP_SIZE)
            val bitmap768 = BitmapUtils.decodeBitmap(filePath, EXPAND_BMP_SIZE, EXPAND_BMP_SIZE)

            // If either decode fails, a toast shows on the main thread and the run stops with
            // expandParams still null.
            if (bitmap1024 == null || bitmap768 == null) {
                withContext(Dispatchers.Main) {
                    ToastUtil.show(this@AiPhotoExpandActivity, getString(StringRes.decodeFailedTip))
                }
                return@launch
            }

            // E.g. widths 1024 and 768 give 0.75, so a free-mode left edge of 100 becomes 75.
            val scale = bitmap768.width.toFloat() / bitmap1024.width.toFloat()
            val params = ExpandParams()
            // The mode comes from the view itself, not from currentPage.
            if (binding.aiExpandView.expandMode == ExpandMode.EXPAND_PROPORTION_MODE) {
                params.setMode(ExpandMode.EXPAND_PROPORTION_MODE)
                params.setRatio(RATIO_VALUES[proportionIndex])
                params.setHeight(bitmap768.height)
                params.setWidth(bitmap768.width)
            } else {
                // In free mode each edge of the view's rectangle is scaled and truncated with
                // toInt.
                val expandRect = binding.aiExpandView.getLocation()
                params.setMode(ExpandMode.EXPAND_FREE_MODE)
                params.setTop((expandRect.top * scale).toInt())
                params.setBottom((expandRect.bottom * scale).toInt())
                params.setLeft((expandRect.left * scale).toInt())
                params.setRight((expandRect.right * scale).toInt())
                params.setHeight(bitmap768.height)
                params.setWidth(bitmap768.width)
            }
            // Written on the IO dispatcher and read later inside runOnUiThread.
            expandParams = params
            LogUtil.debug(logTag, "generate: ExpandParams: ${expandParams?.toJson()}")

            // Output goes to filesDir/expand; mkdir creates one level, which is enough because
            // filesDir is the parent.
            val path = "${applicationContext.filesDir.absolutePath}${File.separator}expand"
            val file = File(path)
            if (!file.exists()) {
                file.mkdir()
            }
            // Named expand_<base>.jpg, so a later run on a file with the same base name writes to
            // the same path.
            bitmapSavePath = path + File.separator + "expand_" + fileName + ".jpg"
            BitmapLoader.saveBitmap(bitmap768, bitmapSavePath)
            // Both bitmaps are recycled after the save; the larger one was only needed for the
            // scale.
            bitmap768.recycle()
            bitmap1024.recycle()
            LogUtil.debug(logTag, "bitmapSavePath: $bitmapSavePath")

            // UI and navigation must run on the main thread, and the destroyed check skips them if
            // the screen closed during the work.
            runOnUiThread {
                if (isActivityDestroyed) return@runOnUiThread
                val savePath = bitmapSavePath
                // openFaceFusion needs both the saved path and the params, so nothing happens
                // unless both exist.
                if (savePath.isNullOrEmpty() || null == expandParams) return@runOnUiThread
                LogUtil.debug(logTag, "To process:  $singlePath")
                // VIP users skip the reward ad and go straight to openFaceFusion.
                if (AppSettings2.isVip(false)) {
                    generateCallback.run()
                    return@runOnUiThread
                }
                showRewardAd(generateCallback)
            }
        }
    }

    // 打开人脸融合
    private fun openFaceFusion() {
        // Ads are cancelled before leaving for the next screen.
        cancelAds()

        val faceAdList = ArrayList<String>().apply {
            add(bitmapSavePath.toString())
        }
        // The saved image path, template, source marker and ExpandParams JSON are sent as extras
        // to the face-combine task route.
        ArouterHelper.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "tool_expand")
            .withStringArrayList("intent_photo_path", faceAdList)
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
            .withString("tool_params", expandParams?.toJson().toString())
            .navigate(this)
    }

    private fun onGenerateClick() {
        // Generation goes ahead only when isFastClick returns true.
        if (!DoubleClickUtils.isFastClick()) return
        val findTemplate = templateItem
        if (null != findTemplate) {
            // Builds the analytics value from the group name and resId, e.g. group "Summer Fun"
            // with resId 12 gives "Summer_Fun_12".
            val groupName = findTemplate.groupName ?: "none"
            val resId = findTemplate.resId
            AnalyticsTracker.onEvent("tools_template_generate_click",
            mapOf("templates" to groupName.replace(" ", "_") + "_" + resId))
        }
        generate()
    }

    private fun onProportionTabClick() {
        // Changing currentItem fires onPageSelected, which switches the view's mode; this method
        // only restyles the tabs.
        binding.viewPager.currentItem = 0
        binding.tvProportion.selectTabView()
        binding.tvFree.deselectTabView()
    }

    private fun onFreeTabClick() {
        binding.viewPager.currentItem = 1
        binding.tvFree.selectTabView()
        binding.tvProportion.deselectTabView()
    }

    /**
     * Re-applies whichever mode the view is already in with the given path and flags; a view in
     * neither mode is left untouched.
     */
    private fun refreshExpandView(
        expandView: AiExpandView,
        filePath: String,
        useCache: Boolean,
        reset: Boolean
    ) {
        LogUtil.debug(logTag, "refresh: ${expandView.expandMode}, index: $proportionIndex")
        if (expandView.expandMode == ExpandMode.EXPAND_PROPORTION_MODE) {
            setExpandMode(expandView, ExpandMode.EXPAND_PROPORTION_MODE, filePath, useCache, reset)
        } else if (expandView.expandMode == ExpandMode.EXPAND_FREE_MODE) {
            setExpandMode(expandView, ExpandMode.EXPAND_FREE_MODE, filePath, useCache, reset)
        }
    }

    /**
     * Selected tab style: bottom indicator drawable, selected colour, bold 16sp; deselectTabView
     * reverts each of these.
     */
    private fun TextView.selectTabView() {
        isSelected = true
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, EditResourceIds.tabIndicator)
        setTextColor(ContextCompat.getColor(this@AiPhotoExpandActivity, ColorIds.tabSelectedColor))
        textSize = 16F
        typeface = Typeface.DEFAULT_BOLD
    }

    private fun TextView.deselectTabView() {
        isSelected = false
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        setTextColor(ContextCompat.getColor(this@AiPhotoExpandActivity, ColorIds.tabNormalColor))
        textSize = 15F
        typeface = Typeface.DEFAULT
    }

    /**
     * Percentage mode passes RATIO_VALUES[proportionIndex]; free mode passes the adapter's
     * selected ratio. Both receive height before width. Whichever branch runs stores its result in
     * expandReady, and a false result closes the activity.
     */
    private fun setExpandMode(
        expandView: AiExpandView,
        mode: ExpandMode,
        filePath: String,
        useCache: Boolean,
        resetAssist: Boolean
    ) {
        LogUtil.debug(logTag, "setExpandMode: $mode, index: $proportionIndex")
        if (mode == ExpandMode.EXPAND_PROPORTION_MODE) {
            expandReady = expandView.setProportionalParentImage(
                useCache, bindingHeight, bindingWidth,
                RATIO_VALUES[proportionIndex], filePath, resetAssist)
        } else if (mode == ExpandMode.EXPAND_FREE_MODE) {
            val ratio = ratioAdapter.selectedItem
            expandReady = expandView.setParentImage(
                bindingHeight, bindingWidth, ratio, filePath, resetAssist)
        }
        exitIfNotReady()
    }

    /**
     * VIP hides the process bar and the ad container. Non-VIP shows the process bar but leaves the
     * ad container as it is. It runs again in onResume, so a VIP change made elsewhere shows on
     * return.
     */
    private fun updateViewsVisibility() {
        val isPro = AppSettings2.isVip(false)
        if (isPro) {
            binding.toolbarBinding.run {
                processBar.visibility = View.GONE
            }
            binding.flAdContainer.visibility = View.GONE
        } else {
            binding.toolbarBinding.run {
                processBar.visibility = View.VISIBLE
            }
        }
    }

    override val logTag = "AiPhotoExpandActivity"

    override val backButton: View get() = binding.footerBinding.ivBack

    override val adContainer: ViewGroup get() = binding.flAdContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base class may have ended the activity in super.onCreate, so setup stops there.
        if (isActivityDestroyed) return
        binding = AiExpandBinding.inflate(layoutInflater)
        setContentView(binding.bottomLayout)

        // Restored before initCropViews so the pre-draw tab click sees the saved page. A saved
        // ratio name that no adapter item matches is ignored.
        savedInstanceState?.let {
            it.getString(RATIO_NAME)?.let { name ->
                val index = ratioAdapter.items.indexOfFirst { item -> item.ratio == name }
                if (index != -1) ratioAdapter.setSelectedIndex(index)
            }
            proportionIndex = it.getInt(PROPORTION_INDEX, 2)
            currentPage = it.getInt(CURRENT_PAGE, 0)
        }

        // Any "finishAiExpand" event on the bus closes this screen while it is alive as a
        // lifecycle owner.
        LiveEventBus.get("finishAiExpand", String::class.java)
            .observe(this, Observer<String?> { event ->
            LogUtil.debug(logTag, "event_key:${event}")
            finish()
        })

        initCropViews()
        showBannerAd()
        templateItem?.let { AnalyticsTracker.onEvent("tools_edit_show", mapOf("from" to it.getIdentifier())) }
    }

    override fun onResume() {
        super.onResume()
        updateViewsVisibility()
    }

    /**
     * Saves the percentage index, the ratio name and the page so onCreate can rebuild the same
     * selection.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PROPORTION_INDEX, proportionIndex)
        outState.putString(RATIO_NAME, ratioAdapter.selectedItem.ratio)
        outState.putInt(CURRENT_PAGE, binding.viewPager.currentItem)
    }

    /**
     * 裁剪页控件
     */
    override val cropContainer: ViewGroup get() = binding.flCropContainer

    override val replaceButton: View get() = binding.footerBinding.ivReplace

    override val topNotchView: View get() = binding.viewTopNotchTool

    override fun initCropViews() {
        super.initCropViews()

        binding.viewPager.run {
            // Both pages stay attached because there are only two.
            offscreenPageLimit = 2
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // Page 0 gets view type 1 (percentage nodes) and page 1 type 2 (ratio list). The
                // holders set themselves up in init, so binding does nothing.
                override fun getItemViewType(position: Int) = if (position == 0) 1 else 2
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return if (viewType == 1) {
                        val binding = ProcessBarItemBinding.inflate(
                            LayoutInflater.from(parent.context), parent, false)
                        RatioViewHolder(binding)
                    } else {
                        val binding = RecyclerBinding.inflate(
                            LayoutInflater.from(parent.context), parent, false)
                        ProportionViewHolder(binding)
                    }
                }
                override fun getItemCount() = 2
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
            // Page changes are where the mode switches happen, without the cache and without
            // resetting.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    LogUtil.debug(logTag, "onPageSelected: $position")
                    currentPage = position
                    if (position == 0) {
                        setExpandMode(binding.aiExpandView,
                            ExpandMode.EXPAND_PROPORTION_MODE, singlePath!!, false, false)
                    } else {
                        setExpandMode(binding.aiExpandView,
                            ExpandMode.EXPAND_FREE_MODE, singlePath!!, false, false)
                    }
                }
                override fun onPageScrollStateChanged(state: Int) {}
            })
            // Swiping is off, so pages change only through the tabs.
            isUserInputEnabled = false
        }

        binding.tvProportion.setOnClickListener {
            onProportionTabClick()
        }
        binding.tvFree.setOnClickListener {
            onFreeTabClick()
        }

        // select the tab matching the current page before the first draw
        binding.viewPager.doOnPreDraw {
            // performClick runs the same listener as a tap, so page, tab style and mode are set
            // together.
            if (currentPage > 0) binding.tvFree.performClick()
            else binding.tvProportion.performClick()
        }

        // The whole toolbar root acts as the generate button.
        binding.toolbarBinding.root.applyPressFeedback()
            .setOnClickListener { onGenerateClick() }

        updateViewsVisibility()
    }

    /**
     * Lets the base class check that the binding exists before touching views.
     */
    override fun isBindingReady() = ::binding.isInitialized

    override fun getPagePath() = "/edit/aiphotoexpand"

    override fun onImagePicked(imagePath: String) {
        // The view is refreshed from the new path before singlePath is updated, using the cache
        // and resetting.
        refreshExpandView(binding.aiExpandView, imagePath, true, true)
        singlePath = imagePath
    }

    override fun openTemplatePicker() {
        val findTemplate = templateItem
        if (null != findTemplate) {
            val groupName = findTemplate.groupName ?: "none"
            val resId = findTemplate.resId
            AnalyticsTracker.onEvent("tools_ratio_photo_replace_click",
                mapOf("templates" to groupName.replace(" ", "_") + "_" + resId))
        }
        super.openTemplatePicker()
    }

    /**
     * A resize of the crop container re-applies the current mode from the cache and resets it.
     */
    override fun onCropContainerChanged() {
        refreshExpandView(binding.aiExpandView, singlePath!!, true, true)
    }

    /**
     * Page 0 holder: shows the percentage labels as process-bar nodes and reacts to node taps.
     */
    private inner class RatioViewHolder(
        private val binding: ProcessBarItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.processBar.setNodes(RATIO_NAMES, selectedIndices)
            binding.processBar.setNodeClickListener(ProportionNodeClickListener(this@AiPhotoExpandActivity))
        }

        private inner class ProportionNodeClickListener(
            private val activity: AiPhotoExpandActivity
        ) : NodePointProcessBar.OnNodeClickListener {

            override fun onNodeClick(index: Int) {
                LogUtil.debug(activity.logTag, "onNodeClick: current: ${activity.proportionIndex}, "
                    + "index: $index")
                // Indices outside RATIO_VALUES are ignored.
                if (index < 0 || index >= RATIO_VALUES.size) return
                AnalyticsTracker.onEvent("tools_expand_ratio_click",
                    mapOf("from" to "Proportion", "ratio" to RATIO_NAMES[index]))
                // 300% shows a tip, but the choice is still applied.
                if (RATIO_VALUES[index] == 300) {
                    ToastUtil.show(activity, activity.getString(StringRes.largeRatioTip))
                }
                // The index is stored before refreshing because setExpandMode reads it; the
                // refresh uses the cache without resetting.
                activity.proportionIndex = index
                activity.refreshExpandView(activity.binding.aiExpandView, activity.singlePath!!,
                    true, false)
            }
        }
    }

    /**
     * Page 1 holder: a horizontal list of the free-mode ratios using the shared ratioAdapter.
     */
    private inner class ProportionViewHolder(
        private val binding: RecyclerBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.recyclerView.run {
                adapter = ratioAdapter
                layoutManager = FixBugLinearLayoutManager(
                    this@AiPhotoExpandActivity,
                    LinearLayoutManager.HORIZONTAL, false)
                // The decoration is sized to the number of ratio items.
                addItemDecoration(createRatioDecoration(ratioAdapter.items.size))
            }
        }
    }

    /**
     * A tap logs the ratio with the colon replaced, e.g. "9:16" becomes "9_16". It then re-applies
     * the view's current mode without the cache.
     */
    private fun createTextRatioAdapter(): TextRatioAdapter {
        val adapter = TextRatioAdapter(ratios)
        adapter.setOnItemClickListener {
            LogUtil.debug(logTag, "onItemClick: $it")
            AnalyticsTracker.onEvent("tools_expand_ratio_click",
                mapOf("from" to "Free", "ratio" to it.ratio.replace(":", "_")))
            refreshExpandView(binding.aiExpandView, singlePath!!, false, false)
        }
        return adapter
    }
}
