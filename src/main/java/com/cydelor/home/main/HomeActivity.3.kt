package com.cydelor.home.main

import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.debug.DebugAssemblyUtils
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.view.AdContainer
import com.cydelor.base.view.banner.BannerDataManager
import com.cydelor.base.view.banner.HomeBannerView
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.SpUtils
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.mediabridgelib.util.CommonUtil
import databinding.HomeBinding
import listener.AudioPickListener
import java.util.concurrent.CopyOnWriteArrayList

class HomeActivity : BaseEditActivity(), AudioPickListener {

    private var selectedTabIndex = -0
    private var faceFusionBackObserver: Observer<String>? = null
    private var dislikeRefreshObserver: Observer<String>? = null
    private var recentRefreshObserver: Observer<String>? = null

    private var pendingBannerType = -0
    private var appLinkCategory: String? = null
    private var appLinkResId: String? = null
    private var appLinkExtra: String? = null

    private var adContainer: AdContainer? = null

    private lateinit var bindingContainer: HomeBinding

    private var isHomeLoadRequired = false

    private var groupPagerAdapter: GroupPagerAdapter? = null

    override val logTag: String = ""

    private val tabNames = mutableListOf<String>()

    private val groupExpandedFlags = CopyOnWriteArrayList<Boolean>()

    companion object

    // === Initialization helpers ===

