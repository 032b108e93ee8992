/*
 * Gates a caller's next step behind a reward ad for the subclass's scene or an interstitial in
 * scene "36", preloading both on idle after each resume. A show call stores the step in
 * nextAction. If the ad is cached it is shown at once. Otherwise a loading dialog appears, a load
 * starts with a scene callback, and a 5010 ms coroutine acts as a timeout that the callback must
 * beat for the ad to show. Once an ad displays, pendingAction is armed to run nextAction. It fires
 * on hide (interstitial always, reward only when rewarded) or on closing the shadow dialog from
 * scene "88".
 */
package com.cydelor.edit.aiphoto

import android.os.Looper
import android.os.MessageQueue
import androidx.lifecycle.lifecycleScope
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.view.LoadingDialog
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.StringRes
import com.cydelor.plutussdk.scene.SceneManager
import kb.AdDialog as ShadowAdDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ads.AdListener
import ads.AdManager
import com.cydelor.common.utils.ToastUtils as ToastUtil

/**
 * Subclasses supply logTag for log lines and sceneKey for the reward scene; all state below is per
 * activity instance.
 */
abstract class AiPhotoRewardAdActivity : BaseEditActivity() {

    /**
     * Armed in onAdDisplayed as a wrapper that reads nextAction only when run, so clearing
     * nextAction later turns it into a no-op; set to null after running so a second hide or close
     * cannot repeat the step.
     */
    private var pendingAction: Runnable? = null
    /**
     * Timeout coroutines started while an ad loads; the load callbacks cancel them so the empty-ad
     * toast is not shown after a timely result.
     */
    private var rewardJob: Job? = null
    private var interstitalJob: Job? = null
    /**
     * Set only by a timeout coroutine; load callbacks return early while it is true, so an ad that
     * arrives after the 5010 ms toast is never popped up.
     */
    private var adTimeout = false
    /**
     * Set by the load callbacks and read right after loadAd, so a callback that fires
     * synchronously inside loadAd skips starting the timeout job.
     */
    private var adLoadFinished = false
    /**
     * False at each show call and true on hide; the shadow load callback reads it to drop the
     * shadow ad once the reward ad is gone.
     */
    private var isAdClosed = false
    private var loadingDialog: LoadingDialog? = null
    /**
     * True only between onRewardAdGetReward and the next display, hide or shadow close; it decides
     * whether the reward path runs the next step.
     */
    private var rewardGranted = false
    private var rewardSceneListener: SceneManager.SceneCallback? = null
    private var interstitalSceneListener: SceneManager.SceneCallback? = null
    private var interstitalAdCallback: AdListener? = null
    /**
     * Overwritten by each show call, so the latest caller's step is the one that runs.
     */
    private var nextAction: Runnable? = null

    /**
     * Built on first use and then reused for every later shadow display.
     */
    private var shadowDialog: ShadowAdDialog? = null
    /**
     * Replaced with a new callback each time a reward ad displays while scene "88" has nothing
     * cached.
     */
    private var shadowListener: SceneManager.SceneCallback? = null

    abstract val logTag: String
    abstract val sceneKey: String

    /**
     * Closes the loading dialog and the shadow dialog before the base teardown.
     */
    override fun onDestroy() {
        dismissLoadingDialog()
        shadowDialog?.dismiss()
        super.onDestroy()
    }


    /**
     * Adds one handler per resume; since the handler returns false it is dropped after its first
     * idle pass, so handlers do not pile up.
     */
    private fun registerIdleCheck() {
        Looper.myQueue().addIdleHandler(checkAdCacheIdle())
    }

    /**
     * Preloads the reward scene and scene "36" when the main queue goes idle, so a later show call
     * can find the ad cached and skip the loading dialog.
     */
    private fun checkAdCacheIdle(): MessageQueue.IdleHandler {
        return MessageQueue.IdleHandler {
            // 场景广告
            if (!AppSettings2.isVipOrDebug(false)) {
                if (AdManager.isSceneOpen(sceneKey)) {
                    AdManager.loadAd(sceneKey, null)
                }
            }

            // 全屏广告 36
            if (!AppSettings2.isVipOrDebug(false)) {
                if (AdManager.isSceneOpen("36")) {
                    AdManager.loadAd("36", null)
                }
            }
            // Returning false unregisters this handler after it runs once.
            return@IdleHandler false
        }
    }

