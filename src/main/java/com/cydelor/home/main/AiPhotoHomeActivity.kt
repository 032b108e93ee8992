/*
 * Hosts the home screen: two tab pages in a ViewPager2 that the user cannot swipe, plus the ads,
 * subscription prompts and push-launched feature calls around them. onCreate finishes the splash
 * activities after a delay and builds the tab bar. For non-VIP users it preloads ad slots once the
 * main queue is idle. A push extra is stored as pendingEvent, which runs once entry ad "3" closes,
 * fails, or cannot be shown. On each resume, HomeActivityTracker.backFrom and the intent's
 * open_from choose scene "17" or "76", and the gift-box subscribe dialog may be deferred into
 * pendingAction until InterstitialAdListener reports that the interstitial closed or failed.
 * releaseHomeResources runs before opening the subscribe or settings screen and in onDestroy.
 */
package com.cydelor.home.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.android.library.common.billinglib.Billing
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.LaunchHelper
import com.cydelor.base.UserInfoManager
import com.cydelor.base.bean.AiToolsResponse
import com.cydelor.base.constance.Const
import com.cydelor.base.debug.DebugAssemblyUtils
import com.cydelor.base.dialog.PriorityDialogManager
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.ActivityRouter.navigateWithOptions
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DeviceUtils as DeviceIdUtils
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.home.GuideImageRes
import com.cydelor.home.main.fragment.AiPhotoTemplatesFragment
import com.cydelor.home.main.fragment.AiPhotoTemplatesViewModel
import com.cydelor.home.main.fragment.AiToolsFragment
import com.cydelor.home.main.giftbox.GiftBoxAdHelper
import com.cydelor.home.main.giftbox.GiftBoxStateHelper
import com.cydelor.home.main.giftbox.GiftBoxSubscribeLeadingDialog
import com.cydelor.home.main.view.PromptDialog
import com.cydelor.plutussdk.scene.SceneManager
import kb.AdDialog
import kb.AdDialogHolder
import ads.AdListener
import ads.AdManager
import java.util.Locale
import listener.AudioPickListener
import app.analytics.AnalyticsTracker
import databinding.AiPhotoHomeBinding
import splash.SplashCleaner

class AiPhotoHomeActivity : BaseEditActivity(), AudioPickListener, AiToolsCallback {

    private lateinit var binding: AiPhotoHomeBinding
    /**
     * Activity-scoped view model. initView writes layout values into it (category gets the top
     * offset, tabIndex the root height, appLinkResId the intent's preset group name), and the
     * terms dialog callback calls releasePendingAction(false) on it.
     */
    private val viewModel by viewModels<AiPhotoTemplatesViewModel>()

    /**
     * Kept so onResume can dismiss the dialog once the user has become VIP.
     */
    private var giftBoxDialog: GiftBoxSubscribeLeadingDialog? = null
    private var toolsResponse: AiToolsResponse? = null
    /**
     * Lazy, so the adapter is built the first time initView assigns it to the pager.
     */
    private val fragmentsAdapter by lazy { FragmentsAdapter(this) }

    /**
     * Deferred work that runs once and is then cleared by InterstitialAdListener when the
     * interstitial closes or fails to show. onResume fills it with the gift-box dialog call when a
     * scene ad was started.
     */
    private var pendingAction: Runnable? = null
    /**
     * Cached instances handed out to the pager by the getOrCreate methods. They stay null until
     * the pager asks for that page, so external calls routed through them do nothing before then.
     */
    private var templatesFragment: AiPhotoTemplatesFragment? = null
    private var toolsFragment: AiToolsFragment? = null

    /**
     * Set by handleBackFromResult to "76" or "17". Besides choosing the scene, it only appears in
     * log lines.
     */
    var sceneCode = ""
        private set

