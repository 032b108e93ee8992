/*
 * Runs the waiting screen for an AI generation task: it reads the template and photo from the
 * intent, picks a preload task from the template's category or group, starts it, and shows
 * progress and ads until the task hands control back. The template predicates feed every decision
 * here: which task runs, whether a config-supplied countdown gates completion, how often the
 * banner refreshes, and how the preview is sized and filled. The task reports back through
 * onProgress and onRequestBack. The countdown's onFinish runs the task's completion runnable once
 * the task is pending. A main-thread ticker fakes steady progress on its own, and removeBannerAd
 * also stops that ticker.
 */
package com.lanbetec.facefusion

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.lanbetec.preload.BaseAiPreLoadTask
import com.lanbetec.preload.FaceFusionPreLoadTask
import com.lanbetec.preload.MvPreloadTask
import com.lanbetec.preload.ObserverPreLoadTaskEight
import com.lanbetec.preload.ObserverPreLoadTaskFive
import com.lanbetec.preload.ObserverPreLoadTaskFour
import com.lanbetec.preload.ObserverPreLoadTaskOne
import com.lanbetec.preload.ObserverPreLoadTaskSeven
import com.lanbetec.preload.ObserverPreLoadTaskSix
import com.lanbetec.preload.ObserverPreLoadTaskThree
import com.lanbetec.preload.ObserverPreLoadTaskTwo
import com.lanbetec.preload.PreLoadListener
import com.lanbetec.preload.TencentPreLoadTask
import com.cydelor.base.AppSettings
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.AigcCreationData
import com.cydelor.base.bean.RefToVideoTaskItem
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.getCalcVideoRatio
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.bean.isAiVideo
import com.cydelor.base.bean.isMv
import com.cydelor.base.constance.Const
import com.cydelor.base.executors.threadpool.FilterTaskLog
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.VibeBitmapServerUtil
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ThreadUtils
import ads.AdListener
import ads.AdManager
import ads.BannerAdListener
import listener.AudioPickListener
import qe.R
import app.analytics.AnalyticsTracker
import re.ActivityCombineTaskBinding
import com.cydelor.common.utils.ToastUtils as ToastUtil

class CombineTaskActivity : BaseEditActivity(), PreLoadListener, AudioPickListener {
    private val tag = "FaceCombineTaskActivity"
    private var paused = false
    private var startTimeMillis = 0L
    /**
     * Set once in onCreate from the category dispatch and left null when no branch matches; the
     * countdown and both ad paths reach the task through this field.
     */
    private var preloadTask: BaseAiPreLoadTask? = null
    // 配置下发的超时时间，达到时视为合成结束，任务执行完成后跳转到下一个页面
    private val loadingWaitTime by lazy {
        // Evaluated once, on first use, and the first matching branch wins. A result of zero keeps
        // onProgress off the countdown path. That includes a missing template, because every
        // predicate is then false.
        when {
            isRefToVideo() -> AppSettings.getCustomAivideoAdWaitLoadingTime(0L)
            isCategory1800() -> AppSettings.getAiPhotographAdWaitLoadingTime(0L)
            isCategory1414() -> AppSettings.getAdWaitLoadingTime(0L)
            isCustomAiVideo() -> AppSettings.getCustomAivideoAdWaitLoadingTime(0L)
            else -> 0L
        }
    }

    /**
     * Simulated percentage advanced only by progressTicker, from 0 up to maxProgress; it ignores
     * the percent the task passes to onProgress.
     */
    private var progress = 0
    private var countdownStarted = false // 记录是否已经启动了 CountDownTimer
    private var countDownTimer : CountDownTimer? = null

    private var refreshAdTime = 0L  // 毫秒
    /**
     * Counted in milliseconds elapsed since the countdown started, not wall-clock time; it moves
     * forward in whole refreshAdTime steps.
     */
    private var nextAdRefreshTime = 0L  // 下次刷新MREC的时间点
    private val maxProgress = 99
    private var tickInterval = 0L
    private val binding: ActivityCombineTaskBinding by lazy {
        ActivityCombineTaskBinding.inflate(layoutInflater)
    }

