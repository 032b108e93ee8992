package com.cydelor.home.main

import android.os.Build
import android.view.View
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.android.library.common.billinglib.Billing
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.dialog.PriorityDialogManager
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.PromotionUtil
import com.cydelor.base.view.LoadingDialog
import com.cydelor.base.view.banner.BannerDataManager
import com.cydelor.base.view.banner.BannerDialog
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DeviceIdUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils as NetUtils
import com.cydelor.home.R
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.home.main.giftbox.GiftBoxDialog
import com.cydelor.home.main.giftbox.GiftBoxManager
import com.cydelor.home.main.giftbox.GiftBoxNoticeDialog
import com.cydelor.home.main.giftbox.GiftBoxSceneManager
import com.cydelor.home.main.view.NoticeDialogUtil
import com.cydelor.mediabridgelib.util.CommonUtil
import ads.AdManager
import app.analytics.AnalyticsTracker
import callback.TemplateDataChangeListener
import databinding.ActivityHomeBinding
import databinding.LayoutHomeContainerBinding
import deeplink.DeepLinkHelper
import device.DeviceCheck
import video.VideoPathUtils
import template.TemplateOpener

class HomeActivity : BaseEditActivity(), TemplateDataChangeListener {
    private lateinit var binding: ActivityHomeBinding
    private lateinit var bindingContainer: LayoutHomeContainerBinding
    private var groupPagerAdapter: GroupPagerAdapter? = null
    private var isLoading: Boolean = false
    private var selectedTabIndex: Int = 0
    private var appBarOffset = 0
    private val tabNames: MutableList<String> = ArrayList()
    private var dialog: LoadingDialog? = null
    private var selectedTemplate2: TemplateItem? = null
    private var appLinkResId: String? = null
    private var appLinkCategory: String? = null
    private var adDisplayed: Boolean = false
    private var pendingBannerType: Int = 0
    private var giftBoxDialog: GiftBoxDialog? = null
    private var giftBoxShowListener: GiftBoxShowListener? = null
    private var giftBoxDismissListener: GiftBoxDismissListener? = null
    private var giftBoxDialogListener: GiftBoxDialogListener? = null
    private var noticeDialogListener: NoticeDialogListener? = null
    private var downloadObserver: Observer<String>? = null
    private val layoutRunnable: Runnable = Runnable {}
    private val dismissRunnable: Runnable = Runnable {}
    private var noticeDialog: GiftBoxNoticeDialog? = null
    private var giftBoxSceneListener: SceneCloseListener? = null
    private var giftBoxSceneCloseListener: AdInterstitialCallback? = null

    private fun initFirebaseUserId() {
        val userId = DeviceIdUtils.getDeviceId(AppContextHolder.getContext())
        Billing.getInstance().setFirebaseId(userId)
        AppSettings.getInstance().setUserId(userId)
        // The Firebase calls are in a try so that a failure there does not stop startup; billing
        // and settings already have the id.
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
        groupPagerAdapter = GroupPagerAdapter(object : GroupPagerAdapter.GroupPagerListener {
            override fun isFirstRun(): Boolean {
                return this@HomeActivity.isFirstRun()
            }
        }, false, { groupPosition, itemPosition, item ->
            if (groupPosition >= 0 && groupPosition < groupPagerAdapter?.groups!!.size) {
                // The open action is stored so the ad listener can run it after ad "13" closes.
                pendingCallback = OpenDetailRunnable(this, item, groupPosition, itemPosition)
                AnalyticsTracker.trackEvent("ad_template_preview_int_position")
                if ("Recent" == groupPagerAdapter!!.groups[groupPosition].groupName) {
                    AnalyticsTracker.trackEvent("main_recent_click")
                }
                if (!AppSettings2.isVipOrDebug(false) && AdManager.isEnabled("13")) {
                    if (AdManager.isReady("13")) {
                        AdManager.showAd("13", templateAdListener)
                    } else {
                        pendingCallback?.run()
                        if (!AdManager.isLoading("13")) {
                            AdManager.loadAd("13", null)
                        }
                    }
                } else {
                    pendingCallback?.run()
                }
            }
        }, { withCallback ->
            if (!withCallback) showTopBanner() else loadAppOpenAds()
        })
        groupPagerAdapter!!.selectTab(selectedTabIndex)
        bindingContainer.viewPager.let {
            // The limit is 1 only above API 23, on a device that is not low end and whose video
            // level is not 0. Otherwise it is -1, which is ViewPager2's default and creates no
            // extra offscreen pages.
            val limit = if (Build.VERSION.SDK_INT > 23 && !DeviceCheck.isLowEnd()
                && VideoPathUtils.getLevel(AppContextHolder.getContext().applicationContext) != 0
            ) 1 else -1
            it.offscreenPageLimit = limit
            it.adapter = groupPagerAdapter
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    LogUtil.debug(tag, "onPageScrollStateChanged: " + state)
                    scrollListIfIdle()
                }

                override fun onPageSelected(position: Int) {
                    LogUtil.debug(tag, "onPageSelected: $position")
                    (it.adapter as GroupPagerAdapter).judgeIdleTopGroupChoose(position)
                    selectedTabIndex = position
                    // selectTab is called only when the adapter's selection differs, so a page
                    // change caused by a tab click does not select it twice.
                    if (groupPagerAdapter!!.selectedPosition != selectedTabIndex) {
                        groupPagerAdapter!!.selectTab(selectedTabIndex)
                    }
                    // While the activity is gone and the first group is "LocalStore", the
                    // templates are marked not loaded and the tab strip is left unsynced.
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
            // This is set after the callback is registered, so a page change made here goes
            // through onPageSelected.
            it.currentItem = selectedTabIndex
        }
    }

