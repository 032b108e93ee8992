/*
 * Home screen that lists template groups as tabs over a ViewPager2 and routes template taps to
 * detail, download or editor screens. onCreate builds the views and the pager, then loadData picks
 * the local cache or the server (through an A/B check) by a one-day cache age; results get new-tab
 * flags before an applier runs. tabNames, groupExpandedFlags and the adapter's groups are parallel
 * lists indexed by tab position, so inserts and removals touch all three and shift
 * selectedTabIndex. Dialogs go through PriorityDialogManager via checkAndShowDialog, deferred
 * while paused, and bus observers are removed on release or destroy.
 */
package com.cydelor.home.main

import ads.AdListener
import ads.AdManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.analytics.AnalyticsTracker
import com.android.library.common.billinglib.Billing
import com.bumptech.glide.Glide
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.LaunchHelper
import com.cydelor.base.TransitionAnim
import com.cydelor.base.R as BaseR
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.adapter.VideoTemplateAdapter as TemplateListAdapterVideo
import com.cydelor.base.bean.CategoryType
import com.cydelor.base.bean.DiversionFilmoraBean
import com.google.gson.reflect.TypeToken
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.UpdateInformation
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.constance.Const
import com.cydelor.base.debug.DebugAssemblyUtils
import com.cydelor.base.dialog.LanguageDialog
import com.cydelor.base.dialog.PriorityDialogManager
import com.cydelor.base.manager.AutoEffectLauncher
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.manager.ResourceStateManager
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.manager.VipManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.FontHelper
import com.cydelor.base.other.PerfTracker
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.GlideRequestController
import com.cydelor.base.util.IntentUtils
import com.cydelor.base.util.PromotionUtil
import com.cydelor.base.view.AdLoadingDialog
import com.cydelor.base.view.FaceFusionProgressView
import com.cydelor.base.view.LoadingDialog
import com.cydelor.base.view.NewTemplateDialog
import com.cydelor.base.view.aiface.AiFaceHelper
import com.cydelor.base.view.aiface.AiFaceLauncher
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.base.view.aitask.DialogType
import com.cydelor.base.view.aitask.TaskStateAlterDialog
import com.cydelor.base.view.banner.BannerDataManager
import com.cydelor.base.view.banner.BannerDialog
import com.cydelor.base.view.banner.HomeBannerView
import com.cydelor.common.push.pushCore.FireBaseAction
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.AppVersionUtils
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.common.utils.PathNameUtils
import com.cydelor.common.utils.PermissionUtils
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.common.utils.SpUtils
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil
import com.cydelor.home.AnimConstants
import com.cydelor.home.DimenRes
import com.cydelor.home.GuideIds
import com.cydelor.home.GuideImageRes
import com.cydelor.home.HomeStrings
import com.cydelor.home.R
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.home.main.giftbox.GiftBoxConfig
import com.cydelor.home.main.giftbox.GiftBoxDialog
import com.cydelor.home.main.giftbox.GiftBoxDialogListener
import com.cydelor.home.main.giftbox.GiftBoxDismissListener
import com.cydelor.home.main.giftbox.GiftBoxShowListener
import com.cydelor.home.main.giftbox.NoticeDialogListener
import com.cydelor.home.main.giftbox.GiftBoxFullDialog
import com.cydelor.home.main.giftbox.GiftBoxHelper
import com.cydelor.home.main.giftbox.GiftBoxManager
import com.cydelor.home.main.giftbox.GiftBoxNoticeDialog
import com.cydelor.home.main.giftbox.GiftBoxAdHelper
import com.cydelor.home.main.giftbox.GiftBoxRewardListener
import com.cydelor.home.main.giftbox.GiftBoxStateHelper
import com.cydelor.home.main.giftbox.GiftBoxStayDialog
import com.cydelor.home.main.observeprogressbg.AiFaceProgressListener
import com.cydelor.home.main.observeprogressbg.AiFaceProgressObserver
import com.cydelor.home.main.observeprogressbg.MvProgressListener
import com.cydelor.home.main.observeprogressbg.MvProgressObserver
import com.cydelor.home.main.recommend.RecommendMaterialDialogManager
import com.cydelor.home.main.view.NoticeDialogUtil
import com.cydelor.home.main.view.PromptDialog
import com.cydelor.plutussdk.scene.SceneManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jeremyliao.liveeventbus.LiveEventBus
import databinding.HomeBinding
import databinding.HomeContainerBinding
import databinding.HomeTitleBinding
import deeplink.DeepLinkHelper
import device.DeviceCheck
import ip.IpUtils
import java.util.concurrent.CopyOnWriteArrayList
import kb.AdDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.AudioPickListener
import navigation.TemplateNavigator
import splash.SplashCleaner
import tracker.TemplateTracker
import video.VideoPathUtils


/**
 * Scene ad listener passed in by showGiftBoxForScene. On show it logs the event picked by
 * HomeActivityTracker.pageSource (1 and 2 each have one, other values none). After a show or a
 * failed show it resets pageSource to 0, so the next ad does not inherit the source.
 */
private class AdInterstitialCallback() : AdListener {
    override fun onAdShowFailed() {
        HomeActivityTracker.pageSource = 0
    }

    override fun onAdClicked() {
    }

    override fun onAdClosed() {
    }

    override fun onAdShown() {
        AnalyticsTracker.sendAdjustEvent()
        when {
            HomeActivityTracker.pageSource == 1 -> {
                AnalyticsTracker.trackEvent("ad_preview_home_click_inter_show")
            }

            HomeActivityTracker.pageSource == 2 -> {
                AnalyticsTracker.trackEvent("ad_template_preview_back_inter_show")
            }
        }

        HomeActivityTracker.pageSource = 0
    }
}

/**
 * Paired with AdInterstitialCallback in showGiftBoxForScene: it resets pageSource to 0 when the
 * scene reports it was not shown, and leaves a shown scene to the ad listener.
 */
private class SceneCloseListener(): SceneManager.SceneCallback {
    override fun onShowResult(scene: SceneManager, isShown: Boolean) {
        if(!isShown) {
            HomeActivityTracker.pageSource = 0
        }
    }
}

/**
 * Concrete subclass so Gson can read the List<Boolean> type argument at runtime; getBooleanFlags
 * parses the saved flags with it.
 */
private class GroupNewTagTypeToken : TypeToken<List<Boolean>>()

/**
 * Reports a request back through onPriorityDialogDismissed when run. checkAndShowDialog hands it
 * to the dialog it shows as that dialog's finish callback, or runs it at once when the top request
 * has type 0.
 */
private class CallbackRunnable(
    private val manager: PriorityDialogManager,
    private val request: PriorityDialogManager.DialogRequest
): Runnable {

    override fun run() {
        manager.onPriorityDialogDismissed(request)
    }

}

/**
 * Posted 50 ms after a successful download by onLoadingResult, once the dialog shows 100. It hides
 * the dialog and opens selectedTemplate through handleTemplateClick. progressView is non-null here
 * because it is posted only while the dialog is showing; a finishing or destroyed activity skips
 * both steps.
 */
private class HideLoadingRunnable(private val activity: HomeActivity): Runnable {
    override fun run() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val progressView = activity.progressView!!
            progressView.hide()
            activity.selectedTemplate?.let(activity::handleTemplateClick)
        }
    }

}

class HomeActivity : BaseEditActivity(), AudioPickListener {
    /**
     * Simple class name, also exposed as tag and used in the log calls.
     */
    val logTag: String = javaClass.simpleName
    private val mLogTag: String
        get() = logTag

    internal lateinit var binding: HomeBinding
    private lateinit var bindingTitle: HomeTitleBinding
    internal lateinit var bindingContainer: HomeContainerBinding

    /**
     * Index of the current tab, shared by the TabLayout, the ViewPager2 and the adapter. Tab
     * inserts or removals before it shift it, and the dislike and recent refreshes set it to -1
     * when no ordinary group with items remains.
     */
    internal var selectedTabIndex = 0
    /**
     * Template last opened from the list; selectedTemplate2 and selectedTemplateItem read and
     * write this same field.
     */
    internal var selectedTemplate: TemplateItem? = null
    private var selectedTemplate2: TemplateItem?
        get() = selectedTemplate
        set(value) { selectedTemplate = value }
    private var selectedTemplateItem: TemplateItem?
        get() = selectedTemplate
        set(value) { selectedTemplate = value }
    private var pendingTemplateItem: TemplateItem? = null
    /**
     * Template whose resources are being downloaded. onLoadSuccess matches the event id against
     * its resId, and openTemplate clears it before navigating.
     */
    private var loadingTemplate: TemplateItem? = null
    /**
     * Title bar height in px, set in initViews from 54 dp; the header and gift box animations
     * slide by this distance.
     */
    private var titleBarHeight = 0f

    private var groupPagerAdapter: GroupPagerAdapter? = null
    /**
     * Read-only access to the adapter for OpenDetailRunnable.
     */
    internal val pagerAdapter: GroupPagerAdapter?
        get() = groupPagerAdapter
    /**
     * Tab titles in tab order; index i must match the adapter's groups[i] and
     * groupExpandedFlags[i]. The tab selection listener logs the title at the selected index.
     */
    private val tabNames: MutableList<String> = ArrayList()
    private val groupNames: MutableList<String> = ArrayList()
    /**
     * Groups from the latest applyTemplateGroups; distinctNewTabFromLocal compares them with
     * allGroups by groupName.
     */
    private var templateGroups: CopyOnWriteArrayList<TemplateGroup> = CopyOnWriteArrayList()
    /**
     * Copy of the groups from the latest applyTemplateGroups, taken after the tabs are rebuilt.
     * resetTabData empties it, so the next comparison finds no earlier groups and every tab counts
     * as new.
     */
    internal var allGroups: MutableList<TemplateGroup> = ArrayList()
    /**
     * Server groups without groupType 121, filled in requestServerDataInternal; DistinctNewTab.kt
     * builds one flag per entry and matches them against allGroups.
     */
    internal var groupList = CopyOnWriteArrayList<TemplateGroup>()
    private var displayGroups: List<TemplateGroup>? = null
    /**
     * One new-badge flag per tab, also exposed as newTagFlags. A true flag shows the badge on an
     * unselected tab; selecting a tab clears its flag and saves the list.
     */
    private val groupExpandedFlags = CopyOnWriteArrayList<Boolean>()
    internal val newTagFlags: CopyOnWriteArrayList<Boolean>
        get() = groupExpandedFlags

    private var giftBoxHelper: GiftBoxHelper? = null
    private var fullGiftBoxDialog: GiftBoxFullDialog? = null
    private var stayGiftBoxDialog: GiftBoxStayDialog? = null
    private var giftBoxDialog: GiftBoxDialog? = null
    /**
     * Checked by onActivityResult: the new template dialog is skipped while this dialog is
     * showing.
     */
    var giftBoxDialog2: GiftBoxNoticeDialog? = null
    private var giftBoxConfig: GiftBoxConfig? = null
    private var giftBoxShowListener: GiftBoxShowListener? = null
    private var giftBoxDismissListener: GiftBoxDismissListener? = null
    private var giftBoxDialogListener: GiftBoxDialogListener? = null
    private var dialogListener: GiftBoxDialogListener? = null
    private var noticeDialog: GiftBoxNoticeDialog? = null
    private var noticeDialogListener: NoticeDialogListener? = null
    /**
     * Both scene listeners are passed to GiftBoxAdHelper.showAd by showGiftBoxForScene, and each
     * may reset pageSource.
     */
    private var giftBoxSceneListener: SceneCloseListener = SceneCloseListener()
    private var giftBoxSceneCloseListener: AdInterstitialCallback = AdInterstitialCallback()
    private var homeHelper: SettingDialogFragment? = null

    private var faceFusionBackObserver: Observer<String>? = null
    private var filmoraDiversionObserver: Observer<String>? = null
    private var templateEventObserver: Observer<String>? = null
    private var homeEventObserver: Observer<String>? = null
    private var dislikeRefreshObserver: Observer<String>? = null
    private var recentRefreshObserver: Observer<String>? = null
    private var downloadObserver: Observer<String>? = null
    private var aiFaceProgressObserver: AiFaceProgressObserver? = null
    private var mvProgressObserver: MvProgressObserver? = null
    private var loadJob: Job? = null
    /**
     * Delayed first-entry gift box job from triggerGiftBoxNoticeDialog; onPause cancels it.
     */
    private var noticeJob: Job? = null

    /**
     * Download loading dialog, created lazily. progressView exposes it for HideLoadingRunnable,
     * and releaseLoadingResources dismisses and drops it.
     */
    private var dialog: LoadingDialog? = null
    private var adLoadingDialog: AdLoadingDialog? = null
    private var adContainer: AdDialog? = null
    /**
     * Once-guard for onLoadSuccess; handleTemplateClick resets it to false before each download.
     */
    private var hasReceived = false
    private var pageIndex = 0
    private var deepLinkType: String? = null
    /**
     * Deep-link ids, compared as strings with group ids and resIds in reorderTemplateData.
     */
    internal var deepLinkGroupId: String? = null
    internal var deepLinkTemplateId: String? = null
    /**
     * Template id kept as text, taken from the share intent, app link data or a detail result.
     * scrollToPositionTemplate scrolls to it and scrollToTemplateRunnable clears it.
     */
    private var appLinkCategory: String? = null
    private var appLinkResId: String? = null
    private var appLinkExtra: String? = null
    private var pendingCategory: String? = null
    private var pendingGroupName: String? = null
    private var pendingTemplateName: String? = null
    private var openFrom: String? = null
    /**
     * Source read by checkShowGiftBox: COMBINESHARE selects scene code "76", and the value is
     * cleared after use.
     */
    private var returnFrom: String? = null
    private var groupName: String? = null
    /**
     * First-open flag set in loadHomeData; it forces the server path and is also exposed as
     * isVisible.
     */
    private var isHomeLoadRequired = false
    var faceDrivenEnabled = false
    var isRewardEarned = false
    private var hasShownGuide = false
    private var progressStep = 0
    /**
     * True from onPause until onResume finishes. While it is set, networkState returns 1 and
     * checkAndShowDialog defers dialogs.
     */
    private var isLoading = false
    /**
     * Work run when the template-tap interstitial closes or fails to show; it is set to the
     * pending OpenDetailRunnable before the ad is shown.
     */
    private var afterAdRunnable: Runnable? = null
    private var pendingCallback: Runnable? = null
    private var pendingRunnable: Runnable? = null
    private var delayedRunnable: Runnable? = null
    /**
     * A top dialog request held back while isLoading was true. The banner success callback runs it
     * on the UI thread, and each later request with a type above 0 clears it first.
     */
    private var pendingDialogAction: Runnable? = null
    private val refreshRunnable: Runnable = Runnable { }
    /**
     * Set when onActivityResult shows the new template dialog; the next triggerGiftBoxNoticeDialog
     * call clears it and shows nothing.
     */
    private var hasLoaded = false
    /**
     * Set by showGiftBoxDialog once ad "4" is ready, after which showGiftBoxDialog does not show
     * its dialog again; showGiftBoxNotice also branches on it.
     */
    var adDisplayed = false
        private set
    private var adShown = false
    private var appBarOffset = 0
    /**
     * Set by resetTabData; the next onPause clears it and schedules refreshAdapter.
     */
    private var needsRefresh = false
    /**
     * Header state: null before any animation, true after animateTopIn, false after expandAppBar.
     * Each of those returns early when the state already matches, and setContentVisible lifts the
     * gift box while it is true.
     */
    private var cachedFlag: Boolean? = null
    private var isFirstLoad = true
    /**
     * Counts resumes while the guide flag is set; on the second one the flag is cleared and the
     * current tab is selected again after layout.
     */
    private var guideResumeCount = 0
    private var pendingRefresh = false
    private var lastPosition = 0
    private var hasInitialized = false
    private var dialogShowing = false
    private var scrollOffset = 0
    private var pendingState: Boolean? = null
    private var tabsReady = false
    private var isHideTab = true
    private var isHideOther = true
    private var isAiFaceDownloading = false
    internal var dialogSuppressed = false
    /**
     * Set by onFinishSetupData when dialogs are not suppressed.
     */
    internal var isUpdateShown = false
    private var isTemplateLoaded = false
    var isFaceDrivenEnabled = false
        private set
    /**
     * Root layout found on first use; auto effects attach to it and hideFaceFusionBackButton
     * removes the tip view from it.
     */
    private val constraintLayout: ConstraintLayout by lazy { findViewById(R.id.root_layout) }