    /**
     * 获取模板
     */
    private val templateItem: TemplateItem? by lazy {
        intent.getParcelableExtra("key_mv_entry_info")
    }

    /**
     * 获取图片地址
     */
    private val photoPath by lazy {
        // Only the first entry of the path list is used; the value is null when the extra is
        // absent.
        intent.getStringArrayListExtra("intent_photo_path")?.get(0)
    }

    private val fromSource by lazy {
        intent.getStringExtra("face_fusion_from")
    }

    private val homeFrom: String? by lazy {
        intent.getStringExtra("key_home_from")
    }

    private val refToVideoTaskItem by lazy {
        intent.getParcelableExtra<RefToVideoTaskItem>("intent_key_ref_to_video_task_item")
    }

    private val aigcCreationData by lazy {
        intent.getParcelableExtra<AigcCreationData>("intent_key_aigc_creation_data")
    }

    /**
     * Turned off in onCreate for VIP or debug, and also by onResume if that state appears
     * mid-task; nothing here turns it back on.
     */
    private var adEnabled = true
    private var resumed = true

    override fun getRoutePath(): String {
        return "/gallery/facecombinetask"
    }

    /**
     * Main-looper handler that posts progressTicker; removing the ticker from it is the only way
     * the simulated progress stops early.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 处理Banner广告的显示
    private fun showBannerAd() {
        // Does nothing if the placement isn't ready; the countdown calls this again at each MREC
        // refresh interval.
        if (AdManager.isReady("28")) {
            AdManager.showBanner(
                "28",
                bannerAdCallback,
                binding.bannerContainer,
                "106"
            )
        }
    }

    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    override fun onProgress(percent: Int) {
        // The countdown path applies only to special templates, with ads enabled and a positive
        // wait time; in every other case the task's own percent or the loading animation is shown
        // directly.
        if (loadingWaitTime > 0 && adEnabled && isSpecialTemplate()) {
            LogUtil.log("任务执行状态","使用firebase下发的任务执行时间: ${loadingWaitTime}")
            // The first qualifying callback starts the timer, and later calls are ignored, so the
            // timer runs exactly once per activity.
            if (!countdownStarted) {
                countdownStarted = true
                // tickInterval was computed in onCreate as loadingWaitTime divided by 99, so the
                // timer ticks about 99 times over the wait.
                countDownTimer = object : CountDownTimer(loadingWaitTime, tickInterval) {
                    override fun onFinish() {
                        if (isActivityDestroyed()) {
                            return
                        }
                        if (!isSpecialTemplate()) {
                            binding.progressView.setProgressText(getProgressString(99))
                        } else {
                            startLoadingAnim()
                        }
                        // Marking done and then checking pending means completion runs here only
                        // if the task is already pending; otherwise isDone is left true and this
                        // callback does nothing more.
                        preloadTask!!.isDone = true
                        if (preloadTask!!.isPending && preloadTask!!.isDone) {
                            // Stopping the ticker first keeps it from overwriting the forced 100
                            // shown next, which sets the bar to full and, through the else branch
                            // of updateProgressUi, clears the stage text.
                            handler.removeCallbacks(progressTicker)
                            if (isSpecialTemplate()) {
                                updateProgressUi(100)
                            }
                            LogUtil.log("任务执行状态", "任务已经执行完成，等到云端倒计时结束，跳转到下一个页面")
                            // isDone is reset before the completion runnable runs.
                            preloadTask!!.isDone = false
                            preloadTask?.getCompletionRunnable()?.run()
                        }
                    }

                    override fun onTick(elapsedTime: Long) {
                        if (isActivityDestroyed()) {
                            return
                        }
                        // CountDownTimer passes the time remaining, so elapsed is the wait minus
                        // that value.
                        val elapsedTimeMillis: Long = loadingWaitTime - elapsedTime // 计算已经过去的总时间
                        val elapsedTimeInSeconds = elapsedTimeMillis / 1000

                        // Maps remaining time to a rising percentage, for example a 10000 ms wait
                        // with 5000 ms left gives 5000*99/10000 = 49, so 100 - 49 = 51. Near the
                        // end the quotient reaches 0, and the resulting 100 is clamped to 99.
                        var currentPercent = (elapsedTime * 99 / loadingWaitTime).toInt()
                        currentPercent = 100 - currentPercent

                        currentPercent = if (currentPercent == 100) 99 else currentPercent
                        if (!isSpecialTemplate()) {
                            binding.progressView.setProgressText(getProgressString(currentPercent))
                        } else {
                            startLoadingAnim()
                        }
                        LogUtil.log("任务执行状态","elapsedTime:$elapsedTimeInSeconds")
                        // Refresh only when a positive interval is configured and the elapsed time
                        // has reached the next scheduled point.
                        if (refreshAdTime > 0 && elapsedTimeMillis >= nextAdRefreshTime && elapsedTimeMillis > 0) {
                            LogUtil.log("任务执行状态","触发MREC刷新间隔")
                            showBannerAd()
                            // Skips every interval already passed, so a late tick causes just one
                            // refresh; with 30000 ms steps and 65000 ms elapsed, the next point
                            // moves from 30000 to 60000 to 90000.
                            do {
                                nextAdRefreshTime += refreshAdTime
                            } while (elapsedTimeMillis >= nextAdRefreshTime)
                        }
                    }
                }
                countDownTimer!!.start()
            }
        } else {
            if (isSpecialTemplate()) {
                startLoadingAnim()
            } else {
                binding.progressView.setProgressText(getProgressString(percent))
            }
        }
    }

    override fun onFinished() {}

    // Leaving for home shows the interstitial first when one is ready; its close (or a failed
    // show) runs the task's pending runnable through adListener.
    override fun onRequestBack() {
        if (adEnabled && AdManager.isReady("15")) {
            AdManager.showAd("15", adListener)
        } else {
            preloadTask?.getPendingRunnable()?.run()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // setFinishAnim is called with false before any content is shown.
        setFinishAnim(false)
        refToVideoTaskItem?.let {
            LogUtil.log(tag, "RefToVideoTaskItem received: $it")
        } ?: run {
            LogUtil.log(tag, "RefToVideoTaskItem is null")
        }
        // Shows the rotating tips from taskTips; the special-template flag is passed along with
        // them.
        binding.progressView.setTaskTips(taskTips, isSpecialTemplate())
        if (!isSpecialTemplate()) {
            binding.progressView.setProgressText(getString(R.string.task_progress_prefix))
        }
        startTimeMillis = System.currentTimeMillis()
        // Ads are off for VIP or debug users, and the ad container is hidden to match.
        adEnabled = !AppSettings.isVipOrDebug(false)
        if (!adEnabled) {
            binding.adContainer.visibility = View.GONE
        }
        if (getStatusBarHeightNotch() != Const.STATUS_HEIGHT_DEFAULT) {
            binding.viewStatusBar.layoutParams.height = getStatusBarHeightNotch()
        }
        PressEffectUtil.applyPressEffect(binding.ivCancel, 1.0f)
        // Below 50 * 1024 * 1024 = 52,428,800 bytes of free storage, the screen toasts and closes
        // before any task or ad starts.
        if (DeviceUtils.getAvailableStorage() < 50 * 1024 * 1024) {
            ToastUtil.show(this, R.string.storage_space_low)
            finish()
            return
        }

        // Uses the same category and group order as loadingWaitTime; zero disables MREC refreshes
        // during the countdown.
        refreshAdTime = when {
            isRefToVideo() -> AppSettings.getCustomAivideoAdRefreshMrecTime(0L)
            isCategory1800() -> AppSettings.getAiPhotographAdRefreshMrecTime(0L)
            isCategory1414() -> AppSettings.getAdRefreshMrecTime(0L)
            isCustomAiVideo() -> AppSettings.getCustomAivideoAdRefreshMrecTime(0L)
            else -> 0L
        }
        nextAdRefreshTime = if (refreshAdTime > 0L) refreshAdTime else 0L

        LogUtil.log("任务执行状态", "refreshAdTime: $refreshAdTime")
        // Computed before the template check; for example, a 9900 ms wait gives ticks every 100
        // ms, while a zero wait gives 0, which is never used because the countdown then never
        // starts.
        tickInterval = loadingWaitTime / maxProgress
        binding.greySubscribe.setOnClickListener { onSubscribeClick(it) }
        val templateItem = this.templateItem
        // Without a template there is nothing to build, so the screen closes and no preload task
        // is started.
        if (templateItem == null) {
            Log.e(tag, "$tag::onCreate params error,finish")
            finish()
            return
        }
        setupPreviewLayout()
        // The same four cases as isSpecialTemplate show the stage label and progress bar.
        if (isCategory1414() || isCustomAiVideo() || isCategory1800() || isRefToVideo()) {
            binding.progressContainer.visibility = View.VISIBLE
            binding.tvProgress.text = getString(R.string.progress_stage_start)
        }
        // The first matching branch wins. A template whose category matches an earlier branch gets
        // that task, even if its group name would match a later one. AI-photograph templates meet
        // isFaceTemplate only after the category-1414, custom and ref-to-video branches.
        val preloadTask: BaseAiPreLoadTask? =
            when {
                isCategory106() -> ObserverPreLoadTaskThree(this, binding)
                isCategory103Or105() -> ObserverPreLoadTaskFive(this, binding)
                isCategory111() -> ObserverPreLoadTaskSeven(this, binding)
                isCategory112() -> ObserverPreLoadTaskTwo(this, binding)
                isCategory1414() -> ObserverPreLoadTaskSix(this, binding)
                isCustomAiVideo() -> ObserverPreLoadTaskSix(this, binding)
                isRefToVideo() -> ObserverPreLoadTaskOne(this, binding)
                isFaceTemplate() -> FaceFusionPreLoadTask(this, binding)
                isAiTool() -> FaceFusionPreLoadTask(this, binding)
                templateItem.category.isMv() -> MvPreloadTask(this, binding)
                isCategory104() -> TencentPreLoadTask(this, binding)
                isCategory108Or109() -> ObserverPreLoadTaskFour(this, binding)
                isCategory130() -> ObserverPreLoadTaskEight(this, binding)
                else -> null
            }
        this.preloadTask = preloadTask
        preloadTask?.startLoading()

        // The ticker starts right after the task and runs alongside it, whatever percent the task
        // reports.
        startProgressTimer() // 初始化进度条

        if (adEnabled) {
            showBannerAd()
            // Hides any other ready placements so that, among the ads handled here, only the
            // banner appears on this screen.
            hideAds()
        }
    }

    // 定义进度文本数组
    private val taskTips: List<String> by lazy {
        listOf(
            resources.getString(R.string.task_tip_1),
            resources.getString(R.string.task_tip_2),
            resources.getString(R.string.task_tip_3),
            resources.getString(R.string.task_tip_4),
            resources.getString(R.string.task_tip_5)
        )
    }

    override fun finish() {
        super.finish()
        // Also stops the progress ticker, because removeBannerAd clears it before checking
        // adEnabled.
        removeBannerAd()
        FilterTaskLog.log("doFilter")
    }

    /**
     * Nullable so removeBannerAd can drop it; shouldShowAd refuses once the activity is destroyed.
     */
    private var bannerAdCallback: BannerAdListener? = object : BannerAdListener {
        override fun shouldShowAd(): Boolean {
            return !isActivityDestroyed()
        }

        override fun onLoadSuccess() {
            LogUtil.log(tag, "onLoadSuccess")
            if (isActivityDestroyed()) {
                return
            }
            LogUtil.log(tag, "onBannerAdLoaded")
            // A loaded banner covers the grey subscribe placeholder, which the show-failed
            // callback makes visible again.
            binding.greySubscribe.visibility = View.INVISIBLE
        }

        override fun onAdClicked() {
        }

        override fun onAdClose() {
        }

        override fun onMrecAdShow() {
            LogUtil.log(tag, "onMrecAdShow")
        }

        override fun onMrecAdShowFailed() {
            LogUtil.log(tag, "onMrecAdShowFailed")
            if (!isActivityDestroyed()) {
                binding.greySubscribe.visibility = View.VISIBLE
            }
        }
    }