    /**
     * Listener handed to AdManager.showRewardAd; it is built by initRewardListeners, not by the
     * interstitial setup.
     */
    private var interstitalListener: AdListener? = null

    /**
     * Builds the interstitial display listener and load callback once, on the first
     * showInterstitalAd; later calls reuse them.
     */
    private fun initInterstitalListeners() {
        if (interstitalAdCallback == null) {
            interstitalAdCallback = object : AdListener {
                override fun onAdHidden() {
                    LogUtil.log(logTag, "generateInterstitalAd onAdHidden.")
                    // Unlike the reward path, the interstitial runs the armed step on every hide,
                    // with no reward check.
                    setAdClosed(true)
                    pendingAction?.run()
                    pendingAction = null
                }

                override fun onAdDisplayed() {
                    pendingAction = Runnable { nextAction?.run() }
                    LogUtil.log(logTag, "generateInterstitalAd onAdDisplayed.")
                }

                override fun onAdShowFailed() {
                    LogUtil.log(logTag, "generateInterstitalAd onAdShowFailed.")
                }

                override fun onRewardAdGetReward() {
                }
            }
        }

        if (interstitalSceneListener == null) {
            interstitalSceneListener = object : SceneManager.SceneCallback {
                // Example: a load that answers after 2 s closes the dialog, cancels the 5010 ms
                // job and shows the ad if cached; one that answers after 6 s only marks the load
                // finished, because the timeout already set adTimeout and showed the toast.
                override fun onLoadResult(sceneManager: SceneManager, isSuccess: Boolean) {
                    LogUtil.log(logTag, "Interstital Ad load result: $isSuccess.")
                    adLoadFinished = true
                    if (adTimeout) {
                        return
                    }
                    dismissLoadingDialog()
                    interstitalJob?.cancel()
                    interstitalJob = null
                    if (isSuccess) {
                        // A successful load is checked against the cache again; with nothing ready
                        // the user gets the not-available toast instead of an ad.
                        if (AdManager.isAdReady("36")) {
                            if (!isActivityDestroyed()) {
                                AdManager.showInterstitalAd("36", interstitalAdCallback)
                            }
                        } else {
                            ToastUtil.showToast(applicationContext, getString(StringRes.ad_not_available))
                        }
                    } else {
                        ToastUtil.showToast(applicationContext, getString(StringRes.ad_not_available))
                    }
                }

            }
        }
    }