    private fun initGiftBox() {
        if (AppSettings2.isVipOrDebug(false)) {
            return
        }
        hideProgressDialog()
        GiftBoxManager.getInstance().show(this, "home_gift_rv", giftBoxDismissListener, giftBoxShowListener)
        setGiftBoxVisible(true)
    }

    private fun isGiftBoxShownToday(): Boolean {
        val gPTime = AppSettings2.getGiftBoxShowTime(-1L)
        // The window is 24 * 60 * 60 * 1000 = 86,400,000 ms. With the default of -1 the difference
        // is about the current epoch time, so a box that was never shown counts as not shown
        // today.
        return System.currentTimeMillis() - gPTime < 24 * 60 * 60 * 1000L
    }

    private fun showGiftBoxForScene(sceneCode: String): Boolean {
        if (AppSettings2.isVipOrDebug(false)) {
            return false
        }
        return GiftBoxSceneManager.getInstance().show(this, giftBoxSceneCloseListener, giftBoxSceneListener, sceneCode)
    }
    /**
     * 显示礼物盒弹框
     */
    fun showGiftBoxNotice() {
        if (AppSettings2.isVipOrDebug(false)) {
            return
        }
        // If the ad has not been shown and "4" is ready, the notice is shown. Otherwise only the
        // progress dialog is hidden, and once the ad has been shown that happens only while the
        // gift box group is not GONE.
        if (!adDisplayed) {
            if (AdManager.isReady("4")) {
                LogUtil.debug("showGiftBoxNoticeDialog", "1")
                showHomeNotice()
            } else {
                LogUtil.debug("showGiftBoxNoticeDialog", "2")
                hideProgressDialog()
            }
        } else {
            LogUtil.debug("showGiftBoxNoticeDialog", "3")
            if (binding.groupGiftBox.visibility != View.GONE) {
                hideProgressDialog()
            }
        }
    }

    private fun openTemplate(templateItem: TemplateItem) {
        // Callbacks and loading are stopped before opening, so none of them fire once the template
        // screen starts.
        releaseCallbacksAndDialogs()
        stopTemplateLoading()
        TemplateOpener.openTemplate(templateItem, this)
    }

