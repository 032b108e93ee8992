package com.cydelor.home.main

import app.analytics.AnalyticsTracker
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.UpdateInformation
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.PriorityDialogManager
import com.cydelor.base.engine.ViewExtKt
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.common.utils.PermissionUtils
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.home.GuideIds
import com.cydelor.home.HomeStrings
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.home.main.giftbox.GiftBoxHelper
import databinding.HomeBinding
import databinding.HomeContainerBinding
import databinding.HomeTitleBinding
import ip.IpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.AudioPickListener
import network.NetworkChecker
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.util.concurrent.CopyOnWriteArrayList

class HomeActivity : BaseEditActivity(), AudioPickListener {
    private var selectedTabIndex = 0
    private var selectedTemplateItem: TemplateItem? = null
    private var titleBarHeight = 0f
    private var giftBoxHelper: GiftBoxHelper? = null
    private var homeHelper: HomeHelper? = null
    private var pendingTemplateItem: TemplateItem? = null
    private var homeEventObserver: Observer<String>? = null
    private var pendingRefresh = false
    private var lastPosition = 0
    private var appLinkCategory: String? = null
    private var pendingCategory: String? = null
    private lateinit var binding: HomeBinding
    private lateinit var bindingTitle: HomeTitleBinding
    private lateinit var bindingContainer: HomeContainerBinding
    private var hasInitialized = false
    private var dialogShowing = false
    private var scrollOffset = 0
    private var pendingRunnable: Runnable? = null
    private var delayedRunnable: Runnable? = null
    private var groupPagerAdapter: GroupPagerAdapter? = null
    override val logTag: String = ""
    private var groupList = CopyOnWriteArrayList<TemplateGroup>()
    private var displayGroups: List<TemplateGroup>? = null
    private var pendingState: Boolean? = null
    private var tabsReady = false
    private var homeCallback: HomeCallback? = null
    private val refreshRunnable: Runnable = Runnable { }

    private fun requestServerDataInternal(refresh: Boolean = false) {
        val settings = AppSettings2
        // The update flag is cleared only when a non-empty country code is available, so a missing
        // code is retried on the next request.
        if (settings.shouldUpdateCountryCode()) {
            val countryCode = CountryCodeManager.get(this)?.countryCode
            if (countryCode.isNullOrEmpty()) {
                Log.d("RequestTemplate", "countryCode is null")
            } else {
                settings.clearCountryCodeUpdate()
            }
        }
        val templateSourceManager = TemplateSourceManager.getInstance()
        templateSourceManager.requestTemplateGroupList(applicationContext,
            { _ ->
                AnalyticsTracker.onEventWithParam(
                    "network_error_show",
                    "function",
                    "home"
                )
                // The error event is recorded before this check, so it is logged even when the
                // activity is already gone. Views are touched only while the activity is alive.
                if (isActivityGone()) {
                    return@requestTemplateGroupList
                }
                applyNoNetworkState(true)
            }, { templateGroups, _ ->
                if (isActivityGone()) {
                    return@requestTemplateGroupList
                }
                // The first-open flag is cleared only when a result arrives while the activity is
                // visible.
                if (isVisible()) {
                    AppSettings2.setFirstOpenTimeLocalizedCoding(false)
                }
                // A null or empty group list is handled like a network failure: the no-network
                // state is shown and the same error event is sent.
                if (!templateGroups.isNullOrEmpty()) {
                    groupList.clear()
                    // groupList excludes groupType 121, but the callback receives the unfiltered
                    // templateGroups.
                    groupList.addAll(templateGroups.filter { it.groupType != 121 })
                    runWithCallback(RequestServerDataCallback(this, templateGroups, refresh))
                    bindingContainer.bannerView?.refresh()
                } else {
                    applyNoNetworkState(true)
                    AnalyticsTracker.onEventWithParam(
                        "network_error_show",
                        "function",
                        "home"
                    )
                }
            })
    }

    private fun onFaceFusionBackHome(result: String) {
        addEmptyView()
        lifecycleScope.launch {
            initListenerCoroutine()
        }
    }

