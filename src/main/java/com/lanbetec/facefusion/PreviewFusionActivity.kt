/*
 * Shows the result of a face fusion job and lets the user save it, regenerate it or leave. An
 * image result is fitted into the layout with a hold-to-compare button for the original, and an
 * mp4 result plays through a VideoPlayer drawn on a SurfaceView. The resource path, template item,
 * player and playback state live in PreviewFusionViewModel, while the activity keeps three
 * separate reward-ad flows (watermark removal, redo, save), each with its own listener, scene
 * callback, timeout flag and 5-second job. Saving runs onSaveRequested, then either a direct
 * export or exportWithAd, then exportAfterAd, which routes to the save progress page directly for
 * video or after writing the image to the gallery. onCreate must build the view model in initData
 * before setupViews reads the template item from it.
 */
package com.lanbetec.facefusion

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import ads.AdListener
import ads.AdManager
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.AppSettings
import com.cydelor.base.BaseAppConfig as AppConfig
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.WaterMarkConfig
import com.cydelor.base.FreeTimesManager
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.getCalcVideoRatio
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.bean.isAiVideo
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.ActionDialog
import com.cydelor.base.dialog.BaseDialog
import com.cydelor.base.dialog.ConfirmDialog
import com.cydelor.base.dialog.IconDialog
import com.cydelor.base.dialog.LimitedPopupDialog
import com.cydelor.base.engine.WatermarkHelper
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.manager.VipManager
import com.cydelor.base.other.PerfTracker
import com.cydelor.base.util.MediaStoreUtils
import com.cydelor.base.util.PageStateHelper
import com.cydelor.base.util.navigate
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.base.view.DetailReport
import com.cydelor.base.view.LoadingDialog
import com.cydelor.base.view.aiface.AiFaceHelper
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.BitmapUtil
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.scene.SceneManager
import gallery.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import player.VideoPlayer
import player.VideoPlayerListener
import listener.AudioPickListener as PageRouteProvider
import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import com.cydelor.common.utils.ToastUtils as ToastUtil
import viewbinding.ActivityPreviewFusionBinding
import java.io.File
import java.io.FileOutputStream

/**
 * Result page for a fused face image or video; routePath reports the route string this page
 * answers to.
 */
class PreviewFusionActivity : BaseEditActivity(), PageRouteProvider {
    companion object

    private val logTag = "PreviewFusionActivity"

    //Performance
    private var traceKey: String? = null

    /**
     * Counts remaining free regenerations for non-VIP users: onRetryGenerate reads remainTimes to
     * choose between the redo ad and the limit popup, and startFaceCombineTask calls decrease.
     */
    private val freeTimeManager = FreeTimesManager()

    /**
     * Inflated on first access, which is the setContentView call in onCreate; every later binding
     * access reuses the same instance.
     */
    private val binding: ActivityPreviewFusionBinding by lazy {
        ActivityPreviewFusionBinding.inflate(layoutInflater)
    }

    private var loadingDialog: LoadingDialog? = null
    private var viewModel: PreviewFusionViewModel? = null
    private var previewIndex: Int = -1

    /**
     * Stays null until the player reports a video size; exportAsVideo passes it on as
     * video_preview_resolution, already rounded down to multiples of 8.
     */
    private var videoResolution: Point? = null
    /**
     * Lets refreshPreviewFrame set up the watermark image once, even though onVideoSizeChanged and
     * the pre-draw callback can both trigger it.
     */
    private var needsPreviewRefresh = true

    /**
     * Replaced with a fresh listener on each showRewardAd call; a granted reward hides the
     * watermark views, which also sets Const.isRemoveWatermarkOnce for drawWatermark.
     */
    private var rewardAdCallback: AdListener? = object : AdListener {
        override fun onAdHidden() {
        }

        override fun onAdShow() {
            LogUtil.d(logTag, "onAdDisplayed")
        }

        override fun onAdShowFailed() {
        }

        override fun onRewarded() {
            hideWatermarkViews()
        }
    }
    /**
     * The redo, save and export-interstitial callbacks are created on demand by their show methods
     * and nulled again by resetAdState.
     */
    private var redoRewardCallback: AdListener? = null
    private var saveRewardCallback: AdListener? = null
    private var exportAdCallback: AdListener? = null
    /**
     * Scene listeners receive the result of an explicit ad load and are created lazily, once per
     * flow, until resetAdState clears them.
     */
    private var rewardSceneListener: SceneManager.SceneCallback? = null
    private var redoSceneListener: SceneManager.SceneCallback? = null
    private var saveSceneListener: SceneManager.SceneCallback? = null
    /**
     * Set to true by the 5-second timeout job, not by a successful load; once true, a load result
     * that arrives late is ignored, so the user never gets both the failure toast and an ad.
     */
    private var rewardReady: Boolean = false
    private var redoRewardReady: Boolean = false
    private var saveRewardReady = false
    /**
     * Timeout jobs for the three flows; a load result that arrives in time cancels the matching
     * job so its failure toast is not shown.
     */
    private var saveRewardJob: Job? = null
    private var rewardJob: Job? = null
    private var redoRewardJob: Job? = null
    /**
     * True only between onRewarded and onAdHidden of the save ad; it gates the export, so closing
     * the ad before the reward is granted saves nothing.
     */
    private var saveAdRewarded = false
    /**
     * Same gate for the redo ad: a new face combine task starts only if the reward arrived before
     * the ad was hidden.
     */
    private var redoAdRewarded = false

    private var detailReport: DetailReport? = null
    /**
     * First entry of intent_photo_path, shown in ivOrigin as the "before" image; it is an empty
     * string when the extra is missing.
     */
    private var originPath = ""

    /**
     * Read lazily once from the intent and logged on first access; later accesses return the
     * cached value, which may be null.
     */
    private val taskId: String? by lazy {
        val id = intent.getStringExtra("intent_aigc_task_id")
        LogUtil.d(logTag, "taskId: $id")
        id
    }

    private val homeFrom: String? by lazy {
        intent.getStringExtra("key_home_from")
    }

    override fun routePath(): String = "/gallery/fusionpreview"