    // 广告关闭或展示失败后继续执行预加载任务
    private val adListener = object : AdListener {
        override fun onAdClose() {
            preloadTask?.getPendingRunnable()?.run()
        }

        override fun onMrecAdShow() {
        }

        override fun onMrecAdShowFailed() {
            preloadTask?.getPendingRunnable()?.run()
        }

        override fun onAdClicked() {
        }
    }

    /**
     * 启动进度条更新逻辑
     */
    private fun startProgressTimer() {
        // Restarts the simulation from zero, and each run of progressTicker posts the next one.
        progress = 0
        handler.post(progressTicker)
    }

    private fun startLoadingAnim() {
        if (isSpecialTemplate()) {
            binding.progressView.startAnim()
        }
    }

    private fun isSpecialTemplate(): Boolean {
        // These four cases share the countdown, the animated progress view, the taller tip area
        // and the progress bar.
        return isCategory1414() || isCustomAiVideo()
                || isCategory1800() || isRefToVideo()
    }

    private val progressTicker = object : Runnable {
        override fun run() {
            // Runs through 1 to 99 at one step per second up to 50, then one step every 2 seconds,
            // so 99 is reached about 147 s after the start. One more run a second later sets the
            // final stage text and stops posting.
            if(progress<maxProgress){
                progress++
                updateProgressUi(progress)
                val speedUp = progress >= 50
                val delayTime = if (speedUp && progress < maxProgress) 2000L else 1000L
                handler.postDelayed(this, delayTime)
            } else {
                binding.tvProgress.text =  resources.getString(R.string.progress_stage_final)
            }
        }
    }