    /**
     * saveNewTabState runs on the IO dispatcher, off the main thread. The job belongs to
     * lifecycleScope and is cancelled when the activity is destroyed.
     */
    internal fun saveNewTab() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                saveNewTabState()
            }
        }
    }


    private fun addTabSelectionListener() {
        bindingContainer.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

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

    private fun requestVersion() {
        // When offline this returns without calling dispatchTabAction at all.
        if (!NetworkChecker.isAvailable(applicationContext)) return
        lifecycleScope.launch {
            val information = ServerRequestManager.getInstance2().requestVersion(this@HomeActivity)
            val versionCode: UpdateInformation? = information
            // A null result still dispatches the default tab action, so the flow continues without
            // version info.
            if (versionCode == null) {
                dispatchTabAction()
                return@launch
            }
            // A server version no newer than the installed one resets the reject count to 0.
            // Otherwise each launch decrements the count, and the upgrade action is dispatched
            // only once it reaches 0. For example, a count of 2 gives no prompt, then no prompt,
            // then the prompt on the third launch.
            if (versionCode.versionCode <= ViewExtKt.getVersionCode(this@HomeActivity)) {
                AppSettings2.setRejectUpgradeCount(0)
            } else {
                val settings = AppSettings2
                var i = settings.getRejectUpgradeCount()
                if (i <= 0) {
                    dispatchTabAction(1, 3, versionCode.text)
                    return@launch
                }
                settings.setRejectUpgradeCount(--i)
            }
            dispatchTabAction()
        }
    }

    private fun checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //低于8.0直接检查是否有权限
            val granted: Boolean = PermissionUtils.hasStoragePermission(this)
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
        // The status bar keeps its layout height when the notch height equals the default. It is
        // overridden when the two differ or no default is set.
        if (statusDefault == null || defaultStatus != statusDefault) {
            binding.statusBar.layoutParams.height = getStatusBarHeightNotch()
        }
        // 54 dp converted to pixels for the current density.
        titleBarHeight = ThreadUtils.dpToPx(this, 54f).toFloat()
        val titleBar = findViewById<View>(GuideIds.titleBar)
        if (BaseAppConfig.isNewHomeStyle()) {
            titleBar.background = null
        }
        (titleBar.layoutParams as ConstraintLayout.LayoutParams).k = GuideIds.titleAnchor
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
        binding.statusBar.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed on the first layout pass, so the pending dialog is
                // requested only once.
                binding.statusBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                PriorityDialogManager.getInstance().showPendingDialog(
                    this@HomeActivity
                ) {
                    // Show the language dialog when a language config with entries is stored
                    val settings = AppSettings2
                    val languageJson = settings.getLanguageConfig("")
                    if (settings.isLanguageConfigEnabled() && !TextUtils.isEmpty(languageJson)) {
                        val config: LanguageConfig = Gson().fromJson(languageJson, LanguageConfig::class.java)
                        // The dialog needs both a stored JSON string and a non-empty lg list.
                        if (config.lg != null) {
                            if (!config.lg!!.isEmpty()) {
                                showLanguageDialog(languageJson)
                            }
                        }
                    }
                }
            }
        })
        IpUtils.update(this, CountryCodeManager.getCountryCodeUpdateDate())
        // Null when the activity was started without this extra.
        appLinkCategory = intent.getStringExtra("share_template_to_home_key")
    }

    private fun onRefreshClick(view: View) {
        // Clicks rejected by isValidClick are ignored.
        if (DoubleClickUtils.isValidClick()) {
            AnalyticsTracker.onEvent("main_top_click")
            groupPagerAdapter?.scrollToTop(selectedTabIndex)
        }
    }

    private fun onTitleClick(view: View) {
        if (DoubleClickUtils.isValidClick()) {
            openSettings()
        }
    }

    private fun onSubscribeClick(view: View) {
        if (DoubleClickUtils.isValidClick()) {
            val postcard = ArouterHelper.get().build("/other/subscribe").withString("open_from", "homepage")
            ActivityRouter.navigate(postcard, this)
        }
    }

    private fun onSearchClick(view: View) {
        if (BaseAppConfig.isNewHomeStyle()) {
            val postcard = ArouterHelper.get().build("/home/search")
            ActivityRouter.navigate(postcard, this)
            AnalyticsTracker.onEvent("home_search_click")
        } else {
            // In the old home style this button opens my story and is tracked as the "purchase"
            // button.
            onOpenMyStory()
            val postcard = ArouterHelper.get().build("/other/mystory").withString("open_from", "main")
            ActivityRouter.navigate(postcard, this)
            trackButtonClick("purchase")
        }
    }

    private fun onRetryClick(view: View) {
        // When offline, the error view stays and only a toast is shown. Otherwise the error view
        // is hidden and loading is shown before the request starts.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(HomeStrings.noNetworkTip))
            return
        }
        showErrorView(false)
        setLoadingState(true)
        requestServerData()
    }

    private fun refreshTabs() {
        // Returns without doing anything when no tab exists at the selected index, e.g. before
        // tabs are built.
        val tab: TabLayout.Tab = bindingContainer.tabLayout.getTabAt(selectedTabIndex) ?: return
        setTabSelected(tab, selectedTabIndex)
        // The tab is selected again after 100 ms. The parent check skips it if the tab was removed
        // from the layout in the meantime.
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

    companion object
}