    /**
     * Delegates the default fullscreen state to the base class's hide-state routine.
     */
    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    /**
     * Order matters: ads are preloaded first, initData builds the view model and the preview
     * before setupViews reads the template item, and resetSaveState then starts loading the ad
     * units used by the save and dialog flows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Posts "close" on the finishAiCrop and finishAiExpand channels so that any page observing
        // them can react as this page opens.
        LiveEventBus.get("finishAiCrop", String::class.java).post("close")
        LiveEventBus.get("finishAiExpand", String::class.java).post("close")
        // Both once-flags choose the logo in drawWatermark, so they are cleared for every new
        // result; hideWatermarkViews sets isRemoveWatermarkOnce again later.
        Const.isRemoveAiWatermarkOnce = false
        Const.isRemoveWatermarkOnce = false
        preloadAds()
        setContentView(binding.root)
        AiFaceState.reset()
        initData()
        setupViews()
        setupUi()
        resetSaveState()
        if (viewModel?.templateItem() != null) {
            val groupName = viewModel?.templateItem()!!.groupName ?: "none"
            val resId = viewModel?.templateItem()!!.resId
            // Spaces in the group name become underscores, e.g. group "Face Swap" with resId 12
            // gives "Face_Swap_12", and a null group gives "none_12".
            val templateName = "${groupName.replace(" ", "_")}_$resId"
            AnalyticsTracker.trackEventWithParams(
                "template_edit_show",
                mapOf(
                    "templates" to templateName,
                    "type" to Const.getCategoryName(viewModel!!.templateItem()!!.categoryType)
                )
            )
        }
        // Any post on finishResultPage closes this page; the observer is bound to this activity's
        // lifecycle, so it stops with the page.
        LiveEventBus.get("finishResultPage", String::class.java).observe(this) { key ->
            LogUtil.d(logTag, "event_key:$key")
            finish()
        }
        if (AppConfig.isHelpEnabled()) {
            binding.ivHelp.visibility = View.VISIBLE
        } else {
            binding.ivHelp.visibility = View.GONE
        }
    }

    /**
     * Back never calls super: the page only closes through a dialog button, and DoubleClickUtils
     * drops rapid repeat presses. Templates in group Custom_Ai_Video get a retry-or-exit dialog,
     * and all others get a confirm-or-stay dialog built from the view model's exit texts.
     */
    override fun onBackPressed() {
        if (!DoubleClickUtils.isClickable()) {
            return
        }
        if (viewModel?.templateItem()?.groupName == "Custom_Ai_Video") {
            if (viewModel != null) {
                val dialog = ActionDialog("100", this, "108")
                dialog.listener = object : AdDialog.AdDialogListener {
                    override fun onPositive() {
                        val map = HashMap<String, String>()
                        map["position"] = "pop"
                        // Falls back to the template category when no home source was passed: 1402
                        // maps to "tools", while 1401, any other value or a null template map to
                        // "main".
                        map["homefrom"] = homeFrom ?: run {
                            val category = viewModel?.templateItem()?.category
                            if (category == 1401) {
                                "main"
                            } else if (category == 1402) {
                                "tools"
                            } else {
                                "main"
                            }
                        }
                        AnalyticsTracker.trackEventWithParams("tools_retry_generate_click", map)
                        val resultMap = HashMap<String, String>()
                        resultMap["result"] = "retry"
                        if (viewModel?.templateItem()?.isAiTool == true) {
                            AnalyticsTracker.trackEventWithParams("tools_result_backpopup_click", resultMap)
                        } else {
                            AnalyticsTracker.trackEventWithParams("result_backpopup_click", resultMap)
                        }
                        // The positive button of this dialog regenerates instead of leaving,
                        // subject to the VIP and free-count checks in onRetryGenerate.
                        onRetryGenerate()
                    }

                    override fun onNegative() {
                        val map = HashMap<String, String>()
                        map["result"] = "sure"
                        if (viewModel?.templateItem()?.isAiTool == true) {
                            AnalyticsTracker.trackEventWithParams("tools_result_backpopup_click", map)
                        } else {
                            AnalyticsTracker.trackEventWithParams("result_backpopup_click", map)
                        }
                        // Ad references are cleared before finish so that no stored ad callback or
                        // timeout outlives the page in these fields.
                        this@PreviewFusionActivity.lifecycleScope.launch {
                            resetAdState()
                            finish()
                        }
                    }

                    override fun onExtra() {
                        val map = HashMap<String, String>()
                        map["result"] = "cancel"
                        if (viewModel?.templateItem()?.isAiTool == true) {
                            AnalyticsTracker.trackEventWithParams("tools_result_backpopup_click", map)
                        } else {
                            AnalyticsTracker.trackEventWithParams("result_backpopup_click", map)
                        }
                    }

                    override fun onDismiss() {
                    }
                }
                AnalyticsTracker.trackEvent("result_backpopup_show")
                dialog.show()
                dialog.setConfirmText(getString(R.string.vidma_retry_generate))
                dialog.setCancelText(getString(R.string.vidma_exit))
            }
        } else {
            val vm = viewModel
            if (vm != null) {
                // ConfirmDialog takes the title and content from the view model; its positive
                // button leaves and its negative button keeps the user here.
                val dialog = ConfirmDialog(vm.exitTitle(), vm.exitContent(), "100", this, "108")
                dialog.listener = object : AdDialog.AdDialogListener {
                    override fun onPositive() {
                        val map = HashMap<String, String>()
                        map["result"] = "sure"
                        if (viewModel?.templateItem()?.isAiTool == true) {
                            AnalyticsTracker.trackEventWithParams("tools_result_backpopup_click", map)
                        } else {
                            AnalyticsTracker.trackEventWithParams("result_backpopup_click", map)
                        }
                        this@PreviewFusionActivity.lifecycleScope.launch {
                            resetAdState()
                            finish()
                        }
                    }

                    override fun onNegative() {
                        val map = HashMap<String, String>()
                        map["result"] = "cancel"
                        if (viewModel?.templateItem()?.isAiTool == true) {
                            AnalyticsTracker.trackEventWithParams("tools_result_backpopup_click", map)
                        } else {
                            AnalyticsTracker.trackEventWithParams("result_backpopup_click", map)
                        }
                    }

                    override fun onExtra() {
                    }

                    override fun onDismiss() {
                    }
                }
                if (viewModel?.templateItem()?.isAiTool == true) {
                    AnalyticsTracker.trackEvent("tools_result_backpopup_show")
                } else {
                    AnalyticsTracker.trackEvent("result_backpopup_show")
                }
                dialog.show()
                dialog.setConfirmText(getString(R.string.dialog_confirm))
                dialog.setCancelText(getString(R.string.vidma_stay))
            }
        }
    }

    /**
     * Does nothing without a view model. The player is built on the application context and stored
     * in the view model; autoplay starts playback once ready, and with looping off playback stops
     * at STATE_ENDED, which the tap and resume handlers turn into a replay.
     */
    private fun setupPlayer() {
        val vm = viewModel ?: return
        vm.setPlayer(VideoPlayer(applicationContext))
        vm.player()?.run {
            setAutoPlay(true)
            setLooping(false)
            setListener(object : VideoPlayerListener {
                override fun onVideoSizeChanged(
                    width: Int,
                    height: Int,
                    unappliedRotation: Int,
                    pixelRatio: Float
                ) {
                    // Integer division rounds each side down to a multiple of 8, e.g. 1080x1922
                    // becomes 1080x1920, while the aspect ratio on the next line still uses the
                    // exact, unrounded size.
                    videoResolution = Point(width / 8 * 8, height / 8 * 8)
                    binding.aspectLayout.setAspectRatio(width * 1.0f / height)
                    refreshPreviewFrame()
                }
            })
        }

        // The player gets its display and resumes only when the surface exists; see
        // SurfaceCallback.
        binding.surfaceView.holder?.addCallback(SurfaceCallback(vm, this))
    }

