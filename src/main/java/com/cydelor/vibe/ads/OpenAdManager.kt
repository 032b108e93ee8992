/*
 * Shows a full-screen "enter" ad when the app is launched or comes back to the foreground, driven
 * by activity lifecycle events for the whole process. register installs AdLifecycleCallbacks,
 * which keep a started-activity count, a list of created activities and a weak reference to the
 * latest started one, all held as shared state on this singleton. When a qualifying activity is
 * created, or the started count goes from 0 to 1, the callbacks either open OpenGuideActivity or
 * call showEnterAd. showEnterAd either shows the ad through AdManager with adListener or schedules
 * a load, and adListener updates the flags when the ad shows, closes or fails.
 */
package com.cydelor.vibe.ads

import ads.AdListener
import ads.AdManager
import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.anythink.expressad.activity.ATBaseActivity
import com.applovin.adview.AppLovinFullscreenActivity
import com.google.android.gms.ads.AdActivity
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.LaunchHelper
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.home.LanguageActivity
import com.cydelor.home.PhotaService
import com.cydelor.home.SplashActivity
import com.cydelor.home.SplashLoadingActivity
import com.cydelor.home.guide.FullNativeAdActivity
import com.cydelor.home.guide.FullNativeAdFirstActivity
import com.cydelor.home.guide.GuideStyleActivity
import com.cydelor.home.guide.SplashGuide1Activity
import com.cydelor.home.guide.SplashGuide2Activity
import com.cydelor.home.guide.SplashGuide3Activity
import com.cydelor.home.main.AiPhotoHomeActivity
import com.cydelor.home.main.fullscreen.FullScreenNotificationManager
import com.cydelor.home.main.fullscreen.NotifyActivity
import com.cydelor.iaa.sdk.IaaActivityTracker
import com.cydelor.plutussdk.activity.AdAppLogoActivity
import com.cydelor.plutussdk.activity.AdContainerActivity
import com.cydelor.plutussdk.activity.AdNativeSplashActivity
import com.cydelor.plutussdk.scene.SceneManager
import com.cydelor.other.subscribe.VibeSubscribeActivity
import com.cydelor.vibe.VibeApplication
import kb.AdDialogHolder
import java.lang.ref.WeakReference

/**
 * Lint is suppressed because this object holds Activity instances: activityList keeps strong
 * references until onActivityDestroyed removes them.
 */
@SuppressLint("StaticFieldLeak")
object OpenAdManager : LifecycleObserver {

    private val TAG = this.javaClass.simpleName

    /**
     * Set only by initAdSdk, after both SDK calls return; onActivityCreated checks it so the SDK
     * is started once.
     */
    var isAdInitialized = false
        private set
    /**
     * Cleared to null whenever the enter ad closes.
     */
    var pendingAdCallback: SceneManager.SceneCallback? = null
    /**
     * Reset to false by every showEnterAd call and set to true in onAdClosed.
     */
    var enterAdClosed = false
    /**
     * Number of started but not yet stopped activities. For example, A starts (1), B starts (2), A
     * stops (1): the app is still in the foreground, and only 0 counts as background.
     */
    var activityCount = 0
    /**
     * Set to true when the count drops to 0, and set back to false just before a
     * return-to-foreground ad is requested.
     */
    var background = false
    var activityRef: WeakReference<Activity>? = null
    /**
     * Activities are added on create and removed on destroy; onAdShowFailed scans this list for
     * OpenGuideActivity instances to finish.
     */
    val activityList = mutableListOf<Activity>()
    /**
     * Consumed once, by the first VibeSubscribeActivity created while the cold-start gate is still
     * open.
     */
    var isFirstLaunch = true
    /**
     * Key of the most recently started BaseEditActivity; onActivityStopped compares against it.
     */
    var currentSceneId: String = ""

    /**
     * If prepare or start throws, isAdInitialized stays false, so the next created activity tries
     * again.
     */
    fun initAdSdk() {
        AdManager.prepare()
        AdManager.start()
        isAdInitialized = true
    }

