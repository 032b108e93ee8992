package com.cydelor.home.main

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.AutoEffectLauncher
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.GlideRequestController
import com.cydelor.base.view.FaceFusionProgressView
import com.cydelor.base.view.LoadingDialog
import com.cydelor.base.view.aiface.AiFaceHelper
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.ColorHelper
import com.cydelor.home.AnimConstants
import com.cydelor.home.DimenRes
import com.cydelor.home.GuideIds
import com.cydelor.home.GuideImageRes
import com.cydelor.home.HomeStrings as StringRes
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.home.main.giftbox.GiftBoxCoordinator
import com.cydelor.home.main.giftbox.GiftBoxDialog
import com.cydelor.home.main.giftbox.GiftBoxHelper
import com.cydelor.home.main.giftbox.GiftBoxPopupDialog
import com.cydelor.home.main.giftbox.GiftBoxSession
import com.cydelor.home.main.observeprogressbg.AiFaceProgressListener
import com.cydelor.home.main.observeprogressbg.AiFaceProgressObserver
import com.cydelor.home.main.observeprogressbg.MvProgressListener
import com.cydelor.home.main.observeprogressbg.MvProgressObserver
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import navigator.TemplateNavigator
import listener.AudioPickListener
import tracker.TemplateTracker
import app.analytics.AnalyticsTracker
import binding.HomeBinding

class HomeActivity : BaseEditActivity(), AudioPickListener {

    private val mLogTag: String = ""

    private var isHideTab = true

    private var isHideOther = true

    private lateinit var bindingContainer: HomeBinding
    private val tabNames: MutableList<String> = mutableListOf()
    private var selectedTabIndex = 0
    private var templateGroups: CopyOnWriteArrayList<TemplateGroup> = CopyOnWriteArrayList()
    private var allGroups: MutableList<TemplateGroup> = mutableListOf()
    /**
     * One flag per tab, by index. True means the group is new and its badge shows until that tab
     * is selected.
     */
    private val groupExpandedFlags = CopyOnWriteArrayList<Boolean>()
    private var aiFaceProgressObserver: AiFaceProgressObserver? = null
    private var mvProgressObserver: MvProgressObserver? = null


    private var isLoading = false
    private val dismissRunnable = Runnable {}
    private var needsRefresh = false
    private var appLinkCategory: String? = null
    private var groupPagerAdapter: GroupPagerAdapter? = null

    private var downloadObserver: Observer<String>? = null
    private var dislikeRefreshObserver: Observer<String>? = null
    private var dialog: LoadingDialog? = null

    private var selectedTemplate2: TemplateItem? = null

    private var giftBoxDialog: GiftBoxDialog? = null
    private var giftBoxDialog2: GiftBoxPopupDialog? = null

    private var giftBoxHelper: GiftBoxHelper? = null

    private var pageIndex = 0

    /**
     * Dismisses giftBoxDialog, not the LoadingDialog held in dialog.
     */
    private fun dismissLoadingDialog() {
        giftBoxDialog?.dismiss()
    }

    private fun dismissGiftBoxDialog() {
        // Dismissing a dialog whose activity is already destroyed can throw, so the dismiss runs
        // only while the activity is alive and the popup is showing.
        if (!isActivityDestroyed() && giftBoxDialog2?.isShowing == true) {
            giftBoxDialog2?.dismiss()
        }
    }

    private fun dismissGiftDialog() {
        giftBoxHelper?.dismiss()
    }

    private fun applyTemplate(item: TemplateItem) {
        // Callbacks, dialogs and tab data are released and Glide is paused before navigating.
        // restoreTabPage resumes Glide when the page comes back.
        releaseCallbacksAndDialogs()
        resetTabData()
        GlideRequestController.pauseGlideRequests(this)

        TemplateNavigator.navigateToTemplate(item, this)
        TemplateTracker.instance.track(item)
    }

