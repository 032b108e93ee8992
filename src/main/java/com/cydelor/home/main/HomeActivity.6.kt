package com.cydelor.home.main

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.dialog.LanguageDialog
import com.cydelor.base.manager.AutoEffectLauncher
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.manager.VipManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.view.AdContainerView
import com.cydelor.base.view.LoadingDialog
import com.cydelor.base.view.aiface.AiFaceLauncher
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.base.view.aitask.DialogType
import com.cydelor.base.view.aitask.TaskStateAlterDialog
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.common.utils.PathNameUtils
import com.cydelor.common.utils.PermissionUtils
import com.cydelor.home.R
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.home.main.recommend.RecommendMaterialDialogManager
import com.cydelor.mediabridgelib.util.CommonUtil
import app.analytics.AnalyticsTracker
import listener.AudioPickListener
import com.cydelor.common.utils.ToastUtils as ToastUtil
import databinding.HomeBinding
import databinding.HomeContainerBinding
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : BaseEditActivity(), AudioPickListener {

    companion object {

        private const val REQ_NETWORK_SETTINGS = 101
    }

    private lateinit var binding: HomeBinding
    private lateinit var bindingContainer: HomeContainerBinding

    private val logTag = ""
    private val tabNames: MutableList<String> = mutableListOf() // Tab 名字列表
    private var groups: CopyOnWriteArrayList<TemplateGroup>? = null
    private var dialog: LoadingDialog? = null

    private var isLoading = false
    private var groupPagerAdapter: GroupPagerAdapter? = null
    private var openFrom: String? = null
    private var pendingGroupName: String? = null
    private var pendingTemplateName: String? = null
    private var returnFrom: String? = null
    private var adShown = false

    private var selectedTabIndex: Int = 0
    private var titleBarHeight = 0f
    private var adContainer: AdContainerView? = null

    private fun showTaskRunningDialog(): Boolean {
        // Checks run in a fixed order and only the first running task gets a dialog. Returns true
        // when a dialog was shown.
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

    private fun showLanguageDialog(lgData: String?) {
        // A null or empty string shows nothing. Malformed JSON is caught and also shows nothing.
        if (!TextUtils.isEmpty(lgData)) {
            try {
                val lgConfig: LanguageConfig = Gson().fromJson(lgData, LanguageConfig::class.java)
                if (lgConfig.lg != null && !lgConfig.lg!!.isEmpty()) {
                    val dialog = LanguageDialog(true)
                    val defaultCode = CountryCodeManager.getCountryCode()
                    dialog.setListener(LanguageSelectListener(defaultCode, this))
                    dialog.setLanguages(lgConfig.lg, defaultCode)
                    dialog.show(supportFragmentManager, "LanguageDialog")
                    if (BaseAppConfig.isDebug()) {
                        AnalyticsTracker.logEvent("home_language_show")
                    }
                    // The first language choice is marked done only when the dialog was actually
                    // shown. A null or empty lg list leaves it unmarked.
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

    private fun refreshAdapter() {
        if (!isActivityDestroyed) {
            groupPagerAdapter?.recycleWebp()
        }
    }

    private fun showNetworkErrorDialog() {
        val ft = supportFragmentManager.beginTransaction()
        if (homeHelper == null) {
            homeHelper = SettingDialogFragment()
        }
        homeHelper!!.setCallBackToSetting {
            startActivityForResult(Intent(Settings.ACTION_SETTINGS), REQ_NETWORK_SETTINGS)
        }
        // The one cached fragment is removed and re-added in the same transaction, so repeated
        // calls never add it twice. The settings callback is replaced on each call.
        ft.remove(homeHelper!!)
        ft.add(homeHelper!!, "NetworkErrorDialog")
        ft.commit()
    }

    private var homeHelper: SettingDialogFragment? = null
    /**
     * Launch count 1 needs the network: with none, a toast shows and the method returns before the
     * count is reset, so the next call takes this branch again. Count 2 only schedules the error
     * toast, which is skipped if mHandler is null. Every other path resets the count to 0.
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

    private fun setLoadingState(loading: Boolean) {
        if (loading) {
            binding.stateLayout.visibility = View.VISIBLE
            binding.ivState.visibility = View.GONE
            // The error image is cleared so a stale drawable cannot reappear behind the spinner.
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

    private fun handleNetworkState() {
        // State 4 falls through every branch, so the loading view keeps whatever state it already
        // had.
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

    private fun showGroupContent(show: Boolean) {
        if (show) {
            // The error state appears only when an adapter exists and its list is empty. Without
            // an adapter, only the loading view is hidden.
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

    private fun runFinishSetupData(context: Context) {
        lifecycleScope.launch {
            // finishSetupDataTask runs off the main thread, and scrolling happens back on the main
            // thread only after it completes. If lifecycleScope is cancelled first, the scroll
            // never runs.
            withContext(Dispatchers.IO) {
                finishSetupDataTask(this@HomeActivity)
            }
            scrollToPositionTemplate()
        }
    }

    private fun checkShowGiftBox(): Boolean {
        val vipManager = VipManager
        LogUtil.debug(logTag, "广告vip --- " + vipManager.isAdVip())
        // No gift box is shown when nothing is pending and the return was not from COMBINESHARE;
        // that case still counts as shown. Otherwise the scene is chosen by returnFrom, which is
        // then cleared so it is used only once.
        val shown = if (HomeActivityTracker.getPendingCount() == 0 && returnFrom != "COMBINESHARE") {
            true
        } else {
            val result = if (returnFrom == "COMBINESHARE") showGiftBoxForScene("76") else showGiftBoxForScene("")
            returnFrom = ""
            result
        }
        // 用完后清除广告vip的回调
        if (vipManager.isAdVip()) {
            vipManager.setRewardListener(null)
            vipManager.setCloseListener(null)
        }
        return shown
    }

    private var cachedFlag: Boolean? = null
    private fun animateTopIn() {
        // The event and the entrance animation run at most once per activity instance.
        if (cachedFlag == true) {
            return
        } else {
            AnalyticsTracker.logEvent("main_top_show")
            cachedFlag = true
        }
        val top = binding.topBar
        // The top bar starts titleBarHeight lower and transparent, then slides up and fades in
        // over 300 ms. Each header element moves up by the same height.
        top.translationY = titleBarHeight
        top.alpha = 0f
        top.visibility = View.VISIBLE

        top.animate().translationY(0f)?.alpha(1f)?.setDuration(300)?.start()
        animateTranslationY(binding.headerLeft, -titleBarHeight)
        animateTranslationY(binding.headerTitle, -titleBarHeight)
        animateTranslationY(binding.headerRight, -titleBarHeight)
        animateTranslationY(binding.headerAction, -titleBarHeight)
    }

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
            if (supportFragmentManager.backStackEntryCount == 0) {
                finishAfterTransition()
                return
            }
        }
        // 正常的 Fragment 回退或 Activity finish
        super.onBackPressed()
    }

    private fun checkFirstRun() {
        val settings = AppSettings2
        val lastVersion =
            settings.getVersionCode("0")
        val currentVersion =
            PermissionUtils.getAppVersion(this.applicationContext).toString()

        // A new version code resets editor state and stores the version. The open count is not
        // advanced on this launch.
        if (lastVersion != currentVersion) {
            resetEditorState()
            settings.setVersionCode(currentVersion)
        } else {
            // Only opens 2, 5 and 8 of this version can show the dialog, at most 3 times and never
            // after a rating. When it shows, the method returns before the open count is written
            // and before the no-argument checkAndShowDialog().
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

    private fun checkAbTest() {
        val settings = AppSettings2
        val userGroup: String? = settings.getAbTestGroup()
        val abTestName: String? = settings.getAbTestName()
        // The flag is fetched only while either stored value is empty. requestServerData runs once
        // on every path: on failure, on success and when the values are cached.
        if (userGroup.isNullOrEmpty() || abTestName.isNullOrEmpty()) {
            ServerRequestManager.getInstance().getAbTestFlag(
                applicationContext,
                onFail = {
                    requestServerData()
                },
                onSuccess = { group: String, name: String ->
                    if (group.isNotEmpty() && name.isNotEmpty()) {
                        // Only the user property uses the mapped value (A becomes "0", B becomes
                        // "1", anything else "-1"). The raw group string is what gets stored.
                        val userGroup = when (group) {
                            "A" -> "0"
                            "B" -> "1"
                            else -> "-1"
                        }
                        LogUtil.debug(getTag(), "userGroup = $userGroup, abTestName = $name")
                        // A failure in analytics is swallowed so that storing the values and the
                        // server request still happen.
                        try {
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
        TemplateSourceManager.getInstance().updateHotChargeableTemplates(list)
        RecommendMaterialDialogManager.getInstance().updateList(list)

        val tmpTabList: MutableList<String> = ArrayList()
        list.forEach { groups ->
            val showName = groups.showName
            val raw = PathNameUtils.formatShowName(showName, false)
            // Names that format to null are dropped, so the tab count can be lower than list.size.
            if (raw != null) tmpTabList.add(raw)
        }
        bindingContainer.tabLayout.removeAllTabs()
        tabNames.apply {
            clear()
            addAll(tmpTabList)
        }
        initTabs()

        // The selection is posted so it runs after initTabs has rebuilt the tabs. An index beyond
        // the new tab count selects nothing.
        bindingContainer.tabLayout.post {
            selectCurrentTab()
        }
    }

    private fun selectCurrentTab() {
        bindingContainer.tabLayout.getTabAt(selectedTabIndex)?.select()
    }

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

    private val networkState: Int
        // 1: 页面不可用或正在加载，2/3: 无网络，4: 有网络
        get() = if (this.isFinishing || this.isDestroyed || isLoading) {
            1
        } else if (!CommonUtil.isNetworkAvailable(this) && !TemplateManager.shouldShowNetworkDialog()) {
            2
        } else if (!CommonUtil.isNetworkAvailable(this) && TemplateManager.shouldShowNetworkDialog()) {
            3
        } else {
            4
        }
}