    /**
     * Matches by fully qualified class name; Integer.MAX_VALUE only removes any cap on how many
     * running services are listed.
     */
    private fun isServiceRunning(context: Activity, className: Class<*>): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServices = activityManager.getRunningServices(Integer.MAX_VALUE)
        for (serviceInfo in runningServices) {
            if (className.name == serviceInfo.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * One listener instance is shared by every showAd call made through showEnterAd.
     */
    private val adListener = object : AdListener {
        override fun onAdClicked() {
        }

        override fun onAdShow() {
            // onActivityCreated reads isOpenAdShow, and once it is true, later created activities
            // no longer start the cold-start ad flow.
            LaunchHelper.getInstance()?.isOpenAdShow = true
            AnalyticsTracker.onAdShown()
            LogUtil.log(TAG, "当前场景的广告:3正在展示")
        }

        override fun onAdClosed() {
            enterAdClosed = true
            pendingAdCallback = null
            LogUtil.log(TAG, "当前场景的广告:3已点击关闭")
            // If the holder's dialog is still on screen, the method returns early and leaves the
            // activity attached. Otherwise it detaches by attaching null.
            if (AdDialogHolder.getDialog() != null) {
                val dialog = AdDialogHolder.getDialog()!!
                if (dialog.isShowing) {
                    LogUtil.log(TAG, "当前场景的广告:3已点击关闭，期间展示出了影子原生广告")
                    return
                }
            }
            LogUtil.log(TAG, "当前场景的广告:3已点击关闭，期间未展示出影子原生广告，直接跳转到下一页面")
            AdDialogHolder.attach(null)
        }

        override fun onAdShowFailed() {
            LogUtil.log(TAG, "当前场景的广告:3展示失败，直接跳转到下一页面")
            // Finishes every OpenGuideActivity that is still alive, so a failed show does not
            // leave the user on that page.
            activityList.forEach {
                if (it is OpenGuideActivity && !it.isFinishing) {
                    it.finish()
                }
            }
        }
    }

    /**
     * Must run before activities are created, or the count and list miss them. Each extra call
     * adds another callback set, so every event would then be counted twice.
     */
    fun register(context: Application) {
        context.registerActivityLifecycleCallbacks(AdLifecycleCallbacks())
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    //进入弹窗
    fun showEnterAd(sceneId: String, activity: Activity) {
        // The activity is attached to AdDialogHolder before anything else; onAdClosed later checks
        // that holder's dialog.
        AdDialogHolder.attach(activity)
        enterAdClosed = false
        LogUtil.logMessages(
            TAG,
            "showEnterAd:sceneId:" + sceneId,
            "当前展示开屏广告的页面：" + activity.javaClass.simpleName
        )
        // The ad is shown only if the scene is enabled and either this scene or scene "133" is
        // ready. Otherwise, after 1200 ms, the scene is loaded if needed; that branch never shows
        // an ad by itself.
        if (!AdManager.isSceneEnabled(sceneId) || !(AdManager.isAdReady(sceneId) || AdManager.isAdReady(
                "133"
            ))
        ) {
            //广告未就绪，延迟加载
            ThreadUtils.postToMainDelayed({
                // isLoaded is checked again when the delayed task runs, so a load that finished in
                // the meantime is not requested twice.
                if (!AdManager.isLoaded(sceneId)) AdManager.loadAd(sceneId, null)
            }, 1200)
        } else {
            AdManager.showAd(
                sceneId,
                AdManager.containerOf(activity),
                adListener
            )
        }
    }

    private fun startForegroundService(activity: Activity) {
        // Any exception, including the platform refusing to start a foreground service, is printed
        // and ignored, so going to the background never crashes.
        try {
            val foregroundServiceInfo =
                isServiceRunning(activity, PhotaService::class.java)
            if (!foregroundServiceInfo) {
                LogUtil.log(TAG, "startService: 启动前台服务")
                ContextCompat.startForegroundService(
                    activity,
                    Intent(activity, PhotaService::class.java)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registered once by register. The lifecycle callbacks arrive on the main thread, which is
     * where the shared fields of OpenAdManager are read and written.
     */
    class AdLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityList.add(activity)
            //初始化广告
            if (activityCount == 0 && !isAdInitialized) {
                // The count is 0 here for the first created activity, because onActivityStarted
                // has not run yet.
                initAdSdk()
            }

            val isGuideStyle = activity is GuideStyleActivity
            if (isGuideStyle) {
                // This flag is consumed below when the home activity is created under the
                // splash-guide A/B test.
                LaunchHelper.getInstance()?.needSkipGuideOpenAct = true
            }
            LogUtil.log(
                TAG,
                "mIsOpenAdShow:" + LaunchHelper.getInstance()?.isOpenAdShow +
                        " isVip:" + AppSettings2.isVipOrDebug(false) +
                        " homeActivity:" + Const.homeActivity +
                        ",skipOpenAdShow:" + HomeActivityTracker.skipOpenAdShow
            )
            // The cold-start ad flow is gated: no enter ad shown yet, the user is not VIP or a
            // debug build, and Const.homeActivity is null.
            if (!LaunchHelper.getInstance()?.isOpenAdShow!! && !(AppSettings2
                    .isVipOrDebug(false)) && Const.homeActivity == null) {
                val isHome = activity is AiPhotoHomeActivity
                // Activities other than home, language or the splash guides, or any activity once
                // skipOpenAdShow is true, take this branch, where only the one-time subscribe case
                // acts. For example, a LanguageActivity created with skipOpenAdShow false goes to
                // the else branch, and canShowOpenAd rejects it, so showEnterAd runs.
                if ((!isHome &&
                            activity !is LanguageActivity &&
                            activity !is SplashGuide1Activity
                            && activity !is SplashGuide2Activity &&
                            activity !is SplashGuide3Activity) ||
                    (HomeActivityTracker.skipOpenAdShow)
                ) {
                    // The ad is shown here only if a home activity was already created earlier and
                    // set skipOpenAdShow.
                    if (activity is VibeSubscribeActivity && isFirstLaunch) {
                        isFirstLaunch = false
                        if (HomeActivityTracker.skipOpenAdShow) {
                            AnalyticsTracker.logEvent("ad_session_start_adtiming")
                            if (AppSettings2
                                    .isSplashGuideAdAbTest() && canShowOpenAd(activity)
                            ) {
                                activity.startActivity(Intent(activity, OpenGuideActivity::class.java))
                            } else {
                                showEnterAd("3", activity)
                            }
                        }
                    }
                } else {
                    AnalyticsTracker.logEvent("ad_session_start_adtiming")

                    //进入开屏广告展示页面
                    LogUtil.log(
                        TAG,
                        "onActivityCreated: 进入开屏广告展示页面，checkAdCanShowBySceneId：" + AdManager.isAdReady(
                            "2"
                        )
                    )
                    if (isHome) {
                        // After this, activities created later take the first branch. The
                        // decrement pairs with the increment in onActivityStarted for this home
                        // instance, so the net change is zero.
                        HomeActivityTracker.skipOpenAdShow = true
                        HomeActivityTracker.homeActivityStartNum--
                        LogUtil.log(
                            TAG,
                            "homeActivityStartNum--:" + HomeActivityTracker.homeActivityStartNum
                        )
                    }

                    if (AppSettings2
                            .isSplashGuideAdAbTest() && isHome && LaunchHelper.getInstance()?.needSkipGuideOpenAct == true
                    ) {
                        // Under the test, when a GuideStyleActivity was seen first, the home
                        // activity shows the ad directly and clears the flag. The return skips
                        // launching OpenGuideActivity.
                        showEnterAd("3", activity)
                        LaunchHelper.getInstance()?.needSkipGuideOpenAct = false
                        return
                    }

                    // With the test on, a home activity passes canShowOpenAd and gets
                    // OpenGuideActivity. Language and guide activities are refused and show the ad
                    // in place.
                    if (AppSettings2
                            .isSplashGuideAdAbTest() && canShowOpenAd(activity)
                    ) {
                        activity.startActivity(Intent(activity, OpenGuideActivity::class.java))
                    } else {
                        showEnterAd("3", activity)
                    }

                }
            }
        }

        /**
         * Always true when the A/B test is off. When it is on, it is false for the splash guides,
         * the full-native-ad pages, language and guide-style activities.
         */
        fun canShowOpenAd(act: Activity): Boolean {
            if (!AppSettings2.isSplashGuideAdAbTest()) return true
            return !((act is SplashGuide1Activity || act is SplashGuide2Activity ||
                    act is SplashGuide3Activity) || act is FullNativeAdActivity || act is FullNativeAdFirstActivity ||
                    act is LanguageActivity || act is GuideStyleActivity)
        }


        override fun onActivityStarted(activity: Activity) {
            activityCount++
            LogUtil.log(TAG, "onActivityStarted:activity:" + activity.localClassName + ",activityCount:" + activityCount)
            // Replaced on every start, so it always points at the most recently started activity.
            activityRef = WeakReference(activity)
            if (activity is BaseEditActivity) {
                (activity as BaseEditActivity).setAllListenerEnable()
                currentSceneId = (activity as BaseEditActivity).adListenerSignKey
            }
            // A count of 1 means the app has just gone from no started activities to one.
            // activityRef was set just above, so current is this activity unless it has already
            // been collected.
            if (activityCount == 1 && activityRef != null) {
                val current = activityRef!!.get()
                if (current != null) {
                    FullScreenNotificationManager.onAppForeground(activity)
                    LogUtil.log(
                        "全屏通知",
                        "用户返回了应用，关闭全屏通知服务，关闭定时器"
                    )
                    // No return-to-foreground ad is shown over splash, notification, ad-SDK or
                    // guide pages, nor for VIP or debug users.
                    if (current !is NotifyActivity && !current.localClassName.equals("com.cydelor.home.InitActivity") && current !is SplashActivity
                        && current !is SplashLoadingActivity && current !is OpenGuideActivity
                        && current !is AdAppLogoActivity && current !is AdNativeSplashActivity
                        && current !is AdActivity && current.javaClass.name != "com.lanbetec.GallerySingleActivity"
                        && current !is AdContainerActivity && current !is ATBaseActivity
                        && current !is AppLovinFullscreenActivity && !AppSettings2
                            .isVipOrDebug(false)
                    ) {
                        // Posting to the decor view defers the work until the view can run queued
                        // tasks.
                        activity.window.decorView.post {
                            //当切换到前台时触发广告
                            val intent = activity.intent
                            //从后台常驻通知跳转过来的不弹广告
                            if (!TextUtils.isEmpty(intent?.getStringExtra("event_home_service_call"))) {
                                LogUtil.log(TAG, "从后台常驻通知跳转过来，不进入默认的开屏广告")
                                return@post
                            }
                            // Clearing skipOpenAdShow makes a later home activity creation take
                            // the ad branch again.
                            HomeActivityTracker.skipOpenAdShow = false
                            AnalyticsTracker.logEvent("ad_backapp_adtiming")
                            background = false
                            showEnterAd("3", activity)
                        }
                    }
                }
            }
            if (activity is AiPhotoHomeActivity) {
                // Counts every start of the home activity, including the return from another
                // activity.
                HomeActivityTracker.homeActivityStartNum++
                LogUtil.log(TAG, "homeActivityStartNum++:" + HomeActivityTracker.homeActivityStartNum)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            activityCount--
            LogUtil.log(TAG, "onActivityStopped:activity:" + activity.localClassName + ",activityCount:" + activityCount)
            // Reaching 0 means nothing is visible, so the app is treated as in the background.
            if (activityCount == 0) {
                startForegroundService(activity)
                if (activity !is NotifyActivity) {
                    LogUtil.log("全屏通知", "启动锁屏监控服务")
                    FullScreenNotificationManager.onAppBackground(activity)
                }
                background = true
            }

            if (activity is BaseEditActivity) {
                // Listeners are disabled only if another edit activity started since. Example: A
                // starts (key "a"), B starts (key "b"), A stops: "a" differs from "b", so A is
                // disabled, while stopping B keeps B's listeners.
                if (currentSceneId != (activity as BaseEditActivity).adListenerSignKey) {
                    (activity as BaseEditActivity).setAllListenerDisable()
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {
            IaaActivityTracker.onResumed(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityPaused(activity: Activity) {
            IaaActivityTracker.onPaused(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            // The reference is cleared only if it points at the activity being destroyed, so a
            // newer started activity keeps its reference.
            activityRef?.get()?.let {
                if (it == activity) {
                    activityRef = null
                }
            }

            activityList.remove(activity)
            // Once the last tracked activity is destroyed, VibeApplication is told via
            // setOnBackground(false).
            if (activityList.isEmpty()) {
                VibeApplication.setOnBackground(false)
            }
        }
    }
}
