package com.cydelor.home.main

import android.os.Looper
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.R as BaseR
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.VipManager
import com.cydelor.base.other.FontHelper
import com.cydelor.base.util.applyTransition
import com.cydelor.base.util.navigate
import com.cydelor.base.view.AdLoadingDialog
import com.cydelor.base.view.LoadingDialog
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.R
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.home.main.giftbox.GiftBoxFullDialog
import com.cydelor.home.main.giftbox.GiftBoxHelper
import com.cydelor.home.main.giftbox.GiftBoxRewardListener
import com.cydelor.home.main.giftbox.GiftBoxStayDialog
import com.cydelor.home.main.observeprogressbg.AiFaceProgressObserver
import com.cydelor.home.main.observeprogressbg.MvProgressObserver
import com.cydelor.plutussdk.scene.SceneManager
import ads.AdListener
import app.analytics.AnalyticsTracker
import listener.AudioPickListener
import databinding.ActivityHomeBinding
import databinding.HomeContainerBinding
import databinding.HomeTopBarBinding
import kotlinx.coroutines.Job
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.util.concurrent.CopyOnWriteArrayList

class HomeActivity : BaseEditActivity(), AudioPickListener {
    private var selectedTabIndex = 0
    private var selectedTemplate: TemplateItem? = null
    private var titleBarHeight = 0f
    private var giftBoxHelper: GiftBoxHelper? = null
    private var fullGiftBoxDialog: GiftBoxFullDialog? = null
    private var stayGiftBoxDialog: GiftBoxStayDialog? = null
    private var homeHelper: HomeHelper? = null
    private var faceFusionBackObserver: Observer<String>? = null
    private var filmoraDiversionObserver: Observer<String>? = null
    private var templateEventObserver: Observer<String>? = null
    private var homeEventObserver: Observer<String>? = null
    private var loadJob: Job? = null
    private var aiFaceProgressObserver: AiFaceProgressObserver? = null
    private var mvProgressObserver: MvProgressObserver? = null
    private var dialog: LoadingDialog? = null
    private var loadingTemplate: TemplateItem? = null
    private var downloadObserver: Observer<String>? = null
    private var hasReceived = false
    private var pageIndex = 0
    private var deepLinkType: String? = null
    private var deepLinkGroupId: String? = null
    private var deepLinkTemplateId: String? = null
    private var isHomeLoadRequired = false
    private var adLoadingDialog: AdLoadingDialog? = null
    private lateinit var binding: ActivityHomeBinding
    private lateinit var topBarBinding: HomeTopBarBinding
    private lateinit var bindingContainer: HomeContainerBinding
    private var faceDrivenEnabled = false
    var isRewardEarned = false
    private var hasShownGuide = false
    private var progressStep = 0
    private var isLoading = false
    private var afterAdRunnable: Runnable? = null
    private var hasLoaded = false
    private var adDisplayed = false
    private var appBarOffset = 0
    private var needsRefresh = false
    private var pendingCallback: Runnable? = null
    private var groupPagerAdapter: GroupPagerAdapter? = null
    val logTag = "HomeActivity"
    private val groupNames: MutableList<String> = ArrayList()
    private var templateGroups: CopyOnWriteArrayList<TemplateGroup> = CopyOnWriteArrayList()
    private var allGroups: MutableList<TemplateGroup> = ArrayList()
    private val groupExpandedFlags: CopyOnWriteArrayList<Boolean> = CopyOnWriteArrayList()
    private var cachedFlag: Boolean? = false
    private var isFirstLoad = true
    private var openFrom = ""

    private var sceneCallback = object : SceneManager.SceneCallback {
        override fun onLoadResult(scene: SceneManager, loaded: Boolean) {
            if (loaded) {
                isRewardEarned = false
                // A newly loaded scene clears the earned flag and shows the gift box, unless it is
                // already showing or is disabled.
                if (!isGiftBoxShowing() && !isGiftBoxDisabled()) {
                    showGiftBox()
                }
            }
        }
    }

    private var rewardAdListener = object : AdListener() {
        override fun onAdClosed() {
            // Reward templates appear only after the ad closes, and only if the activity is still
            // alive.
            if (shouldShowReward() && !isActivityDestroyed()) {
                showRewardTemplates()
            }
        }

        override fun onAdShown() {
            AnalyticsTracker.logEvent("ad_rv_gift_show")
            AnalyticsTracker.recordAdShow()
        }

        override fun onAdShowFailed() {}

        override fun onRewarded() {
            // This is set before onAdClosed runs, so the close handler can see whether the reward
            // was earned.
            isRewardEarned = true
            hideGiftBoxDialogs()
            refreshGiftBoxState()
        }
    }