    private fun updateProgressUi(percent: Int){
        // The bands cover 0 to 99; 100 falls to the else branch and clears the text.
        var progressText = when (percent) {
            in 0..10 -> resources.getString(R.string.progress_stage_start)
            in 11..30 -> resources.getString(R.string.progress_stage_early)
            in 31..90 -> resources.getString(R.string.progress_stage_middle)
            in 91..99 -> resources.getString(R.string.progress_stage_final)
            else -> ""
        }
        binding.loadingProgress.progress = percent
        binding.tvProgress.text = progressText
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        countDownTimer = null
        removeBannerAd()
    }

    private fun removeBannerAd(){
        // Always stops the ticker, even when ads are disabled and the rest is skipped.
        handler.removeCallbacks(progressTicker)
        if (!adEnabled) {
            return
        }
        bannerAdCallback = null
        binding.bannerContainer.removeAllViews()
        // Releases both the banner placement and the one passed to showBanner.
        AdManager.release("28")
        AdManager.release("106")
    }

    private fun hideAds() {
        // Each placement is hidden only if it reports ready, and "15" is later shown again by
        // onRequestBack.
        if (AdManager.isReady("73")) {
            AdManager.hide("73", null)
        }
        if (AdManager.isReady("47")) {
            AdManager.hide("47", null)
        }
        if (AdManager.isReady("7")) {
            AdManager.hide("7", null)
        }
        if (AdManager.isReady("15")) {
            AdManager.hide("15", null)
        }
    }