    val tag: String
        get() = logTag

    /**
     * Returns isHomeLoadRequired, the first-open flag, not any view visibility.
     */
    val isVisible: Boolean
        get() = isHomeLoadRequired

    /**
     * Processing result after a download, routed to onLoadingResult. onLoadSuccess registers it
     * with observeForever, so releaseLoadingResources and onDestroy must remove it by hand.
     */
    private val processEndObserver = Observer<Boolean> { success -> onLoadingResult(success) }

    private var pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {}

    private var scrollListener = object : RecyclerView.OnScrollListener() {}


    /**
     * Builds a new listener each time it is read. Both callbacks remove the tip view before
     * AiFaceHelper shows the result images or saved path with the Mainpage_FaceFusion source.
     */
    private val HomeActivity.faceFusionProgressListener
        get() = object : AiFaceProgressListener {
            override fun onImagesReady(
                imagePath: List<String>,
                template: TemplateItem
            ) {
                hideFaceFusionBackButton()
                AiFaceHelper.showFaceFusionImages(
                    this@faceFusionProgressListener,
                    imagePath,
                    template,
                    "Mainpage_FaceFusion"
                )
            }

            override fun onSavedPathReady(
                savedPath: String,
                template: TemplateItem
            ) {
                hideFaceFusionBackButton()
                AiFaceHelper.showFaceFusionSaved(
                    this@faceFusionProgressListener,
                    savedPath,
                    "Mainpage_FaceFusion",
                    template
                )
            }

        }


    private var sceneCallback = object : SceneManager.SceneCallback {
        override fun onLoadResult(scene: SceneManager, loaded: Boolean) {
            if (loaded) {
                isRewardEarned = false
                if (!isGiftBoxShowing() && !isGiftBoxDisabled()) {
                    setContentVisible(true)
                }
            }
        }
    }

    /**
     * Listener for reward ad "4". onRewarded records the reward, closes the gift box dialogs and
     * hides the floating box; onAdClosed then opens the reward templates, so the list appears only
     * after a reward was earned and the ad is gone.
     */
    private var rewardAdListener = object : AdListener {
        override fun onAdClosed() {
            if (isRewardEarned && !isActivityDestroyed()) {
                showRewardTemplates()
            }
        }

        override fun onAdShown() {
            AnalyticsTracker.logEvent("ad_rv_gift_show")
            AnalyticsTracker.recordAdShow()
        }

        override fun onAdShowFailed() {}

        override fun onRewarded() {
            isRewardEarned = true
            hideGiftBoxDialogs()
            setContentVisible(false)
        }
    }

    private var fullGiftBoxCallback = object : GiftBoxFullDialog.Builder.Callback {
        override fun onClose() {
            onFullGiftBoxClosed()
        }

        override fun onClaim() {
            if (!DoubleClickUtils.isClickable()) {
                return
            }
            if (isRewardEarned) {
                hideGiftBoxDialogs()
                setContentVisible(true)
                return
            }
            AnalyticsTracker.logEventWithParam("home_giftbox_click", "click", "full")
            showRewardAd()
        }
    }

    /**
     * Second-offer dialog callback used by onFullGiftBoxClosed: closing shows the floating box
     * again, and claiming starts the reward ad unless a reward was already earned.
     */
    private var stayGiftBoxCallback = object : GiftBoxStayDialog.Builder.Callback {
        override fun onClose() {
            setContentVisible(true)
        }

        override fun onClaim() {
            if (isRewardEarned) {
                return
            }
            AnalyticsTracker.logEventWithParam("home_giftbox_click", "click", "stay")
            showRewardAd()
        }
    }


    // Advances the loading dialog progress once per second, up to the fifth step
    private val layoutRunnable: Runnable = object : Runnable {
        override fun run() {
            // Steps 0 to 4 give 19, 39, 59, 79 and 99, each animated over 1000 ms; onLoadingResult
            // sets the final 100.
            if (progressStep <= 4) {
                dialog!!.updateProgress(progressStep * 20 + 19, 1000L)
            }
            // Stops posting at step 4, so each download gets at most five updates;
            // handleTemplateClick resets progressStep to 0 before posting this.
            if (progressStep == 4) {
                return
            }
            progressStep += 1
            // Reposts itself; releaseLoadingResources, the dialog's cancel handler and
            // onLoadingResult remove it.
            mHandler!!.postDelayed(this, 1000L)
        }
    }

    /**
     * Abandons a pending download: stops listening for the success event, hides the dialog, and
     * shows a network error toast and event. It does nothing without a download observer.
     * getRefreshRunnable returns this runnable.
     */
    private val dismissRunnable = Runnable {
        if (downloadObserver != null) {
            LogUtil.debug(logTag, "Cancel Loading animation")
            LiveEventBus.get("success_id", String::class.java).removeObserver(downloadObserver!!)
            hideLoadingDialog()
            ToastUtil.show(applicationContext, getString(R.string.network_error))
            AnalyticsTracker.logEventWithParam("network_error_show", "function", "album")
        }
    }



    /**
     * Listener for the template-tap interstitial. Close and failed show both run afterAdRunnable,
     * so the detail screen opens either way. On show a loading dialog appears and is dismissed
     * after 3 s if still showing.
     */
    private var interstitialAdListener = object : AdListener {
        override fun onAdClosed() {
            adLoadingDialog?.dismiss()
            afterAdRunnable?.run()
        }

        override fun onAdShown() {
            if (adLoadingDialog == null) {
                adLoadingDialog = AdLoadingDialog(this@HomeActivity)
            }
            if (!isActivityDestroyed() && !isFinishing) {
                adLoadingDialog?.show()
                mHandler?.postDelayed({
                    if (adLoadingDialog?.isShowing == true) {
                        adLoadingDialog?.dismiss()
                    }
                }, 3000L)
            }
            AnalyticsTracker.logEvent("ad_template_preview_int_show")
        }

        override fun onAdShowFailed() {
            adLoadingDialog?.dismiss()
            afterAdRunnable?.run()
        }

        override fun onRewarded() {}
    }

    /**
     * Added in onResume and removed in onPause, so offset updates arrive only while the screen is
     * in front.
     */
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener =
        AppBarLayout.OnOffsetChangedListener { layout, offset -> onAppBarOffsetChanged(layout, offset) }

    // The MV root layout lives in a ViewStub and is inflated on first access
    private val layoutMvRootView by lazy {
        var layout = findViewById<ConstraintLayout>(R.id.layout_mv_root)
        if (layout == null) {
            (findViewById<View>(R.id.stub_mv_root) as ViewStub).inflate()
            layout = findViewById(R.id.layout_mv_root)
        }
        layout
    }

    /**
     * Used by the reward template list: the chosen template is unlocked through VipManager,
     * becomes selectedTemplate and opens.
     */
    private var giftBoxRewardListener = object : GiftBoxRewardListener {
        override fun onRewardClick(template: TemplateItem) {
            LogUtil.debug(logTag, "gift box reward click action")
            VipManager.unlockTemplate(template)
            selectedTemplate = template
            openTemplate(template)
        }

        override fun onDismiss() {}
    }

    /**
     * Creates the success observer once and reuses it. observe ties it to this activity's
     * lifecycle; handleTemplateClick removes the earlier registration before calling this for a
     * new download.
     */
    private fun registerLoadSuccessObserver() {
        if (downloadObserver == null) {
            downloadObserver = Observer<String> { templateId -> onLoadSuccess(templateId) }
        }
        LogUtil.debug(logTag, "register Load success observer")
        LiveEventBus.get("success_id", String::class.java).observe(this, downloadObserver!!)
    }

    /**
     * Handles a download success event only when the id equals loadingTemplate's resId as text and
     * no match was handled yet. It then stops listening for success, starts waiting for the
     * process-end event, and passes the template's resDep to font preloading.
     */
    private fun onLoadSuccess(templateId: String) {
        LogUtil.debug(
            logTag,
            "receiver Load success observer $templateId --- templateId : ${loadingTemplate?.resId} -- hasReceived : $hasReceived"
        )
        if (loadingTemplate?.resId.toString() == templateId && !hasReceived) {
            hasReceived = true
            downloadObserver?.let {
                LiveEventBus.get("success_id", String::class.java).removeObserver(it)
            }
            LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID").observeForever(processEndObserver)
            FontHelper.preloadFonts(loadingTemplate?.extraObject?.resDep, "")
        }
    }

    private fun hideLoadingDialog() {
        dialog?.hide()
    }

    private fun finishRefresh() {
        bindingContainer.refreshLayout.finishRefresh()
    }

