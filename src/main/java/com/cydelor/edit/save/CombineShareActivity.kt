/*
 * Shows the share page after media is saved. `onCreate` reads the media path(s) and template
 * fields from the intent, then fills `binding.container` with one of two views: a recommendation
 * page (`NewStyleShareView`) or a plain video page (`ShareVideoPlayView`). `onResume` sends
 * analytics, may show rate prompts and loads the banner ad. `finish`, the back button and the home
 * button release the banner ads. The lazy properties read `templateId`, `templateGroup` and
 * `templateCategory`, so they must first be read only after `onCreate` has set those fields.
 */
package com.cydelor.edit.save

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.other.PerfTracker
import com.cydelor.base.recommend.RecoAlgorithm
import com.cydelor.base.recommend.RecommendManager as RecommendHelper
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.RateDialogUtil
import com.cydelor.base.util.buildHashTags
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.StringRes
import com.cydelor.edit.save.view.NewStyleShareView
import com.cydelor.edit.save.view.ShareVideoPlayView
import com.cydelor.common.utils.NetworkUtils as CommonUtil
import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import app.edit.binding.PlayerOverlayBinding
import com.cydelor.common.utils.ToastUtils as ToastUtil
import ads.AdManager
import ads.BannerAdListener
import listener.AudioPickListener

/**
 * 合成分享界面
 */
class CombineShareActivity : BaseEditActivity(), AudioPickListener {

    /**
     * Set in `onCreate` before anything else reads it; the ad callbacks and `releaseBannerAd`
     * depend on it being initialised.
     */
    private lateinit var binding: PlayerOverlayBinding
    /**
     * When non-null at `onResume`, stats are reported, the action runs once, and it is then
     * cleared.
     */
    private var pendingAction: Runnable? = null
    private var newStyleShareView: NewStyleShareView? = null //新样式分享页
    private var skipResumeStats = false
    /**
     * Kept in a field because `observeForever` is not bound to the lifecycle, so `onDestroy` must
     * remove this exact instance.
     */
    private var dislikeObserver: Observer<String>?=
        null //感觉不喜欢请求成功后，在EventBus回调中刷新后的数据
    private var mvPath: String? = null
    private var mvFrom: String? = null
    /**
     * These defaults only hold until `onCreate` overwrites them from the intent extras.
     */
    private var templateRatio: Float = Const.MODEL_RATIO
    private var templateId = "0"
    private var templateGroup = "0"
    private var templateCategory = 0
    /**
     * Holds whichever share view was last put into the container; both view types are stored here
     * as `ShareContent`.
     */
    private var currentShareView: ShareContent? = null
    /**
     * Makes `tools_share_show` fire only once per activity instance, while
     * `tools_share_onresume_show` fires on every resume.
     */
    private var toolsShareShown = false

    /**
     * Computed once on first access, so later changes to the group or id are not reflected.
     * Example: group "Face Swap" and id "12" give "Face_Swap_12".
     */
    private val templateName: String by lazy {
        templateGroup.replace(" ", "_") + "_" + templateId
    }
    private val homeFrom: String? by lazy {
        intent.getStringExtra("key_home_from")
    }
    private val templateItem: TemplateItem? by lazy {
        intent.getParcelableExtra("key_mv_entry_info")
    }
    private val taskId: String? by lazy {
        intent.getStringExtra("intent_aigc_task_id")
    }
    /**
     * AI-tool items build their params from the item itself; all others build from group, numeric
     * id and category. A non-numeric id such as "abc" passes null. A null result means
     * `reportOnResume` falls back to the general share events.
     */
    private val toolsShareParams: HashMap<String, String>? by lazy {
        (templateItem.takeIf { it != null && it.isAiTool }
            ?.let { TemplateEventHelper.buildTemplateParams(it) }
            ?: TemplateEventHelper.buildGroupParams(
                templateGroup,
                templateId.toIntOrNull(),
                templateCategory
            ))
            ?.apply {
                // Always present in the map, as an empty string when the intent has no task id.
                put("taskid", taskId ?: "")
                homeFrom?.let { put("homefrom", it) }
            }
    }
    private var photoPaths: List<String>? = null