    private fun setupVideoPreview() {
    }

    /**
     * Reads the template item from the view model, so initData must have run first; a null item
     * falls into the non-custom layout.
     */
    private fun setupViews() {
        setFinishAnim(false)
        //Set height if its value is illegal
        if (getStatusBarHeightNotch() != Const.STATUS_HEIGHT_DEFAULT) {
            binding.statusBarSpace.layoutParams.height = getStatusBarHeightNotch()
        }
        //Back
        PressEffectUtil.setPressEffect(binding.ivBack, 1.0f)
        binding.ivBack.setOnClickListener {
            onBackPressed()
        }

        val item = viewModel?.templateItem()
        // For Custom_Ai_Video the plain save button becomes INVISIBLE rather than GONE, so it
        // keeps its place in the layout while the retry and custom save buttons show.
        if (item?.groupName == "Custom_Ai_Video") {
            binding.tvRetry.visibility = View.VISIBLE
            binding.tvSaveCustom.visibility = View.VISIBLE
            binding.tvSave.visibility = View.INVISIBLE
        } else {
            binding.tvRetry.visibility = View.GONE
            binding.tvSaveCustom.visibility = View.GONE
            binding.tvSave.visibility = View.VISIBLE
        }

        updateExportAdVisibility()
        binding.ivHelp.setOnClickListener {
            if (!DoubleClickUtils.isClickable()) {
                return@setOnClickListener
            }
            val help = getString(R.string.home_face_help_detail)
            val helpDialog = IconDialog(help, this)
            helpDialog.listener = object : IconDialog.IconDialogListener {
                override fun onNegative() {
                }

                override fun onPositive() {
                }
            }
            helpDialog.show()
        }
        // VIP users lose the watermark at once and the watermark setting is switched off for later
        // results. Everyone else sees a confirm dialog whose positive button starts the watermark
        // reward ad, and the views are hidden only when that ad grants its reward.
        binding.watermarkLayout.setOnClickListener {
            if (!DoubleClickUtils.isClickable()) {
                return@setOnClickListener
            }
            val isAiToolTemplate = viewModel?.templateItem()?.isAiTool == true
            if (isAiToolTemplate) {
                AnalyticsTracker.trackEvent("tools_result_watermark_click")
            } else {
                AnalyticsTracker.trackEvent("result_watermark_click")
            }

            if (AppConfig.isVip(false)) {
                hideWatermarkViews()
                AppSettings.getInstance().setWatermarkSwitch(this, false)
                return@setOnClickListener
            }

            val dialog = ConfirmDialog(
                getString(R.string.vidma_first_remove_watermark),
                getString(R.string.vidma_remove_watermark_tip),
                "57",
                this,
                "107"
            )
            dialog.listener = object : AdDialog.AdDialogListener {
                override fun onPositive() {
                    showRewardAd()
                }

                override fun onNegative() {
                }

                override fun onExtra() {
                }

                override fun onDismiss() {
                }
            }
            dialog.setConfirmText(getString(R.string.dialog_confirm))
            dialog.setCancelText(getString(R.string.vidma_cancel))
            dialog.setButtonBackground(R.drawable.bg_watermark_button)
            dialog.show()
        }
        // A tap replays a finished video, pauses a playing one, or otherwise resumes; ivPlay is
        // visible exactly when the video is left paused.
        binding.surfaceView.setOnClickListener {
            val player = viewModel?.player() ?: return@setOnClickListener
            if (player.playbackState() == Player.STATE_ENDED) {
                player.replay()
                binding.ivPlay.visibility = View.GONE
            } else if (viewModel?.isPlaying() == true) {
                player.pause()
                binding.ivPlay.visibility = View.VISIBLE
            } else {
                player.play()
                binding.ivPlay.visibility = View.GONE
            }
        }
        binding.tvSaveCustom.setOnClickListener {
            onSaveRequested()
        }
        binding.tvSave.setOnClickListener { onSaveRequested() }
        // Logs with position "button" (the back dialog uses "pop") and the same home-source
        // fallback before trying to regenerate.
        binding.tvRetry.setOnClickListener {
            val map = HashMap<String, String>()
            map["position"] = "button"
            map["homefrom"] = homeFrom ?: run {
                val category = viewModel?.templateItem()?.category
                if (category == 1401) {
                    "main"
                } else if (category == 1402) {
                    "tools"
                } else {
                    "main"
                }
            }
            AnalyticsTracker.trackEventWithParams("tools_retry_generate_click", map)
            onRetryGenerate()
        }
    }

    /**
     * Three cases are handled. An image with no watermark required hides the watermark views. A
     * debug build fills the watermark slot with a bitmap rendered from the template ID layout, and
     * any other build uses the ic_watermark drawable. In the last two cases the views are only
     * made visible when a watermark is required, and the work happens once per page through
     * needsPreviewRefresh.
     */
    private fun refreshPreviewFrame() {
        val watermarkEnabled = WaterMarkConfig.getInstance().needWaterMark(this)
        if (!isVideoSource() && !watermarkEnabled) {
            hideWatermarkViews()
        } else if (AppConfig.isDebug()) {
            if (needsPreviewRefresh) {
                if (watermarkEnabled) {
                    showWatermarkViews()
                }
                // Clears any image from the layout resource before the rendered ID bitmap replaces
                // it.
                binding.ivWatermark.setImageResource(0)
                val view = LayoutInflater.from(this).inflate(R.layout.layout_template_id, null, false)
                val idView = view.findViewById<TextView>(R.id.tv_template_id)
                idView.text = "ID:${viewModel?.templateItem()?.resId}"
                BitmapUtil.fromView(view)?.let {
                    binding.ivWatermark.setImageBitmap(it)
                }
                needsPreviewRefresh = false
            }
        } else if (needsPreviewRefresh) {
            if (watermarkEnabled) {
                showWatermarkViews()
            }
            BitmapFactory.decodeResource(resources, R.drawable.ic_watermark)?.let {
                binding.ivWatermark.setImageBitmap(it)
            }
            needsPreviewRefresh = false
        }
    }

    /**
     * Decides video against image by file extension alone, ignoring case: "out.MP4" counts as
     * video, while "out.mov" and a null path do not.
     */
    private fun isVideoSource(): Boolean {
        val src = viewModel?.resourcePath() ?: return false
        return src.endsWith(".mp4", ignoreCase = true)
    }