    private fun setTabSelected(tab: TabLayout.Tab, position: Int) {
        // Every tab must have a custom view, or the non-null assertion throws.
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
            // LocalStore and Recent tabs show only an icon, so their title text is emptied.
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

        // The flag cleared is the one at selectedTabIndex, not position, so selectedTabIndex must
        // already point at this tab. The bounds check covers a flag list shorter than the tab
        // list, which happens while flags are being rebuilt.
        if (selectedTabIndex < groupExpandedFlags.size) {
            groupExpandedFlags[selectedTabIndex] = false
            saveNewTab()
        }
    }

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
            // The badge shows only for an in-range flag that is true. A missing flag hides it.
            it.visibility =
                if (position < groupExpandedFlags.size && groupExpandedFlags[position]) View.VISIBLE
                else View.INVISIBLE
        }
    }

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

    private fun addEmptyView() {
        val rootLayout = findViewById<ConstraintLayout>(GuideIds.containerId)

        TextView(this).apply {
            // Follows the configured layout direction so padding and start/end constraints mirror
            // in right-to-left locales.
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
            text = resources.getString(StringRes.emptyTipText)
            setTextColor(
                ColorHelper.getColorCompat(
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
                // Anchored just above the face fusion progress view.
                bottomToTop = GuideIds.progressViewId
                bottomMargin = resources.getDimension(DimenRes.bottomMargin).toInt()
            }
        }.also { emptyView ->
            rootLayout.addView(emptyView)
            emptyView.visibility = View.GONE // Hide initially
        }
    }

    private fun resetEditorState() {
        AppSettings2.apply {
            // Resets per-version counters. The open count starts at 1 and the save and show counts
            // at 0.
            setOpenCountForThisVersion(1)
            setSaveCountForThisVersion(0)
            setShowCountForThisVersion(0)
        }

        // The rated flag is cleared only when an application context is available.
        if (AppContextHolder.isInitialized()) {
            AppSettings.getInstance()
                .setAlreadyRated(AppContextHolder.getContext(), false)
        }
    }

    internal fun resetTabData() {
        GiftBoxCoordinator.instance.reset()
        GiftBoxSession.instance.reset()

        groupPagerAdapter?.onLeave()
        this.templateGroups.clear()
        allGroups.clear()
        // Marks the groups for reload, since the lists were just emptied.
        needsRefresh = true
        HomeActivityTracker.setTab(0)
    }

    private fun openSettings() {
        // Keeps a static reference to this activity while settings is open.
        Const.homeActivity = this
        resetTabData()

        val navigateBuilder = ArouterHelper.getInstance().build("/other/setting")
        ActivityRouter.navigateWithOptions(navigateBuilder, this)

        AnalyticsTracker.logEvent("home_setting_click")
    }

    /**
     * A group counts as new when no earlier group has the same name. Flags are cleared at once,
     * but in the else branch they are refilled and the callback runs later in a coroutine, after
     * this method has returned.
     */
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
     * Name matching runs on the IO dispatcher and the results are added back on the main
     * dispatcher. With no template groups the flags stay empty and the callback still runs. Unlike
     * distinctNewTab, this does not call saveNewTab.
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

    companion object {

        @JvmStatic
        private fun restoreTabPage(activity: HomeActivity): Boolean {
            GlideRequestController.resumeGlideRequests(activity)

            val groups = activity.groupPagerAdapter
            groups!!.updateVipState(activity.selectedTabIndex)
            return false
        }

        @JvmStatic
        private fun selectCurrentTab2(activity: HomeActivity) {
            val tabCategoryIndex: Int = activity.selectedTabIndex

            // getTabAt returns null for an out-of-range index, and then no tab is selected.
            val tab = activity.bindingContainer.tabLayout.getTabAt(tabCategoryIndex)
            tab?.select()
        }

        @JvmStatic
        fun computeTabIndex(
            activity: HomeActivity,
            shouldAddCollectionTab: Boolean,
            shouldAddRecentTab: Boolean
        ): Int {
            return activity.countVisibleTabs(shouldAddCollectionTab, shouldAddRecentTab)
        }


        @JvmStatic
        fun getDownloadObserver(activity: HomeActivity): Observer<String>? {
            return activity.downloadObserver
        }

        @JvmStatic
        fun getSelectedTemplate(activity: HomeActivity): TemplateItem? {
            return activity.selectedTemplate2
        }

        @JvmStatic
        fun getProgressView(activity: HomeActivity): LoadingDialog? {
            return activity.dialog
        }


        @JvmStatic
        fun getPageIndex(activity: HomeActivity): Int {
            val pos: Int = activity.pageIndex
            return pos
        }

        @JvmStatic
        fun getTabNames(activity: HomeActivity): List<String> {
            return activity.tabNames
        }

        @JvmStatic
        fun getRefreshRunnable(params: HomeActivity): Runnable {
            return params.dismissRunnable
        }
    }

    /**
     * The getter builds a new listener on every access.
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

    private fun initProgressObservers() {
        val aiFaceProgressView = findViewById<FaceFusionProgressView>(GuideIds.progressViewId)
        aiFaceProgressView.setOwner(this@HomeActivity)
        AiFaceProgressObserver(
            this@HomeActivity,
            aiFaceProgressView,
            faceFusionProgressListener
        ).apply {
            // Attached with the application context.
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

    private fun updateLocalStoreTab() {
        // Only the first group is checked, since LocalStore is always kept at index 0.
        val currentGroup = groupPagerAdapter?.groups?.takeIf { it.isNotEmpty() }?.get(0)
        if (currentGroup != null) {
            val permissionGranted = TemplateManager

            // A LocalStore tab is inserted only when it is not already first and TemplateManager
            // holds templates.
            if (!TextUtils.equals(currentGroup.groupName, "LocalStore") && permissionGranted.templateList.isNotEmpty()) {
                val localStoreGroup = TemplateGroup().apply {
                    this.groupName = "LocalStore"
                    this.showName = "{\"cn\":\"LocalStore\",\"en\":\"LocalStore\"}"
                    // Shuffles a copy, so TemplateManager's own list keeps its order.
                    this.resourceList = ArrayList(permissionGranted.templateList).apply {
                        this.shuffle()
                    }
                }

                if (!localStoreGroup.resourceList.isNullOrEmpty()) {
                    groupPagerAdapter?.groups?.add(0, localStoreGroup)
                    // Flags, tab names and adapter groups all gain an entry at index 0 so they
                    // stay aligned by index.
                    groupExpandedFlags.add(0, false)
                    tabNames.add(0, "LocalStore")

                    // Every tab shifted right by one, so the index follows the page that was
                    // selected. For example, 2 becomes 3.
                    selectedTabIndex++

                    addTab(0)
                    refreshTabs()
                    groupPagerAdapter?.selectTab(selectedTabIndex)
                    bindingContainer.viewPager.setCurrentItem(selectedTabIndex)
                }
                groupPagerAdapter?.notifyDataSetChanged()
            } else if (TextUtils.equals(currentGroup.groupName, "LocalStore")) {
                if (permissionGranted.templateList.isEmpty()) {
                    groupPagerAdapter?.let {
                        if (it.groups?.isNotEmpty() == true) {
                            it.groups?.removeAt(0)
                        }
                    }

                    if (tabNames.isNotEmpty()) {
                        tabNames.removeAt(0)
                    }
                    // Removes the LocalStore tab once TemplateManager has no templates left.
                    bindingContainer.tabLayout.removeTabAt(0)

                    // The index shifts left to stay on the same page. If LocalStore itself was
                    // selected (index 0), it stays 0, which is now the next tab.
                    if (selectedTabIndex > 0) {
                        selectedTabIndex--
                    }
                    refreshTabs()
                    groupPagerAdapter?.selectTab(selectedTabIndex)
                    bindingContainer.viewPager.setCurrentItem(selectedTabIndex)
                } else {
                    // When LocalStore stays, its contents are replaced with a freshly shuffled
                    // copy.
                    currentGroup.apply {
                        resourceList = ArrayList(permissionGranted.templateList).apply {
                            this.shuffle()
                        }
                    }
                }
                groupPagerAdapter?.notifyDataSetChanged()
            }
        }

        // Runs even when there are no groups.
        scrollToPositionTemplate()
    }

}