    /**
     * PriorityDialogManager
     */
    private fun handleDialogResult(request: PriorityDialogManager.DialogRequest, callback: Runnable?) {
        when (request.type) {
            2 -> {
                val group = request.data as? TemplateGroup
                // A banner needs a network and a detail image. When it shows, its id is added to
                // the shown ids and the current banner is cleared.
                if (CommonUtil.isNetworkAvailable(this) && group != null
                    && !group.detailImgUrl.isNullOrEmpty()
                ) {
                    BannerDialog.newInstance(group).showDialog(supportFragmentManager, callback)
                    val logParams = hashMapOf<String, String>()
                    logParams["bannerID"] = group.groupName + "_" + group.id
                    AnalyticsTracker.trackEventWithParams("main_activity_show", logParams)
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
                    // The promotion count is only increased after the dialog has been requested.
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
        // Without a network the loading state stays set and the no-network state is shown; neither
        // the app link nor the groups are loaded.
        if (!NetUtils.isNetworkAvailable(this)) {
            setNoNetworkState(true)
            return
        }
        if (observeAppLink) {
            val data = DeepLinkHelper.getAppLinkLiveData()
            // The observer removes itself on the first value, so loadTemplateGroups runs only
            // once; a null value still loads the groups, just without a category or resource id.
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
                loadTemplateGroups()
            }
        } else {
            loadTemplateGroups()
        }
    }

    /**
     * Shows the gift box dialog once when the ad is ready and the user is not VIP.
     */
    private fun showGiftBoxDialog() {
        if (!VipManager.isVip(false) && AdManager.isReady("4")) {
            if (!adDisplayed) {
                AnalyticsTracker.trackEvent("home_giftbox_show")
                // An existing dialog is reused and only its listener is rebound.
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
            // This is set even when the dialog was not shown because the activity was destroyed,
            // so the dialog is tried at most once per activity instance.
            adDisplayed = true
            return
        }
        LogUtil.debug("showGiftBoxNoticeDialog", "return")
    }

    /**
     * Tab
     */
    private fun addTab(position: Int) {
        val tab = bindingContainer.tabLayout.newTab()
        tab.text = tabNames[position]
        val tabView = View.inflate(this, R.layout.item_home_tab, null)
        tab.customView = tabView
        if (position == selectedTabIndex) {
            setTabSelected(tab, position)
        } else {
            setTabUnselected(tab, position)
        }
        // The tab is inserted unselected so no selection callback fires; its look was already set
        // above.
        bindingContainer.tabLayout.addTab(tab, position, false)
    }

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
        animateTopIn()
        if (dialog == null) {
            dialog = LoadingDialog(this)
        }
        dialog!!.setListener(object : LoadingDialog.LoadingDialogListener {
            // selectedTemplate2 is cleared so a later loading result does not open a cancelled
            // template. downloadObserver must be set before a cancel can happen.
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
        // The selected style is applied again after all tabs are added. If selectedTabIndex is out
        // of range, getTabAt returns null and nothing changes.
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
        // Hidden views and views already at the target are skipped, so no animation is queued for
        // them.
        if (view != null && view.visibility == View.VISIBLE && view.translationY != translationY) {
            view.animate()?.translationY(translationY)
        }
    }

    companion object {

        private fun onAppBarOffsetChanged(this0: HomeActivity, appBarLayout: AppBarLayout, offset: Int) {
            val range = appBarLayout.totalScrollRange
            // absOffset is how much of the bar is still showing. For example, with range 300 and
            // offset -120 it is 180. An offset of 0 gives absOffset == range, which means fully
            // expanded.
            val absOffset = range - kotlin.math.abs(offset)
            if (absOffset == range) {
                this0.bindingContainer.refreshLayout.setAppBarisExpand(true)
            } else {
                this0.bindingContainer.refreshLayout.setAppBarisExpand(false)
            }
            this0.appBarOffset = absOffset
        }

        private fun onLoadingResult(this0: HomeActivity, b: Boolean) {
            if (b) {
                // Pending dismiss and layout runnables are dropped so they cannot act after the
                // result.
                this0.mHandler!!.removeCallbacks(this0.dismissRunnable)
                this0.mHandler?.removeCallbacks(this0.layoutRunnable)
                // If the dialog is showing, it jumps to 100 and is hidden 50 ms later. Otherwise
                // the selected template is handed on at once. dialog must already exist here.
                if (this0.dialog!!.isShowing) {
                    this0.dialog!!.stopProgress()
                    this0.dialog!!.setProgress(100, 0L)
                    this0.mHandler?.postDelayed(HideLoadingRunnable(this0), 50L)
                } else {
                    this0.selectedTemplate2?.let { this0.onTemplateReady(it) }
                }
            }
        }

    }

}