    /**
     * Set to true when the interstitial closes and back to false when one is shown.
     * SceneAdCallback skips the delayed dialog while it is true.
     */
    var adShown = false
    /**
     * Copied from the intent's open_from on every resume. The value "COMBINESHARE" selects scene
     * "76", and handleBackFromResult resets the field to "" after a scene attempt.
     */
    private var backFromTag: String? = ""
    /**
     * Both listeners are passed to GiftBoxAdHelper.showAd: this one receives the interstitial's
     * events, and fallbackListener receives the scene result.
     */
    private val sceneListener = InterstitialAdListener()
    private val fallbackListener: SceneManager.SceneCallback = ShadowAdCallback()

    override fun getRoutePath() = "/home/main"
    /**
     * Created lazily by showInterstitialDialog and reused afterwards; releaseHomeResources
     * dismisses it.
     */
    var interstitialDialog: AdDialog? = null
        private set
    /**
     * Holds the callback for an in-flight load of "88" so it can be dropped in
     * releaseHomeResources.
     */
    var adScene: SceneManager.SceneCallback? = null



    /**
     * Listener for the scene interstitial. When backFrom is 1 and slot "88" is enabled, it either
     * schedules the AdDialog one second later (if "88" can show now) or loads "88" with a
     * SceneAdCallback that may show it later. It then tracks a show event chosen by backFrom and
     * resets backFrom to 0.
     */
    private inner class InterstitialAdListener : AdListener {
        override fun onAdShown() {
            val tracker = HomeActivityTracker
            // Marks the interstitial as still on screen, so a SceneAdCallback that completes
            // during it may still show the dialog.
            adShown = false
            if (tracker.backFrom == 1) {
                LogUtil.log(TAG, "当前场景的广告:" + sceneCode + "正在展示")
                if (AdManager.isEnabled("88")) {
                    if (AdManager.canShow("88")) {
                        //拉取成功可以展示的话进行展示
                        LogUtil.log(TAG, "当前场景的广告下的影子原生广告:88已打开并且库存中存在且超过了展示间隔，在当前广告页面下方展示影子原生广告")

                                // mHandler comes from the base class and is nullable; if it is
                                // null nothing is posted. After the 1000 ms delay, showDelayedAd
                                // checks again that the activity is alive and that no AdDialog is
                                // showing.
                                mHandler?.postDelayed(
                                    {
                                        showDelayedAd(this@AiPhotoHomeActivity)
                                    },
                                    1000L
                                )

                    } else {
                        //没缓存的话则拉取
                        adScene = SceneAdCallback(this@AiPhotoHomeActivity)
                        LogUtil.log(TAG, "当前场景的广告下的影子原生广告:88没有库存或在展示间隔内，进行拉取")
                        AdManager.load("88", adScene)
                    }

                }
            }
            // backFrom is read for the event name before being cleared below: 1 tracks the
            // preview-home event, 2 the template-preview-back event, and any other value tracks
            // nothing extra.
            AnalyticsTracker.sendAdjustEvent()
            if (tracker.backFrom == 1) {
                AnalyticsTracker.trackEvent("ad_preview_home_click_inter_show")
            } else if (tracker.backFrom == 2) {
                AnalyticsTracker.trackEvent("ad_template_preview_back_inter_show")
            }
            // With backFrom at 0, the next onResume skips the scene ad unless open_from is
            // "COMBINESHARE".
            tracker.backFrom = 0
        }

        override fun onAdClicked() {
        }

        override fun onAdClosed() {
            // Tells a late SceneAdCallback that the interstitial is gone, so a finished "88" load
            // shows nothing.
            adShown = true
            LogUtil.log(TAG, "当前场景的广告:" + sceneCode + "已点击关闭")
            // The dialog check only chooses which log line is written.
            val dialog = interstitialDialog
            if (dialog?.isShowing == true) {
                LogUtil.log(TAG, "当前场景的广告:" + sceneCode + "已点击关闭，期间展示出了影子原生广告")
            } else {
                LogUtil.log(TAG, "当前场景的广告:" + sceneCode + "已点击关闭，期间未展示出影子原生广告")
            }

            // Runs the deferred action exactly once; clearing it means a second close event does
            // nothing.
            pendingAction?.run()
            pendingAction = null
        }

        /**
         * On failure, backFrom is still reset and the deferred action still runs, so the gift-box
         * dialog appears even without an ad.
         */
        override fun onAdShowFailed() {
            LogUtil.log(TAG, "当前场景的广告:" + sceneCode + "展示失败")
            HomeActivityTracker.backFrom = 0
            pendingAction?.run()
            pendingAction = null
        }
    }