    /**
     * Debounced. After logging a save click whose event name depends on the template type, VIP
     * users export directly, as video or image by source type, while every non-VIP save, video or
     * image, goes through exportWithAd first.
     */
    private fun onSaveRequested() {
        if (!DoubleClickUtils.isClickable()) {
            return
        }

        viewModel?.templateItem()?.also { item ->
            val groupName = item.groupName ?: "none"
            val templateName = "${groupName.replace(" ", "_")}_${item.resId}"

            // Keys are "templates" and "taskid", with "taskid" set to an empty string when the
            // intent carried no task id; "homefrom" is added only when present.
            val map = mutableMapOf(
                "templates" to templateName, "taskid" to (taskId ?: "")
            )
            homeFrom?.let {
                map["homefrom"] = it
            }

            // AI tool templates log through TemplateEventHelper's own parameter set, sending it
            // both to that helper and to AnalyticsTracker under the same event name.
            if (item.isAiTool) {
                TemplateEventHelper.buildTemplateParams(item).apply {
                    put("taskid", taskId ?: "")
                    homeFrom?.let {
                        put("homefrom", it)
                    }
                }.also {
                    TemplateEventHelper.logEvent("tools_result_save_click", it)
                    AnalyticsTracker.trackEventWithParams("tools_result_save_click", it)
                }
            } else if (isAiVideo(item.category)) {
                AnalyticsTracker.trackEventWithParams("aivideo_result_save_click", map)
            } else {
                AnalyticsTracker.trackEventWithParams("result_save_click", map)
            }
        }
        LogUtil.d(logTag, "Export begin.")

        if (isVideoSource()) {
            if (AppConfig.isVip(false)) {
                exportAsVideo()
            } else {
                exportWithAd()
            }
        } else if (AppConfig.isVip(false)) {
            exportAsImage()
        } else {
            exportWithAd()
        }
    }

    /**
     * VIP users regenerate at once. Non-VIP users with at least one free time left must finish the
     * redo reward ad first, and at zero or below they get the upgrade popup instead.
     */
    private fun onRetryGenerate() {
        if (!AppConfig.isVip(false)) {
            val freeTimes = freeTimeManager.remainTimes()
            LogUtil.d(logTag, "freeTimes remain: $freeTimes")

            if (freeTimes > 0) {
                showRedoRewardAd()
            } else {
                showLimitedPopup()
            }
        } else {
            startFaceCombineTask()
        }
    }

    /**
     * A null or empty path means the image export failed, so the user gets an error toast and the
     * page closes; otherwise the saved path goes on to the save progress page.
     */
    private fun onFinishResult(event: String?) {
        if (TextUtils.isEmpty(event)) {
            ToastUtil.showText(this, getString(R.string.toast_error_unknown))
            resetAdState()
            finish()
        } else {
            navigateToSaveProgress(event!!)
        }
    }

    /**
     * The positive button opens the subscription page with open_from "result_popup"; the negative
     * button only logs. The button texts and background are set after show().
     */
    private fun showLimitedPopup() {
        val limitPopupDialog = LimitedPopupDialog(
            getString(R.string.vidma_limit_popup_tip),
            "120",
            this, "121"
        )
        limitPopupDialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                val map = HashMap<String, String>()
                map["source"] = "tools_aivideo"
                map["result"] = "get_pro"
                AnalyticsTracker.trackEventWithParams("limit_pop_click", map)
                val postcard = ActivityRouter.getInstance().build("/other/subscribe")
                    .withString("open_from", "result_popup")
                navigate(postcard, this@PreviewFusionActivity)
            }

            override fun onNegative() {
                val map = HashMap<String, String>()
                map["source"] = "tools_aivideo"
                map["result"] = "ok"
                AnalyticsTracker.trackEventWithParams("limit_pop_click", map)
            }

            override fun onExtra() {
            }