    private fun setupObservers() {
        // Queue Idle handler for deferred work
        Looper.myQueue().addIdleHandler {
            DebugAssemblyUtils.attach(this)
            initDeferredLoads()
            // Returning false removes this idle handler, so the deferred work runs only once, on
            // the first idle pass.
            false
        }

        checkFirstRun()
        initProgressObservers()

        // Observe refresh-dislike signal
        dislikeRefreshObserver = Observer<String> {
            bindingContainer.homeBannerContainer.refreshBanner()
            val groups = groupPagerAdapter?.getGroupList() ?: return@Observer
            // Walks backwards so removing a group keeps the lower indices, and the tab at index i,
            // in step with the list.
            for (i in groups.size - 1 downTo 0) {
                val g = groups[i]
                // Unnamed and LocalStore groups are never filtered or removed here.
                if (g.groupName == null || g.groupName == "LocalStore") continue
                g.resourceList = TemplateManager.filterResourceList(g.resourceList, 2, true)
                if (g.resourceList!!.isEmpty()) {
                    groups.remove(g)
                    bindingContainer.tabLayout.removeTabAt(i)
                    // Stays -1 if no named, non-LocalStore group with items remains.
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
            if (resId == null) return@Observer

            // Only ids already in the recent list are moved; others are logged and dropped.
            if (resId !in TemplateManager.getRecentResIds()) {
                LogUtil.warn(logTag, "$resId NOT contains in recent list.")
                return@Observer
            }

            bindingContainer.homeBannerContainer.refreshBanner()
            val groups = groupPagerAdapter?.getGroupList()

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
                // Recent goes right after LocalStore, e.g. LocalStore at 0 puts Recent at 1;
                // without LocalStore it goes first.
                val insertPos = if (localGroupIndex >= 0) localGroupIndex + 1 else 0
                groups?.add(insertPos, recentGroup)
                // The adapter groups, the TemplateManager groups, the expanded flags and the tab
                // names are parallel lists, so each gets the same insert position.
                TemplateManager.getTemplateGroups().add(insertPos, recentGroup)
                groupExpandedFlags.add(insertPos, false)
                tabNames.add(insertPos, "Recent")
                // Shifts the selection so the same tab stays selected, e.g. selected 2 with insert
                // at 1 becomes 3.
                selectedTabIndex = if (selectedTabIndex >= insertPos) selectedTabIndex + 1 else selectedTabIndex
                addTab(insertPos)
                refreshTabs()
                groupPagerAdapter?.selectTab(selectedTabIndex)
                bindingContainer.viewPager.setCurrentItem(selectedTabIndex)
            }

            groups?.let {
                val recentIndex = it.indexOfFirst { g -> g.groupName == "Recent" }
                val movedItems = mutableListOf<TemplateItem>()
                // Backwards for the same reason as the dislike pass: removals must not shift the
                // indices still to visit.
                for (i in it.size - 1 downTo 0) {
                    val g = it[i]
                    // LocalStore and Recent itself are never emptied by the move.
                    if (g.groupName == null || g.groupName == "LocalStore" || g.groupName == "Recent") continue
                    val list = g.resourceList ?: continue
                    val (matches, rest) = list.partition { item ->
                        resId == item.resId
                    }
                    if (matches.isNotEmpty()) {
                        movedItems.addAll(matches)
                        g.resourceList = rest.toMutableList()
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
                    // Keeps only the first item seen for each resId, so a template found in
                    // several groups is added to Recent once.
                    val seenResIds = hashSetOf<Int>()
                    val uniqueItems = mutableListOf<TemplateItem>()
                    for (item in movedItems) {
                        if (seenResIds.add(item.resId)) {
                            uniqueItems.add(item)
                        }
                    }
                    // Moved items go to the front of Recent, ahead of what it already holds.
                    addAll(0, uniqueItems.toList())
                }
                groupPagerAdapter?.notifyDataSetChanged()
            }
        }.also {
            LiveEventBus.get<String>("event_refresh_recent").observeForever(it)
        }

        // This observer is only registered for VIP or debug, so it stays null otherwise.
        if (AppSettings2.isVipOrDebug()) {
            faceFusionBackObserver = Observer<String> {
                onFaceFusionBackHome(it)
            }.also {
                LiveEventBus.get<String>("event_face_fusion_back_home").observeForever(it)
            }
        }

        lifecycle.addObserver(bindingContainer.homeBannerContainer)
        bindingContainer.homeBannerContainer.setReqCallBack(object : HomeBannerView.ReqCallBack {
            override fun onFail() {
                dispatchTabAction()
            }

            override fun onSuccess() {
                val dataManager = BannerDataManager
                // On first entry, or when there is no banner data, only the default tab action
                // runs and the banner dialog is not shown.
                if (AppSettings2.isFirstEnterApp() || !dataManager.hasBannerData(applicationContext)) {
                    dispatchTabAction()
                    return LogUtil.debug(getRoutePath(), "qm::showBannerDialog is not show ")
                }
                dispatchTabAction(2, 2, dataManager.getBannerData())
                refreshBannerState()
                runOnUiThread {
                    triggerDeferred()
                }
            }
        })
    }

    private fun loadHomeData() {
        // The default of -1 makes the elapsed time at least one day, so a first launch always goes
        // to the refresh path.
        val lastRefreshTime: Long = SpUtils.getValue(this@HomeActivity, "SP_KEY_HOME_LIST", -1L) as Long
        isHomeLoadRequired = AppSettings2.isFirstOpenTimeLocalizedCoding(true)
        // Cached groups are used for one day (86400000 ms)
        val needReachable = DebugAssemblyUtils.isForceRefresh() ||
                System.currentTimeMillis() - lastRefreshTime >= 86400000L ||
                isHomeLoadRequired
        // The local cache is used only if no refresh is forced, less than a day has passed, and no
        // home load is required.
        if (!needReachable) {
            requestLocalData()
        } else {
            checkAbTest()
            // The force flag is cleared so it applies to a single load.
            DebugAssemblyUtils.clearForceRefresh()
        }
    }

    private fun requestLocalData() {  //读本地数据
        TemplateSourceManager.getInstance().loadTemplateGroups(this@HomeActivity, h@{ dataLocal: List<TemplateGroup> ->
            bindingContainer.homeBannerContainer?.loadBanner()
            // Callbacks can arrive after the activity is gone; results are dropped then.
            if (isActivityGone()) return@h
            if (dataLocal.isNotEmpty()) {
                runAfterSetup { applyLocalTemplates(dataLocal) }
            } else {
                applyNoNetworkState(true)
            }
        }) h2@{ _: String ->
            if (isActivityGone()) return@h2
            // When the local read fails, the network path is tried only if a connection is
            // available.
            if (CommonUtil.isNetworkAvailable(this@HomeActivity)) {
                checkAbTest()
            } else {
                applyNoNetworkState(true)
            }
        }
    }

    private fun requestServerData() { //读服务器数据
        TemplateSourceManager.getInstance().loadTemplateGroups(this@HomeActivity, h@{ dataLocal: List<TemplateGroup> ->
            if (isActivityGone()) return@h
            applyServerGroups(dataLocal)
            finishLoading()
        }) h2@{ _: String ->
            if (isActivityGone()) return@h2
            // Loading is finished on failure as well, so the loading state always ends.
            finishLoading()
        }
    }

}