    /**
     * Stores the response and forwards it to each fragment currently in supportFragmentManager.
     * Pages the pager has not created yet do not receive it here.
     */
    override fun onResult(response: AiToolsResponse) {
        toolsResponse = response
        // Pass the response to every attached fragment.
        val fragments = supportFragmentManager.fragments
        for (f in fragments) {
            updateFragment(f, toolsResponse)
        }
    }

    /**
     * The tools page gets aiLabGroupList and the templates page gets toolGroupList. A null
     * response or an empty list leads to the page's empty-state call, and any other fragment type
     * is ignored.
     */
    private fun updateFragment(f: Fragment, resp: AiToolsResponse?) {
        when (f) {
            is AiToolsFragment -> {
                val groups = resp?.aiLabGroupList
                if (groups.isNullOrEmpty()) {
                    f.showEmptyState()
                } else {
                    f.updateAiLabGroupsFromList(groups)
                }
            }
            is AiPhotoTemplatesFragment -> {
                val groups = resp?.toolGroupList
                if (groups.isNullOrEmpty()) {
                    f.onToolsEmpty()
                } else {
                    f.onToolGroupsLoaded(groups)
                }
            }
        }
    }

    /**
     * Acts only on failure: it resets backFrom to 0. A successful result leaves the state to
     * InterstitialAdListener.
     */
    private class ShadowAdCallback : SceneManager.SceneCallback {
        override fun onResult(scene: SceneManager, result: Boolean) {
            if (!result) {
                HomeActivityTracker.backFrom = 0
            }
        }
    }

    /**
     * Handles the result of loading "88" after the interstitial was shown. It posts the delayed
     * dialog only when the load succeeded, the activity is not destroyed, adShown is still false
     * and canShow("88") holds; every other outcome is only logged.
     */
    private class SceneAdCallback(private val activity: AiPhotoHomeActivity) : SceneManager.SceneCallback {
        override fun onResult(scene: SceneManager, result: Boolean) {
            if (result) {
                if (!activity.isActivityDestroyed() && !activity.adShown) {
                    if (AdManager.canShow("88")) {
                        //拉取成功可以展示的话进行展示
                        LogUtil.log(TAG, "当前场景的广告下的影子原生广告:88拉取成功，有库存且达到展示间隔，进行展示")
                        activity.mHandler?.postDelayed(
                            {
                                activity.showDelayedAd(activity)
                            },
                            1000L
                        )

                    } else {
                        LogUtil.log(TAG, "当前场景的广告下的影子原生广告:88拉取成功，没有达到展示要求，不展示")
                    }
                } else {
                    LogUtil.log(TAG, "当前场景的广告下的影子原生广告:88拉取成功，影子广告上面的广告已关闭，不再展示影子广告")
                }
            } else {
                LogUtil.log(TAG, "当前场景的广告下的影子原生广告:88拉取失败")
            }

        }
    }

    /**
     * VIP or debug users get false without any ad attempt; otherwise the helper's result is
     * returned. In onResume a true result means the subscribe dialog waits for the interstitial
     * callbacks.
     */
    private fun showGiftBoxScene(adId: String): Boolean {
        //已经是订阅的情况下，不再展示广告
        if (AppSettings.isVipOrDebug(false)) return false
        return GiftBoxAdHelper.getInstance().showAd(
            this,
            sceneListener,
            fallbackListener,
            adId,
        )
    }

    /**
     * The terms dialog is queued through PriorityDialogManager, and its completion callback calls
     * releasePendingAction(false) on the view model.
     */
    private fun showCommonDialog() {
        PriorityDialogManager.getInstance().showTermsDialog(this, Runnable {
            viewModel.releasePendingAction(false)
        })
    }