    private fun initRewardListeners() {
        if (interstitalListener == null) {
            interstitalListener = object : AdListener {
                override fun onAdHidden() {
                    setAdClosed(true)
                    LogUtil.log(logTag, "generateRewardAd onAdHidden.")
                    LogUtil.log(logTag, "当前场景的广告:${sceneKey}已点击关闭")
                    // When the shadow dialog is up, the step is left armed for that dialog's close
                    // listener, so the user moves on only after closing it.
                    if (shadowDialog?.isShowing == true) {
                        LogUtil.log(logTag, "当前场景的广告:${sceneKey}已点击关闭，期间展示出了影子原生广告")
                    } else {
                        LogUtil.log(
                            logTag,
                            "当前场景的广告:${sceneKey}已点击关闭，期间未展示出影子原生广告，直接跳转到下一页面"
                        )
                        // Without a reward the armed step is kept but not run, and the flag is
                        // cleared for the next attempt.
                        if (rewardGranted) {
                            pendingAction?.run()
                            pendingAction = null
                        }
                        rewardGranted = false
                    }
                }

                override fun onAdDisplayed() {
                    LogUtil.log(logTag, "generateRewardAd onAdDisplayed.")
                    // Clears any reward left over from an earlier display, then arms the step for
                    // this one.
                    rewardGranted = false
                    pendingAction = Runnable {
                        nextAction?.run()
                    }
                    LogUtil.log(logTag, "当前场景的广告:${sceneKey}正在展示")
                    // While the reward ad shows, scene "88" is shown in the shadow dialog if
                    // cached, or loaded and shown when the load succeeds.
                    if (AdManager.isSceneOpen("88")) {
                        if (AdManager.isAdReady("88")) {
                            LogUtil.log(logTag, "当前场景的广告下的影子原生广告:88已打开并且库存中存在且超过了展示间隔，在当前广告页面下方展示影子原生广告")
                            // The 1000 ms delay re-checks destruction and the dialog policy at run
                            // time; if mHandler is null nothing is posted.
                            mHandler?.postDelayed({
                                if (!isActivityDestroyed() && ShadowAdDialog.policy.canShow()) {
                                    showShadowAd()
                                }
                            }, 1000)
                        } else {
                            shadowListener = object : SceneManager.SceneCallback {
                                override fun onLoadResult(
                                    sceneManager: SceneManager,
                                    isSuccess: Boolean
                                ) {
                                    if (isSuccess) {
                                        // Skipped when the reward ad was closed before this load
                                        // finished, so no shadow dialog appears on its own.
                                        if (!isActivityDestroyed() && !isAdClosed) {
                                            if (AdManager.isAdReady("88")) {
                                                LogUtil.log(
                                                    logTag,
                                                    "当前场景的广告下的影子原生广告:88拉取成功，有库存且达到展示间隔，进行展示"
                                                )
                                                mHandler?.postDelayed({
                                                    if (!isActivityDestroyed() && ShadowAdDialog.policy.canShow()) {
                                                        showShadowAd()
                                                    }
                                                }, 1000)
                                            } else {
                                                LogUtil.log(
                                                    logTag,
                                                    "当前场景的广告下的影子原生广告:88拉取成功，没有达到展示要求，不展示"
                                                )
                                            }
                                        } else {
                                            LogUtil.log(
                                                logTag,
                                                "当前场景的广告下的影子原生广告:88拉取成功，影子广告上面的广告已关闭，不再展示影子广告"
                                            )
                                        }
                                    } else {
                                        LogUtil.log(
                                            logTag,
                                            "当前场景的广告下的影子原生广告:88拉取失败"
                                        )
                                    }
                                }
                            }
                            LogUtil.log(
                                logTag,
                                "当前场景的广告下的影子原生广告:88没有库存或在展示间隔内，进行拉取"
                            )
                            AdManager.loadAd("88", shadowListener)
                        }
                    }
                }

                override fun onAdShowFailed() {
                    LogUtil.log(logTag, "generateRewardAd onAdShowFailed.")
                }

                // Only records the reward; the step itself runs later, on hide or shadow close.
                override fun onRewardAdGetReward() {
                    LogUtil.log(logTag, "generateRewardAd onRewardAdGetReward.")
                    rewardGranted = true
                }
            }
        }

        if (rewardSceneListener == null) {
            rewardSceneListener = object : SceneManager.SceneCallback {
                // Same timeout and cache checks as the interstitial load callback, but it shows
                // the reward ad for sceneKey with the reward listener.
                override fun onLoadResult(sceneManager: SceneManager, isSuccess: Boolean) {
                    LogUtil.log(logTag, "Ad load result: $isSuccess.")
                    adLoadFinished = true
                    if (adTimeout) {
                        return
                    }
                    dismissLoadingDialog()
                    rewardJob?.cancel()
                    rewardJob = null
                    if (isSuccess) {
                        if (AdManager.isAdReady(sceneKey)) {
                            if (!isActivityDestroyed()) {
                                AdManager.showRewardAd(sceneKey, interstitalListener)
                            }
                        } else {
                            ToastUtil.showToast(applicationContext, getString(StringRes.ad_not_available))
                        }
                    } else {
                        ToastUtil.showToast(applicationContext, getString(StringRes.ad_not_available))
                    }
                }

            }
        }
    }

    /**
     * The close listener mirrors the reward hide path: it runs the armed step only when a reward
     * was granted, then clears the flag.
     */
    protected fun showShadowAd() {
        if (shadowDialog == null) {
            shadowDialog = ShadowAdDialog(this, object : ShadowAdDialog.OnCloseListener {
                override fun onCloseClick() {
                    LogUtil.log(logTag, "ShadowAdDialog onCloseCLick.")
                    if (rewardGranted) {
                        pendingAction?.run()
                        pendingAction = null
                    }
                    rewardGranted = false
                }
            })
        }
        shadowDialog?.show()
    }