    private var fullGiftBoxCallback = object : GiftBoxFullDialog.Builder.Callback {
        override fun onClose() {
            onFullGiftBoxClosed()
        }

        override fun onClaim() {
            if (!DoubleClickUtils.isClickAllowed()) {
                return
            }
            // A reward that was already received closes the dialogs and shows the entrance instead
            // of playing another ad.
            if (hasReceivedReward()) {
                hideGiftBoxDialogs()
                updateGiftBoxEntrance(true)
                return
            }
            AnalyticsTracker.logEventWithParam("home_giftbox_click", "click", "full")
            showRewardAd()
        }
    }

    private var stayGiftBoxCallback = object : GiftBoxStayDialog.Builder.Callback {
        override fun onClose() {
            updateGiftBoxEntrance(true)
        }

        override fun onClaim() {
            if (hasReceivedReward()) {
                return
            }
            AnalyticsTracker.logEventWithParam("home_giftbox_click", "click", "stay")
            showRewardAd()
        }
    }

    private val processEndObserver = Observer<Boolean> { success -> onProcessEnd(success) }

    // Advances the loading dialog progress once per second, up to the fifth step
    private val layoutRunnable: Runnable = object : Runnable {
        // Steps 0 to 4 give progress 19, 39, 59, 79 and 99; step 4 sets 99 and then stops without
        // reposting, so the bar never reaches 100 from here.
        override fun run() {
            if (progressStep <= 4) {
                dialog!!.updateProgress(progressStep * 20 + 19, 1000L)
            }
            if (progressStep == 4) {
                return
            }
            // Needs a non-null dialog and mHandler while this keeps reposting itself.
            progressStep += 1
            mHandler!!.postDelayed(this, 1000L)
        }
    }

    private val dismissRunnable = Runnable {
        // A null observer means no download wait is active, so the timeout shows no error.
        if (downloadObserver != null) {
            LogUtil.debug(logTag, "Cancel Loading animation")
            LiveEventBus.get("success_id", String::class.java).removeObserver(downloadObserver!!)
            hideLoadingDialog()
            ToastUtil.show(applicationContext, getString(R.string.network_error))
            AnalyticsTracker.logEventWithParam("network_error_show", "function", "album")
        }
    }

    private var pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {}

    private var scrollListener = object : RecyclerView.OnScrollListener() {}