    /**
     * Attaches the activity to AdDialogHolder first. The ad shows when sceneId is enabled and
     * either sceneId or "133" can show. Otherwise pendingEvent runs at once, and 1200 ms later
     * sceneId is loaded if it still is not.
     */
    private fun showEnterAd(sceneId: String, activity: Activity) {
        AdDialogHolder.attach(activity)
        LogUtil.log(TAG, "showEnterAd:sceneId" + ":" + sceneId,
            "当前展示开屏广告的页面1：" + activity.javaClass.simpleName)
        if (AdManager.isEnabled(sceneId) && (AdManager.canShow(sceneId) || AdManager.canShow("133"))) {
            AdManager.show(sceneId, AdManager.showContext(activity), adListener)
        } else {
            LogUtil.log(TAG, "开屏广告当前还不能展示")
            // Running the event here means the push call goes ahead even when no ad is available.
            pendingEvent?.run()
            ThreadUtils.postToMainDelayed({
                if (!AdManager.isLoaded(sceneId)) {
                    AdManager.load(sceneId, null)
                }
            }, 1200L)
        }
    }

    /**
     * Set by the push handling in onCreate and onNewIntent. It is run by adListener on close or
     * failure, or by showEnterAd's no-ad branch.
     */
    private var pendingEvent: Runnable? = null

    /**
     * Listener for entry ad "3". On show it sets LaunchHelper's openAdShow flag and sends the
     * Adjust event.
     */
    private val adListener =
        object : AdListener {
            override fun onAdShown() {
                LaunchHelper.getInstance()?.openAdShow = true
                AnalyticsTracker.sendAdjustEvent()
                LogUtil.log(TAG, "当前场景的广告:3正在展示")
            }

            override fun onAdClosed() {
                // The pending event runs before the dialog check. If no AdDialog is showing, the
                // holder's activity is detached.
                pendingEvent?.run()
                LogUtil.log(TAG, "当前场景的广告:3已点击关闭")
                val dialog = AdDialogHolder.currentDialog()
                if (dialog?.isShowing == true) {
                    LogUtil.log(TAG, "当前场景的广告:3已点击关闭，期间展示出了影子原生广告")
                } else {
                    LogUtil.log(TAG, "当前场景的广告:3已点击关闭，期间未展示出影子原生广告，直接跳转到下一页面")
                    AdDialogHolder.attach(null)
                }
            }

            override fun onAdClicked() {
            }

            override fun onAdShowFailed() {
                LogUtil.log(TAG, "当前场景的广告:3展示失败，直接跳转到下一页面")
                LogUtil.log("OpenAdActivity", "onAdShowFailed")
                pendingEvent?.run()
            }
        }

    /**
     * Shows the subscribe dialog only for a non-VIP user with isIapGift set, sharePageOpenedTimes
     * above 0, and the shown flag not yet set. The flag is set before showing, so the dialog
     * appears at most once while that flag stays set. Subscribing opens the subscribe page with
     * open_from "gitbox".
     */
    private fun showGiftBoxSubscribeDialog() {
        val settings = AppSettings2
        if (settings.isVipOrDebug(false)) return
        if (!settings.isIapGift) return
        if (settings.sharePageOpenedTimes > 0 && !settings.isGiftboxSubscribeDialogShown()) {
            settings.setGiftboxSubscribeDialogShown(true)
            //展示订阅回流弹窗
            giftBoxDialog = GiftBoxSubscribeLeadingDialog(this)
            giftBoxDialog?.setOnSubscribeListener {
                openSubscribe("gitbox")
            }
            giftBoxDialog?.show()
        }
    }

    /**
     * Builds the AdDialog once, with an empty dismiss listener, and reuses it on later calls.
     */
    internal fun showInterstitialDialog() {
        if (interstitialDialog == null) {
            interstitialDialog = AdDialog(
                this,
                object : AdDialog.Listener {
                    override fun onDismiss() {
                    }
                },
            )
        }
        interstitialDialog?.show()
    }

