package com.cydelor.home.main

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.LaunchHelper
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.bean.CategoryType
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.PriorityDialogManager
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.manager.ResourceStateManager
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.manager.VipManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.PerfTracker
import com.cydelor.base.util.GlideRequestController
import com.cydelor.base.view.AdDialog
import com.cydelor.base.view.aiface.AiFaceHelper
import com.cydelor.common.push.pushCore.FireBaseAction
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.common.utils.PathNameUtils
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.home.R
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.home.main.giftbox.GiftBoxDialog
import com.cydelor.home.main.giftbox.GiftBoxDialog2
import com.cydelor.home.main.giftbox.GiftBoxPreloader
import com.cydelor.home.main.giftbox.GiftBoxSceneTracker
import com.cydelor.home.main.observeprogressbg.AiFaceProgressObserver
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import video.VideoPathUtils
import listener.AudioPickListener
import splash.SplashCleaner
import com.cydelor.common.utils.ToastUtils as ToastUtil
import app.analytics.AnalyticsTracker
import ads.AdManager
import databinding.HomeBinding
import databinding.IncludeHomeContentBinding
import databinding.IncludeHomeTitleBinding

class HomeActivity : BaseEditActivity(), AudioPickListener {


    val logTag: String = javaClass.simpleName

    private lateinit var binding: HomeBinding
    private lateinit var bindingTitle: IncludeHomeTitleBinding
    private lateinit var bindingContainer: IncludeHomeContentBinding
    private var appLinkCategory: String? = null
    private var appLinkResId: String? = null
    private var openFrom: String? = null
    private var groupName: String? = null
    private var isAiFaceDownloading = false
    private var needsRefresh = false
    private var selectedTemplate2: TemplateItem? = null
    private var dialogSuppressed = false
    var adDisplayed = false
        private set
    private var cachedFlag: Boolean? = null
    private var adContainer: AdDialog? = null
    var isFaceDrivenEnabled = false
        private set