    /**
     * Banner广告回调
     */
    private var adListener: BannerAdListener? = object : BannerAdListener {

        // The body is made visible only when the activity is alive and placement "31" or "105" is
        // ready; otherwise its visibility is left unchanged.
        override fun onBannerAdLoaded() {
            LogUtil.log(tag, "onBannerAdLoaded")
            if (!isActivityDestroyed()) {
                if (AdManager.isReady("31") ||
                    AdManager.isReady("105")
                ) {
                    //广告ready，显示布局
                    binding.body.visibility = View.VISIBLE
                }
            }
        }

        override fun onAdShow() {
            LogUtil.log(tag, "onAdShow")
        }

        override fun onAdShowFailed() {
            LogUtil.log(tag, "onAdShowFailed")
        }

        override fun onAdClicked() {
        }

        override fun onAdClosed() {
        }

        // Ads are refused once the activity is destroyed.
        override fun canShowAd(): Boolean {
            return !isActivityDestroyed()
        }
    }

    /**
     * Marker type that lets either share view be held in `currentShareView`.
     */
    interface ShareContent

    private val tag = "CombineShareActivity"

    override fun getRoutePath(): String = "/edit/combineshare"

    /**
     * The default fullscreen state is delegated to the base class's imply-hide state.
     */
    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    /**
     * Detaching here pairs with the attach in `onCreate`, including the early `finish` taken when
     * the path is empty.
     */
    override fun finish() {
        RecommendHelper.detach(this)
        releaseBannerAd() // 释放广告
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PerfTracker.track("gx-custom-aigc-perf")
        RecommendHelper.attach(this)
        binding = PlayerOverlayBinding.inflate(layoutInflater)
        setContentView(binding.panel)
        mvPath = intent.getStringExtra("key_mv_path")
        // A photo-path list overrides `key_mv_path` with its first entry; an empty list leaves
        // `mvPath` null, which then leads to the toast-and-finish branch.
        val paths = intent.getStringArrayListExtra("intent_photo_path")
        if (paths != null) {
            photoPaths = paths
            mvPath = paths.firstOrNull()
        }
        LogUtil.log(tag, "To share $mvPath.")
        mvFrom = intent.getStringExtra("key_mv_from")
        templateRatio = intent.getFloatExtra("template_ratio", Const.MODEL_RATIO)
        templateId = intent.getStringExtra("template_id") ?: "0"
        templateGroup = intent.getStringExtra("template_group") ?: "0"
        templateCategory = intent.getIntExtra("template_category", 0)

        if (mvFrom == "edit_page") {
            // Category 100 maps to "MV", 110 or 1800 to "picture", and every other value to
            // "face".
            val type = when (templateCategory) {
                100 -> "MV"
                110, 1800 -> "picture"
                else -> "face"
            }
            AnalyticsTracker.trackEventWithParam("template_save_success", "type", type)
        }

        // Returning here skips view creation, listeners and ads, so none of those get set up.
        if (mvPath.isNullOrEmpty()) {
            ToastUtil.showToast(this, StringRes.emptyPathTip)
            finish()
            return
        }
        prepareMedia(mvPath!!)

        // 适配刘海屏
        if (Const.STATUS_HEIGHT_DEFAULT != statusBarHeightNotch) {
            val params = binding.overlay.layoutParams
            params.height = statusBarHeightNotch
        }

        hideLoading()

        PressEffectUtil.applyPressEffect(binding.iconThree, 1.0f)
        binding.iconThree.setOnClickListener(this::onBackClick)

        val settings = AppSettings2
        if (settings.isSalesPromotionOpened()) {
            AnalyticsTracker.trackEvent("share_banner_show")
        }

        // 2. 进入分享页，加载视频或模板
        loadContent()

        initListeners()

        // 初始化广告
        if (!settings.isVipOrDebug(false) && !AdManager.isLoaded("17")) {
            AdManager.preload("17", null)
        }

        // The save-time rate prompt is not shown for `my_story`.
        if (mvFrom != "my_story") {
            showRateAppFromSave()
        }

        settings.incrementSharePageOpenedTimes()
    }