    /**
     * A no-op once the activity is destroyed; nulling the field makes the next showLoadingDialog
     * build a fresh dialog.
     */
    fun dismissLoadingDialog() {
        LogUtil.log(logTag, "dismissLoadingDialog.")
        if (isActivityDestroyed()) {
            return
        }
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Accessors over the closed flag, the shadow callback and the shadow dialog.
     */
    fun isAdClosed(): Boolean {
        return isAdClosed
    }

    fun getShadowListener(): SceneManager.SceneCallback? {
        return shadowListener
    }

    fun getShadowDialog(): ShadowAdDialog? {
        return shadowDialog
    }

    fun setAdClosed(isAdClosed: Boolean) {
        this.isAdClosed = isAdClosed
    }

    fun setShadowListener(shadowListener: SceneManager.SceneCallback?) {
        this.shadowListener = shadowListener
    }

    /**
     * Three cases: cached shows at once with no dialog or timeout; not cached and not loading
     * starts a load with a dialog and a 5010 ms timeout; already loading only stores nextAction
     * and waits for the load in flight.
     */
    fun showInterstitalAd(nextAction: Runnable) {
        this.nextAction = nextAction
        initInterstitalListeners()
        setAdClosed(false)
        if (AdManager.isAdReady("36")) {
            // initInterstitalListeners just assigned this callback, so it is non-null here.
            AdManager.showInterstitalAd("36", interstitalAdCallback!!)
        } else if (!AdManager.getInterstitalIsLoading("36")) {
            showLoadingDialog()
            adLoadFinished = false
            adTimeout = false
            AdManager.loadAd("36", interstitalSceneListener)
            if (!adLoadFinished) {
                interstitalJob = lifecycleScope.launch {
                    // If no load result cancels the job within 5010 ms, the dialog is closed and
                    // the empty-ad toast is shown.
                    delay(5010)
                    adTimeout = true
                    dismissLoadingDialog()
                    if (isActive) {
                        LogUtil.log(logTag, "show Ad empty toast.")
                        ToastUtil.showToastRes(applicationContext, StringRes.ad_empty_tip)
                    }
                }
            }
            // Reset once the timeout decision is made, ready for the next load.
            adLoadFinished = false
        }
    }

    /**
     * Reuses the existing dialog if one is up; does nothing once the activity is destroyed.
     */
    fun showLoadingDialog() {
        LogUtil.log(logTag, "showLoadingDialog.")
        if (isActivityDestroyed()) {
            return
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.show()
    }

    /**
     * Same three cases as showInterstitalAd, but for sceneKey with the reward listeners; the
     * loading check also goes through getInterstitalIsLoading.
     */
    fun showRewardAd(nextAction: Runnable) {
        this.nextAction = nextAction
        initRewardListeners()
        setAdClosed(false)
        if (AdManager.isAdReady(sceneKey)) {
            AdManager.showRewardAd(sceneKey, interstitalListener!!)
        } else if (!AdManager.getInterstitalIsLoading(sceneKey)) {
            showLoadingDialog()
            adLoadFinished = false
            adTimeout = false
            AdManager.loadAd(sceneKey, rewardSceneListener)
            if (!adLoadFinished) {
                rewardJob = lifecycleScope.launch {
                    delay(5010)
                    adTimeout = true
                    dismissLoadingDialog()
                    if (isActive) {
                        LogUtil.log(logTag, "show Ad empty toast.")
                        ToastUtil.showToastRes(applicationContext, StringRes.ad_empty_tip)
                    }
                }
            }
            adLoadFinished = false
        }
    }

    /** A subscriber's next step runs at once, without an ad. */
    fun runForSubscriber(action: () -> Unit) = action()

    /** The next step runs once the reward ad of this screen's scene has rewarded and closed. */
    fun runAfterRewardAd(action: () -> Unit) = showRewardAd(Runnable(action))

    /** Called before a screen moves on to the generation route: no loading dialog stays behind. */
    open fun onBeforeNavigate() = dismissLoadingDialog()

    /**
     * Cancels both timeouts so no empty-ad toast appears, clears nextAction so an armed step runs
     * nothing, drops the shadow callback and closes the shadow dialog.
     */
    open fun cancelAds() {
        rewardJob?.cancel()
        rewardJob = null
        interstitalJob?.cancel()
        interstitalJob = null
        nextAction = null

        shadowListener = null
        shadowDialog?.dismiss()
    }

    /**
     * Each resume queues a fresh one-shot preload for the next idle moment.
     */
    override fun onResume() {
        super.onResume()
        registerIdleCheck()
    }
}