            override fun onDismiss() {
            }
        }
        AnalyticsTracker.trackEvent("aivideo_limitedpop_show")
        limitPopupDialog.show()
        limitPopupDialog.setCancelText(getString(R.string.vidma_stay))
        limitPopupDialog.setButtonBackground(R.drawable.bg_limit_popup_button)
        limitPopupDialog.setConfirmText(getString(R.string.vidma_limit_popup_tip_bt))
        val map = HashMap<String, String>()
        map["source"] = "tools_aivideo"
        AnalyticsTracker.trackEventWithParams("limit_pop_show", map)
    }

    /**
     * Reward flow for removing the watermark. A ready ad is shown at once. Otherwise, if nothing
     * is loading, a loading dialog appears and a load starts together with a 5-second timeout;
     * whichever finishes first, the load result or the timeout, decides the outcome. If a load is
     * already running, for example from preloadAds, this call does nothing more.
     */
    private fun showRewardAd() {
        rewardAdCallback = object : AdListener {
            override fun onAdHidden() {
            }

            override fun onAdShow() {
                LogUtil.d(logTag, "onAdDisplayed")
            }

            override fun onAdShowFailed() {
            }

            override fun onRewarded() {
                hideWatermarkViews()
            }
        }

        if (rewardSceneListener == null) {
            rewardSceneListener = object : SceneManager.SceneCallback {
                override fun onLoadResult(scene: SceneManager, success: Boolean) {
                    // The timeout already fired and showed its failure toast, so a late load
                    // result is dropped.
                    if (rewardReady) {
                        return
                    }
                    dismissLoading()
                    rewardJob?.cancel()
                    rewardJob = null
                    if (success) {
                        // Readiness is checked again after a successful load, and the ad is not
                        // shown on a destroyed activity.
                        if (AdManager.isReady("7")) {
                            if (!isActivityDestroyed()) {
                                AdManager.showReward("7", rewardAdCallback)
                            }
                        } else {
                            ToastUtil.showText(applicationContext, getString(R.string.ads_check_network))
                        }
                    } else {
                        ToastUtil.showText(applicationContext, getString(R.string.ads_check_network))
                    }
                }
            }
        }

        if (AdManager.isReady("7")) {
            AdManager.showReward("7", rewardAdCallback)
            return
        }
        if (!AdManager.isLoading("7")) {
            showLoading()
            rewardReady = false
            AdManager.load("7", rewardSceneListener)
            // If no load result arrives within 5000 ms, the loading dialog closes, rewardReady
            // blocks the late result and the load-failed toast is shown.
            rewardJob = lifecycleScope.launch {
                delay(5000L)
                rewardReady = true
                dismissLoading()
                LogUtil.d(logTag, "load RewardAd: delay 5s")
                if (isActive) {
                    ToastUtil.showRes(applicationContext, R.string.ads_load_failed)
                }
            }
        }
    }

    /**
     * Same load, show and timeout pattern as showRewardAd, with its own unit, fields and callback;
     * here the reward leads to a new face combine task.
     */
    private fun showRedoRewardAd() {
        redoRewardCallback = object : AdListener {
            override fun onAdHidden() {
                // The task starts only on hide and only if onRewarded came first; the flag is then
                // cleared so a later ad starts from false.
                if (redoAdRewarded) {
                    startFaceCombineTask()
                }
                redoAdRewarded = false
            }

            override fun onAdShow() {
                LogUtil.d(logTag, "onAdDisplayed")
                redoAdRewarded = false
            }

            override fun onAdShowFailed() {
            }

            override fun onRewarded() {
                LogUtil.d(logTag, "onRewardAdGetReward.")
                redoAdRewarded = true
            }
        }

        if (redoSceneListener == null) {
            redoSceneListener = object : SceneManager.SceneCallback {
                override fun onLoadResult(scene: SceneManager, success: Boolean) {
                    if (redoRewardReady) {
                        //failure has returned.
                        return
                    }
                    dismissLoading()
                    redoRewardJob?.cancel()
                    redoRewardJob = null
                    if (success) {
                        if (AdManager.isReady("135")) {
                            if (!isActivityDestroyed()) {
                                AdManager.showReward("135", redoRewardCallback)
                            }
                        } else {
                            ToastUtil.showText(applicationContext, getString(R.string.ads_check_network))
                        }
                    } else {
                        ToastUtil.showText(applicationContext, getString(R.string.ads_check_network))
                    }
                }
            }
        }

        if (AdManager.isReady("135")) {
            AdManager.showReward("135", redoRewardCallback)
            return
        }
        if (!AdManager.isLoading("135")) {
            showLoading()
            redoRewardReady = false
            AdManager.load("135", redoSceneListener)
            redoRewardJob = lifecycleScope.launch {
                delay(5000L)
                redoRewardReady = true
                dismissLoading()
                LogUtil.d(logTag, "load RewardAd: delay 5s")
                if (isActive) {
                    ToastUtil.showRes(applicationContext, R.string.ads_load_failed)
                }
            }
        }
    }

    /**
     * A rewarded save is used when the save ad unit and the remote switch allow it; otherwise an
     * interstitial, if one is available, is shown before the export.
     */
    private fun exportWithAd() {
        if (shouldShowSaveAd()) {
            showSaveRewardAd()
        } else {
            showExportInterstitial()
        }
    }

    /**
     * Export continues after the interstitial is hidden or fails to show. When the ad is disabled
     * or neither unit is ready, a background load is started for next time and the export runs
     * immediately, so the save never waits on this ad.
     */
    private fun showExportInterstitial() {
        exportAdCallback = object : AdListener {
            override fun onAdHidden() {
                LogUtil.d(logTag, "onAdHidden.")
                exportAfterAd()
            }

            override fun onAdShow() {
                LogUtil.d(logTag, "onAdShow.")
            }

            override fun onAdShowFailed() {
                LogUtil.d(logTag, "onAdShowFailed.")
                exportAfterAd()
            }

            override fun onRewarded() {
                LogUtil.d(logTag, "onRewardAdGetReward.")
            }
        }
        if (AdManager.isEnabled("15") && (AdManager.isReady("15") || AdManager.isReady("134"))) {
            AdManager.showInterstitial("15", exportAdCallback)
            return
        }
        if (!AdManager.isLoading("15")) {
            AdManager.load("15", null)
        }

        exportAfterAd()
    }

    /**
     * Save is gated by a reward: the export runs from onAdHidden only when onRewarded fired during
     * that showing, and a failed show only logs, leaving the user to tap save again. Loading
     * follows the same 5-second timeout pattern as the other reward flows.
     */
    private fun showSaveRewardAd() {
        // The timeout flag and job are reset on every call, so each save attempt gets a fresh
        // 5-second window.
        saveRewardReady = false
        saveRewardJob?.cancel()
        saveRewardJob = null
        saveRewardCallback = object : AdListener {
            override fun onAdHidden() {
                LogUtil.d(logTag, "saveRewardAd onAdHidden.")
                if (saveAdRewarded) {
                    exportAfterAd()
                }
                saveAdRewarded = false
            }

            override fun onAdShow() {
                LogUtil.d(logTag, "saveRewardAd onAdShow.")
                saveAdRewarded = false
            }

            override fun onAdShowFailed() {
                LogUtil.d(logTag, "saveRewardAd onAdShowFailed.")
            }

            override fun onRewarded() {
                LogUtil.d(logTag, "saveRewardAd onRewardAdGetReward.")
                saveAdRewarded = true
            }
        }

        if (saveSceneListener == null) {
            saveSceneListener = object : SceneManager.SceneCallback {
                override fun onLoadResult(scene: SceneManager, success: Boolean) {
                    // The timeout has already reported failure for this attempt.
                    if (saveRewardReady) {
                        //failure has returned.
                        return
                    }
                    dismissLoading()
                    saveRewardJob?.cancel()
                    saveRewardJob = null
                    if (success) {
                        if (AdManager.isReady("73")) {
                            if (!isActivityDestroyed()) {
                                AdManager.showReward("73", saveRewardCallback)
                            }
                        } else {
                            ToastUtil.showText(applicationContext, getString(R.string.ads_check_network))
                        }
                    } else {
                        ToastUtil.showText(applicationContext, getString(R.string.ads_check_network))
                    }
                }
            }
        }

        if (AdManager.isReady("73")) {
            AdManager.showReward("73", saveRewardCallback)
            return
        }
        // A save tapped while this unit is already loading gets no dialog and no listener; the
        // cancel below also drops any job that is still left over.
        if (!AdManager.isLoading("73")) {
            showLoading()

            saveRewardReady = false
            AdManager.load("73", saveSceneListener)
            saveRewardJob?.cancel()
            saveRewardJob = lifecycleScope.launch {
                delay(5000L)
                saveRewardReady = true
                dismissLoading()
                if (isActive) {
                    ToastUtil.showRes(applicationContext, R.string.ads_load_failed)
                }
            }
        }
    }

    /**
     * Reuses one LoadingDialog per page, created on first need, and skips showing it on a
     * destroyed activity.
     */
    private fun showLoading() {
        if (isActivityDestroyed()) {
            return
        }
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog(this)
        }
        if (isActivityDestroyed() && isFinishing) {
            return
        }
        loadingDialog?.show()
    }

    /**
     * Decodes only the image bounds, without pixels, to fit the result into the container while
     * keeping its aspect ratio. In a 1080x1600 container, a 1000x1000 image needs 1080 of height,
     * which is under 1600, so it becomes 1080x1080. A 1000x2000 image would need 2160, so the
     * height is capped: the width is 1600/(2000/1000) = 800 and the size is 800x1600.
     */
    private fun setupPreviewImage(containerWidth: Int, containerHeight: Int) {
        LogUtil.d(logTag, "To setUp image. container width=$containerWidth, height=$containerHeight .")
        val src = viewModel?.resourcePath() ?: return
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(src, options)
        val (imgWidth, imgHeight) = options.outWidth to options.outHeight
        // An unreadable or missing file leaves the output size non-positive, so the layout and
        // images are left untouched.
        if (imgWidth <= 0 || imgHeight <= 0) {
            LogUtil.d(logTag, "Decode image illegal. $imgWidth or $imgHeight")
            return
        }
        binding.mvShareVideoContainer.apply {
            val param = layoutParams as FrameLayout.LayoutParams

            // To calculate image display size.
            if (containerHeight > 1.0f * containerWidth / imgWidth * imgHeight) {
                param.width = containerWidth
                param.height = (containerWidth / (1.0f * imgWidth / imgHeight)).toInt()
            } else {
                param.width = (containerHeight / (1.0f * imgHeight / imgWidth)).toInt()
                param.height = containerHeight
            }
            LogUtil.d(logTag, "setUp image done. width=${param.width}, height=${param.height} .")

            layoutParams = param
        }
        // Both the original and the result are loaded into the same sized container, so holding
        // the compare button swaps them in place.
        Glide.with(this).asBitmap().load(originPath).into(binding.ivOrigin)
        Glide.with(this).asBitmap().load(src).into(binding.ivResult)
    }

    /**
     * With a template, this logs save success, hands this activity to Const.previewFusionActivity
     * and routes to the save progress page with the template extras. Without a template it routes
     * only when the intent's key_mv_from is "aigc_creation", and in every other case it does
     * nothing after clearing the ad state.
     */
    private fun navigateToSaveProgress(path: String) {
        val item = viewModel?.templateItem()
        if (item != null) {
            if (viewModel?.templateItem() != null) {
                val groupName = viewModel?.templateItem()!!.groupName ?: "none"
                val resId = viewModel?.templateItem()!!.resId
                // lazy defers building the name, but it is read on the very next statement, so it
                // is always built here.
                val templateName by lazy { "${groupName.replace(" ", "_")}_$resId" }
                AnalyticsTracker.trackEventWithParams(
                    "template_save_success",
                    mutableMapOf("templates" to templateName)
                )
                if (viewModel?.templateItem()?.isAiTool == true) {
                    val from = homeFrom ?: run {
                        val category = viewModel?.templateItem()?.category
                        if (category == 1401) {
                            "main"
                        } else if (category == 1402) {
                            "tools"
                        } else {
                            "main"
                        }
                    }
                    val map = HashMap<String, String>()
                    map["templates"] = templateName
                    map["homefrom"] = from
                    AnalyticsTracker.trackEventWithParams("tools_result_save_success", map)
                } else {
                    AnalyticsTracker.trackEventWithParams(
                        "result_save_success",
                        mutableMapOf("templates" to templateName)
                    )
                }
            }
            resetAdState()
            Const.previewFusionActivity = this
            // Uses the view model's fusion source when set and "FaceFusion" otherwise.
            val mvFrom = if (viewModel?.faceFusionFrom() != null) {
                viewModel?.faceFusionFrom()
            } else {
                "FaceFusion"
            }
            val postcard = ActivityRouter.getInstance().build("/edit/combinesaveprogress")
                .withString("key_mv_path", path)
                .withString("key_mv_from", mvFrom)
                .withFloat("template_ratio", item.getCalcVideoRatio())
                .withString("template_id", item.resId.toString())
                .withString("template_group", item.groupName)
                .withParcelable("key_mv_entry_info", item)
                .withInt("template_category", item.category)
                .withString("intent_aigc_task_id", taskId)
                .withString("key_home_from", homeFrom)
                .withString("fusion_resource_path", viewModel?.resourcePath())
            navigate(postcard, this, false)
            return
        }
        resetAdState()
        if ("aigc_creation" == intent?.getStringExtra("key_mv_from")) {
            val postcard = ActivityRouter.getInstance().build("/edit/combinesaveprogress")
                .withString("key_mv_path", path)
                .withString("key_mv_from", "aigc_creation")
            navigate(postcard, this, false)
        }
    }

    /**
     * Nothing is written to disk here: the save progress page receives the source path as
     * fusion_resource_path, along with the rounded preview resolution and, when a template exists,
     * its ratio, id, group, category and parcel.
     */
    private fun exportAsVideo() {
        resetAdState()
        Const.previewFusionActivity = this
        ActivityRouter.getInstance().build("/edit/combinesaveprogress").apply {
            withString("key_mv_from", "preview_page")
            viewModel?.templateItem()?.also { item ->
                withFloat("template_ratio", item.getCalcVideoRatio())
                withString("template_id", item.resId.toString())
                withString("template_group", item.groupName)
                withParcelable("key_mv_entry_info", item)
                withInt("template_category", item.category)
                withParcelable("video_preview_resolution", videoResolution)
            }
            withString("intent_aigc_task_id", taskId)
            withString("key_home_from", homeFrom)
            withString("fusion_resource_path", viewModel?.resourcePath())
        }.also {
            navigate(it, this, true)
        }
    }

    /**
     * The watermark is burned in only when the config requires one and the watermark layout is
     * still showing, that is, not removed by VIP or by a reward. Both branches produce the gallery
     * path on Dispatchers.IO and then call onFinishResult on the main thread, where a null path
     * becomes the error toast.
     */
    private fun exportAsImage() {
        val useView = WaterMarkConfig.getInstance().needWaterMark(this) &&
                binding.watermarkLayout.visibility != View.GONE
        if (useView) {
            lifecycleScope.launch {
                var path: String? = null
                withContext(Dispatchers.IO) {
                    val src = viewModel?.resourcePath() ?: return@withContext
                    // BitmapFactory returns an immutable bitmap, and Canvas needs a mutable one,
                    // so it is copied as mutable ARGB_8888 before drawing; a failed decode leaves
                    // path null.
                    val bitmap = BitmapFactory.decodeFile(src)?.copy(Bitmap.Config.ARGB_8888, true)
                        ?: return@withContext
                    drawWatermark(bitmap)
                    // The same cache file is overwritten on each export and saved at JPEG quality
                    // 100 before being copied into the gallery.
                    val file = File(cacheDir, "fusion_watermark.jpg")
                    FileOutputStream(file).use {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    }
                    path = saveImageFile(file.absolutePath)
                }
                onFinishResult(path)
            }
        } else {
            lifecycleScope.launch {
                var path: String? = null
                viewModel?.resourcePath()?.let { src ->
                    withContext(Dispatchers.IO) {
                        path = saveImageFile(src)
                    }
                }
                onFinishResult(path)
            }
        }
    }

    /**
     * Stamps a logo into the region that WatermarkHelper returns in fractions of the image size.
     * For example, an area of left 0.7, top 0.9, right 0.95, bottom 0.97 on a 1000x2000 bitmap
     * draws into 700,1800 to 950,1940, scaling the logo to fit. Without a parameter or area,
     * nothing is drawn.
     */
    private fun drawWatermark(bitmap: Bitmap) {
        val context = applicationContext
        val wmParam = WatermarkHelper.getWatermarkParam(
            context,
            Rect(0, 0, bitmap.width, bitmap.height)
        ) ?: return
        val area = wmParam.normalizeArea ?: return

        // Help disabled, or only the AI flag set, gives face_edit_logo; only the watermark-removal
        // flag gives face_merge_logo; both flags or neither give full_face_logo.
        val wmId = when {
            !AppConfig.isHelpEnabled() -> com.cydelor.base.R.drawable.face_edit_logo
            Const.isRemoveAiWatermarkOnce && !Const.isRemoveWatermarkOnce -> com.cydelor.base.R.drawable.face_edit_logo
            !Const.isRemoveAiWatermarkOnce && Const.isRemoveWatermarkOnce -> com.cydelor.base.R.drawable.face_merge_logo
            else -> com.cydelor.base.R.drawable.full_face_logo
        }
        val watermark = BitmapFactory.decodeResource(resources, wmId)
        val canvas = Canvas(bitmap).apply {
            // Anti-aliasing and bitmap filtering smooth the logo as it is scaled into the
            // destination rectangle.
            drawFilter = PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
            )
        }
        LogUtil.d(logTag, "addWatermark. area=$area.  ")
        val src = Rect(0, 0, watermark.width, watermark.height)
        val dst = RectF(
            area.left * bitmap.width,
            area.top * bitmap.height,
            area.right * bitmap.width,
            area.bottom * bitmap.height
        )
        LogUtil.d(logTag, "addWatermark. src=$src.  dst=$dst")
        canvas.drawBitmap(watermark, src, dst, Paint(Paint.ANTI_ALIAS_FLAG))
    }

    private fun showWatermarkViews() {
        binding.ivWatermark.visibility = View.VISIBLE
        binding.ivWatermarkDelete.visibility = View.VISIBLE
        binding.watermarkLayout.visibility = View.VISIBLE
    }

    /**
     * Besides hiding the views, this sets the removal flag that drawWatermark reads when choosing
     * the logo.
     */
    private fun hideWatermarkViews() {
        binding.ivWatermark.visibility = View.GONE
        binding.ivWatermarkDelete.visibility = View.GONE
        binding.watermarkLayout.visibility = View.GONE
        Const.isRemoveWatermarkOnce = true
    }

    /**
     * decrease runs on every call, for VIP users too. The new task receives the same photo paths,
     * template and trace key this page was opened with, tagged as "AIVideo".
     */
    private fun startFaceCombineTask() {
        freeTimeManager.decrease()
        resetAdState()
        ActivityRouter.getInstance()
            .build("/gallery/facecombinetask")
            .withString("face_fusion_from", "AIVideo")
            .withStringArrayList("intent_photo_path", intent.getStringArrayListExtra("intent_photo_path"))
            .withParcelable("key_mv_entry_info", intent.getParcelableExtra<TemplateItem>("key_mv_entry_info"))
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
            .also {
                navigate(it, this, true)
            }
    }

    /**
     * The target is a timestamped face_<millis>.jpg in the gallery directory. When copyToGallery
     * returns a path it replaces the planned one, and when it returns null the planned path is
     * returned unchanged. A non-empty path is then marked as saved and added to the history
     * together with the template.
     */
    private fun saveImageFile(src: String): String? {
        var filePath = MediaStoreUtils.getGalleryDir() + "face_" + System.currentTimeMillis() + ".jpg"
        LogUtil.d(logTag, "Export as image. scope $filePath")
        val copied = MediaStoreUtils.copyToGallery(
            this,
            src,
            filePath,
            MediaStoreUtils.IMAGE_TYPE
        )
        if (copied != null) {
            filePath = copied
        }
        if (!filePath.isNullOrEmpty()) {
            AiFaceHelper.markSaved(filePath)
            AiFaceHelper.saveHistory(filePath, viewModel?.templateItem())
        }
        return filePath
    }

    /**
     * Shared continuation for the ad flows: the same video or image export path a VIP user takes
     * directly.
     */
    private fun exportAfterAd() {
        if (isVideoSource()) {
            exportAsVideo()
        } else {
            exportAsImage()
        }
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    private fun setupUi() {
    }

    /**
     * Builds the view model from the intent, attaches the report button, then configures either
     * the video player or the image preview, and finally wires the hold-to-compare touch handler.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initData() {
        AnalyticsTracker.trackEvent("AIface_preview_show")
        val photoList = intent.getStringArrayListExtra("intent_photo_path")
        // Only the first photo is used as the "before" image; a missing list gives an empty path.
        originPath = photoList?.get(0) ?: ""
        LogUtil.d(logTag, "originPath=$originPath")
        val vm = ViewModelProvider(this).get(PreviewFusionViewModel::class.java)
        viewModel = vm
        vm.setResourcePath(intent.getStringExtra("fusion_resource_path"))
        LogUtil.d(logTag, "Data source= ${vm.resourcePath()}")
        traceKey = intent.getStringExtra("key_aigc_or_face_trace")
        LogUtil.d(logTag, "Performance::Trace key=$traceKey")
        vm.setTemplateItem(intent.getParcelableExtra<TemplateItem>("key_mv_entry_info"))
        vm.setFaceFusionFrom(intent.getStringExtra("face_fusion_from"))
        vm.setPreviewFrom(
            intent.getStringExtra("key_preview_from")
        )
        vm.setDislikeReasons(getString(R.string.setting_dislike_reasons))
        vm.setReportReasons(getString(R.string.setting_report_reasons))

        detailReport = DetailReport(this).also { report ->
            report.setupMoreButton(
                binding.ivReport, true,
                { vm.templateItem() },
                { null },
                {},
                false
            )
        }

        // The isVideoSource check depends on the resource path set just above. Video hides the
        // compare and result image views, while image hides the surface and play icon.
        if (isVideoSource()) {
            setupPlayer()
            binding.flBanner.visibility = View.GONE
            binding.ivResult.visibility = View.GONE
            binding.ivCompare.visibility = View.GONE
            setupVideoPreview()
        } else {
            binding.ivCompare.visibility = View.VISIBLE
            binding.flBanner.visibility = View.GONE
            binding.surfaceView.visibility = View.GONE
            binding.ivPlay.visibility = View.GONE
            binding.ivResult.visibility = View.VISIBLE
            val layout = binding.mvPreviewFusionLayout
            // Width and height are zero until layout runs, so sizing and the watermark setup wait
            // for the first pre-draw.
            layout.doOnPreDraw {
                setupPreviewImage(layout.width, layout.height)
                refreshPreviewFrame()
            }
            layout.postInvalidate()
        }

        // The trace named by the intent is stopped once the preview is set up, and the key is
        // cleared at the end of this method so it cannot be stopped twice.
        if (!traceKey.isNullOrEmpty()) {
            PerfTracker.stopTrace(traceKey!!)
        }
        // Holding shows the original and releasing or cancelling shows the result again. Returning
        // true consumes ACTION_DOWN so the matching UP or CANCEL is delivered here.
        binding.ivCompare.setOnTouchListener { v, event ->
            if (isActivityDestroyed()) {
                return@setOnTouchListener false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.alpha = 0.6f
                    v.isPressed = true
                    binding.ivOrigin.visibility = View.VISIBLE
                    binding.ivResult.visibility = View.GONE
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    v.alpha = 1.0f
                    v.isPressed = false
                    binding.ivOrigin.visibility = View.INVISIBLE
                    binding.ivResult.visibility = View.VISIBLE
                    AnalyticsTracker.trackEvent("tools_result_before_click")
                }
            }
            true
        }
        traceKey = null
    }

    /**
     * Only non-VIP users preload, and a unit is never loaded twice at once; units 26 and 104 also
     * need to be enabled.
     */
    private fun preloadAds() {
        val isProUser = AppConfig.isVip(false)

        if (!isProUser) {
            if (!AdManager.isLoading("7")) {
                AdManager.load("7", null)
            }

            if (AdManager.isEnabled("26")
                && !AdManager.isLoading("26")
            ) {
                AdManager.load("26", null)
            }
            if (AdManager.isEnabled("104")
                && !AdManager.isLoading("104")
            ) {
                AdManager.load("104", null)
            }
        }
    }

    /**
     * Saves whether the video was playing and where, then pauses it and shows the play icon.
     */
    override fun onPause() {
        PageStateHelper.onEnter(this)
        if (!VipManager.isVip(false)) {
            AdManager.pause("62")
        }
        viewModel?.let { vm ->
            vm.setPlayingBeforePause(vm.isPlaying())
            vm.player()?.run {
                vm.setPlayPosition(currentPosition())
                pause()
                binding.ivPlay.visibility = View.VISIBLE
            }
        }
        super.onPause()
    }

    /**
     * Refreshes the VIP icon and the save-ad badge, since the VIP status may have changed while
     * away, logs a result-show event and resumes a prepared player.
     */
    override fun onResume() {
        super.onResume()
        if (!AppConfig.isVip(false)) {
            AdManager.resume("62")
            binding.ivVip.setImageResource(R.drawable.ic_no_ads)
        } else {
            binding.ivVip.setImageResource(R.drawable.ic_pro)
        }
        updateExportAdVisibility()

        val map: MutableMap<String, String> = HashMap()
        val item = viewModel?.templateItem()
        val groupName = item?.groupName ?: "none"
        val resId = item?.resId
        // Built the same way as in onCreate; with no template the name is "none_null".
        val templateName by lazy { "${groupName.replace(" ", "_")}_$resId" }
        map["templates"] = templateName
        map["taskid"] = taskId ?: ""
        homeFrom?.let {
            map["homefrom"] = it
        }
        val isAiTool = item?.isAiTool == true
        if (isAiTool) {
            TemplateEventHelper.buildTemplateParams(item!!).apply {
                put("taskid", taskId ?: "")
                homeFrom?.let {
                    put("homefrom", it)
                }
            }.also {
                TemplateEventHelper.logEvent("tools_result_show", it)
                AnalyticsTracker.trackEventWithParams("tools_result_show", it)
            }
        } else if (isAiVideo(item?.category ?: 0)) {
            AnalyticsTracker.trackEventWithParams("aivideo_result_show", map)
        } else {
            AnalyticsTracker.trackEventWithParams("result_show", map)
        }

        val vm = viewModel
        if (vm != null && vm.isPrepared()) {
            vm.player()?.run {
                // A finished video restarts from the beginning, a paused one resumes, and either
                // way the play icon is hidden.
                if (playbackState() == Player.STATE_ENDED) {
                    replay()
                } else if (!viewModel!!.isPlaying()) {
                    play()
                }
                binding.ivPlay.visibility = View.GONE
            }
        }

        val template = viewModel?.templateItem()
        if (template != null) {
            // Categories 110 and 1800 report "picture", and every other category reports "face".
            val eventType = if (template.category != 110) {
                if (viewModel!!.templateItem()!!.category != 1800) "face" else "picture"
            } else {
                "picture"
            }
            AnalyticsTracker.trackEvent("template_result_preview_show", "type", eventType)
        }
    }

    /**
     * Releases the player that setupPlayer created; image results have none, so nothing happens
     * for them.
     */
    override fun onDestroy() {
        viewModel?.player()?.release()
        super.onDestroy()
    }

    /**
     * False for VIP users; otherwise both the save ad unit and the remote save-reward switch must
     * allow it.
     */
    private fun shouldShowSaveAd(): Boolean {
        if (AppConfig.isVip(false)) {
            return false
        }
        return AdManager.isEnabled("73") && AppConfig.isSaveRewardEnabled()
    }

    /**
     * Shows the ad badge on both save buttons only when saving would go through the reward ad.
     */
    private fun updateExportAdVisibility() {
        val showRewardAd = !AppConfig.isVip(false) && shouldShowSaveAd()
        binding.ivExportAd.visibility = if (showRewardAd) View.VISIBLE else View.GONE
        binding.ivExportCustomAivideoAd.visibility = if (showRewardAd) View.VISIBLE else View.GONE
    }

    /**
     * Starts a load for each of these ad units that is enabled; no fields are changed here.
     */
    private fun resetSaveState() {
        if (AdManager.isEnabled("31")) {
            AdManager.load("31", null)
        }
        if (AdManager.isEnabled("73")) {
            AdManager.load("73", null)
        }
        if (AdManager.isEnabled("15")) {
            AdManager.load("15", null)
        }
        if (AdManager.isEnabled("100")) {
            AdManager.load("100", null)
        }
        if (AdManager.isEnabled("108")) {
            AdManager.load("108", null)
        }
        if (AdManager.isEnabled("57")) {
            AdManager.load("57", null)
        }
        if (AdManager.isEnabled("107")) {
            AdManager.load("107", null)
        }
    }

    /**
     * Does nothing for VIP users. Otherwise it nulls every stored ad callback and scene listener
     * and cancels the save timeout, while the watermark and redo timeout jobs keep running. A
     * later show call builds new callbacks and listeners.
     */
    private fun resetAdState() {
        if (!AppConfig.isVip(false)) {
            exportAdCallback = null
            rewardAdCallback = null
            rewardSceneListener = null
            redoRewardCallback = null
            redoSceneListener = null
            saveRewardCallback = null
            saveSceneListener = null
            saveRewardJob?.cancel()
            saveRewardJob = null
            AdManager.destroy("62")
        }
    }

    /**
     * Attaches the player to the surface whenever it is created and resumes playback that was
     * running, or replays a finished video. Surface changes and destruction are ignored, and the
     * activity reference is kept only to reach the play icon.
     */
    private class SurfaceCallback(
        private val viewModel: PreviewFusionViewModel,
        private val activity: PreviewFusionActivity
    ) :
        SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            viewModel.player()?.run {
                setDisplay(holder)
                // A finished video replays; otherwise playback resumes only if the view model
                // reports it as playing.
                if (playbackState() == Player.STATE_ENDED) {
                    replay()
                } else if (viewModel.isPlaying()) {
                    play()
                    activity.binding.ivPlay.visibility = View.GONE
                }
            }
        }

        override fun surfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        ) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
        }
    }
}
