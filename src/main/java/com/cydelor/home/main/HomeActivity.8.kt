package com.cydelor.home.main

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.adapter.VideoTemplateAdapter as TemplateListAdapterVideo
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.dialog.PriorityDialogManager
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.util.IntentUtils
import com.cydelor.base.view.NewTemplateDialog
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.home.GuideImageRes
import com.cydelor.home.R
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.home.main.giftbox.GiftBoxConfig
import com.cydelor.home.main.giftbox.GiftBoxDialog
import com.cydelor.home.main.giftbox.GiftBoxNoticeDialog
import com.cydelor.home.main.view.PromptDialog
import app.analytics.AnalyticsTracker
import listener.AudioPickListener
import com.cydelor.common.utils.ToastUtils as ToastUtil
import se.ActivityHomeBinding
import se.HomeContainerBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

class HomeActivity : BaseEditActivity(), AudioPickListener {

    private var appLinkCategory: String? = null
    var giftBoxDialog2: GiftBoxNoticeDialog? = null
    private var selectedTabIndex = 0
    private var selectedTemplate: TemplateItem? = null
    private lateinit var binding: ActivityHomeBinding
    private var isLoading = false
    private var giftBoxConfig: GiftBoxConfig? = null

    private var templateGroups: CopyOnWriteArrayList<TemplateGroup>? = null
    private var noticeJob: Job? = null

    private lateinit var bindingContainer: HomeContainerBinding
    private var pendingDialogAction: Runnable? = null
    private var appLinkResId: String? = null
    private val constraintLayout: ConstraintLayout by lazy { findViewById(R.id.root_layout) }
    private var adShown = false

    private val groupExpandedFlags = CopyOnWriteArrayList<Boolean>()
    var faceDrivenEnabled = false
    var groupPagerAdapter: GroupPagerAdapter? = null
    private var isHomeLoadRequired = false
    private val logTag = javaClass.simpleName
    private var adapterListener: AdapterListener? = null
    private var allGroups: List<TemplateGroup>? = null
    private var giftBoxDismissListener: GiftBoxDismissListener? = null
    private var dialogSuppressed = false
    private var dislikeRefreshObserver: Observer<String>? = null
    private var dialogListener: GiftBoxDialogListener? = null
    private var giftBoxDialog: GiftBoxDialog? = null
    private var hasLoaded = false

    val tag: String
        get() = logTag

    val isVisible: Boolean
        get() = isHomeLoadRequired

    val isResumed: Boolean
        get() = isLoading

    fun setSuppressDialog(suppress: Boolean) {
        faceDrivenEnabled = suppress
    }

    fun showGiftBoxDialog2() {
        if (giftBoxDialog == null) {
            giftBoxDialog = GiftBoxDialog(this, giftBoxConfig)
        } else {
            giftBoxDialog?.updateConfig(giftBoxConfig)
        }
        giftBoxDialog?.show()
    }

    override fun fullscreenDefaultShowState() {
        if (BaseAppConfig.isDeepStatusBar()) {
            this.fullscreenImplyShowStateWithDeepStatus()
        } else {
            super.fullscreenDefaultShowState()
        }
    }