    private fun getProgressString(progress: Int): String {
        // For example, a progress of 42 produces the prefix followed by "42%".
        return resources.getString(R.string.task_progress_prefix) + "$progress%"
    }

    private fun isFaceTemplate(): Boolean {
        // Category-based check, so CATEGORY_AI_PHOTOGRAPH templates match here and in
        // isCategory1800.
        return templateItem?.category in listOf(
            Const.CATEGORY_AIGC_DRIVEN,
            Const.CATEGORY_AI_PHOTOGRAPH
        )
    }

    private fun isCategory1800(): Boolean {
        return templateItem?.category == Const.CATEGORY_AI_PHOTOGRAPH
    }

    private fun isAiTool(): Boolean {
        return templateItem?.isAiTool == true
    }

    private fun isCategory112(): Boolean {
        return templateItem?.category == Const.CATEGORY_AIVIDEO_LTX
    }

    private fun isCustomAiVideo(): Boolean {
        // Group-name checks match the exact strings, with case and underscores as written.
        return templateItem?.groupName == "Custom_Ai_Video"
    }

    private fun isCategory106(): Boolean {
        return templateItem?.category == Const.CATEGORY_FACE_DRIVEN_ALG
    }

    private fun isCategory103Or105(): Boolean {
        return templateItem?.category in listOf(
            Const.CATEGORY_FACE_FUSION,
            Const.CATEGORY_MULTI_FACE_FUSION
        )
    }