    /**
     * Runs only while the new tip flag is stored and its view exists: clears the flag, removes the
     * face fusion return observer and hides the view.
     */
    internal fun hideFaceFusionNewTip() {
        if (!isActivityDestroyed()) {
            if (AppSettings2.isFaceNewTipShow()) {
                val view = findViewById<TextView>(R.id.tv_face_new)
                if (view != null) {
                    AppSettings2.clearFaceNewTip()
                    if (faceFusionBackObserver != null) {
                        LiveEventBus.get<String>("event_face_fusion_back_home")
                            .removeObserver(faceFusionBackObserver!!)
                    }
                    view.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Stops all download work. removeCallbacksAndMessages(null) drops everything posted on
     * mHandler, not only the two runnables, so a pending HideLoadingRunnable or error toast is
     * dropped too. Both bus observers are removed, and the dialog is hidden, then dismissed and
     * dropped only while the activity is alive.
     */
    private fun releaseLoadingResources() {
        if (mHandler != null) {
            mHandler!!.removeCallbacks(dismissRunnable)
            mHandler!!.removeCallbacks(layoutRunnable)
            mHandler!!.removeCallbacksAndMessages(null)
        }
        //注销下载成功后的监听
        downloadObserver?.let {
            LiveEventBus.get("success_id", String::class.java).removeObserver(it)
        }
        LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID")
            .removeObserver(processEndObserver)
        if (dialog != null) {
            hideLoadingDialog()
            if (isActivityDestroyed()) {
                return
            }
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Reverse of animateTopIn, run only when cachedFlag is not already false: expands the app bar,
     * moves the title logo down by titleBarHeight while fading it out over 300 ms and then hides
     * it, and returns the header buttons to 0.
     */
    private fun expandAppBar() {
        val homeBinding = binding
        if (cachedFlag == false)
            return
        cachedFlag = false
        bindingContainer.appBarLayout.setExpanded(true)

        val titleLogo = homeBinding.ivTitleLogo
        titleLogo.translationY = 0f
        titleLogo.alpha = 1f
        titleLogo.visibility = View.VISIBLE
        titleLogo.animate().translationY(titleBarHeight)
            ?.alpha(0f)
            ?.setDuration(300L)
            ?.withEndAction { titleLogo.visibility = View.GONE }
            ?.start()
        animateTranslationY(homeBinding.ivSearch, 0f)
        animateTranslationY(homeBinding.ivGift, 0f)
        animateTranslationY(homeBinding.ivVip, 0f)
        animateTranslationY(homeBinding.ivSetting, 0f)
    }

    /**
     * Only when the pager is idle (scroll state 0): after 50 ms, renders ads for the selected tab
     * at the next idle moment of the main queue; the idle handler returns false so it runs once.
     */
    private fun scheduleRenderAdList() {
        if (bindingContainer.viewPager.scrollState == 0) {
            val view: View = bindingContainer.viewPager
            view.postDelayed({
                Looper.myQueue().addIdleHandler {
                    LogUtil.info(logTag + "TesT", "renderAdList")
                    groupPagerAdapter!!.renderAdList(selectedTabIndex)
                    false
                }
            }, 50L)
        }
    }

    /**
     * Registers at most one forever observer, and only while list or banner diversion is on; each
     * event opens the diversion route with the forward transition. onDestroy removes it.
     */
    internal fun registerFilmoraDiversion() {
        if ((DiversionFilmoraBean.isHomeListOpen() || DiversionFilmoraBean.isHomeBannerOpen()) &&
            filmoraDiversionObserver == null
        ) {
            filmoraDiversionObserver = Observer<String> {
                val postcard = ArouterHelper.getInstance().build("/other/filmorago")
                ActivityRouter.navigate(postcard, this)
                overridePendingTransition(TransitionAnim.FORWARD_ENTER, TransitionAnim.FORWARD_EXIT)
            }
            LiveEventBus.get<String>("home_list_to_filmora_diversion")
                .observeForever(filmoraDiversionObserver!!)
        }
    }

    // Moves the deep-linked group and template to the front of the list
    internal fun reorderTemplateData(list: MutableList<TemplateGroup>) {
        if (list.isEmpty()) {
            return
        }
        // Without a deep-link group id, group stays null and a found item goes to the first group.
        var group: TemplateGroup? = if (!deepLinkGroupId.isNullOrEmpty()) {
            list.firstOrNull { it.id.toString() == deepLinkGroupId }
        } else {
            null
        }
        if (group != null) {
            list.remove(group)
            list.add(0, group)
        }
        val allItems = ArrayList<TemplateItem>()
        for (templateGroup in list) {
            allItems.addAll(templateGroup.resourceList ?: ArrayList())
        }
        // The item is searched across every group, after the group was moved.
        val item = allItems.firstOrNull { it.resId.toString() == deepLinkTemplateId }
        LogUtil.debug(
            "FBDeepLinkTool",
            "reorderTemplateData: findGroup = ${group?.groupName}, findItem = ${item?.resId}"
        )
        if (item != null) {
            if (group == null) {
                group = list[0]
            }
            // Example: group G at index 3 holding item T moves to index 0 with T first; if T sits
            // only in another group, a copy goes to G's front and the original stays where it was.
            if (group.resourceList?.contains(item) == true) {
                group.resourceList?.remove(item)
                group.resourceList?.add(0, item)
            } else {
                group.resourceList?.add(0, item.copy())
            }
        }
    }













    // === Initialization helpers ===

    private fun setupObservers() {
        // Queue Idle handler for deferred work
        Looper.myQueue().addIdleHandler {
            // Returning false removes this idle handler, so the debug attach and the deferred
            // loads run once, when the main queue is next idle.
            DebugAssemblyUtils.attach(this)
            initDeferredLoads()
            false
        }

        // checkFirstRun always ends in one checkAndShowDialog call, a type 3 request or an empty
        // one, before the observers below are set.
        checkFirstRun()
        initProgressObservers()

        // Observe refresh-dislike signal
        dislikeRefreshObserver = Observer<String> {
            bindingContainer.homeBannerContainer.refreshBanner()
            // On a dislike event each ordinary group is filtered; a group left empty loses its
            // tab, title and flag, and selection moves to the first ordinary group with items.
            // Walking from the end keeps the indices still to visit valid after a removal.
            val groups = groupPagerAdapter?.groups ?: return@Observer
            for (i in groups.size - 1 downTo 0) {
                val g = groups[i]
                // Unnamed and LocalStore groups are never filtered.
                if (g.groupName == null || g.groupName == "LocalStore") continue
                g.resourceList = TemplateManager.filterResourceList(g.resourceList, 2, true)
                if (g.resourceList!!.isEmpty()) {
                    groups.remove(g)
                    bindingContainer.tabLayout.removeTabAt(i)
                    if (i < tabNames.size) tabNames.removeAt(i)
                    if (i < groupExpandedFlags.size) groupExpandedFlags.removeAt(i)
                    // Example: groups [LocalStore, A, B] with A emptied leave [LocalStore, B] and
                    // newIndex 1; with no ordinary group left, newIndex stays -1.
                    var newIndex = -1
                    for ((idx, group) in groups.withIndex()) {
                        if (group.groupName != null && group.groupName != "LocalStore") {
                            val empty = group.resourceList.isNullOrEmpty()
                            if (!empty) { newIndex = idx; break }
                        }
                    }
                    selectedTabIndex = newIndex
                    refreshTabs()
                    groupPagerAdapter?.selectTab(selectedTabIndex)
                    bindingContainer.viewPager.setCurrentItem(selectedTabIndex)
                }
            }
            groupPagerAdapter?.notifyDataSetChanged()
        }.also {
            LiveEventBus.get<String>("event_refresh_dislike").observeForever(it)
        }

        // Move the received template into the Recent group
        recentRefreshObserver = Observer<String> { args ->
            val resId = args.let { if (TextUtils.isDigitsOnly(it)) it else null }?.toInt()
            // Only an all-digit argument becomes an id; any other value ends the handler.
            if (resId == null) return@Observer

            // The id must already be among TemplateManager's recent ids, or only a warning is
            // logged.
            if (resId !in TemplateManager.getRecentResIds()) {
                LogUtil.warn(logTag, "$resId NOT contains in recent list.")
                return@Observer
            }

            bindingContainer.homeBannerContainer.refreshBanner()
            val groups = groupPagerAdapter?.groups

            // Recent is looked for only among the first three groups.
            val hasRecent = groups?.take(3)?.any { it.groupName == "Recent" } == true
            if (!hasRecent) {
                // Insert Recent after local group (position after Local) or near top.
                val localGroupIndex = groups?.take(3)?.indexOfFirst { it.groupName == "LocalStore" } ?: -1
                val recentGroup = TemplateGroup().apply {
                    groupName = "Recent"
                    showName = "{\"cn\":\"Recent\",\"en\":\"Recent\"}"
                    resourceList = arrayListOf()
                }
                // Example: [LocalStore, A, B] gives insertPos 1; the adapter list,
                // TemplateManager's list, flags and titles all take index 1, and a selection at 1
                // or later moves up by one.
                val insertPos = if (localGroupIndex >= 0) localGroupIndex + 1 else 0
                groups?.add(insertPos, recentGroup)
                TemplateManager.getTemplateGroups().add(insertPos, recentGroup)
                groupExpandedFlags.add(insertPos, false)
                tabNames.add(insertPos, "Recent")
                selectedTabIndex = if (selectedTabIndex >= insertPos) selectedTabIndex + 1 else selectedTabIndex
                addTab(insertPos)
                refreshTabs()
                groupPagerAdapter?.selectTab(selectedTabIndex)
                bindingContainer.viewPager.setCurrentItem(selectedTabIndex)
            }

            groups?.let {
                val recentIndex = it.indexOfFirst { g -> g.groupName == "Recent" }
                val movedItems = mutableListOf<TemplateItem>()
                // Walks from the end, pulling items with the matching resId out of each ordinary
                // group; a group left empty loses its tab and selection moves to the first
                // ordinary group that still has items.
                for (i in it.size - 1 downTo 0) {
                    val g = it[i]
                    if (g.groupName == null || g.groupName == "LocalStore" || g.groupName == "Recent") continue
                    val list = g.resourceList ?: continue
                    val (matches, rest) = list.partition { item ->
                        resId == item.resId
                    }
                    if (matches.isNotEmpty()) {
                        movedItems.addAll(matches)
                        // partition keeps the remaining items in their order; they go into a new
                        // ArrayList.
                        g.resourceList = ArrayList(rest)
                        if (g.resourceList?.isEmpty() == true) {
                            it.remove(g)
                            bindingContainer.tabLayout.removeTabAt(i)
                            var selected = -1
                            for (idx in it.indices) {
                                val b = it[idx]
                                if (b.groupName == null || b.groupName == "LocalStore" || b.groupName == "Recent") continue
                                if (!b.resourceList.isNullOrEmpty()) {
                                    selected = idx
                                    break
                                }
                            }
                            selectedTabIndex = selected
                            refreshTabs()
                            groupPagerAdapter?.selectTab(selectedTabIndex)
                            bindingContainer.viewPager.setCurrentItem(selectedTabIndex)
                        }
                    }
                }
                val recentGroup = it.getOrNull(recentIndex)
                recentGroup?.resourceList?.apply {
                    // Moved items are de-duplicated by resId, keeping the first one met, and
                    // inserted at the front of Recent in that order; nothing is added when Recent
                    // is missing or its list is null.
                    val seenResIds = hashSetOf<Int>()
                    val uniqueItems = mutableListOf<TemplateItem>()
                    for (item in movedItems) {
                        if (seenResIds.add(item.resId)) {
                            uniqueItems.add(item)
                        }
                    }
                    addAll(0, uniqueItems.toList())
                }
                groupPagerAdapter?.notifyDataSetChanged()
            }
        }.also {
            LiveEventBus.get<String>("event_refresh_recent").observeForever(it)
        }

        // Registered only for VIP or debug users; hideFaceFusionNewTip and onDestroy remove it.
        if (AppSettings2.isVipOrDebug(false)) {
            faceFusionBackObserver = Observer<String> {
                onFaceFusionBackHome(it)
            }.also {
                LiveEventBus.get<String>("event_face_fusion_back_home").observeForever(it)
            }
        }

        // The banner view follows this activity's lifecycle.
        lifecycle.addObserver(bindingContainer.homeBannerContainer)
        bindingContainer.homeBannerContainer.setReqCallBack(object : HomeBannerView.ReqCallBack {
            override fun onFail() {
                // A failed banner request still runs the queue check, which shows any queued top
                // dialog.
                checkAndShowDialog()
            }

            override fun onSuccess() {
                val dataManager = BannerDataManager
                // On the first app entry or without stored banner data only the queue check runs.
                // Otherwise the banner group is queued as type 2 with priority 2, the banner view
                // refreshes, and a dialog deferred while loading runs on the UI thread.
                if (AppSettings2.isFirstEnterApp() || !dataManager.hasBannerData(applicationContext)) {
                    checkAndShowDialog()
                    return LogUtil.debug(getRoutePath(), "qm::showBannerDialog is not show ")
                }
                checkAndShowDialog(2, 2, dataManager.getBannerData())
                refreshBannerState()
                runOnUiThread {
                    pendingDialogAction?.run()
                }
            }
        })
    }

    private fun loadHomeData() {
        // Time of the last list refresh in ms, read with -1 as the default.
        val lastRefreshTime: Long = SpUtils.getValue(this@HomeActivity, "SP_KEY_HOME_LIST", -1L) as Long
        isHomeLoadRequired = AppSettings2.isFirstOpenTimeLocalizedCoding(true)
        // Cached groups are used for one day (86400000 ms)
        val needReachable = DebugAssemblyUtils.isForceRefresh() ||
                System.currentTimeMillis() - lastRefreshTime >= Const.TIME_MILLIS_ONE_DAY ||
                isHomeLoadRequired
        // Example: refreshed 3 hours ago, not forced and not first open, so the cache is read; the
        // -1 default is always a day or more behind, so the server path runs.
        if (!needReachable) {
            requestLocalData()
        } else {
            // The server path passes through the A/B check, which ends in requestServerData
            // whatever it finds; the force flag is cleared once checkAbTest returns.
            checkAbTest()
            DebugAssemblyUtils.clearForceRefresh()
        }
    }

    /**
     * The first callback gets the cached groups: it loads the banner, then applies non-empty data
     * after the new-tab flags are computed, or shows the error state when the cache is empty. The
     * failure callback falls back to the server when online.
     */
    private fun requestLocalData() {  //读本地数据
        TemplateSourceManager.getInstance().getCachedGroupBeanList(this@HomeActivity, h@{ dataLocal: List<TemplateGroup> ->
            bindingContainer.homeBannerContainer?.loadBanner()
            if (isActivityGone()) return@h
            if (dataLocal.isNotEmpty()) {
                distinctNewTabFromLocal(LocalGroupsApplier(this, dataLocal.toMutableList()))
            } else {
                setNoNetworkState(true)
            }
        }) h2@{ _: String ->
            if (isActivityGone()) return@h2
            if (NetworkUtils.isNetworkAvailable(this@HomeActivity)) {
                checkAbTest()
            } else {
                setNoNetworkState(true)
            }
        }
    }

    private fun requestServerData(refresh: Boolean = false) { //读服务器数据
        requestServerDataInternal(refresh)
    }



    /**
     * For first-open users tied to a country code, the one-time flag is cleared only once a
     * country code is known, so the check repeats until one exists. The request itself runs either
     * way.
     */
    private fun requestServerDataInternal(refresh: Boolean = false) {
        val settings = AppSettings2
        if (settings.isCountryCodeUserFirstOpenTemplate()) {
            val countryCode = CountryCodeManager.getInstance(this)?.getCountryCode()
            if (countryCode.isNullOrEmpty()) {
                Log.d("RequestTemplate", "countryCode is null")
            } else {
                settings.setCountryCodeUserFirstOpenTemplate()
            }
        }
        val templateSourceManager = TemplateSourceManager.getInstance()
        // Error callback: logs the network error event, then shows the error state if the activity
        // is still there. Success callback: stores the filtered groups in groupList, builds
        // new-tab flags with a ServerGroupsApplier as the follow-up and refreshes the banner view;
        // an empty result shows the error state.
        templateSourceManager.requestTemplateGroupList(applicationContext,
            { _ ->
                AnalyticsTracker.onEventWithParam(
                    "network_error_show",
                    "function",
                    "home"
                )
                if (isActivityGone()) {
                    return@requestTemplateGroupList
                }
                setNoNetworkState(true)
            }, { templateGroups, _ ->
                if (isActivityGone()) {
                    return@requestTemplateGroupList
                }
                // isVisible is the first-open flag; a successful load while it is set clears the
                // stored flag, so later launches may use the cache.
                if (isVisible) {
                    AppSettings2.setFirstOpenTimeLocalizedCoding(false)
                }
                if (!templateGroups.isNullOrEmpty()) {
                    groupList.clear()
                    // groupList drops groups with groupType 121 and drives the per-group flags in
                    // DistinctNewTab.kt; the applier still receives the full list.
                    groupList.addAll(templateGroups.filter { it.groupType != 121 })
                    runWithCallback(ServerGroupsApplier(this, templateGroups.toMutableList(), refresh))
                    bindingContainer.bannerView?.refresh()
                } else {
                    setNoNetworkState(true)
                    AnalyticsTracker.onEventWithParam(
                        "network_error_show",
                        "function",
                        "home"
                    )
                }
            })
    }

    /**
     * Adds the hidden tip view and removes it again after five seconds, in lifecycleScope so the
     * delay ends with the activity.
     */
    private fun onFaceFusionBackHome(result: String) {
        addEmptyView()
        lifecycleScope.launch {
            hideFaceFusionBackButtonAfterDelay(this@HomeActivity)
        }
    }

    /**
     * Runs the saveNewTab overload that takes the activity on the IO dispatcher inside
     * lifecycleScope; callers return at once and the work stops with the activity.
     */
    internal fun saveNewTab() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                saveNewTab(this@HomeActivity)
            }
        }
    }


    private fun addTabSelectionListener() {
        bindingContainer.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // A tab tap updates the index, restyles all tabs, moves the pager and logs the title
            // with spaces turned into underscores; tabNames must hold an entry for the selected
            // index.
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectedTabIndex = tab.position
                updateTabStyles()
                bindingContainer.viewPager.setCurrentItem(selectedTabIndex)
                AnalyticsTracker.onEventWithParam(
                    "main_type_show",
                    "type",
                    tabNames[selectedTabIndex].replace(" ", "_")
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * Skipped offline; a null answer still runs the queue check. An equal or older server version
     * resets the reject counter to 0. A newer one queues a type 1 request, priority 3, with the
     * update text when the counter is 0 or less, else decreases it. Example: counter 2 gives two
     * quiet launches and the dialog on the third.
     */
    private fun requestVersion() {
        if (!NetworkUtils.isNetworkAvailable(applicationContext)) return
        lifecycleScope.launch {
            val information = ServerRequestManager.getInstance2().requestVersion(this@HomeActivity)
            val versionCode: UpdateInformation? = information
            if (versionCode == null) {
                checkAndShowDialog()
                return@launch
            }
            if (versionCode.versionCode <= AppVersionUtils.getVersionCode(this@HomeActivity)) {
                AppSettings2.setRejectUpgradeCount(0)
            } else {
                val settings = AppSettings2
                var i = settings.rejectUpgradeCount
                if (i <= 0) {
                    checkAndShowDialog(1, 3, versionCode.text)
                    return@launch
                }
                settings.setRejectUpgradeCount(--i)
            }
            checkAndShowDialog()
        }
    }

    /**
     * API 26 and later set the user ids at once; earlier versions need READ_EXTERNAL_STORAGE
     * already granted, and onRequestPermissionsResult with code 10 covers a later grant.
     */
    private fun checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //低于8.0直接检查是否有权限
            val granted: Boolean = PermissionUtils.checkPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
            if (granted) {
                initFirebaseUserId()
            }
        } else {
            //8.0以上可跳过权限
            initFirebaseUserId()
        }
    }


    private fun initViews() {
        val defaultStatus = getStatusBarHeightNotch()
        val statusDefault = Const.STATUS_HEIGHT_DEFAULT
        // The status bar view is resized only when no default height is stored or the measured one
        // differs from it.
        if (statusDefault == null || defaultStatus != statusDefault) {
            binding.statusBar.layoutParams.height = getStatusBarHeightNotch()
        }
        // The feed spans the screen; its app bar starts under the title bar, below the status bar.
        (bindingContainer.appBarLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin += binding.statusBar.layoutParams.height
        // 54 dp in px; animateTopIn, expandAppBar and setContentVisible slide by this distance.
        titleBarHeight = ThreadUtils.dpToPx(this, 54f).toFloat()
        val titleBar = findViewById<View>(GuideIds.titleBar)
        if (BaseAppConfig.isNewHomeStyle()) {
            titleBar.background = null
        }
        (titleBar.layoutParams as ConstraintLayout.LayoutParams).topToBottom = GuideIds.titleAnchor
        val search = findViewById<View>(GuideIds.searchButton)
        binding.topButton.setOnClickListener {
            onRefreshClick(it)
        }
        bindingTitle.titleIcon.setOnClickListener {
            onTitleClick(it)
        }
        bindingTitle.subscribeButton.setOnClickListener {//订阅按钮
            onSubscribeClick(it)
        }
        search.setOnClickListener { //搜索
            onSearchClick(it)
        }

        binding.retryButton.setOnClickListener {//retry
            onRetryClick(it)
        }
        // Runs on the first layout pass and unregisters itself, so the terms dialog is requested
        // once; the language dialog may follow when the terms flow calls back.
        binding.statusBar.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.statusBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                PriorityDialogManager.getInstance().showTermsDialog(
                    this@HomeActivity
                ) {
                    // Show the language dialog when a language config with entries is stored
                    val settings = AppSettings2
                    val languageJson = settings.getLanguageConfig("")
                    if (settings.isChooseLanguageFirst() && !TextUtils.isEmpty(languageJson)) {
                        val config: LanguageConfig = Gson().fromJson(languageJson, LanguageConfig::class.java)
                        if (config.lg != null) {
                            if (!config.lg!!.isEmpty()) {
                                showLanguageDialog(languageJson)
                            }
                        }
                    }
                }
            }
        })
        IpUtils.update(this, CountryCodeManager.getInstance(this)?.getCountryCodeUpdateDate())
        // Template id shared into the home screen; scrollToPositionTemplate uses it once data is
        // loaded.
        appLinkCategory = intent.getStringExtra("share_template_to_home_key")
    }

    /**
     * DoubleClickUtils.isClickable debounces taps; the top button asks the adapter to move the
     * selected group to its top.
     */
    private fun onRefreshClick(view: View) {
        if (DoubleClickUtils.isClickable()) {
            AnalyticsTracker.onEvent("main_top_click")
            groupPagerAdapter?.moveToTop(selectedTabIndex)
        }
    }

    private fun onTitleClick(view: View) {
        if (DoubleClickUtils.isClickable()) {
            openSettings()
        }
    }

    private fun onSubscribeClick(view: View) {
        if (DoubleClickUtils.isClickable()) {
            val postcard = ArouterHelper.get().build("/other/subscribe").withString("open_from", "homepage")
            ActivityRouter.navigate(postcard, this)
        }
    }

    /**
     * The new home style opens search; the older style clears tab data, opens the story route from
     * main and logs a purchase button click.
     */
    private fun onSearchClick(view: View) {
        if (BaseAppConfig.isNewHomeStyle()) {
            val postcard = ArouterHelper.get().build("/home/search")
            ActivityRouter.navigate(postcard, this)
            AnalyticsTracker.onEvent("home_search_click")
        } else {
            resetTabData()
            val postcard = ArouterHelper.get().build("/other/mystory").withString("open_from", "main")
            ActivityRouter.navigate(postcard, this)
            trackButtonClick("purchase")
        }
    }

    /**
     * Offline shows a toast. Otherwise hides the error view, shows the loader and requests the
     * server directly, without the cache or the A/B check.
     */
    private fun onRetryClick(view: View) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(HomeStrings.noNetworkTip))
            return
        }
        showGroupContent(false)
        setLoadingState(true)
        requestServerData()
    }

    /**
     * Restyles the selected tab now and selects it 100 ms later, only if the tab is still attached
     * then; an index with no tab returns early.
     */
    private fun refreshTabs() {
        val tab: TabLayout.Tab = bindingContainer.tabLayout.getTabAt(selectedTabIndex) ?: return
        setTabSelected(tab, selectedTabIndex)
        bindingContainer.tabLayout.postDelayed({
            if (tab.parent != null) {
                tab.select()
            }
        }, 100)
    }

    private fun trackButtonClick(buttonName: String) {
        AnalyticsTracker.onEventWithParam(
            "main_button_click",
            "button",
            buttonName
        )
    }

    private fun onEmptyHook() {}



    /**
     * The device id becomes the user id for billing, app settings, Crashlytics and Analytics;
     * exceptions from the Firebase calls are printed and ignored.
     */
    private fun initFirebaseUserId() {
        val userId = DeviceUtils.getDeviceId(AppContextHolder.getContext())
        Billing.getInstance().setFirebaseId(userId)
        AppSettings.getInstance().setUserId(userId)
        try {
            FirebaseCrashlytics.getInstance().setUserId(userId)
            FirebaseAnalytics.getInstance(AppContextHolder.getContext()).setUserId(userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * ViewPager
     */
    private fun initViewPager() {
        // The adapter gets a recycle check tied to the first run, a tap handler, and a header
        // callback that calls animateTopIn on false and expandAppBar on true.
        groupPagerAdapter = GroupPagerAdapter(object : GroupPagerAdapter.GroupPagerListener {
            override fun isRecycleEnabled(): Boolean {
                return AppSettings.isFirstRun()
            }
        }, false, { groupPosition, itemPosition, item ->
            if (groupPosition >= 0 && groupPosition < groupPagerAdapter?.groups!!.size) {
                // Taps with a group index outside the adapter's list are ignored. The
                // detail-opening work goes into pendingCallback; for non-VIP users with ad "13"
                // enabled it waits for the ad when one is ready.
                pendingCallback = OpenDetailRunnable(this, item, groupPosition, itemPosition)
                AnalyticsTracker.trackEvent("ad_template_preview_int_position")
                if ("Recent" == groupPagerAdapter!!.groups[groupPosition].groupName) {
                    AnalyticsTracker.trackEvent("main_recent_click")
                }
                if (!AppSettings2.isVipOrDebug(false) && AdManager.isEnabled("13")) {
                    if (AdManager.isReady("13")) {
                        // The interstitial listener runs afterAdRunnable on close or failed show,
                        // so the detail still opens.
                        afterAdRunnable = pendingCallback
                        AdManager.showAd("13", interstitialAdListener)
                    } else {
                        pendingCallback?.run()
                        // Without a ready ad the detail opens right away, and an ad load starts
                        // unless one is already running.
                        if (!AdManager.isLoading("13")) {
                            AdManager.loadAd("13", null)
                        }
                    }
                } else {
                    pendingCallback?.run()
                }
            }
        }, { withCallback ->
            if (!withCallback) animateTopIn() else expandAppBar()
        })
        // Tells the adapter the starting tab before it is attached to the pager.
        groupPagerAdapter!!.selectTab(selectedTabIndex)
        bindingContainer.viewPager.let {
            // One page kept off screen on API 24 and later, on devices that are not low-end and
            // have a non-zero video level; otherwise -1, ViewPager2's
            // OFFSCREEN_PAGE_LIMIT_DEFAULT.
            val limit = if (Build.VERSION.SDK_INT > 23 && !DeviceCheck.isLowEnd()
                && VideoPathUtils.getLevel(AppContextHolder.getContext().applicationContext) != 0
            ) 1 else -1
            it.offscreenPageLimit = limit
            it.adapter = groupPagerAdapter
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Each scroll state change requests an ad render, which scheduleRenderAdList
                // performs only once the pager is idle.
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    LogUtil.debug(tag, "onPageScrollStateChanged: " + state)
                    scheduleRenderAdList()
                }

                // Keeps the adapter and the tabs in step with swipes. While isActivityGone is true
                // and the first group is LocalStore, isTemplateLoaded is reset and the tab strip
                // is left as it is.
                override fun onPageSelected(position: Int) {
                    LogUtil.debug(tag, "onPageSelected: $position")
                    (it.adapter as GroupPagerAdapter).judgeIdleTopGroupChoose(position)
                    selectedTabIndex = position
                    if (groupPagerAdapter!!.selectedPosition != selectedTabIndex) {
                        groupPagerAdapter!!.selectTab(selectedTabIndex)
                    }
                    if (isActivityGone) {
                        val group0Name = groupPagerAdapter?.groups?.get(0)?.groupName
                        if (group0Name == "LocalStore") {
                            isTemplateLoaded = false
                            super.onPageSelected(position)
                            return
                        }
                    }
                    bindingContainer.tabLayout.getTabAt(position)?.select()
                    super.onPageSelected(position)
                }
            })
            // Starts on the current index; later changes arrive through onPageSelected.
            it.currentItem = selectedTabIndex
        }
    }

    /**
     * Non-VIP only: hides the loading dialog, shows the gift box through GiftBoxManager under
     * home_gift_rv and shows the floating entry.
     */
    private fun initGiftBox() {
        if (AppSettings2.isVipOrDebug(false)) {
            return
        }
        hideLoadingDialog()
        GiftBoxManager.getInstance().show(this, "home_gift_rv", giftBoxDismissListener, giftBoxShowListener)
        setContentVisible(true)
    }

    private fun isGiftBoxShownToday(): Boolean {
        val gPTime = AppSettings2.getGiftBoxShowTime(-1L)
        // The window is one day. With the default of -1 the difference is about the current epoch
        // time, so a box that was never shown counts as not shown today.
        return System.currentTimeMillis() - gPTime < Const.TIME_MILLIS_ONE_DAY
    }

    /**
     * VIP or debug users get false with no ad; otherwise returns GiftBoxAdHelper's result for the
     * scene code, with both scene listeners able to reset pageSource.
     */
    private fun showGiftBoxForScene(sceneCode: String): Boolean {
        if (AppSettings2.isVipOrDebug(false)) {
            return false
        }
        return GiftBoxAdHelper.getInstance().showAd(this, giftBoxSceneCloseListener, giftBoxSceneListener, sceneCode)
    }
    /**
     * 显示礼物盒弹框
     */
    fun showGiftBoxNotice() {
        // Before the gift box dialog has shown (adDisplayed false), the notice appears only when
        // ad "4" is ready, else the loading dialog is hidden. Afterwards the loading dialog is
        // hidden while the floating box is not gone.
        if (AppSettings2.isVipOrDebug(false)) {
            return
        }
        if (!adDisplayed) {
            if (AdManager.isReady("4")) {
                LogUtil.debug("showGiftBoxNoticeDialog", "1")
                showNoticeDialog()
            } else {
                LogUtil.debug("showGiftBoxNoticeDialog", "2")
                hideLoadingDialog()
            }
        } else {
            LogUtil.debug("showGiftBoxNoticeDialog", "3")
            if (binding.groupGiftBox.visibility != View.GONE) {
                hideLoadingDialog()
            }
        }
    }

    /**
     * Clears download state first, so a late success or process-end event no longer reaches this
     * activity, then navigates.
     */
    private fun openTemplate(templateItem: TemplateItem) {
        releaseLoadingResources()
        loadingTemplate = null
        TemplateNavigator.navigate(templateItem, this)
    }

    /**
     * PriorityDialogManager
     */
    private fun handleDialogResult(request: PriorityDialogManager.DialogRequest, callback: Runnable?) {
        // Shows a queued request by type, with callback handed to the dialog. Type 2 shows a
        // banner group, only online and with a detail image, and stores its id as shown; type 1
        // shows a notice for a string; type 3 shows the promotion dialog for a count. Other types
        // show nothing.
        when (request.type) {
            2 -> {
                val group = request.data as? TemplateGroup
                if (NetworkUtils.isNetworkAvailable(this) && group != null
                    && !group.detailImgUrl.isNullOrEmpty()
                ) {
                    BannerDialog.newInstance(group).showDialog(supportFragmentManager, callback)
                    val logParams = hashMapOf<String, String>()
                    logParams["bannerID"] = group.groupName + "_" + group.id
                    AnalyticsTracker.trackEventWithParams("main_activity_show", logParams)
                    // The shown-id list is read, extended with this id and written back, and the
                    // current banner is cleared.
                    val list = BannerDataManager.getShownIds(this)
                    list.add(group.id)
                    BannerDataManager.saveShownIds(this, list)
                    BannerDataManager.setCurrentBanner(null)
                }
            }
            1 -> {
                val url = request.data as? String
                if (url != null) {
                    NoticeDialogUtil.show(this, url, callback)
                }
            }

            3 -> {
                val count = request.data as? Int
                if (count != null) {
                    PromotionUtil.showPromotionDialog(this, "homepage", count, callback)
                    // The stored promotion count rises by one after the dialog call, starting from
                    // a default of 0.
                    AppSettings2.setPromotionShowCount(AppSettings2.getPromotionShowCount(0) + 1)
                }
            }
        }
    }

    /**
     * Loads the home data; when asked, waits for the app link data first.
     */
    private fun loadData(observeAppLink: Boolean = false) {
        setLoadingState(true)
        // Offline shows the error state at once and nothing is requested.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setNoNetworkState(true)
            return
        }
        // The app link data is observed once: the first value removes all observers, copies
        // category and resId when present, and then loads. onCreate picks this path when there is
        // no saved state.
        if (observeAppLink) {
            val data = DeepLinkHelper.getAppLinkLiveData()
            data.observe(this) { appLinkData ->
                DeepLinkHelper.getAppLinkLiveData().removeObservers(this)
                if (appLinkData != null) {
                    appLinkCategory = appLinkData.category
                    appLinkResId = appLinkData.resId
                    LogUtil.debug(
                        "FBDeepLinkTool",
                        "onHomeCreate: appLinkCategory = " + appLinkCategory + ", appLinkResId = " + appLinkResId
                    )
                }
                loadHomeData()
            }
        } else {
            loadHomeData()
        }
    }

    /**
     * Shows the gift box dialog once when the ad is ready and the user is not VIP.
     */
    private fun showGiftBoxDialog() {
        if (!VipManager.isVip(false) && AdManager.isReady("4")) {
            if (!adDisplayed) {
                AnalyticsTracker.trackEvent("home_giftbox_show")
                val current = giftBoxDialog
                if (current == null) {
                    giftBoxDialog = GiftBoxDialog(this, giftBoxDialogListener, getStatusBarHeightNotch())
                } else {
                    current.setListener(giftBoxDialogListener)
                }
                if (!isActivityDestroyed) {
                    giftBoxDialog?.show()
                }
            }
            // Set on every call that finds ad "4" ready, so only the first such call can show the
            // dialog.
            adDisplayed = true
            return
        }
        LogUtil.debug("showGiftBoxNoticeDialog", "return")
    }

    /**
     * Tab
     */
    private fun addTab(position: Int) {
        // Inserts one styled tab at position without selecting it; tabNames must already hold its
        // title at that index.
        val tab = bindingContainer.tabLayout.newTab()
        tab.text = tabNames[position]
        val tabView = View.inflate(this, R.layout.item_home_tab, null)
        tab.customView = tabView
        if (position == selectedTabIndex) {
            setTabSelected(tab, position)
        } else {
            setTabUnselected(tab, position)
        }
        bindingContainer.tabLayout.addTab(tab, position, false)
    }

    /**
     * Reuses one notice dialog, refreshing its listener, and shows it only while the activity is
     * alive.
     */
    private fun showNoticeDialog() {
        val current = noticeDialog
        if (current == null) {
            noticeDialog = GiftBoxNoticeDialog(this, noticeDialogListener)
        } else {
            current.setListener(noticeDialogListener)
        }
        if (!isActivityDestroyed) {
            noticeDialog?.show()
        }
    }

    // loading dialog

    private fun setupLoadingDialog() {
        // Collapses the header, creates the loading dialog once and sets its cancel handler: stop
        // listening for success, stop both runnables, clear tab data and forget the selected
        // template. handleTemplateClick registers the download observer first, so it exists when
        // cancel runs.
        animateTopIn()
        if (dialog == null) {
            dialog = LoadingDialog(this)
        }
        dialog!!.setListener(object : LoadingDialog.LoadingDialogListener {
            override fun onCancel() {
                LiveEventBus.get("success_id", String::class.java)
                    .removeObserver(downloadObserver!!)
                mHandler!!.removeCallbacks(dismissRunnable)
                mHandler!!.removeCallbacks(layoutRunnable)
                resetTabData()
                selectedTemplate2 = null
            }
        })
    }

    /**
     * 初始化所有Tab
     */
    private fun initTabs() {
        // Appends one tab per title without selecting any, then restyles the selected index;
        // updateTabs selects it after the current message.
        for (i in tabNames.indices) {
            val tab = bindingContainer.tabLayout.newTab()
            tab.text = tabNames[i]
            val tabView = View.inflate(this, R.layout.item_home_tab, null)
            tab.customView = tabView
            if (i == selectedTabIndex) {
                setTabSelected(tab, i)
            } else {
                setTabUnselected(tab, i)
            }
            bindingContainer.tabLayout.addTab(tab, false)
        }
        val tab = bindingContainer.tabLayout.getTabAt(selectedTabIndex) ?: return
        setTabSelected(tab, selectedTabIndex)
    }

    /**
     * loading dig
     */
    private fun showLoadingDialog() {
        if (dialog == null) {
            dialog = LoadingDialog(this)
        }
        dialog?.show()
    }

    /**
     * Animates a visible view to the given translation unless it is already there.
     */
    private fun animateTranslationY(view: View?, translationY: Float) {
        if (view != null && view.visibility == View.VISIBLE && view.translationY != translationY) {
            view.animate()?.translationY(translationY)
        }
    }









    /**
     * Checks running jobs in a fixed order: AI face, face combine, combine edit. The first found
     * shows a running dialog whose action reopens that job and returns true so the caller stops;
     * false when none run.
     */
    private fun showTaskRunningDialog(): Boolean {
        if (AiFaceState.isRunning()) {
            TaskStateAlterDialog(this, DialogType.Running) {
                AiFaceLauncher.launch(this)
            }.show()
            return true
        }

        val autoEffectJob = ComponentAutoEffectJob
        if (autoEffectJob.isFaceCombineRunning()) {
            TaskStateAlterDialog(this, DialogType.Running) {
                AutoEffectLauncher.launchFaceCombine(this)
            }.show()
            return true
        }

        if (autoEffectJob.isCombineEditRunning()) {
            TaskStateAlterDialog(this, DialogType.Running) {
                AutoEffectLauncher.launchCombineEdit(this, ComponentAutoEffectJob.getCombineEditTask())
            }.show()
            return true
        }

        return false
    }

    /**
     * Parses the config and, when lg is neither null nor empty, shows the language dialog with the
     * stored country code as default (empty when none), then marks the first choice done. Any
     * exception, bad JSON included, is printed and the dialog skipped.
     */
    private fun showLanguageDialog(lgData: String?) {
        if (!TextUtils.isEmpty(lgData)) {
            try {
                val lgConfig: LanguageConfig = Gson().fromJson(lgData, LanguageConfig::class.java)
                if (lgConfig.lg != null && !lgConfig.lg!!.isEmpty()) {
                    val dialog = LanguageDialog(true)
                    val defaultCode = CountryCodeManager.getInstance(this)?.getCountryCode() ?: ""
                    dialog.setListener(LanguageSelectListener(defaultCode, this))
                    dialog.setLanguages(lgConfig.lg, defaultCode)
                    dialog.show(supportFragmentManager, "LanguageDialog")
                    if (BaseAppConfig.isDebug()) {
                        AnalyticsTracker.logEvent("home_language_show")
                    }
                    AppSettings2.setChooseLanguageFirstDone()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showErrorToast() {
        ToastUtil.showToast(this, resources.getString(R.string.network_error_try_again))
    }

    /**
     * Posted 500 ms after a pause that followed resetTabData; calls the adapter's recycleWebp
     * unless the activity is destroyed.
     */
    private fun refreshAdapter() {
        if (!isActivityDestroyed) {
            groupPagerAdapter?.recycleWebp()
        }
    }

    /**
     * Keeps one fragment; removing it before adding in the same transaction lets it show again
     * under the tag NetworkErrorDialog. Its settings action opens system settings with code 101,
     * which onActivityResult answers by reloading.
     */
    private fun showNetworkErrorDialog() {
        val ft = supportFragmentManager.beginTransaction()
        if (homeHelper == null) {
            homeHelper = SettingDialogFragment()
        }
        homeHelper!!.setCallBackToSetting {
            startActivityForResult(Intent(Settings.ACTION_SETTINGS), REQ_NETWORK_SETTINGS)
        }
        ft.remove(homeHelper!!)
        ft.add(homeHelper!!, "NetworkErrorDialog")
        ft.commit()
    }

    /**
     * Launch count 1 reloads from the server, or offline shows a toast and returns before the
     * reset, so the check repeats on the next resume. Count 2 shows an error toast after 1 s. The
     * count is then reset to 0.
     */
    private fun handleStartupState() {
        val appSettings = AppSettings
        if (appSettings.getLaunchCount() == 1) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, getString(R.string.failed_to_connect))
                return
            }
            setLoadingState(true)
            requestServerData(true)
        } else if (appSettings.getLaunchCount() == 2) {
            mHandler?.postDelayed({ showErrorToast() }, 1000)
        }
        appSettings.setLaunchCount(0)
    }

    /**
     * true shows only the loading animation inside the state layout, hiding the error image, title
     * and retry and dropping the image; false stops the animation and hides the layout.
     */
    internal fun setLoadingState(loading: Boolean) {
        if (loading) {
            binding.stateLayout.visibility = View.VISIBLE
            binding.ivState.visibility = View.GONE
            binding.ivState.setImageDrawable(null)
            binding.tvStateTitle.visibility = View.GONE
            binding.tvStateRetry.visibility = View.GONE
            binding.loadingView.visibility = View.VISIBLE
            binding.loadingView.startLoading()
        } else {
            binding.loadingView.stopLoading()
            binding.stateLayout.visibility = View.GONE
        }
    }

    /**
     * Maps networkState to the UI: 1 only stops loading; 2 shows the error view if groups are
     * empty; 3 opens the network error dialog; 4 changes nothing.
     */
    private fun handleNetworkState() {
        if (networkState == 1) {
            setLoadingState(false)
            return
        }

        if (networkState == 2) {
            setLoadingState(false)
            showGroupContent(true)
        } else if (networkState == 3) {
            setLoadingState(false)
            showNetworkErrorDialog()
        }
    }

    /**
     * true shows the error view only when the adapter's group list exists and is empty, and stops
     * the loader; false hides the state layout.
     */
    private fun showGroupContent(show: Boolean) {
        if (show) {
            val list = groupPagerAdapter?.groups
            if (list != null && list.isEmpty()) {
                binding.stateLayout.visibility = View.VISIBLE
                binding.ivState.visibility = View.VISIBLE
                binding.ivState.setImageResource(R.drawable.ic_network_error)
                binding.tvStateTitle.visibility = View.VISIBLE
                binding.tvStateRetry.visibility = View.VISIBLE
            }
            binding.loadingView.visibility = View.GONE
            binding.loadingView.stopLoading()
        } else {
            binding.stateLayout.visibility = View.GONE
            binding.loadingView.stopLoading()
        }
    }

    /**
     * Runs onFinishSetupData on the IO dispatcher, then back on the main thread scrolls to a
     * shared template if one is set.
     */
    internal fun runFinishSetupData(context: Context) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                onFinishSetupData(this@HomeActivity)
            }
            scrollToPositionTemplate()
        }
    }

    /**
     * Returns true without any ad when no entries are pending and returnFrom is not COMBINESHARE.
     * Otherwise shows the scene ad, code "76" for COMBINESHARE or an empty code, clears returnFrom
     * and returns that result. The free-access listener and callback are cleared whenever free
     * access is active.
     */
    private fun checkShowGiftBox(): Boolean {
        val vipManager = VipManager
        LogUtil.debug(logTag, "广告vip --- " + vipManager.hasFreeAccess())
        val shown = if (HomeActivityTracker.getPendingCount() == 0 && returnFrom != "COMBINESHARE") {
            true
        } else {
            val result = if (returnFrom == "COMBINESHARE") showGiftBoxForScene("76") else showGiftBoxForScene("")
            returnFrom = ""
            result
        }
        // 用完后清除广告vip的回调
        if (vipManager.hasFreeAccess()) {
            vipManager.setListener(null)
            vipManager.setCallback(null)
        }
        return shown
    }

    /**
     * Runs only when cachedFlag is not true: logs main_top_show, slides the top bar up from
     * titleBarHeight below while fading it in over 300 ms, and lifts the four header views by
     * titleBarHeight.
     */
    private fun animateTopIn() {
        if (cachedFlag == true) {
            return
        } else {
            AnalyticsTracker.logEvent("main_top_show")
            cachedFlag = true
        }
        val top = binding.topBar
        top.translationY = titleBarHeight
        top.alpha = 0f
        top.visibility = View.VISIBLE

        top.animate().translationY(0f)?.alpha(1f)?.setDuration(300)?.start()
        animateTranslationY(binding.headerLeft, -titleBarHeight)
        animateTranslationY(binding.headerTitle, -titleBarHeight)
        animateTranslationY(binding.headerRight, -titleBarHeight)
        animateTranslationY(binding.headerAction, -titleBarHeight)
    }

    /**
     * Runs only after the exit prompt is confirmed in onBackPressed.
     */
    private fun handleBackPressed() {
        // Android 8.0（API 26）及以上，并且是 taskRoot 时，没有回退栈就用 finishAfterTransition 结束
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isTaskRoot) {
            // 如果有子 Fragment 并且还有子 Fragment 回退栈，就让 super 处理子 Fragment 回退
            val childTop = supportFragmentManager.primaryNavigationFragment
            val childCount = childTop?.childFragmentManager?.backStackEntryCount
            if (childCount != null &&
                supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.backStackEntryCount != 0
            ) {
                super.onBackPressed()
                return
            }
            // With an empty back stack on the task root, the activity ends with
            // finishAfterTransition instead of the default back handling.
            if (supportFragmentManager.backStackEntryCount == 0) {
                finishAfterTransition()
                return
            }
        }
        // 正常的 Fragment 回退或 Activity finish
        super.onBackPressed()
    }

    /**
     * After an app update the per-version counters reset and the new version code is stored.
     * Otherwise, on the 2nd, 5th and 8th open of this version, a type 3 request with priority 1
     * and the show count is queued when not rated and shown fewer than 3 times, returning before
     * the open count is raised.
     */
    private fun checkFirstRun() {
        val settings = AppSettings2
        val lastVersion =
            settings.getVersionCode("0")
        val currentVersion =
            AppVersionUtils.getVersionCode(this.applicationContext).toString()

        if (lastVersion != currentVersion) {
            resetEditorState()
            settings.setVersionCode(currentVersion)
        } else {
            val openCount = settings.getOpenCountForThisVersion(0)
            if (openCount == 2 || openCount == 5 || openCount == 8) {
                val showCount = settings.getShowCountForThisVersion(0)
                val isAlreadyRated =
                    AppSettings.getInstance().isAlreadyRated(this.applicationContext)
                if (!isActivityDestroyed && !isAlreadyRated && showCount < 3) {
                    checkAndShowDialog(3, 1, showCount)
                    return
                }
            }
            settings.setOpenCountForThisVersion(openCount + 1)
        }
        checkAndShowDialog()
    }

    /**
     * When a stored A/B value is missing it is fetched: group A maps to "0", B to "1" and others
     * to "-1" for the Analytics user property, and the raw values are stored. Every outcome,
     * failure included, ends in requestServerData.
     */
    private fun checkAbTest() {
        val settings = AppSettings2
        val userGroup: String? = settings.getAbTestGroup()
        val abTestName: String? = settings.getAbTestName()
        if (userGroup.isNullOrEmpty() || abTestName.isNullOrEmpty()) {
            ServerRequestManager.getInstance().getAbTestFlag(
                applicationContext,
                {
                    requestServerData()
                },
                { group: String, name: String ->
                    if (group.isNotEmpty() && name.isNotEmpty()) {
                        val userGroup = when (group) {
                            "A" -> "0"
                            "B" -> "1"
                            else -> "-1"
                        }
                        LogUtil.debug(tag, "userGroup = $userGroup, abTestName = $name")
                        try {
                            // A failure setting the Analytics property is ignored; the values are
                            // still stored below.
                            FirebaseAnalytics.getInstance(applicationContext)
                                .setUserProperty(name, userGroup)
                        } catch (e: Exception) {
                            //ignore
                        }
                        val settings = AppSettings2
                        settings.setAbTestGroup(group)
                        settings.setAbTestName(name)
                    }
                    requestServerData()
                })
        } else {
            requestServerData()
        }
    }

    /**
     * 更新Tab数据
     */
    private fun updateTabs(list: List<TemplateGroup>) {
        LogUtil.debug(logTag + "Test", "updateTab mSelectedTabPosition:" + selectedTabIndex)
        // TemplateSourceManager and the recommend dialog manager receive the same group list
        // before the tabs are rebuilt.
        TemplateSourceManager.getInstance().updateHotChargeableTemplates(list)
        RecommendMaterialDialogManager.getInstance().updateList(list)

        // Titles come from formatShowName; a group whose name formats to null adds no title.
        val tmpTabList: MutableList<String> = ArrayList()
        list.forEach { groups ->
            val showName = groups.showName
            val raw = PathNameUtils.formatShowName(showName, false)
            if (raw != null) tmpTabList.add(raw)
        }
        // Every tab is rebuilt; selecting is posted so it runs after the current message.
        bindingContainer.tabLayout.removeAllTabs()
        tabNames.apply {
            clear()
            addAll(tmpTabList)
        }
        initTabs()

        bindingContainer.tabLayout.post {
            selectCurrentTab()
        }
    }

    private fun selectCurrentTab() {
        bindingContainer.tabLayout.getTabAt(selectedTabIndex)?.select()
    }

    /**
     * Restyles every tab; setTabSelected also clears and saves the new flag at selectedTabIndex.
     */
    private fun updateTabStyles() {
        val tabCount = bindingContainer.tabLayout.tabCount
        for (i in 0 until tabCount) {
            bindingContainer.tabLayout.getTabAt(i)?.let {
                if (i == selectedTabIndex) {
                    setTabSelected(it, i)
                } else {
                    setTabUnselected(it, i)
                }
            }
        }
    }

    /**
     * Codes 2 and 3 differ only in whether TemplateManager asks for the network dialog.
     */
    private val networkState: Int
        // 1: 页面不可用或正在加载，2/3: 无网络，4: 有网络
        get() = if (this.isFinishing || this.isDestroyed || isLoading) {
            1
        } else if (!NetworkUtils.isNetworkAvailable(this) && !TemplateManager.shouldShowNetworkDialog()) {
            2
        } else if (!NetworkUtils.isNetworkAvailable(this) && TemplateManager.shouldShowNetworkDialog()) {
            3
        } else {
            4
        }













    /**
     * Dismisses giftBoxDialog; handleTemplateClick calls it before opening a template.
     */
    private fun dismissLoadingDialog() {
        giftBoxDialog?.dismiss()
    }

    private fun dismissGiftBoxDialog() {
        if (!isActivityDestroyed() && giftBoxDialog2?.isShowing == true) {
            giftBoxDialog2?.dismiss()
        }
    }

    private fun dismissGiftDialog() {
        giftBoxHelper?.dismiss()
    }

    /**
     * Opens a template whose resources are ready: clears download state and tab data, pauses Glide
     * requests (restoreTabPage resumes them on the next resume), navigates and logs.
     */
    private fun applyTemplate(item: TemplateItem) {
        releaseLoadingResources()
        resetTabData()
        GlideRequestController.pauseGlideRequests(this)

        TemplateNavigator.navigateToTemplate(item, this)
        TemplateTracker.track(item)
    }

    /**
     * LocalStore and Recent tabs show their left or right icon with an empty title; others show
     * their title in bold. The badge is hidden, and the flag at selectedTabIndex is cleared with a
     * save on every call.
     */
    private fun setTabSelected(tab: TabLayout.Tab, position: Int) {
        tab.customView!!.findViewById<ImageView?>(GuideIds.tabIconLeftId)?.let {
            it.isSelected = true
            it.visibility =
                if (TextUtils.equals(tab.text, "LocalStore")) View.VISIBLE
                else View.INVISIBLE
        }
        tab.customView!!.findViewById<ImageView?>(GuideIds.tabIconRightId)?.let {
            it.isSelected = true
            it.visibility =
                if (TextUtils.equals(tab.text, "Recent")) View.VISIBLE
                else View.INVISIBLE
        }
        tab.customView!!.findViewById<TextView?>(GuideIds.tabTitleId)?.let {
            it.isSelected = true
            it.text =
                if (TextUtils.equals(tab.text, "LocalStore") || TextUtils.equals(tab.text, "Recent")) ""
                else tab.text
            it.typeface = Typeface.DEFAULT_BOLD
        }
        tab.customView!!.findViewById<View?>(GuideIds.tabBackgroundId)?.let {
            it.isSelected = true
            it.background = getTabBackground(tab)
        }
        tab.customView!!.findViewById<View?>(GuideIds.tabBadgeId)?.let {
            it.visibility = View.INVISIBLE
        }

        if (selectedTabIndex < groupExpandedFlags.size) {
            groupExpandedFlags[selectedTabIndex] = false
            saveNewTab()
        }
    }

    /**
     * Same layout as setTabSelected in normal weight; the badge shows when the flag at this
     * position is true.
     */
    private fun setTabUnselected(tab: TabLayout.Tab, position: Int) {
        tab.customView!!.findViewById<ImageView?>(GuideIds.tabIconLeftId)?.let {
            it.isSelected = false
            it.visibility =
                if (TextUtils.equals(tab.text, "LocalStore")) View.VISIBLE
                else View.INVISIBLE
        }
        tab.customView!!.findViewById<ImageView?>(GuideIds.tabIconRightId)?.let {
            it.isSelected = false
            it.visibility =
                if (TextUtils.equals(tab.text, "Recent")) View.VISIBLE
                else View.INVISIBLE
        }
        tab.customView!!.findViewById<TextView?>(GuideIds.tabTitleId)?.let {
            it.isSelected = false
            it.text =
                if (TextUtils.equals(tab.text, "LocalStore") || TextUtils.equals(tab.text, "Recent")) ""
                else tab.text
            it.typeface = Typeface.DEFAULT
        }
        tab.customView!!.findViewById<View?>(GuideIds.tabBackgroundId)?.let {
            it.isSelected = false
            it.background = getTabBackground(tab)
        }
        tab.customView!!.findViewById<View?>(GuideIds.tabBadgeId)?.let {
            it.visibility =
                if (position < groupExpandedFlags.size && groupExpandedFlags[position]) View.VISIBLE
                else View.INVISIBLE
        }
    }

    /**
     * Background picked by tab text: LocalStore, Recent or the default drawable.
     */
    private fun getTabBackground(tab: TabLayout.Tab): Drawable? = when {
        TextUtils.equals(tab.text, "LocalStore") -> ContextCompat.getDrawable(
            this,
            GuideImageRes.localStoreIcon
        )

        TextUtils.equals(tab.text, "Recent") -> ContextCompat.getDrawable(
            this,
            GuideImageRes.recentIcon
        )

        else -> ContextCompat.getDrawable(
            this,
            GuideImageRes.defaultTabIcon
        )
    }

    /**
     * Builds the tip TextView in code, centred horizontally in the container above the progress
     * view, and adds it hidden; hideFaceFusionBackButton removes it by id.
     */
    private fun addEmptyView() {
        val rootLayout = findViewById<ConstraintLayout>(GuideIds.containerId)

        TextView(this).apply {
            layoutDirection = resources.configuration.layoutDirection
            id = GuideIds.emptyViewId
            background = ContextCompat.getDrawable(this@HomeActivity, GuideImageRes.tipBackground)
            gravity = Gravity.CENTER
            setPadding(
                resources.getDimension(DimenRes.paddingHorizontal).toInt(),
                resources.getDimension(DimenRes.paddingTop).toInt(),
                resources.getDimension(DimenRes.paddingHorizontal)
                    .toInt(), // Note: Using paddingHorizontal for right
                resources.getDimension(DimenRes.paddingBottom).toInt()
            )
            text = resources.getString(HomeStrings.emptyTipText)
            setTextColor(
                ContextCompat.getColor(
                    this@HomeActivity,
                    AnimConstants.textColor
                )
            )
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(DimenRes.textSize).toFloat()
            )
            layoutParams = ConstraintLayout.LayoutParams(
                resources.getDimension(DimenRes.width).toInt(),
                resources.getDimension(DimenRes.height).toInt()
            ).apply {
                startToStart = GuideIds.containerId
                endToEnd = GuideIds.containerId
                bottomToTop = GuideIds.progressViewId
                bottomMargin = resources.getDimension(DimenRes.bottomMargin).toInt()
            }
        }.also { emptyView ->
            rootLayout.addView(emptyView)
            emptyView.visibility = View.GONE // Hide initially
        }
    }

    /**
     * Sets the per-version open, save and show counts to 1, 0 and 0, and clears the rated flag
     * only when the app context holder is ready.
     */
    private fun resetEditorState() {
        AppSettings2.apply {
            setOpenCountForThisVersion(1)
            setSaveCountForThisVersion(0)
            setShowCountForThisVersion(0)
        }

        if (AppContextHolder.isInitialized()) {
            AppSettings.getInstance()
                .setAlreadyRated(AppContextHolder.getContext(), false)
        }
    }

    /**
     * Releases gift box state, lets the adapter leave, and empties templateGroups and allGroups,
     * so the next flag comparison marks every tab new; needsRefresh makes the next onPause
     * schedule refreshAdapter.
     */
    internal fun resetTabData() {
        GiftBoxStateHelper.getInstance().release()

        groupPagerAdapter?.onLeave()
        this.templateGroups.clear()
        allGroups.clear()
        needsRefresh = true
        HomeActivityTracker.setTab(0)
    }

    /**
     * Stores this activity in Const.homeActivity before opening settings; onResume sets it back to
     * null.
     */
    private fun openSettings() {
        Const.homeActivity = this
        resetTabData()

        val navigateBuilder = ArouterHelper.getInstance().build("/other/setting")
        ActivityRouter.navigateWithOptions(navigateBuilder, this)

        AnalyticsTracker.logEvent("home_setting_click")
    }

    private fun distinctNewTab(function: () -> Unit) {
        groupExpandedFlags.clear()
        if (allGroups.isEmpty()) {
            // Without earlier groups to compare against, every tab is marked as new
            for (i in 0 until templateGroups.size) {
                groupExpandedFlags.add(true)
            }
            saveNewTab()
            function.invoke()
        } else {
            lifecycleScope.launch {
                templateGroups.forEach { group ->
                    groupExpandedFlags.add(allGroups.none { TextUtils.equals(it.groupName, group.groupName) })
                }
                saveNewTab()
                function.invoke()
            }
        }
    }

    /**
     * Computes on the IO dispatcher one flag per templateGroups entry, true when allGroups has no
     * group with that groupName, then runs function on the main thread; nothing is saved here.
     * Example: allGroups [A, B] and templateGroups [B, C] give [false, true].
     */
    private fun distinctNewTabFromLocal(function: () -> Unit) {
        groupExpandedFlags.clear()
        lifecycleScope.launch {
            val job = async(Dispatchers.IO) {
                templateGroups.map { group ->
                    allGroups.none { TextUtils.equals(it.groupName, group.groupName) }
                }
            }
            val list = job.await()
            if (list.isNotEmpty()) {
                groupExpandedFlags.addAll(list)
            }
            function.invoke()
        }
    }



    /**
     * Binds both progress views to this activity and keeps the observers in fields; only the AI
     * face observer is attached here. The MV listener reopens the face combine or combine edit
     * job.
     */
    private fun initProgressObservers() {
        val aiFaceProgressView = findViewById<FaceFusionProgressView>(GuideIds.progressViewId)
        aiFaceProgressView.setOwner(this@HomeActivity)
        AiFaceProgressObserver(
            this@HomeActivity,
            aiFaceProgressView,
            faceFusionProgressListener
        ).apply {
            attach(applicationContext)
            aiFaceProgressObserver = this
        }

        val mvProgressView = findViewById<FaceFusionProgressView>(GuideIds.mvProgressViewId)
        mvProgressView.setOwner(this@HomeActivity)
        MvProgressObserver(
            this@HomeActivity, mvProgressView,
            object : MvProgressListener {
                override fun onFaceCombine() {
                    AutoEffectLauncher.launchFaceCombine(this@HomeActivity)
                }

                override fun onCombineEdit() {
                    AutoEffectLauncher.launchCombineEdit(
                        this@HomeActivity,
                        ComponentAutoEffectJob.createTaskInfo()
                    )
                }

            }
        ).apply {
            mvProgressObserver = this
        }
    }

    /**
     * Keeps a LocalStore tab at index 0 in step with TemplateManager's local templates; onResume
     * calls it when they changed. It adds the tab with a shuffled list when local templates
     * appear, removes it when they are gone, reshuffles otherwise, then scrolls to a shared
     * template.
     */
    private fun updateLocalStoreTab() {
        val currentGroup = groupPagerAdapter?.groups?.takeIf { it.isNotEmpty() }?.get(0)
        if (currentGroup != null) {
            val permissionGranted = TemplateManager

            // A LocalStore group is built only when the first group is not already LocalStore and
            // local templates exist.
            if (!TextUtils.equals(currentGroup.groupName, "LocalStore") && permissionGranted.getTemplateList().orEmpty().isNotEmpty()) {
                val localStoreGroup = TemplateGroup().apply {
                    this.groupName = "LocalStore"
                    this.showName = "{\"cn\":\"LocalStore\",\"en\":\"LocalStore\"}"
                    this.resourceList = ArrayList(permissionGranted.getTemplateList().orEmpty()).apply {
                        this.shuffle()
                    }
                }

                if (!localStoreGroup.resourceList.isNullOrEmpty()) {
                    groupPagerAdapter?.groups?.add(0, localStoreGroup)
                    groupExpandedFlags.add(0, false)
                    tabNames.add(0, "LocalStore")

                    // Example: with the selection at 2, inserting at 0 moves it to 3, so the same
                    // group stays selected.
                    selectedTabIndex++

                    addTab(0)
                    refreshTabs()
                    groupPagerAdapter?.selectTab(selectedTabIndex)
                    bindingContainer.viewPager.setCurrentItem(selectedTabIndex)
                }
                groupPagerAdapter?.notifyDataSetChanged()
            } else if (TextUtils.equals(currentGroup.groupName, "LocalStore")) {
                if (permissionGranted.getTemplateList().orEmpty().isEmpty()) {
                    groupPagerAdapter?.let {
                        if (it.groups?.isNotEmpty() == true) {
                            it.groups?.removeAt(0)
                        }
                    }

                    if (tabNames.isNotEmpty()) {
                        tabNames.removeAt(0)
                    }
                    if (groupExpandedFlags.isNotEmpty()) {
                        groupExpandedFlags.removeAt(0)
                    }
                    // Group, title, flag and tab leave index 0 together; the selection drops by
                    // one but not below 0.
                    bindingContainer.tabLayout.removeTabAt(0)

                    if (selectedTabIndex > 0) {
                        selectedTabIndex--
                    }
                    refreshTabs()
                    groupPagerAdapter?.selectTab(selectedTabIndex)
                    bindingContainer.viewPager.setCurrentItem(selectedTabIndex)
                } else {
                    currentGroup.apply {
                        resourceList = ArrayList(permissionGranted.getTemplateList().orEmpty()).apply {
                            this.shuffle()
                        }
                    }
                }
                groupPagerAdapter?.notifyDataSetChanged()
            }
        }

        scrollToPositionTemplate()
    }










    /**
     * When true, onFinishSetupData skips its work, onResume takes the idle gift box path, and
     * onPostResume may preload ad "40".
     */
    fun setSuppressDialog(suppress: Boolean) {
        dialogSuppressed = suppress
    }

    /**
     * Creates the gift box dialog from giftBoxConfig or updates the existing one, and shows it
     * with no ad, VIP or lifecycle check.
     */
    fun showGiftBoxDialog2() {
        if (giftBoxDialog == null) {
            giftBoxDialog = GiftBoxDialog(this, giftBoxConfig)
        } else {
            giftBoxDialog?.updateConfig(giftBoxConfig)
        }
        giftBoxDialog?.show()
    }

    /**
     * Uses the deep status bar variant when the app config asks for it.
     */
    override fun fullscreenDefaultShowState() {
        if (BaseAppConfig.isDeepStatusBar()) {
            this.fullscreenImplyShowStateWithDeepStatus()
        } else {
            super.fullscreenDefaultShowState()
        }
    }

    /**
     * Skips exactly one call after onActivityResult showed the new template dialog. On the first
     * entry it waits 10 s, cancelled by onPause through noticeJob, then shows the gift box dialog
     * if the activity is still there; later entries show it at once.
     */
    fun triggerGiftBoxNoticeDialog() {
        if (hasLoaded) {
            hasLoaded = false
            return
        }
        if (HomeActivityTracker.getEnterCount() == 1) {
            noticeJob = lifecycleScope.launch {
                delay(10_000)
                if (!isActivityGone()) {
                    showGiftBoxDialog()
                }
            }
        } else {
            if (isActivityDestroyed() == false) {
                showGiftBoxDialog()
            }
        }
    }

    /**
     * Code 100 is the detail screen: its item key becomes the scroll target, and for Hot_ or
     * Featured_ groups the new template dialog shows once, unless giftBoxDialog2 is showing, with
     * hasLoaded set. Code 101 returns from system settings and reloads when online.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (data != null) {
                appLinkCategory = data.getStringExtra("current_item_key")
                if (giftBoxDialog2 == null || !giftBoxDialog2!!.isShowing) {
                    val groupName = selectedTemplate?.groupName
                    LogUtil.log(logTag, "onActivityResult groupName = $groupName")
                    if (groupName != null && (groupName.startsWith("Hot_") || groupName.startsWith("Featured_"))) {
                        val settings = AppSettings2
                        if (settings.isRecentTipDialog()) {
                            hasLoaded = true
                            settings.setRecentTipDialog(false)
                            val newTemplateDialog = NewTemplateDialog(this)
                            newTemplateDialog.setTemplates(TemplateManager.getNewTemplates())
                            newTemplateDialog.show()
                        }
                    }
                }
            }
        } else if (requestCode == 101) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, getString(R.string.network_not_available))
            } else {
                showGroupContent(false)
                setLoadingState(true)
                requestServerData()
            }
        }
    }

    /**
     * Back always opens the exit prompt; only its confirm runs handleBackPressed, and canShowAd is
     * true while the activity is not gone.
     */
    override fun onBackPressed() {
        val dialog = PromptDialog(this)
        dialog.setListener(object : PromptDialog.Listener {
            override fun canShowAd(): Boolean {
                return !isActivityGone()
            }

            override fun onConfirm() {
                handleBackPressed()
            }

            override fun onCancel() {

            }

            override fun onDismiss() {

            }
        })
        dialog.show()
    }

    /**
     * With list diversion on, adds one type 1 placeholder in groupNameAd after the third item.
     * Example: [a, b, c, d] gives [a, b, c, ad, d]; lists under three items stay as they are, and
     * null gives an empty list.
     */
    internal fun insertAdItems(
        srcList: List<TemplateItem>?,
        groupNameAd: String
    ): List<TemplateItem> {
        if (srcList == null) return arrayListOf()
        if (!DiversionFilmoraBean.isHomeListOpen()) {
            return srcList
        }
        val newList = mutableListOf<TemplateItem>()
        srcList.forEachIndexed { index, templateItem ->
            newList.add(templateItem)
            if (index == 2) {
                newList.add(TemplateItem(groupName = groupNameAd, type = 1))
            }
        }
        return newList
    }

    /**
     * Queues a request, then handles the manager's top request; defaults (type 0, priority 0, no
     * data) only check the queue. A top request above type 0 shows now, or waits in
     * pendingDialogAction while isLoading; type 0 reports back at once. No top request returns
     * early.
     */
    private fun checkAndShowDialog(type: Int = 0, priority: Int = 0, data: Any? = null) {
        val priorityDialogManager = PriorityDialogManager.getInstance()
        priorityDialogManager.enqueue(type, priority, data)
        val finishedAndCheckShowDialog = priorityDialogManager.takeTopDialog() ?: return
        LogUtil.log(logTag, "finishedAndCheckShowDialog, dialog:${finishedAndCheckShowDialog.type},dialog.priority:${finishedAndCheckShowDialog.priority}")
        val callbackRunnable = CallbackRunnable(priorityDialogManager, finishedAndCheckShowDialog)
        if (finishedAndCheckShowDialog.type > 0) {
            pendingDialogAction = null
            if (!isLoading) {
                handleDialogResult(finishedAndCheckShowDialog, callbackRunnable)
            } else {
                pendingDialogAction = Runnable() {
                    if (!isActivityGone()) {
                        handleDialogResult(finishedAndCheckShowDialog, callbackRunnable)
                    }
                }
            }
        } else {
            callbackRunnable.run()
        }
    }

    private fun onCloseClicked(view: View) {
        setContentVisible(false)
    }

    /**
     * Offline shows a toast; a running AI job shows its dialog instead; otherwise logs the
     * small-box click and opens the gift box.
     */
    private fun onGiftBoxClicked(view: View) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (showTaskRunningDialog()) return
            AnalyticsTracker.onEventParam("home_giftbox_click", "click", "small")
            initGiftBox()
        } else {
            ToastUtil.showToast(this, getString(R.string.common_network_error))
        }
    }

    /**
     * Counts extra tabs: one for the default group when it is not fixed and the gift box was not
     * shown within a day, plus one each for collection and Recent. Example: not fixed, never
     * shown, both true gives 3.
     */
    private fun countVisibleTabs(hasCollection: Boolean, hasRecent: Boolean): Int {
        var count = 0
        if (!AppSettings2.isDefaultGroupFixed && !isGiftBoxShownToday())
            count++
        if (hasCollection)
            count++
        if (hasRecent) {
            count++
        }
        return count
    }

    /**
     * Treats appLinkCategory as a template id: finds it in the selected group (index 0 when not
     * found, IntRef's start value), makes sure the pager shows that group, and 200 ms later
     * smooth-scrolls there. Without a target it does nothing.
     */
    private fun scrollToPositionTemplate() {
        if (appLinkCategory == null) return
        val groupPos = selectedTabIndex
        val currentIndex = Ref.IntRef()
        groupPagerAdapter?.let {
            if (it.groups.isNotEmpty()) {
                if (groupPos < it.groups.size) {
                    val group = it.groups[groupPos]
                    val targetTemplate = group.resourceList
                    if (!targetTemplate.isNullOrEmpty()) {
                        group.resourceList!!.let { list ->
                            val find = list.find { template ->
                                return@find "${template.resId}" == appLinkCategory
                            }
                            if (find != null) {
                                currentIndex.element = group.resourceList!!.indexOf(find)
                            }
                        }
                    }
                }
            }
        }
        LogUtil.log(logTag, "groupIndex:$groupPos====，currentIndex:${currentIndex.element}======positionTemplate:$appLinkCategory")
        if (groupPagerAdapter == null || groupPos < 0 || groupPos >= groupPagerAdapter!!.groups.size
        ) {
            return
        }
        selectedTabIndex = groupPos
        val pager = bindingContainer.viewPager
        if (pager.currentItem != selectedTabIndex) {
            LogUtil.log(logTag, "mSelectedTabPosition:$selectedTabIndex========mpager:${pager.currentItem}")
            pager.setCurrentItem(selectedTabIndex)
            groupPagerAdapter?.selectTab(selectedTabIndex)
            updateTabStyles()
        }
        // The scroll runs 200 ms later, after the page change above.
        mHandler?.postDelayed({ scrollToTemplateRunnable(currentIndex) }, 200)
    }

    /**
     * When one of the first three groups is Recent, collects the Recent groups from the start of
     * the list up to the first other name and sets groupName Recent on all their items.
     */
    private fun labelRecentGroup() {
        val groups = groupPagerAdapter?.groups
        val hasRecent = groups?.take(3)?.any { it.groupName == "Recent" } == true
        if (hasRecent && groups != null) {
            val recentGroups = mutableListOf<TemplateGroup>()
            for (g in groups) {
                if (g.groupName == "Recent") {
                    recentGroups.add(g)
                } else break
            }
            recentGroups.forEach { g ->
                g.resourceList?.forEach { it.groupName = "Recent" }
            }
        }
    }

    /**
     * Reads the flags saved in GroupNewTagList under filesDir; empty or unparseable text gives an
     * empty list.
     */
    internal fun getBooleanFlags(): List<Boolean> {
        val path = filesDir.toString() + "/GroupNewTagList"
        val json = AssetUtils.readFileText(this, path)
        if (json.isNullOrEmpty()) {
            return mutableListOf()
        }
        return try {
            Gson().fromJson(json, GroupNewTagTypeToken().type)
        } catch (e: JsonParseException) {
            mutableListOf()
        }
    }

    /**
     * Shows the follow button when either follow flag is set, preferring the TikTok image and
     * action; adShown records the result.
     */
    private fun refreshHome() {
        val settings = AppSettings2
        val followTiktok = settings.shouldFollowTiktok()
        val followIns = settings.shouldFollowIns()
        val needShow = followTiktok || followIns
        adShown = needShow
        if (!needShow) return

        val iv = binding.ivFollow
        val tiktok = settings.shouldFollowTiktok()
        val ins = settings.shouldFollowIns()
        if (!tiktok && !ins) {
            adShown = false
            iv.visibility = View.GONE
            return
        } else {
            iv.visibility = View.VISIBLE
        }
        Glide.with(this).load(
            if (tiktok) GuideImageRes.tiktokFollow else GuideImageRes.instagramFollow
        ).into(iv)
        // The click handler uses the flags read above, not values read at click time.
        iv.setOnClickListener {
            when {
                tiktok -> onTiktokOrInstagramClick(true, it)
                ins -> onTiktokOrInstagramClick(false, it)
            }
        }
    }








    /**
     * Intent extras are read first, and the saved fragment state is dropped before super.onCreate
     * so fragments are not restored. Views, the tab listener and the pager come before the
     * observers, data loads after them, and a fresh start also waits for app link data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val openFromApp = intent.getStringExtra("open_from") ?: ""
        if (openFromApp == "splash") {
            // Splash launches log the home show time and reset the splash-finished state;
            // COMBINESHARE launches record entry 1.
            LaunchHelper.getInstance()?.logTime("home_show_time")
            LaunchHelper.setSplashFinished(false)
        } else if (openFromApp == "COMBINESHARE") {
            HomeActivityTracker.setEntry(1)
        }
        AiFaceHelper.bind(this)
        //先清理一下系统保存的fragment状态
        savedInstanceState?.remove("android:support:fragments")
        super.onCreate(savedInstanceState)
        binding = HomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindingTitle = binding.includeHomeTitle
        bindingContainer = binding.includeHomeContent

        ScreenUtils.init(applicationContext)
        TemplateSourceManager.getInstance().init(applicationContext)
        SplashCleaner.clean(applicationContext)

        FireBaseAction.getInstance().initFireBaseNotification(this, intent)
        initViews()
        addTabSelectionListener()
        initViewPager()
        setupObservers()
        loadData(savedInstanceState == null)
        // Clears Glide's memory cache once the main queue is idle; false makes it run once.
        Looper.myQueue().addIdleHandler {
            Glide.get(applicationContext).clearMemory()
            false
        }
        checkStoragePermission()
        binding.root.postDelayed({
            onEmptyHook()
        }, 10*1000)
    }

    /**
     * Removes every forever observer registered here, closes the ad dialog, clears tab data, and
     * releases the gift box and dialog queue; the bus keeps forever observers until removed, and
     * they would hold this activity.
     */
    override fun onDestroy() {
        if (isTaskRoot) {
            finishAfterTransition()
        }
        super.onDestroy()
        adContainer?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        faceFusionBackObserver?.let {
            LiveEventBus.get<String>("event_face_fusion_back_home").removeObserver(it)
        }
        filmoraDiversionObserver?.let {
            LiveEventBus.get<String>("home_list_to_filmora_diversion").removeObserver(it)
        }
        dislikeRefreshObserver?.let {
            LiveEventBus.get<String>("event_refresh_dislike").removeObserver(it)
        }
        recentRefreshObserver?.let {
            LiveEventBus.get<String>("event_refresh_recent").removeObserver(it)
        }
        LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID")
            .removeObserver(processEndObserver)
        TemplateListAdapter.cache.remove(1)
        resetTabData()

        GiftBoxStateHelper.getInstance().release()
        GiftBoxAdHelper.getInstance().release()
        PriorityDialogManager.getInstance().reset()
    }

    /**
     * A re-delivered intent updates the scroll target and open source, then tries the gift box
     * scene ad.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        appLinkCategory = intent?.getStringExtra("share_template_to_home_key")
        openFrom = intent?.getStringExtra("open_from")
        checkShowGiftBox()
    }

    /**
     * isLoading true defers dialogs; the first-entry gift box job is cancelled, Glide and the
     * adapter pause, refreshAdapter runs 500 ms later once after resetTabData, and the app bar
     * listener is removed.
     */
    override fun onPause() {
        super.onPause()
        ComponentAutoEffectJob.onPause()
        HomeActivityTracker.isActive = false
        HomeActivityTracker.setSceneStarted(false)
        isLoading = true
        noticeJob?.cancel()
        GlideRequestController.pauseGlideRequests(this)
        // groupPagerAdapter must exist here; initViewPager in onCreate creates it.
        groupPagerAdapter!!.onPause()
        if (needsRefresh) {
            needsRefresh = false
            bindingContainer.viewPager.postDelayed({ refreshAdapter() }, 500)
        }
        bindingContainer.appBarLayout.removeOnOffsetChangedListener(offsetChangedListener)
    }

    override fun onPostResume() {
        super.onPostResume()

        AnalyticsTracker.onEventWithParam("main_show", "domain", ServerRequestManager.getDomain())

        // With dialogs suppressed and not ad free, preloads ad "40" if it is not loaded.
        if (!AppSettings2.isAdFree(false) && dialogSuppressed) {
            if (!AdManager.isLoaded("40")) {
                AdManager.load("40", null)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(logTag, "return permissions result.")
        // Code 10 sets the user ids only when every permission was granted.
        if (requestCode == 10) {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                initFirebaseUserId()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the reference openSettings set.
        Const.homeActivity = null
        PerfTracker.stopTrace("gx-custom-aigc-perf")
        labelRecentGroup()
        if (ComponentAutoEffectJob.isEnabled()) {
            ComponentAutoEffectJob.attachTo(constraintLayout)
        }

        // checkShowGiftBox() runs only on first entry because && short-circuits. When it returns
        // true nothing else happens; otherwise control falls through to the dialogSuppressed
        // check.
        if (HomeActivityTracker.isFirstEnter() && checkShowGiftBox()) {
        } else if (dialogSuppressed) {
            // The gift box notice waits for the next idle moment and runs once.
            Looper.myQueue()
                .addIdleHandler { triggerGiftBoxNoticeDialog(); false }
        }
        if (HomeActivityTracker.isShowGuide()) {
            guideResumeCount += 1
            if (guideResumeCount == 2) {
                HomeActivityTracker.setShowGuide(false)
                bindingContainer.tabLayout.post {
                    selectCurrentTab2()
                }
            }
        }
        handleStartupState()
        // The LocalStore tab is rebuilt only when local templates changed; the flag is cleared
        // afterwards.
        if (TemplateManager.isLocalChanged()) {
            updateLocalStoreTab()
            TemplateManager.setLocalChanged(false)
        }
        // restoreTabPage resumes Glide and updates VIP state at the next idle moment, once.
        Looper.myQueue().addIdleHandler {
            restoreTabPage()
        }
        groupPagerAdapter!!.onResume()
        // From here checkAndShowDialog shows dialogs directly again.
        isLoading = false
        refreshHome()
        // With the check config on, network state is applied 1 s after resume, in lifecycleScope.
        if (BaseAppConfig.isCheckEnabled()) {
            lifecycleScope.launch {
                delay(1000)
                handleNetworkState()
            }
        }
        // VIP users lose the VIP entry and the floating gift box; exceptions from the check are
        // ignored.
        try {
            val isVip = VipManager.isVip(false)
            if (isVip) {
                bindingTitle.vipEntry.visibility = View.GONE
                setContentVisible(false)
            } else {
                bindingTitle.vipEntry.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }

        bindingContainer.appBarLayout.addOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * Routes a tapped template. A null getGroupEnName result stops it; face fusion, face driven
     * and live portrait categories open directly; local templates apply at once. Others go through
     * ResourceStateManager: offline shows an error, existing resources apply, and missing ones
     * start a download.
     */
    fun handleTemplateClick(templateItem: TemplateItem) {
        if (PathNameUtils.getGroupEnName(templateItem.groupName) == null) {
            LogUtil.w(logTag, "group En Name is null")
            return
        }
        if (templateItem.category == CategoryType.FACEFUSION.value
            || templateItem.category == Const.CATEGORY_MULTI_FACE_FUSION
            || templateItem.category == CategoryType.FACEDRIVEN
                .value || templateItem.category == CategoryType.FACEDRIVEN_ALG.value
            || templateItem.category == CategoryType.LIVEPORTRAIT.value
        ) {
            dismissLoadingDialog()
            openTemplate(templateItem)
            return
        }
        if (templateItem.isTemplateExist) {
            dismissLoadingDialog()
        }
        if (templateItem.isLocalTemplate) {
            applyTemplate(templateItem)
        } else {
            ResourceStateManager.getInstance()
                .checkResource(templateItem, applicationContext) {
                if (!NetworkUtils.isNetworkConnected(applicationContext)) {
                    ToastUtil.show(applicationContext, getString(R.string.network_error))
                    return@checkResource
                }
                if (templateItem.isTemplateExist) {
                    LogUtil.d(logTag, "素材已存在本地," + templateItem.layerPath)
                    applyTemplate(templateItem)
                } else {
                    LogUtil.d(logTag, "素材不存在本地," + templateItem.layerPath)
                    // Download order: reset the once-guard, remember the template, re-register the
                    // success observer, prepare and show the dialog, start progress at step 0,
                    // then request the resource.
                    hasReceived = false
                    loadingTemplate = templateItem
                    downloadObserver?.let {
                        LiveEventBus.get("success_id", String::class.java).removeObserver(it)
                    }
                    registerLoadSuccessObserver()
                    setupLoadingDialog()
                    showLoadingDialog()
                    progressStep = 0
                    mHandler?.post(layoutRunnable)
                    ResourceStateManager.getInstance().loadResource(templateItem, applicationContext)
                }
            }
        }
    }

    /**
     * Acts only when visibility really changes. Showing is refused for VIP users, lifts the views
     * by titleBarHeight after animateTopIn (cachedFlag true), animates only when there are videos,
     * and wires the click handlers. Hiding stops the animation and releases GiftBoxAdHelper.
     */
    fun setContentVisible(visible: Boolean) {
        val b = binding

        if (visible && b.giftBoxContainer.visibility == View.GONE) {
            val isVip = VipManager.isVip(false)
            if (isVip) {
                return
            }

            b.giftBoxContainer.visibility = View.VISIBLE
            if (cachedFlag == true) {
                b.giftBoxBackground.translationY = -titleBarHeight
                b.giftBoxView.translationY = -titleBarHeight
                b.closeView.translationY = -titleBarHeight
            } else {
                b.giftBoxBackground.translationY = 0f
                b.giftBoxView.translationY = 0f
                b.closeView.translationY = 0f
            }

            if (VideoPathUtils.getVideoCount(this) > 0) {
                b.giftBoxView.startAnim()
            }

            b.giftBoxBackground.visibility = View.VISIBLE
            b.giftBoxView.setOnClickListener { onGiftBoxClicked(it) }
            b.closeView.setOnClickListener {
                onCloseClicked(it)
            }
        } else if (!visible && b.giftBoxContainer.visibility == View.VISIBLE) {
            if (VideoPathUtils.getVideoCount(this) > 0) {
                b.giftBoxView.stopAnim()
            }
            b.giftBoxBackground.visibility = View.GONE
            b.giftBoxContainer.visibility = View.GONE
            GiftBoxAdHelper.getInstance().release()
        }
    }

    override fun getRoutePath(): String {
        return "/home/main"
    }









    /**
     * offset is 0 when expanded and -range when collapsed, so absOffset equals range only when
     * fully expanded. Example: range 300 and offset -120 give 180, reported as not expanded.
     */
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        val range = appBarLayout.totalScrollRange
        val absOffset = range - kotlin.math.abs(offset)
        if (absOffset == range) {
            bindingContainer.refreshLayout.setAppBarisExpand(true)
        } else {
            bindingContainer.refreshLayout.setAppBarisExpand(false)
        }
        appBarOffset = absOffset
    }

    /**
     * On success stops progress updates; a showing dialog is filled to 100 and HideLoadingRunnable
     * opens the template 50 ms later, else the selected template is applied at once. false does
     * nothing.
     */
    private fun onLoadingResult(success: Boolean) {
        if (success) {
            mHandler!!.removeCallbacks(dismissRunnable)
            mHandler?.removeCallbacks(layoutRunnable)
            if (dialog!!.isShowing) {
                dialog!!.stopProgress()
                dialog!!.setProgress(100, 0L)
                mHandler?.postDelayed(HideLoadingRunnable(this), 50L)
            } else {
                selectedTemplate2?.let { applyTemplate(it) }
            }
        }
    }



    /**
     * Updates VIP state for the selected tab; returning false removes the idle handler.
     */
    private fun restoreTabPage(): Boolean {
        GlideRequestController.resumeGlideRequests(this)

        val groups = groupPagerAdapter
        groups!!.updateVipState(selectedTabIndex)
        return false
    }

    private fun selectCurrentTab2() {
        val tabCategoryIndex: Int = selectedTabIndex

        val tab = bindingContainer.tabLayout.getTabAt(tabCategoryIndex)
        tab?.select()
    }

    internal fun computeTabIndex(
        shouldAddCollectionTab: Boolean,
        shouldAddRecentTab: Boolean
    ): Int {
        return countVisibleTabs(shouldAddCollectionTab, shouldAddRecentTab)
    }


    fun getDownloadObserver(): Observer<String>? {
        return downloadObserver
    }

    fun getSelectedTemplate(): TemplateItem? {
        return selectedTemplate2
    }

    val progressView: LoadingDialog?
        get() = dialog


    fun getPageIndex(): Int {
        return pageIndex
    }

    fun getTabNames(): List<String> {
        return tabNames
    }

    fun getRefreshRunnable(): Runnable {
        return dismissRunnable
    }

    /**
     * Finds the selected page's RecyclerView and smooth-scrolls when the index falls inside either
     * adapter's items, then clears the target; a missing view or adapter returns first and keeps
     * it.
     */
    private fun scrollToTemplateRunnable(currentIndex: Ref.IntRef) {
        val pagerAdapter = groupPagerAdapter!!
        val rv = pagerAdapter.findRecyclerView(selectedTabIndex) ?: return
        // 获取当前应该展示滚动到的位置模板
        val adapter = rv.adapter ?: return
        when (adapter) {
            is TemplateListAdapter -> {
                if (adapter.items.isNotEmpty()) {
                    if (currentIndex.element >= 0 && currentIndex.element < adapter.items.size) {
                        rv.smoothScrollToPosition(currentIndex.element)
                    }
                }
            }

            is TemplateListAdapterVideo -> {
                if (adapter.items.isNotEmpty()) {
                    if (currentIndex.element >= 0 && currentIndex.element < adapter.items.size) {
                        rv.smoothScrollToPosition(currentIndex.element)
                    }
                }
            }
        }
        appLinkCategory = null
    }

    /**
     * The TikTok branch tries the SNS link first and falls back to the web link; each branch saves
     * its followed flag only when a link opened.
     */
    private fun onTiktokOrInstagramClick(isTiktok: Boolean, it:View) {
        val settings = AppSettings2
        if (isTiktok) {
            AnalyticsTracker.onEvent("main_tiktok_click")
            val link = settings.tiktokSns
            val url = settings.tiktokLink
            val ok = if (!link.isNullOrEmpty()) {
                val openApp = IntentUtils.openLink(this, link)
                openApp || IntentUtils.openLink(this, url!!)
            } else {
                IntentUtils.openLink(this, url!!)
            }
            if (ok) {
                settings.saveTiktokFollowed()
            }
        } else {
            AnalyticsTracker.onEvent("main_Instagram_click")
            val igURL = settings.insLink!!
            val open = IntentUtils.openInstagram(this, igURL)
            if (open) {
                settings.saveInsFollowed()
            }
        }
    }


    private fun isGiftBoxShowing() = binding.giftBoxContainer.visibility == View.VISIBLE

    private fun isGiftBoxDisabled() = AppSettings2.isVipOrDebug(false)

    private fun hideGiftBoxDialogs() {
        fullGiftBoxDialog?.dismiss()
        stayGiftBoxDialog?.dismiss()
        giftBoxDialog?.dismiss()
    }

    private fun onFullGiftBoxClosed() {
        fullGiftBoxDialog?.dismiss()
        // Closing the box without the reward offers it once more.
        if (!isRewardEarned && !isActivityDestroyed) {
            stayGiftBoxDialog = GiftBoxStayDialog(this, stayGiftBoxCallback).also { it.show() }
        }
    }

    private fun showRewardAd() {
        AdManager.showReward("4", rewardAdListener)
    }

    /**
     * A new helper is built each time with TemplateManager's new templates; picks go through
     * giftBoxRewardListener.
     */
    private fun showRewardTemplates() {
        giftBoxHelper = GiftBoxHelper(this, TemplateManager.getNewTemplates(), giftBoxRewardListener)
        giftBoxHelper?.show()
    }

    /**
     * Called from the first idle handler in setupObservers.
     */
    private fun initDeferredLoads() {
        registerFilmoraDiversion()
        registerLoadSuccessObserver()
        requestVersion()
    }

    internal fun refreshBannerState() {
        bindingContainer.bannerView.refresh()
    }

    /**
     * Stops loading; with true, shows the error view if the group list is empty.
     */
    private fun setNoNetworkState(noNetwork: Boolean) {
        setLoadingState(false)
        showGroupContent(noNetwork)
    }

    /**
     * Launches DistinctNewTab.kt's distinctNewTab in lifecycleScope; callback runs after the flags
     * are built.
     */
    private fun runWithCallback(callback: () -> Unit) {
        lifecycleScope.launch { distinctNewTab(this@HomeActivity, callback) }
    }

    /**
     * allGroups is copied only after the tabs and adapter are refreshed, so it holds the previous
     * groups until then and the next comparison uses this load.
     */
    internal fun applyTemplateGroups(groups: List<TemplateGroup>) {
        templateGroups = CopyOnWriteArrayList(groups)
        updateTabs(groups)
        groupPagerAdapter?.notifyDataSetChanged()
        allGroups = ArrayList(groups)
    }

    /**
     * Removes the tip view added by addEmptyView, if present.
     */
    internal fun hideFaceFusionBackButton() {
        findViewById<View>(GuideIds.emptyViewId)?.let { constraintLayout.removeView(it) }
    }

    companion object {
        /**
         * Matches the 101 branch in onActivityResult, which compares the literal.
         */
        private const val REQ_NETWORK_SETTINGS = 101
    }
}