    /**
     * 统计埋点
     */
    private fun reportOnResume() {
        if (isRoopEdit()) {
            AnalyticsTracker.trackEvent("roop_share_show")
            return
        }
        val params = toolsShareParams
        if (params != null) {
            if (!toolsShareShown) {
                toolsShareShown = true
                TemplateEventHelper.logEvent("tools_share_show", params)
                // Each tracker call gets its own `HashMap` copy, so the shared lazy map is not
                // handed over.
                AnalyticsTracker.trackEventWithParams("tools_share_show", HashMap(params))
            }
            TemplateEventHelper.logEvent("tools_share_onresume_show", params)
            AnalyticsTracker.trackEventWithParams(
                "tools_share_onresume_show",
                HashMap(params)
            )
            return
        }
        if (templateCategory == 1414) {
            AnalyticsTracker.trackEventWithParams(
                "aivideo_share_onresume_show",
                mapOf("templates" to templateName)
            )
        }
        AnalyticsTracker.trackEventWithParams(
            "share_onresume", mapOf(
                "templates" to templateName,
                "from" to if (mvFrom == "my_story") "mystory_save" else if (AppSettings2.isSalesPromotionOpened()) "banner" else "other"
            )
        )
    }

    override fun onDestroy() {
        HomeActivityTracker.setFinishing(true)
        binding.animation.cancelAnimation()
        TemplateListAdapter.cache.remove(0)
        // Only the `observeForever` observer needs manual removal; the back-home observer is bound
        // to this activity's lifecycle.
        dislikeObserver?.let { LiveEventBus.get<String>("event_refresh_dislike").removeObserver(it) }
        super.onDestroy()
    }

    override fun onPause() {
        // Roop edits are also marked as finishing when paused.
        if (isRoopEdit()) HomeActivityTracker.setFinishing(true)
        HomeActivityTracker.setPaused(true)
        HomeActivityTracker.removeTag(tag)
        if (binding.animation.isAnimating) {
            binding.animation.pauseAnimation()
        }
        AdManager.pause("31")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log(tag, "onResume. ${pendingAction != null}")
        // A pending action forces stats even when `skipResumeStats` is set.
        if (pendingAction != null) {
            reportOnResume()
            pendingAction?.run()
        } else if (!skipResumeStats) {
            reportOnResume()
        }
        pendingAction = null
        showRateAppFromShare()
        // Runs on every resume, so the banner is re-requested each time the page returns to the
        // foreground.
        loadBannerAd()
        AdManager.resume("31")
    }

    private fun prepareMedia(mvPath: String) {
    }

    /**
     * Ads are released before navigating back.
     */
    private fun onBackClick(view: View) {
        releaseBannerAd()
        onBackPressed()
    }

    private fun loadContent() {
        // A null `mvFrom` loads nothing, leaving the container empty. `my_story` and
        // `aigc_roop_edit` go straight to the video page; other sources try recommendations first.
        val from = mvFrom ?: return
        when (from) {
            "my_story", "aigc_roop_edit" -> showVideoPage()
            else -> loadRecommendList()
        }
    }

    private fun hideLoading() {
        // The view is hidden only if the animation is running; a stopped animation keeps its
        // current visibility.
        if (binding.animation.isAnimating) {
            binding.animation.cancelAnimation()
            binding.animation.visibility = View.GONE
        }
    }

    /**
     * Runs each time a share page is shown. Exceptions are swallowed so a clipboard failure does
     * not stop the page from building.
     */
    private fun copyHashtag() {
        try {
            val cm = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("hashtag", buildHashTags())
            cm.setPrimaryClip(mClipData)
        } catch (e: Exception) {
        }
    }