    /**
     * A true hasLoaded means the new-template dialog was just shown from onActivityResult, so this
     * call only clears the flag and skips the gift box notice once.
     */
    fun triggerGiftBoxNoticeDialog() {
        if (hasLoaded) {
            hasLoaded = false
            return
        }
        // On the first entry the notice waits 10 s and checks again that the activity is still
        // alive before showing; later entries show it at once.
        if (HomeActivityTracker.getEnterCount() == 1) {
            noticeJob = lifecycleScope.launch {
                delay(10_000)
                if (!isActivityGone(this@HomeActivity)) {
                    showGiftBoxDialog()
                }
            }
        } else {
            if (isActivityDestroyed() == false) {
                showGiftBoxDialog()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (data != null) {
                // The key stored here is later matched against each template's resId as a string
                // in scrollToPositionTemplate.
                appLinkCategory = data.getStringExtra("current_item_key")
                if (giftBoxDialog2 == null || !giftBoxDialog2!!.isShowing) {
                    val groupName = selectedTemplate?.groupName
                    LogUtil.log(logTag, "onActivityResult groupName = $groupName")
                    // Only Hot_ and Featured_ groups show the tip, and clearing isRecentTipDialog
                    // makes it show at most once.
                    if (groupName != null && (groupName.startsWith("Hot_") || groupName.startsWith("Featured_"))) {
                        val settings = AppSettings2
                        if (settings.isRecentTipDialog) {
                            hasLoaded = true
                            settings.isRecentTipDialog = false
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
                // This reload runs only when a network is available; otherwise only a toast is
                // shown.
                showGroupContent(isLoading = false)
                setLoadingState(true)
                setContentVisible()
            }
        }
    }

    override fun onBackPressed() {
        val dialog = PromptDialog(this)
        dialog.setListener(object : PromptDialog.Listener {
            override fun canShowAd(): Boolean {
                return isActivityGone(this@HomeActivity)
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

    private fun insertAdItems(
        srcList: List<TemplateItem>?,
        groupNameAd: String
    ): List<TemplateItem> {
        // A null list gives an empty list; with the switch off the same list is returned without
        // an ad.
        if (srcList == null) return arrayListOf()
        if (!DiversionFilmoraBean.isHomeListOpen) {
            return srcList
        }
        val newList = mutableListOf<TemplateItem>()
        srcList.forEachIndexed { index, templateItem ->
            newList.add(templateItem)
            // The ad goes after the third item, so [a,b,c,d] becomes [a,b,c,AD,d]; a list shorter
            // than three items gets no ad.
            if (index == 2) {
                newList.add(TemplateItem(groupName = groupNameAd, type = 1))
            }
        }
        return newList
    }

    private fun checkAndShowDialog(type: Int = 0, priority: Int = 0, data: Any? = null) {
        val priorityDialogManager = PriorityDialogManager.getInstance()
        // The dialog taken from the queue may not be the one just enqueued, because the manager
        // returns its top entry.
        priorityDialogManager.enqueue(type, priority, data)
        val finishedAndCheckShowDialog = priorityDialogManager.takeTopDialog() ?: return
        LogUtil.log(logTag, "finishedAndCheckShowDialog, dialog:${finishedAndCheckShowDialog.type},dialog.priority:${finishedAndCheckShowDialog.priority}")
        val callbackRunnable = CallbackRunnable(priorityDialogManager, finishedAndCheckShowDialog)
        if (finishedAndCheckShowDialog.type > 0) {
            // Only the latest deferred dialog is kept; an earlier pending action is dropped.
            pendingDialogAction = null
            if (!isLoading) {
                handleDialogResult(finishedAndCheckShowDialog, callbackRunnable)
            } else {
                // While loading, the dialog is held back, and when it runs it first checks that
                // the activity is still alive.
                pendingDialogAction = Runnable() {
                    if (!isActivityGone(this@HomeActivity)) {
                        dispatchDialogResult(this@HomeActivity, finishedAndCheckShowDialog, callbackRunnable)
                    }
                }
            }
        } else {
            // Entries with type 0 or less show nothing; only their callback runs.
            callbackRunnable.run()
        }
    }

    private fun onCloseClicked(view: View) {
        showFaceDrivenDialog(false)
    }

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
     * Counts the extra fixed tabs, e.g. default group not fixed and gift box not shown today, with
     * a collection and no recent, gives 2.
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

    private fun scrollToPositionTemplate() {
        if (appLinkCategory == null) return
        val groupPos = selectedTabIndex
        // If no template matches, the index stays 0, so the list scrolls to its first item.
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
        // The bounds are checked again before the pager is touched, because the adapter can be
        // null or hold fewer groups than selectedTabIndex.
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
        // The scroll waits 200 ms, so it runs after the page switch above. With a null mHandler no
        // scroll happens and appLinkCategory stays set.
        mHandler?.postDelayed({ scrollToTemplateRunnable(this, currentIndex) }, 200)
    }

    private fun labelRecentGroup() {
        val groups = groupPagerAdapter?.groups
        // Recent groups are relabeled only if one is among the first three groups.
        val hasRecent = groups?.take(3)?.any { it.groupName == "Recent" } == true
        if (hasRecent && groups != null) {
            val recentGroups = mutableListOf<TemplateGroup>()
            // Only the leading run of Recent groups is collected, so if the first group is not
            // Recent the loop stops at once and nothing is relabeled.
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

    private fun collectBooleanFlags(): List<Boolean> {
        val path = filesDir.toString() + "/GroupNewTagList"
        val s2 = AssetUtils.readFileText(this, path)
        // A missing or empty file and malformed JSON both give an empty list.
        if (s2.isNullOrEmpty()) {
            return mutableListOf()
        }
        return try {
            Gson().fromJson(s2, GroupNewTagTypeToken().type)
        } catch (e: JsonParseException) {
            mutableListOf()
        }
    }

    private fun refreshHome() {
        val settings = AppSettings2
        val followTiktok = settings.shouldFollowTiktok
        val followIns = settings.shouldFollowIns
        val needShow = followTiktok || followIns
        adShown = needShow
        if (!needShow) return

        val iv = binding.ivFollow
        val tiktok = settings.shouldFollowTiktok
        val ins = settings.shouldFollowIns
        // The settings are read again here, and the follow icon is hidden if neither follow is
        // still wanted.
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
        iv.setOnClickListener {
            // When both are wanted, TikTok takes priority, matching the image loaded above.
            when {
                tiktok -> onTiktokOrInstagramClick(true, this,it)
                ins -> onTiktokOrInstagramClick(false, this,it)
            }
        }
    }

    companion object {

        private fun scrollToTemplateRunnable(activity: HomeActivity, currentIndex: Ref.IntRef) {
            // appLinkCategory is cleared only when the method reaches its end. An early return for
            // a missing RecyclerView or adapter leaves it set.
            val pagerAdapter = activity.groupPagerAdapter!!
            val rv = pagerAdapter.findRecyclerView(activity.selectedTabIndex) ?: return
            // 获取当前应该展示滚动到的位置模板
            val adapter = rv.adapter ?: return
            when (adapter) {
                is TemplateListAdapter -> {
                    if (adapter.items.isNotEmpty()) {
                        // The match index is checked against the adapter's current item count,
                        // since the list may have changed during the 200 ms delay.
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
            activity.appLinkCategory = null
        }

        private fun onTiktokOrInstagramClick(isTiktok: Boolean, activity: HomeActivity,it:View) {
            val settings = AppSettings2
            if (isTiktok) {
                AnalyticsTracker.onEvent("main_tiktok_click")
                val link = settings.tiktokSns
                val url = settings.tiktokLink
                // The SNS link is tried first and the web URL is the fallback. The account is
                // marked as followed only if one of them opens.
                val ok = if (!link.isNullOrEmpty()) {
                    val openApp = IntentUtils.openLink(activity, link)
                    openApp || IntentUtils.openLink(activity, url!!)
                } else {
                    IntentUtils.openLink(activity, url!!)
                }
                if (ok) {
                    settings.saveTiktokFollowed()
                }
            } else {
                AnalyticsTracker.onEvent("main_Instagram_click")
                // The Instagram link must be set, because a null value throws here.
                val igURL = settings.insLink!!
                val open = IntentUtils.openInstagram(activity, igURL)
                if (open) {
                    settings.saveInsFollowed()
                }
            }
        }
    }

}