    private var interstitialAdListener = object : AdListener() {
        override fun onAdClosed() {
            // Closing and failing to show both run afterAdRunnable, so the pending action goes
            // ahead either way.
            adLoadingDialog?.dismiss()
            afterAdRunnable?.run()
        }

        override fun onAdShown() {
            if (adLoadingDialog == null) {
                adLoadingDialog = AdLoadingDialog(this@HomeActivity)
            }
            // The dialog is created even when the activity is finishing, but it is shown only on a
            // live activity, and it dismisses itself after 3 seconds.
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

    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener =
        AppBarLayout.OnOffsetChangedListener { layout, offset -> onAppBarOffsetChanged(layout, offset) }

    // The MV root layout lives in a ViewStub and is inflated on first access
    private val layoutMvRootView by lazy {
        // The first lookup covers a stub that has already been inflated, since inflation replaces
        // the ViewStub with the layout.
        var layout = findViewById<ConstraintLayout>(R.id.layout_mv_root)
        if (layout == null) {
            (findViewById<View>(R.id.stub_mv_root) as ViewStub).inflate()
            layout = findViewById(R.id.layout_mv_root)
        }
        layout
    }

    private var giftBoxRewardListener = object : GiftBoxRewardListener {
        override fun onRewardClick(template: TemplateItem) {
            LogUtil.debug(logTag, "gift box reward click action")
            // The template is unlocked before it is opened.
            VipManager.unlockTemplate(template)
            selectedTemplate = template
            openTemplate(template)
        }

        override fun onDismiss() {}
    }

    private fun registerLoadSuccessObserver() {
        if (downloadObserver == null) {
            downloadObserver = Observer<String> { s -> onLoadSuccess(s) }
        }
        LogUtil.debug(logTag, "register Load success observer")
        // Bound to this activity's lifecycle, unlike the process-end observer.
        LiveEventBus.get("success_id", String::class.java).observe(this, downloadObserver!!)
    }

    private fun onLoadSuccess(s: String) {
        LogUtil.debug(
            logTag,
            "receiver Load success observer $s --- templateId : ${loadingTemplate?.resId} -- hasReceived : $hasReceived"
        )
        // The resId is compared as a string, and hasReceived makes sure only the first matching
        // event is handled.
        if (loadingTemplate?.resId.toString() == s && !hasReceived) {
            hasReceived = true
            // Stops listening once matched, so later success events for the same id are ignored.
            downloadObserver?.let {
                LiveEventBus.get("success_id", String::class.java).removeObserver(it)
            }
            // Registered with observeForever, so it stays active until releaseLoadingResources
            // removes it.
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

    internal fun hideFaceFusionNewTip() {
        if (!isActivityDestroyed()) {
            if (AppSettings2.isFaceNewTipShow()) {
                val view = findViewById<TextView>(R.id.tv_face_new)
                if (view != null) {
                    // The tip flag and its observer are cleared only when the tip view exists.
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

    private fun releaseLoadingResources() {
        if (mHandler != null) {
            mHandler!!.removeCallbacks(dismissRunnable)
            mHandler!!.removeCallbacks(layoutRunnable)
            // Clears every pending callback on this handler, including the delayed ad-dialog
            // dismiss, not just the two runnables above.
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
            // When the activity is destroyed, the dialog is only hidden and keeps its reference.
            if (isActivityDestroyed()) {
                return
            }
            dialog!!.dismiss()
            dialog = null
        }
    }

    private fun expandAppBar() {
        val homeBinding = binding
        // A null cachedFlag still expands; setting it to false makes repeated calls no-ops until
        // it is set again.
        if (cachedFlag == false)
            return
        cachedFlag = false
        bindingContainer.appBarLayout.setExpanded(true)

        val titleLogo = homeBinding.ivTitleLogo
        titleLogo.translationY = 0f
        titleLogo.alpha = 1f
        titleLogo.visibility = View.VISIBLE
        // The logo slides down by titleBarHeight while fading over 300 ms, then leaves the layout
        // as GONE.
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

    private fun scheduleRenderAdList() {
        // Scroll state 0 is idle, so nothing is scheduled while the pager is being dragged or
        // settling.
        if (bindingContainer.viewPager.scrollState == 0) {
            val view: View = bindingContainer.viewPager
            view.postDelayed({
                // Returning false removes the idle handler, so the ad list renders once per call,
                // after the 50 ms delay and only when the queue goes idle.
                Looper.myQueue().addIdleHandler {
                    LogUtil.info(logTag + "TesT", "renderAdList")
                    groupPagerAdapter!!.renderAdList(selectedTabIndex)
                    false
                }
            }, 50L)
        }
    }

    internal fun registerFilmoraDiversion() {
        // The null check prevents a second observeForever registration when this is called again.
        if ((DiversionFilmoraBean.isHomeListOpen() || DiversionFilmoraBean.isHomeBannerOpen()) &&
            filmoraDiversionObserver == null
        ) {
            filmoraDiversionObserver = Observer<String> {
                val postcard = ArouterHelper.getInstance().build("/other/filmorago")
                navigate(postcard, this)
                applyTransition(this, BaseR.anim.activity_enter, BaseR.anim.activity_exit)
            }
            LiveEventBus.get<String>("home_list_to_filmora_diversion")
                .observeForever(filmoraDiversionObserver!!)
        }
    }

    // Moves the deep-linked group and template to the front of the list
    private fun reorderTemplateData(list: MutableList<TemplateGroup>) {
        if (list.isEmpty()) {
            return
        }
        var group: TemplateGroup? = if (!deepLinkGroupId.isNullOrEmpty()) {
            // Group ids are compared as strings, so a null or empty deep-link id moves no group.
            list.firstOrNull { it.id.toString() == deepLinkGroupId }
        } else {
            null
        }
        if (group != null) {
            list.remove(group)
            // For example, with [A, B, C] and B's id as the deep link, the list becomes [B, A, C].
            list.add(0, group)
        }
        val allItems = ArrayList<TemplateItem>()
        // The template is searched in every group, not only the deep-linked one.
        for (templateGroup in list) {
            allItems.addAll(templateGroup.resourceList ?: ArrayList())
        }
        val item = allItems.firstOrNull { it.resId.toString() == deepLinkTemplateId }
        LogUtil.debug(
            "FBDeepLinkTool",
            "reorderTemplateData: findGroup = ${group?.groupName}, findItem = ${item?.resId}"
        )
        if (item != null) {
            if (group == null) {
                // With no matching group, the template goes to the front of whichever group is
                // first.
                group = list[0]
            }
            if (group.resourceList?.contains(item) == true) {
                group.resourceList?.remove(item)
                group.resourceList?.add(0, item)
            } else {
                // A template that lives in another group is copied, so its original entry stays
                // where it was; a null resourceList leaves everything unchanged.
                group.resourceList?.add(0, item.copy())
            }
        }
    }

    companion object
}