    private fun initListeners() {
        // The dislike event only refreshes the recommendation view; it does nothing while the
        // plain video page is shown.
        dislikeObserver = Observer<String> {
            newStyleShareView?.let {
                it.refreshTemplates()
            }
        }
        LiveEventBus.get<String>("event_refresh_dislike").observeForever(dislikeObserver!!)

        LiveEventBus.get<String>("event_face_fusion_back_home")
            .observe(this, Observer<String> { binding.iconOne.performClick() })
        PressEffectUtil.applyPressEffect(binding.iconOne, 1.0f)
        binding.iconOne.setOnClickListener(this::navigateToHome)
    }

    /**
     * Records home entry 1, releases ads, then routes to `/home/main` with `CLEAR_TOP` and
     * `open_from` set to `COMBINESHARE`.
     */
    private fun navigateToHome(view: View) {
        HomeActivityTracker.setEntry(1)
        if (isRoopEdit()) {
            releaseBannerAd()
            ActivityRouter.navigateWithOptions(
                ArouterHelper.getRouter().path("/home/main").withString("open_from", "COMBINESHARE")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                this, true
            )
        } else {
            releaseBannerAd()
            ActivityRouter.navigateWithOptions(
                ArouterHelper.getRouter().path("/home/main").withString("open_from", "COMBINESHARE")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                this, true
            )
        }
    }

    /**
     * Builds a synthetic "algorithm" group from `RecoAlgorithm.recommendList`. If nothing is left
     * after filtering, it falls back to the video page.
     */
    private fun loadRecommendList() {

        val templateGroup = TemplateGroup()
        // Creation time is stored in seconds, narrowed to `Int`.
        templateGroup.createTime = (System.currentTimeMillis() / 1000).toInt()
        templateGroup.groupName = "algorithm"
        val resourceItems = ArrayList<TemplateItem>()
        templateGroup.resourceList = resourceItems
        LogUtil.log("RecoAlgorithm before", RecoAlgorithm.recommendList.size.toString() + ",templateId:" + templateId)
        // A numeric templateId drops the current template from its own recommendations; a
        // non-numeric one keeps the whole list.
        RecoAlgorithm.recommendList.filter {
            // Example: id "12" with list ids [12, 30] keeps only [30].
            it.resId != templateId.toIntOrNull()
        }.let {
            LogUtil.logCount("RecoAlgorithm after", it.size)
            templateGroup.resourceList!!.addAll(it) }
        if (templateGroup.resourceList.isNullOrEmpty()) {
            LogUtil.log(tag, "zj::fetchRecommendList data null")
            hideLoading()
            showVideoPage()
        } else {
            LogUtil.log(tag, "zj::fetchRecommendList data is not null")
            hideLoading()
            showNewStylePage(templateGroup)
        }
    }

    /**
     * 新样式分享页展现
     */
    private fun showNewStylePage(group: TemplateGroup) {
        binding.container.removeAllViews()
        val view = NewStyleShareView(this)
        newStyleShareView = view
        currentShareView = view
        view.setToolsEventParams(toolsShareParams)
        // Non-null assertion relies on `onCreate` having rejected an empty path.
        view.loadVideo(mvPath!!, templateName, mvFrom, templateRatio, templateCategory)
        view.stopVideo()
        view.updatePlayback(false, true)
        // The height lambda is passed rather than a value, so the panel height is read when the
        // view asks for it.
        view.bindTemplateGroup(group) { binding.panel.height }
        lifecycle.addObserver(view)
        binding.container.addView(view)

        // 滚动时渐变标题栏
        view.setScrollListener(object : NewStyleShareView.ScrollListener {
            override fun onScroll(dyDistance: Int, topDisHeight: Int) {
                // Example: `dy` 50 with `topDisHeight` 200 gives 0.25, so the icon and title sit
                // at 0.25 alpha and the subtitle at 0.75. Values past 1 are clamped.
                var alphaRate = dyDistance.toFloat() / topDisHeight.toFloat()
                if (alphaRate > 1) alphaRate = 1f

                binding.iconTwo.alpha = alphaRate
                binding.titleText.alpha = alphaRate
                binding.subtitleText.alpha = 1 - alphaRate
            }
        })

        if (mvFrom != "my_story") {
            binding.titleText.text = getString(StringRes.shareTitle)
            binding.iconTwo.visibility = View.VISIBLE
        }
        copyHashtag()
    }