    private fun isCategory1414(): Boolean {
        return templateItem?.category == Const.CATEGORY_GX_AIVIDEO
    }

    private fun isCategory111(): Boolean {
        return templateItem?.category == Const.CATEGORY_LIVE_PORTRAIT
    }

    private fun isCategory130(): Boolean {
        return templateItem?.category == Const.CATEGORY_OWN_FACE_SWAP
    }

    private fun isRefToImage(): Boolean {
        return templateItem?.groupName == "Ref_to_Image"
    }
    private fun isRefToVideo(): Boolean {
        return templateItem?.groupName == "Ref_to_Video"
    }

    private fun isCategory104(): Boolean {
        return templateItem?.category == Const.CATEGORY_TENCENT_DRIVEN
    }

    private fun isCategory108Or109(): Boolean {
        return templateItem?.category in listOf(
            Const.CATEGORY_TENCENT_FACE_SWAP_SINGEL,
            Const.CATEGORY_TENCENT_FACE_SWAP_DOUBLE
        )
    }

    private fun onSubscribeClick(view: View) {
        openSubscribePage()
    }

    private val loadingLabel: String get() = "AIface_Loading"

    private fun openSubscribePage() {
        val builder = ArouterHelper.getInstance().path("/other/subscribe").withString("open_from", loadingLabel)
        ActivityRouter.navigateWithOptions(builder, this)
    }

    override fun onPause() {
        super.onPause()
        // When aigcCreationData is present, the open-ad flag is left untouched.
        if (aigcCreationData == null) {
            // Returning from this page shows no open ad.
            HomeActivityTracker.skipOpenAdShow = true
        }
        paused = true
        AdManager.pause("28")// 暂停Banner广告
    }

    override fun onResume() {
        super.onResume()
        // Handles a purchase made while away, for example on the subscribe page. removeBannerAd
        // also removes the ticker, so it is posted again to continue from the current progress
        // instead of restarting.
        if (adEnabled && AppSettings.isVipOrDebug(false)) {
            removeBannerAd()
            handler.post(progressTicker)
            binding.adContainer.visibility = View.GONE
            adEnabled = false
        }
        if (paused && adEnabled) {
            paused = false
        }
        // Resume is called on the banner placement every time, even when ads are disabled.
        AdManager.resume("28")// 恢复Banner广告

        // Runs on every resume, so returning to this screen sends the show event again.
        trackTaskShowEvent()
    }

    private fun trackTaskShowEvent() {
        val template = templateItem ?: return
        val groupName = template.groupName ?: "none"
        val category = template.category
        // Group spaces become underscores before the resource id is appended; for example, group
        // "Face Swap" with resId 12 yields "Face_Swap_12".
        val templateName: Lazy<String> = lazy {
            groupName.replace(" ", "_") + "_${template.resId}"
        }
        if (template.isAiTool) {
            // An intent-supplied home source wins; otherwise category 1402 maps to "tools" and
            // everything else to "main".
            val homeFrom = homeFrom ?: when (category) {
                1401 -> {
                    "main"
                }

                1402 -> {
                    "tools"
                }
                else -> {
                    "main"
                }
            }
            AnalyticsTracker.track(
                "tools_preprocess_show", mapOf(
                    "templates" to templateName.value,
                    "homefrom" to homeFrom
                )
            )
            // AI tools send only the tools event and skip the template events below.
            return
        }

        if (category.isAiVideo()) {
            AnalyticsTracker.track(
                "aivideo_template_preprocess_show",
                "templates", templateName.value
            )
        } else {
            AnalyticsTracker.track(
                "template_preprocess_show", "templates", templateName.value
            )
        }
    }