    /**
     * Called before opening the subscribe or settings screen and in onDestroy. It drops the "88"
     * callback, releases both gift-box helper singletons, sets skipAdOnResume, resets backFrom to
     * 0 and dismisses or releases the ad dialogs. Because backFrom is reset, returning from those
     * screens does not take the scene-ad path unless open_from is "COMBINESHARE".
     */
    fun releaseHomeResources() {
        adScene = null
        GiftBoxAdHelper.getInstance().release()
        GiftBoxStateHelper.getInstance().release()
        skipAdOnResume = true
        HomeActivityTracker.backFrom = 0
        interstitialDialog?.dismiss()
        AdDialogHolder.release()
    }

    /**
     * Set by releaseHomeResources and cleared in onPause.
     */
    private var skipAdOnResume = false

    /**
     * Fixed at two pages: position 0 is templates and any other position is tools. Handing out the
     * cached instances keeps templatesFragment and toolsFragment pointing at the pages the pager
     * shows.
     */
    private inner class FragmentsAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int = 2 // one for templates, one for tools
        override fun createFragment(position: Int): Fragment {
            return if (position == 0) {
                getOrCreateTemplatesFragment()
            } else {
                getOrCreateToolsFragment()
            }
        }
    }

    private fun getOrCreateTemplatesFragment(): AiPhotoTemplatesFragment {
        if (templatesFragment == null) {
            templatesFragment = AiPhotoTemplatesFragment()
        }
        return templatesFragment!!
    }

    private fun getOrCreateToolsFragment(): AiToolsFragment {
        if (toolsFragment == null) {
            toolsFragment = AiToolsFragment()
        }
        return toolsFragment!!
    }

    /**
     * Finishes the splash activities held in Const statics and nulls the fields. onCreate posts
     * this with a 1000 ms delay.
     */
    private fun finishSplashScreens() {
        LogUtil.log(TAG, "finishSplashLoading")
        Const.splashLoading?.finish()
        Const.splashLoading = null
        Const.splashguide3?.finish()
        Const.splashguide3 = null
    }

    /**
     * Loads each listed slot that is enabled and not yet loaded. It is called only from the idle
     * handler, and only for non-VIP users.
     */
    private fun preloadAds() {
        if (AdManager.isEnabled("17") && !AdManager.isLoaded("17")) {
            AdManager.load("17", null)
        }
        if (AdManager.isEnabled("76") && !AdManager.isLoaded("76")) {
            AdManager.load("76", null)
        }
        if (AdManager.isEnabled("88") && !AdManager.isLoaded("88")) {
            AdManager.load("88", null)
        }
        if (AdManager.isEnabled("19") && !AdManager.isLoaded("19")) {
            LogUtil.log(TAG, "预加载保存页返回二级页插屏广告")
            AdManager.load("19", null)
        }
    }

    /**
     * Routes incoming external calls (AI Video, AI Expand, AI Enhance) after a short delay.
     */
    private fun handleServiceEventDelayed(event: String) {
        // Posted on the root view with a 500 ms delay. It is used as the pendingEvent for push
        // launches in onCreate.
        binding.root.postDelayed({ dispatchServiceEvent(event, this) }, 500)
    }

    /**
     * Handles the actual event dispatch.
     */
    private fun dispatchServiceEvent(event: String, activity: AiPhotoHomeActivity) {
        // Only "ai_video" goes to the templates page. Every other value, such as "AI_Expand" or
        // "AI_Enhance", is passed unchanged to the tools page.
        when (event) {
            "ai_video" -> {
                activity.templatesFragment?.startAiVideoService()
            }

            else -> {
                // Generic handling for expand/enhance via Tools fragment
                activity.toolsFragment?.handleExternalCall(event)
            }
        }
    }

    /**
     * Handles business logic after returning to the home screen.
     */
    private fun handleBackFromResult(): Boolean {
        // Worked cases: backFrom 0 with tag "splash" returns true and shows no ad; backFrom 1 with
        // tag null sets sceneCode "17" and returns showGiftBoxScene("17"); tag "COMBINESHARE" with
        // any backFrom uses "76". A registered VipManager listener and callback are also cleared.
        LogUtil.log(TAG, "backFrom --- ${HomeActivityTracker.backFrom}")
        var showGiftBox = false
        if (HomeActivityTracker.backFrom == 0 && backFromTag != "COMBINESHARE") {
            showGiftBox = true
        } else {
            sceneCode = if (backFromTag == "COMBINESHARE") {
                "76"
            } else {
                "17"
            }
            showGiftBox = showGiftBoxScene(sceneCode)
            backFromTag = ""
        }
        if (VipManager.hasListener()) {
            VipManager.setListener(null)
            VipManager.setCallback(null)
        }
        return showGiftBox
    }

    /**
     * Processes intent-based events (onNewIntent).
     */
    private fun dispatchIntentEvent(event: String, activity: AiPhotoHomeActivity) {
        // Same routing as dispatchServiceEvent, but with no delay. It is used for intents that
        // arrive through onNewIntent.
        if (event == "ai_video") {
            activity.templatesFragment?.startAiVideoService()
        } else {
            activity.toolsFragment?.handleExternalCall(event)
        }
    }

    /**
     * Skipped when the activity is destroyed or any AdDialog is already showing, so dialogs do not
     * stack.
     */
    private fun showDelayedAd(activity: AiPhotoHomeActivity) {
        if (!activity.isActivityDestroyed() && !AdDialog.isShowingAny()) {
            activity.showInterstitialDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // A launch from the splash logs home_show_time and clears the launching flag, before
        // super.onCreate.
        val openFrom = intent.getStringExtra("open_from")?:""
        if(openFrom == "splash") {
            val launchHelper = LaunchHelper.getInstance()
            launchHelper?.logTime("home_show_time")
            LaunchHelper.setLaunching(false)
        }

        // Dropping the saved fragment state stops the FragmentManager from restoring old pages, so
        // the adapter creates fresh ones and the cached fragment fields match them.
        savedInstanceState?.remove("android:support:fragments")
        super.onCreate(savedInstanceState)
        binding = AiPhotoHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ScreenUtils.init(applicationContext)
        // Initialize template source
        val templateSourceManager: TemplateSourceManager = TemplateSourceManager.getInstance()
        templateSourceManager.init(applicationContext)
        // Delay finishing splash loading/guide activities for smooth transition
        binding.root.postDelayed({ finishSplashScreens() }, 1000)
        initView()
        initUserTracking()

        val activity = this
        // The idle handler returns false, so it runs once, the first time the main queue goes
        // idle. For non-VIP users it loads "41" and the other preloads.
        Looper.myQueue().addIdleHandler {
            DebugAssemblyUtils.install(activity)
            if (!AppSettings.isVipOrDebug(false)) {
                if (AdManager.isEnabled("41") && !AdManager.isLoaded("41")) {
                    AdManager.load("41", null)
                }
            }
            if (!AppSettings.isVipOrDebug(false)) {
                preloadAds()
            }
            false
        }

        // 打点
        AnalyticsTracker.trackEvent("main_show")
        LogUtil.log(TAG, "onCreate")

        if (intent == null) {
            LogUtil.log(TAG, "intent==null")
        }

        // 处理推送启动
        intent?.let {
            // The analytics parameter maps "AI_Expand" to expand, "AI_Enhance" to hd and
            // "ai_video" to aivideo; any other value maps to an empty string.
            val param: String? = it.getStringExtra("event_home_service_call")
            if (param != null) {
                // 打点
                AnalyticsTracker.trackEventWithParams("notify_function_click",
                    mapOf("function" to when(param) {
                        "AI_Expand" -> "expand"
                        "AI_Enhance" -> "hd"
                        "ai_video" -> "aivideo"
                        else -> ""
                    }))
                LogUtil.log(TAG, "接收到事件：$param")
                pendingEvent = Runnable { handleServiceEventDelayed(param) }
                // Removing the extra and setting the intent back stops the same call from being
                // handled again through getIntent().
                it.removeExtra("event_home_service_call")
                setIntent(it)
                // pendingEvent runs when this entry ad closes, fails, or turns out to be
                // unavailable.
                showEnterAd("3", this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseHomeResources()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtil.log(TAG, "onNewIntent")
        // On API 26 exactly, the method returns here and push extras in the new intent are not
        // handled.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return
        }
        if (intent == null) {
            LogUtil.log(TAG, "intent==null")
        }

        // 处理推送启动
        intent?.let {
            val param: String? = it.getStringExtra("event_home_service_call")
            if (param != null) {
                LogUtil.log(TAG, "接收到事件：$param")
                // Unlike onCreate, this path dispatches without the 500 ms delay.
                pendingEvent = Runnable { dispatchIntentEvent(param, this) }
                it.removeExtra("event_home_service_call")
                setIntent(it)
                showEnterAd("3", this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        val tracker = HomeActivityTracker
        // The tracker's interstitial flags are cleared each time the screen is paused.
        tracker.interstitialShowing = false
        tracker.interstitialClicked = false
        if (skipAdOnResume) {
            skipAdOnResume = false
        }
    }

    override fun onResume() {
        super.onResume()
        // For VIP or debug users, the pro button is hidden and any open gift-box dialog is
        // dismissed.
        if (AppSettings.isVipOrDebug(false)) {
            binding.ivPro.visibility =
                View.GONE
            giftBoxDialog?.dismissIfShowing()
        }

        // onNewIntent replaces the intent only for push calls, so this reads open_from from the
        // launching intent or from the last push intent.
        val openFrom = intent?.getStringExtra("open_from")
        backFromTag = openFrom
        LogUtil.log(TAG, "backFromTag --- $backFromTag")
        val showGiftBox = handleBackFromResult()

        // openSubscribe and openSetting set this to the activity before navigating; it is cleared
        // again on every resume.
        Const.homeActivity = null
        val tracker = HomeActivityTracker
        // When no scene ad was started, the subscribe dialog opens now. Otherwise it is deferred
        // to pendingAction, which InterstitialAdListener runs after close or failure, and it is
        // skipped then if the activity has been destroyed.
        if (tracker.backFrom == 1) {
            if (!showGiftBox) {
                showGiftBoxSubscribeDialog()
            } else {
                pendingAction = Runnable {
                    if (!isActivityDestroyed()) {
                        showGiftBoxSubscribeDialog()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtil.log(TAG, "return permissions result.")
        when (requestCode) {
            10 -> {
                // Only request code 10 is handled, and only when every permission was granted. An
                // empty result array, as with a cancelled request, does nothing.
                if ((grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })) {
                    setFirebaseUserId()
                }
            }
        }
    }

    private fun initView() {
        // Handle top status bar adaptation
        var topOffset = 0
        // statusBarHeightNotch comes from the base class. When it differs from the default, the
        // top bar is pushed down by it, and the same value goes to viewModel.category.
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            topOffset = statusBarHeightNotch
            val params = binding.viewTopBar.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = statusBarHeightNotch
            binding.viewTopBar.layoutParams = params
        }

        val layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        binding.ivSetting.setImageResource(
            if (rtl)
                GuideImageRes.icSettingRtl
            else
                GuideImageRes.icSetting
        )

        binding.ivPro.applyPressFeedback().setOnClickListener {
            // The action runs only when isFastClick returns true.
            if (DoubleClickUtils.isFastClick()) {
                trackButtonClick("subscribe")
                openSubscribe("main")
            }
        }

        binding.ivSetting.applyPressFeedback().setOnClickListener {
            if (DoubleClickUtils.isFastClick()) {
                trackButtonClick("setting")
                openSetting()
            }
        }

        // Sets the initial tab styling. Each tab's click handler switches the page without
        // animation and swaps the primary and secondary styles.
        bindPrimaryButton(binding.flAiArt, true)
        bindSecondaryButton(binding.flAiTools, false)

        binding.flAiArt.setOnClickListener {
            AnalyticsTracker.trackEventWithParams("main_tab_click", mapOf("tab" to "ai_art"))
            binding.pager.setCurrentItem(0, false)
            bindPrimaryButton(binding.flAiArt, true)
            bindSecondaryButton(binding.flAiTools, false)
        }
        binding.flAiTools.setOnClickListener {
            AnalyticsTracker.trackEventWithParams("main_tab_click", mapOf("tab" to "ai_tools"))
            binding.pager.setCurrentItem(1, false)
            bindPrimaryButton(binding.flAiArt, false)
            bindSecondaryButton(binding.flAiTools, true)
        }

        viewModel.resultLiveData.observe(this) { offset ->
            LogUtil.log(TAG, "Appbar offset: $offset")
        }
        viewModel.category = topOffset
        // Pass the measured root height to the view model
        binding.root.doOnPreDraw { viewModel.tabIndex = binding.root.height }

        viewModel.appLinkResId = intent.getStringExtra("home_preset_group_name")
        binding.pager.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        // Swiping is off, so pages change only through the two tab buttons.
        binding.pager.isUserInputEnabled = false  // Disable user scrolling
        binding.pager.adapter = fragmentsAdapter
        // Clicking the first tab before the first draw selects page 0 and also records a
        // main_tab_click event.
        binding.pager.doOnPreDraw {
            // Default to the first tab
            binding.flAiArt.performClick()
        }

        // 通用弹窗处理
        showCommonDialog()
    }

    /**
     * Back first shows the exit dialog, and the real back handling runs only on confirm. The
     * dialog may show an ad while the activity is not destroyed.
     */
    override fun onBackPressed() {
        //显示退出弹窗
        val exitDialog = PromptDialog(this)
        AnalyticsTracker.trackEvent("exit_native_position")
        exitDialog.setListener(object : PromptDialog.Listener {
            override fun canShowAd(): Boolean = !isActivityDestroyed()
            override fun onConfirm() = handleBackPressed()
            override fun onCancel() = Unit
            override fun onDismiss() = Unit
        })
        exitDialog.show()
    }

    private fun initUserTracking() {
        // Set the user's firebase id
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (DeviceIdUtils.hasPermission(this, android.Manifest.permission.READ_PHONE_STATE)) {
                setFirebaseUserId()
            }
        } else {
            setFirebaseUserId()
        }
    }

    private fun openSubscribe(openFrom: String) {
        // Resources are released before leaving, and Const.homeActivity is set so the next screen
        // can reach this activity.
        releaseHomeResources()
        Const.homeActivity = this
        navigateWithOptions(
            ArouterHelper.getRouter().build("/other/subscribe")
                .withString("open_from", openFrom),
            this,
        )
    }

    private fun openSetting() {
        releaseHomeResources()
        Const.homeActivity = this
        navigateWithOptions(
            ArouterHelper.getRouter().build("/other/setting"),
            this,
        )
    }

    private fun trackButtonClick(button: String) {
        AnalyticsTracker.trackEventWithParam("main_button_click", "button", button)
    }

    /**
     * The device ID is passed to billing, UserInfoManager, Crashlytics and Analytics. The Firebase
     * calls sit in a try block, so an exception there is only printed.
     */
    private fun setFirebaseUserId() {
        val firebaseId = DeviceIdUtils.getDeviceId(AppContextHolder.getContext())
        Billing.getInstance().setFirebaseId(firebaseId)
        UserInfoManager.getInstance().setUserId(firebaseId)
        try {
            FirebaseCrashlytics.getInstance().setUserId(firebaseId)
            FirebaseAnalytics.getInstance(AppContextHolder.getContext()).setUserId(firebaseId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On API 26 and above, when this is the task root, a non-empty back stack in the primary
     * fragment's child manager gets the default back. An empty back stack in this activity's own
     * manager finishes with the exit transition instead. All other cases fall through to the
     * default back.
     */
    private fun handleBackPressed() {
        SplashCleaner.clean(applicationContext)
        // Handle back stack when task root
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isTaskRoot) {
            val childCount = supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.backStackEntryCount
            if (childCount != null && childCount != 0) {
                super.onBackPressed()
                return
            }
            if (supportFragmentManager.backStackEntryCount == 0) {
                finishAfterTransition()
                return
            }
        }
        super.onBackPressed()
    }

    companion object {
        private const val TAG = "AiPhotoHomeActivity"
    }
}