    /**
     * 旧分享页方式展现
     */
    private fun showVideoPage() {
        binding.container.removeAllViews()
        val view = ShareVideoPlayView(this)
        currentShareView = view
        val paths = if (isRoopEdit()){
            photoPaths!!
        } else {
            listOf(mvPath!!)
        }
        view.setUpData(paths, templateName, mvFrom, templateRatio,
            mvFrom != "aigc_roop_edit", templateCategory)
        view.setToolsEventParams(toolsShareParams)
        view.initShareChannels()
        view.setUpContent(true, true)
        lifecycle.addObserver(view)
        binding.container.addView(view)

        copyHashtag()
        // The badge is hidden only for `aigc_creation`, read directly from the intent.
        if ("aigc_creation" == intent?.getStringExtra("key_mv_from")) {
            view.hideBadge()
        }


        // `my_story` gets its own title and hides `iconTwo`; every other source shows the share
        // title with the icon.
        if (mvFrom != "my_story") {
            binding.titleText.text = getString(StringRes.shareTitle)
            binding.iconTwo.visibility = View.VISIBLE
        } else {
            binding.titleText.text = getString(StringRes.myStoryTitle)
            binding.iconTwo.visibility = View.GONE
        }
    }

    /**
     * 判断是否为面孔融合
     */
    private fun isRoopEdit(): Boolean {
        return mvFrom == "aigc_roop_edit"
    }

    /**
     * 加载Banner广告
     */
    private fun loadBannerAd() {
        if (AdManager.isEnabled("31")
            && !AppSettings2.isVipOrDebug(false)
            ) {
            AdManager.showBanner(
                "31",
                adListener,
                binding.bannerContainer,
                "105"
            )
        }
    }

    /**
     * 保存视频动作获得的评价
     */
    private fun showRateAppFromSave() {
        val settings = AppSettings2
        val count = settings.getCountCount(0)
        LogUtil.log("showRateAppViewFromSave", "count = $count")
        if (AppSettings.getInstance().isAlreadyRated(this)) {
            return
        }
        if (count == 0 || count == 2 || count == 4) {
            if (CommonUtil.isNetworkAvailable(this)) {
                RateDialogUtil.showRateDialog(this, "sharepage", count)
                settings.setCountCount(count + 1)
            }
        } else {
            settings.setCountCount(count + 1)
        }
    }

    /**
     * 分享动作获得的评价
     */
    private fun showRateAppFromShare() {
        val settings = AppSettings2
        val count = settings.getShareCount(0)
        LogUtil.log("showRateAppViewFromShare", "count = $count")
        if (AppSettings.getInstance().isAlreadyRated(this)) {
            return
        }
        if (count == 1 && settings.isShareFirst()) {
            if (CommonUtil.isNetworkAvailable(this)) {
                RateDialogUtil.showRateDialog(this, "sharepage", count)
            }
            settings.setShareNotFirst()
        }
    }

    /**
     * 释放广告
     */
    private fun releaseBannerAd() {
        // VIP or debug users never get a banner loaded here, so there is nothing to release.
        if (AppSettings2.isVipOrDebug(false)) return
        // Clearing the listener stops later ad callbacks from touching this activity; this can run
        // several times through back, home and finish.
        adListener = null
        binding.bannerContainer.removeAllViews()
        AdManager.release("31")
        AdManager.release("105")
    }

}
