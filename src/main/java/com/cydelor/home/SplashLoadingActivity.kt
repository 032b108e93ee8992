/*
 * Runs a splash screen that animates a progress bar and polls ad readiness once a second. It then
 * moves to the next screen, sometimes after a notification-permission prompt. onCreate loads
 * banner scene 95 and calls startLoading, which works out whether a prompt is due, requests scenes
 * 140 and 141 if so, starts the animation and posts tickRunnable. A tick advances on timeout or
 * when the ads are ready. finishLoading then stops the timers, releases the banner and runs
 * requestNotificationThenNavigate. Boolean guards let startLoading, finishLoading and navigateNext
 * do their work at most once, since several callbacks can reach them.
 */
package com.cydelor.home

import android.Manifest
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.analytics.AnalyticsTracker
import com.cydelor.base.ArouterHelper
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.PermissionHelper
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.home.guide.GuideExtension
import com.cydelor.plutussdk.scene.SceneManager
import ads.AdManager
import ads.BannerAdListener
import databinding.SplashLoadingBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SplashLoadingActivity : BaseEditActivity() {

    private val TAG = "SplashLoadingActivity"
    /**
     * Main-looper handler that drives tickRunnable. Its pending posts are cleared in releaseBanner
     * and onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set once scenes 140 and 141 have been requested, so a later prepareSceneAd call does not
     * load them again.
     */
    private var sceneRequested = false
    /**
     * Limits the retry load in updateAdState to one pass per prepareSceneAd.
     */
    private var adsCleared = false

    private var progressAnimator: ValueAnimator? = null
    /**
     * Counts tickRunnable runs. Tick 1 runs at once and each later tick 1000 ms after the one
     * before, so tick 3 is about 2 s in and tick 10 about 9 s in.
     */
    private var tickCount = 0
    /**
     * Set by the third PermissionHelper callback. onResume clears it and calls navigateNext.
     */
    private var returnFromSettings = false
    private var progressStarted = false
    /**
     * finishLoading and navigateNext flip finished and navigated first, so repeated ticks or
     * permission callbacks cannot tear down or route twice.
     */
    private var finished = false
    private var navigated = false
    /**
     * True when shouldShowNotifyPopup reports a prompt is due. Only then do scenes 140 and 141
     * hold back progress.
     */
    private var notificationNeeded = false
    /**
     * Set false in onCreate for VIP or debug users. Then no banner is loaded and releaseBanner
     * skips its cleanup.
     */
    private var bannerEnabled = true
    /**
     * False only while a prompt is due and no scene has qualified. It only short-circuits
     * updateAdState; tickRunnable decides through isAdReadyToShow.
     */
    private var adsReady = true

    private val binding by lazy { SplashLoadingBinding.inflate(layoutInflater) }
    /**
     * Passed to the scene 95 banner calls. Each callback that touches binding first checks
     * isActivityDestroyed. releaseBanner sets it to null.
     */
    private var bannerListener: BannerAdListener? = object : BannerAdListener {
        override fun shouldShowBanner(): Boolean = !isActivityDestroyed()

        override fun onAdShow() {
            if (!isActivityDestroyed()) {
                LogUtil.debug(TAG, "onAdShow")
                val params = binding.progressBar.layoutParams as ViewGroup.MarginLayoutParams
                // Reassigning layoutParams is what makes the progress bar apply the new 24 dp
                // bottom margin.
                params.bottomMargin = ThreadUtils.dpToPx(this@SplashLoadingActivity, 24F)
                binding.progressBar.layoutParams = params
            }else {
                LogUtil.debug(TAG, "onAdShow isActivityDestroyed")
            }
        }

        override fun onAdClose() {
        }

        override fun onAdClick() {
        }

        override fun onAdShowFailed() {
            LogUtil.debug(TAG, "onAdShowFailed")
            if (isActivityDestroyed()) {
                LogUtil.debug(TAG, "onAdShowFailed isActivityDestroyed")
            }
        }

        override fun onBannerAdLoaded() {
            LogUtil.debug(TAG, "onBannerAdLoaded")
            if (!isActivityDestroyed()) {
                val sceneId = "95"
                // The banner layout becomes visible only if scene 95 also reports ready, not just
                // loaded.
                if (AdManager.isReady(sceneId)) {
                    binding.bannerLayout.visibility = View.VISIBLE
                }
            }else {
                LogUtil.debug(TAG, "onBannerAdLoaded isActivityDestroyed")
            }
        }
    }

    /**
     * Always true when no prompt is coming or neither prompt scene is enabled. Otherwise, before
     * the third tick only scene 140 counts, and it must be both loaded and ready.
     */
    private fun isAdReadyToShow(): Boolean {
        if (!notificationNeeded) {
            return true
        }
        val sceneId140 = "140"
        val sceneId141 = "141"
        // With neither scene enabled there is nothing to wait for, which matches the early return
        // in prepareSceneAd.
        if (!AdManager.isEnabled(sceneId140) && !AdManager.isEnabled(sceneId141)) return true
        val sceneId140Data = AdManager.isLoaded(sceneId140)
        val sceneId140Ready = AdManager.isReady(sceneId140)
        // Example: at tick 2 only scene 140 counts. From tick 3 on, a loaded and ready scene 141
        // is enough.
        return if (tickCount < 3) {
            sceneId140Data && sceneId140Ready
        } else {
            // 3s 后放宽，任一场景有数据+ready 即可展示
            val sceneId141Data = AdManager.isLoaded(sceneId141)
            val sceneId141Ready = AdManager.isReady(sceneId141)
            (sceneId140Data && sceneId140Ready) || (sceneId141Data && sceneId141Ready)
        }
    }

    private val sceneListener = object : SceneManager.SceneCallback {
        override fun onSceneLoaded(scene: SceneManager, success: Boolean) {
            LogUtil.debug(TAG, "onBannerAdLoaded")
            if (success) {
                if (!isActivityDestroyed()) {
                    val sceneId = "95"
                    if (AdManager.isReady(sceneId)) {
                        binding.bannerLayout.visibility = View.VISIBLE
                    }
                    AdManager.showBanner(sceneId, bannerListener, binding.bannerContainer)
                }else {
                    LogUtil.debug(TAG, "onBannerAdLoaded isActivityDestroyed")
                }
            }
        }
    }

    private fun shouldAskNotification(): Boolean {
        // -1 is both the default and the uncapped value, and a cap of 0 or below blocks every
        // prompt. Example: with cap 2, a count of 1 today returns true and a count of 2 returns
        // false.
        val maxTimes = AppSettings2.getNotificationAskDialogTime(-1)
        if (maxTimes == -1L) return true // 不控制
        if (maxTimes <= 0L) return false
        val todayTimes = AppSettings2.getDailyTimes(getNotifyAskKey())
        return todayTimes < maxTimes
    }

    private fun getNotifyAskKey(): String {
        // The key embeds the local date as yyyy-MM-dd, so each calendar day reads and writes its
        // own counter.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return "_notify_ask_dialog_${format.format(Date())}"
    }

    private fun navigateNext() {
        // The permission result, onResume, the PermissionHelper callbacks and the non-prompt path
        // all end here. The flag lets only the first call route.
        if (navigated) return
        navigated = true
        val settings = AppSettings2
        // The branches are checked in order: language selection on a first entry with the splash
        // guide on, then guide style, then subscription, and otherwise home.
        if (settings.isChooseLanguageFirst() && settings.isShowSplashGuide && settings.isFirstEnterApp()) {
            openLanguageSelect()
        } else if (GuideExtension.shouldShowGuideStyle()) {
            GuideExtension.openGuideStyle(this)
            return
        }else if (settings.shouldShowSubscriptionPage() && settings.isIapShow) {
            // Only the subscription route sets the notify-shown flag before routing.
            HomeActivityTracker.setNotifyShown(true)
            val routerSub = ArouterHelper.getInstance().build("/other/subscribe").withString("open_from", "splash")
            ActivityRouter.navigateWithOptions(routerSub, this, false)
        }else {
            val routerHome = ArouterHelper.getInstance().build("/home/main").withString("open_from", "splash")
            ActivityRouter.navigateWithOptions(routerHome, this, false)
        }
    }

    private fun prepareSceneAd() {
        // Recomputed on every call. adsReady starts true whenever no prompt is due.
        notificationNeeded = shouldShowNotifyPopup()
        adsReady = !notificationNeeded
        adsCleared = false
        // 需要弹通知且未请求过才请求
        if (!notificationNeeded || sceneRequested) return
        sceneRequested = true
        val sceneId140 = "140"
        val sceneId141 = "141"
        // 双场景任一可用就跳转，否则轮询超时后仍跳
        val sceneEnabled140 = AdManager.isEnabled(sceneId140)
        val sceneEnabled141 = AdManager.isEnabled(sceneId141)
        // Neither prompt scene is enabled, so nothing is requested and progress is not held back.
        if (!sceneEnabled140 && !sceneEnabled141) {
            adsReady = true
            return
        }
        val sceneId140Data = AdManager.isLoaded(sceneId140)
        val sceneId141Data = AdManager.isLoaded(sceneId141)
        val sceneId140Ready = AdManager.isReady(sceneId140)
        val sceneId141Ready = AdManager.isReady(sceneId141)
        // If either scene is already loaded and ready, no request is needed.
        if ((sceneId140Data && sceneId140Ready) || (sceneId141Data && sceneId141Ready)) {
            adsReady = true
            return
        }
        // One listener is shared by both loads. Any success sets adsReady. A failure still sets it
        // if either scene now passes the loaded-and-ready check.
        val loadListener = object : SceneManager.SceneCallback {
            override fun onSceneLoaded(scene: SceneManager, success: Boolean) {
                val dataReady140 = AdManager.isLoaded(sceneId140)
                val dataReady141 = AdManager.isLoaded(sceneId141)
                val ready140 = AdManager.isReady(sceneId140)
                val ready141 = AdManager.isReady(sceneId141)
                if (!success) {
                    if ((dataReady140 && ready140) || (dataReady141 && ready141)) {
                        adsReady = true
                    }
                    return
                }
                adsReady = true
            }
        }
        // Only enabled scenes are requested. For example, with 141 disabled just one load for 140
        // is issued.
        if (sceneEnabled140) {
            AdManager.load(sceneId140, loadListener)
        }
        if (sceneEnabled141) {
            AdManager.load(sceneId141, loadListener)
        }
    }

    private fun updateAdState() {
        // Runs on every tick and does nothing once no prompt is due or a scene has qualified.
        if (!notificationNeeded) return
        if (adsReady) return

        val sceneId140 = "140"
        val sceneId141 = "141"
        // 轮询≥3次后，对已启用但未加载的场景再请求一次
        if (!adsCleared && tickCount >= 3) {
            // The retry loads pass a null listener. Their outcome shows up only through the checks
            // below on later ticks.
            adsCleared = true
            if (AdManager.isEnabled(sceneId140) && !AdManager.isLoaded(sceneId140)) {
                AdManager.load(sceneId140, null)
            }
            if (AdManager.isEnabled(sceneId141) && !AdManager.isLoaded(sceneId141)) {
                AdManager.load(sceneId141, null)
            }
        }

        val sceneId140Data = AdManager.isLoaded(sceneId140)
        val sceneId141Data = AdManager.isLoaded(sceneId141)
        val sceneId140Ready = AdManager.isReady(sceneId140)
        val sceneId141Ready = AdManager.isReady(sceneId141)
        if ((sceneId140Data && sceneId140Ready) || (sceneId141Data && sceneId141Ready)) {
            adsReady = true
        }
    }

    private fun finishLoading() {
        // Both the timeout and readiness can land here. The flag keeps teardown and the prompt to
        // a single run.
        if (finished) return
        finished = true
        progressAnimator?.cancel()
        progressAnimator = null
        // The animation stops at 90, so 100 is written only here, when loading ends.
        binding.progressBar.progress = 100
        // releaseBanner removes tickRunnable, so no further tick can call back in.
        releaseBanner()
        requestNotificationThenNavigate()
    }

    private fun openLanguageSelect() {
        val routerLang = ArouterHelper.getInstance().build("/home/splashlanguage").withString("open_from", "splash")
        ActivityRouter.navigateWithOptions(routerLang, this, false)
    }

    private fun startProgressAnimation() {
        progressAnimator?.cancel()
        // Animates from 0 to 90 over 8000 ms, and the last 10 points wait for finishLoading. Any
        // earlier animator is cancelled first so two never drive the bar.
        progressAnimator = ValueAnimator.ofInt(0, 90).apply {
            duration = 8000L
            addUpdateListener { animation ->
                LogUtil.debug(TAG, "progress = ${animation.animatedValue}")
                val value = animation.animatedValue as Int
                runOnUiThread { binding.progressBar.progress = value }
            }
            start()
        }
    }

    private fun startLoading() {
        // Stops a second call from reposting tickRunnable or restarting the animation.
        if (progressStarted) return
        progressStarted = true
        // Must run before the first tick, because updateAdState and isAdReadyToShow read
        // notificationNeeded.
        prepareSceneAd()
        startProgressAnimation()
        handler.post(tickRunnable)
    }

    private fun requestNotificationPermission() {
        // Used on the VIP or debug path. If already granted it routes at once; otherwise
        // onRequestPermissionsResult routes after the system dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            navigateNext()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                REQUEST_CODE_NOTIFICATION_PERMISSION
            )
        }
    }

    private fun requestNotificationThenNavigate() {
        // Below API 33 there is no runtime POST_NOTIFICATIONS prompt, so it routes straight on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            navigateNext()
        } else {
            // VIP or debug users skip the daily cap and the counter.
            if (AppSettings2.isVipOrDebug(false)) {
                AnalyticsTracker.logEvent("notify_popup_show")
                requestNotificationPermission()
            } else if (shouldAskNotification()) {
                // The ask is counted before the prompt appears, so a dismissed prompt still uses
                // up one of today's tries.
                recordNotifyAsk()
                AnalyticsTracker.logEvent("notify_popup_show")
                PermissionHelper.requestNotificationPermission(
                    this,
                    {
                        // When the permission is not granted, hasNotificationPermission returns
                        // false and also opens the system dialog. Routing then happens in
                        // onRequestPermissionsResult.
                        val granted = hasNotificationPermission()
                        if (granted) {
                            navigateNext()
                        }
                        granted
                    },
                    { navigateNext() },
                    {
                        // This lambda does not route. Navigation waits until onResume sees
                        // returnFromSettings.
                        returnFromSettings = true
                    },
                    { navigateNext() }
                )
            } else {
                navigateNext()
            }
        }
    }

    private fun loadBannerAd() {
        val sceneId = "95"
        // Needs both the scene 95 switch and bannerEnabled; otherwise the banner container stays
        // empty.
        if (AdManager.isEnabled(sceneId) && bannerEnabled) {
            AdManager.loadBanner(sceneId, bannerListener, binding.bannerContainer)
        }
    }

    private fun shouldShowNotifyPopup(): Boolean {
        val settings = AppSettings2
        // API 33 以下直接跳
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        // 贵宾直接跳
        if (settings.isVipOrDebug(false)) return false
        // 已授权直接跳
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) return false
        // 需要弹：仅当今日次数限制允许
        return shouldAskNotification()
    }

    private fun hasNotificationPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                REQUEST_CODE_NOTIFICATION_PERMISSION
            )
            false
        }
    }

    private fun recordNotifyAsk() {
        val settings = AppSettings2
        // Reads, increments and writes today's count. Example: 1 becomes 2, which fails
        // shouldAskNotification when the cap is 2.
        val current = settings.getDailyTimes(getNotifyAskKey())
        settings.setDailyTimes(getNotifyAskKey(), current + 1)
    }

    private val tickRunnable = object : Runnable {
        override fun run() {
            // The count is bumped before anything reads it, so the first run sees 1.
            tickCount++
            updateAdState()
            // Advances at tick 10 even if no ad is ready, or earlier once scene 2 is ready and
            // isAdReadyToShow passes. Otherwise it reposts itself after one second.
            val timeout = tickCount >= 10
            val splashAdReady = AdManager.isReady("2")
            AdManager.isLoaded("140")
            AdManager.isLoaded("141")
            val shouldAdvance = timeout || (splashAdReady && isAdReadyToShow())
            if (shouldAdvance) {
                finishLoading()
            } else {
                handler.postDelayed(this, 1000L)
            }
        }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult for both direct system requests.
         */
        private const val REQUEST_CODE_NOTIFICATION_PERMISSION = 256
    }

    private fun releaseBanner() {
        handler.removeCallbacks(tickRunnable)
        // Clears every pending post on this handler, tickRunnable included.
        handler.removeCallbacksAndMessages(null)
        // For VIP or debug users nothing was loaded, so the listener and scene 95 are left
        // untouched.
        if (!bannerEnabled) return
        bannerListener = null
        binding.bannerContainer.removeAllViews()
        AdManager.release("95")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setFinishAnim(false)
        Const.splashLoading = this
        // Must be set before loadBannerAd reads it and before any tick reaches releaseBanner.
        bannerEnabled = !AppSettings2.isVipOrDebug(false)
        if (bannerEnabled.not()){
            binding.bannerLayout.visibility = View.GONE
        }
        loadBannerAd()
        startLoading()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logEvent("open_loading_show")
        // Return path after the third PermissionHelper callback. The flag is cleared first so a
        // later resume does not route again.
        if (returnFromSettings) {
            returnFromSettings = false
            navigateNext()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the animator and every pending tick so neither touches binding after destruction.
        progressAnimator?.cancel()
        progressAnimator = null
        handler.removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_NOTIFICATION_PERMISSION) {
            // Only the first result is checked. An empty array, which a cancelled request can
            // give, is logged as cancel.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsTracker.logEventWithParams(
                    "notify_popup_click",
                    hashMapOf("result" to "allow")
                )
                LogUtil.debug(TAG, "通知权限已授予")
            } else {
                AnalyticsTracker.logEventWithParams(
                    "notify_popup_click",
                    hashMapOf("result" to "cancel")
                )
                LogUtil.debug(TAG, "通知权限被拒绝")
            }
            // Routes whether or not the permission was granted.
            navigateNext()
        }
    }
}