    fun setupPreviewLayout() {
        binding.flUserPreview.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once, so the sizing runs only on the first layout pass, when the
                // container has real dimensions.
                binding.flUserPreview.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val flUserPreviewWidth = binding.flUserPreview.width
                val flUserPreviewHeight = binding.flUserPreview.height

                val videoRatio = templateItem?.getCalcVideoRatio() ?: 1f
                // Width loses 24 dp on each side; height loses the fixed chrome below, where the
                // tip area is 34 dp for special templates and 17 dp otherwise.
                val availableWidth: Int =
                    flUserPreviewWidth - ThreadUtils.dpToPx(this@CombineTaskActivity, 24F) * 2
                val availableHeight: Int = flUserPreviewHeight - (ThreadUtils.dpToPx(
                    this@CombineTaskActivity,
                    44F
                ) * 2 +
                        ThreadUtils.dpToPx(this@CombineTaskActivity, 10F) +
                        ThreadUtils.dpToPx(
                            this@CombineTaskActivity,
                            if (isSpecialTemplate()) 34F else 17F
                        ) +
                        ThreadUtils.dpToPx(
                            this@CombineTaskActivity,
                            24F
                        ) * 2)


                    // VIP/debug users and MV templates get back 44 + 10 dp. Every category except
                    // 104 then gets another 44 dp.
                    var adjustedHeight =
                        if (AppSettings.isVipOrDebug(false) || templateItem!!.category.isMv()) availableHeight + ThreadUtils.dpToPx(
                            this@CombineTaskActivity,
                            44F
                        ) + ThreadUtils.dpToPx(
                            this@CombineTaskActivity,
                            10F
                        ) else availableHeight
                if(!isCategory104()){
                    adjustedHeight += ThreadUtils.dpToPx(this@CombineTaskActivity, 44F)
                }
                // Fits the ratio inside the box: with 900 px width and ratio 0.5625, the needed
                // 1600 px exceeds an adjusted 1200 px, so height is 1200 and width is 675. With
                // ratio 1, 900 fits, giving 900 by 900.
                val width =
                    if (availableWidth / videoRatio <= adjustedHeight) availableWidth else (adjustedHeight * videoRatio).toInt()
                val height =
                    if (availableWidth / videoRatio <= adjustedHeight) (availableWidth / videoRatio).toInt() else adjustedHeight

                val previewParams: ConstraintLayout.LayoutParams =
                    binding.ivVipVideo.layoutParams as ConstraintLayout.LayoutParams
                previewParams.width = width
                previewParams.height = height
                binding.ivVipVideo.layoutParams = previewParams

                // The player view gets the same size as the cover image so the two overlap
                // exactly.
                val playerViewParams = binding.playerView.layoutParams as ConstraintLayout.LayoutParams
                playerViewParams.width = width
                playerViewParams.height = height
                binding.playerView.layoutParams = playerViewParams

                // 自定义视频和参考图/视频模板显示用户图片，其余显示模板封面
                if (isCustomAiVideo() || isRefToImage() || isRefToVideo()) {
                    Glide.with(this@CombineTaskActivity).load(photoPath).placeholder(R.drawable.template_placeholder).error(R.drawable.template_placeholder).into(binding.ivVipVideo)
                } else {
                    Glide.with(this@CombineTaskActivity).load(VibeBitmapServerUtil.buildImageUrl(templateItem!!.iconUrl))
                        .placeholder(R.drawable.template_placeholder).error(R.drawable.template_placeholder).into(binding.ivVipVideo)
                }
            }
        })
    }
}