    private var groupPagerAdapter: GroupPagerAdapter? = null
    private var downloadObserver: Observer<String>? = null
    private var aiFaceProgressObserver: AiFaceProgressObserver? = null
    private var recentRefreshObserver: Observer<String>? = null
    private var faceFusionBackObserver: Observer<String>? = null
    private var filmoraDiversionObserver: Observer<String>? = null
    private var dislikeRefreshObserver: Observer<String>? = null
    private var titleBarHeight = 0f
    private var isLoading = false
    private var selectedTabIndex = 0
    private var noticeJob: Job? = null
    private var pendingBannerType = 0
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    private var giftBoxDialog: GiftBoxDialog? = null
    private var giftBoxDialog2: GiftBoxDialog2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra becomes "", so neither branch runs.
        val openFromApp = intent.getStringExtra("open_from") ?: ""
        if (openFromApp == "splash") {
            LaunchHelper.getInstance()?.logTime("home_show_time")
            LaunchHelper.setSplashFinished(false)
        } else if (openFromApp == "COMBINESHARE") {
            HomeActivityTracker.setEntry(1)
        }
        AiFaceHelper.bind(this)
        //先清理一下系统保存的fragment状态
        savedInstanceState?.remove("android:support:fragments")
        // super.onCreate reads savedInstanceState, so the fragment-state key must be removed
        // before this call or the saved fragments would still be restored.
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
        // This is true only on a fresh launch and false when the activity is recreated from saved
        // state.
        loadData(savedInstanceState == null)
        // The lambda's Boolean result decides whether the idle handler stays registered: true
        // keeps it for later idle periods, false runs it once.
        Looper.myQueue().addIdleHandler {
            clearCacheIfNeeded()
        }
        checkStoragePermission()
        // The delay is 10*1000 = 10 000 ms, i.e. 10 s after creation.
        binding.root.postDelayed({
            doNothing()
        }, 10*1000)
    }

    override fun onDestroy() {
        if (isTaskRoot) {
            finishAfterTransition()
        }
        super.onDestroy()
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        adContainer?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // Each removal must use the same event key the observer was registered under. A null
        // observer means it was never registered.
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
        TemplateListAdapter.getCache().remove(1)
        resetTabData()
        startBannerScroll()

        GiftBoxPreloader.getInstance().release()
        GiftBoxSceneTracker.getInstance().clear()
        PriorityDialogManager.getInstance().reset()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        appLinkCategory = intent?.getStringExtra("share_template_to_home_key")
        openFrom = intent?.getStringExtra("open_from")
        resolveVipStatus()
    }

    override fun onPause() {
        super.onPause()
        ComponentAutoEffectJob.onPause()
        HomeActivityTracker.isActive = false
        HomeActivityTracker.setSceneStarted(false)
        isLoading = true
        noticeJob?.cancel()
        GlideRequestController.pauseGlideRequests(this)
        groupPagerAdapter!!.onPause()
        if (needsRefresh) {
            // The flag is cleared before posting, so one request triggers one refresh 500 ms
            // later.
            needsRefresh = false
            bindingContainer.viewPager.postDelayed({ refreshAdapter() }, 500)
        }
        // This pairs with the add at the end of onResume, so the offset listener is attached only
        // while resumed.
        bindingContainer.appBarLayout.removeOnOffsetChangedListener(offsetChangedListener)
    }

    override fun onPostResume() {
        super.onPostResume()

        AnalyticsTracker.onEvent("main_show", "domain", ServerRequestManager.getDomain())

        // Ad "40" is preloaded only for users without ad-free status while dialogs are suppressed,
        // and only if it is not already loaded.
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
        if (requestCode == 10) {
            // An empty result means the request was interrupted and counts as denied. Every
            // requested permission must be granted.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                initFirebaseUserId()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Const.homeActivity = null
        PerfTracker.stopTrace("gx-custom-aigc-perf")
        labelRecentGroup()
        if (ComponentAutoEffectJob.isEnabled()) {
            ComponentAutoEffectJob.attachTo(getConstraintLayout())
        }

        // resolveVipStatus() runs only on first entry because && short-circuits. When it returns
        // true nothing else happens; otherwise control falls through to the dialogSuppressed
        // check.
        if (HomeActivityTracker.isFirstEnter() && resolveVipStatus()) {
        } else if (dialogSuppressed) {
            Looper.myQueue()
                .addIdleHandler { handleDelayedBack() }
        }
        if (HomeActivityTracker.isShowGuide()) {
            // Counts resumes while the guide flag is set. Only the second one clears the flag and
            // selects the tab, posted so the tab layout is measured first.
            pendingBannerType += 1
            if (pendingBannerType == 2) {
                HomeActivityTracker.setShowGuide(false)
                bindingContainer.tabLayout.post {
                    selectCurrentTab2()
                }
            }
        }
        handleStartupState()
        if (TemplateManager.isLocalChanged()) {
            updateLocalStoreTab()
            TemplateManager.setLocalChanged(false)
        }
        Looper.myQueue().addIdleHandler {
            restoreTabPage()
        }
        // This relies on initViewPager() having set the adapter in onCreate; !! throws otherwise.
        groupPagerAdapter!!.onResume()
        isLoading = false
        refreshHome()
        if (BaseAppConfig.isCheckEnabled()) {
            // lifecycleScope cancels this on destroy, but not on pause, so the 1000 ms delay can
            // finish after the screen is paused.
            lifecycleScope.launch {
                delay(1000)
                handleNetworkState()
            }
        }
        // Any exception from the VIP check is caught, leaving vipEntry's visibility as it was.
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

    fun handleTemplateClick(templateItem: TemplateItem) {
        if (PathNameUtils.getGroupEnName(templateItem.groupName) == null) {
            LogUtil.w(logTag, "group En Name is null")
            return
        }
        // These categories open directly, without the local-path check and resource download
        // below.
        if (templateItem.category == CategoryType.FACEFUSION.value
            || templateItem.category == 105
            || templateItem.category == CategoryType.FACEDRIVEN
                .value || templateItem.category == CategoryType.FACEDRIVEN_ALG.value
            || templateItem.category == CategoryType.LIVEPORTRAIT.value
        ) {
            dismissLoadingDialog()
            openTemplate(templateItem)
            return
        }
        if (!templateItem.ensureLocalPath(this)) return
        if (templateItem.isTemplateExist) {
            dismissLoadingDialog()
        }
        if (templateItem.isLocalTemplate) {
            applyTemplate(templateItem)
        } else {
            // For remote templates the network is checked first. A resource already on disk is
            // selected at once; otherwise the loading dialog is shown and the download starts.
            ResourceStateManager.getInstance()
                .checkResource(templateItem, applicationContext) {
                if (!NetworkUtils.isNetworkConnected(applicationContext)) {
                    ToastUtil.show(applicationContext, getString(R.string.network_error))
                    return@checkResource
                }
                if (templateItem.isTemplateExist) {
                    LogUtil.d(logTag, "素材已存在本地," + templateItem.layerPath)
                    selectTemplate(templateItem)
                } else {
                    LogUtil.d(logTag, "素材不存在本地," + templateItem.layerPath)
                    setResumed(false)
                    setupLoadingDialog()
                    showLoadingDialog()
                    setVisibleTabCount(0)
                    mHandler?.post(pageRotator)
                    ResourceStateManager.getInstance().loadResource(templateItem, applicationContext)
                }
            }
        }
    }

    /**
     * This acts only on a real change: showing when the container is GONE, hiding when it is
     * VISIBLE. Repeated calls with the same value do nothing.
     */
    fun setContentVisible(visible: Boolean) {
        val b = binding

        if (visible && b.giftBoxContainer.visibility == View.GONE) {
            val isVip = VipManager.isVip(false)
            // VIP users never get the gift box, even when visible is true.
            if (isVip) {
                return
            }

            b.giftBoxContainer.visibility = View.VISIBLE
            // The views shift up by titleBarHeight only when cachedFlag is true. Null or false
            // leaves them at 0.
            if (cachedFlag == true) {
                b.giftBoxBackground.translationY = -titleBarHeight
                b.giftBoxView.translationY = -titleBarHeight
                b.closeView.translationY = -titleBarHeight
            } else {
                b.giftBoxBackground.translationY = 0f
                b.giftBoxView.translationY = 0f
                b.closeView.translationY = 0f
            }

            // The animation starts only when at least one video exists, and the hide path stops it
            // under the same condition.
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
            GiftBoxSceneTracker.getInstance().clear()
        }
    }

    override fun getRoutePath(): String {
        return "/home/main"
    }

    companion object {





    }






}
