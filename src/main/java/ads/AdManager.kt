package ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.ViewGroup
import adshow.AdShowMonitor
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.channel.NativeAdConfig
import com.cydelor.plutussdk.scene.AdScene
import com.cydelor.plutussdk.scene.AdSceneListener
import com.cydelor.plutussdk.scene.SceneManager
import java.lang.ref.WeakReference

/**
 * The app's ad facade over the ad SDK's scenes ([Plutus.getScene]), keyed by the scene strings the
 * screens pass ("5", "28", "30", ...).
 *
 * - Full-screen ads (interstitial, rewarded, open, full-screen native) report to an [AdListener];
 *   ads inside a screen's container (banner, MREC, native) report to a [BannerAdListener].
 * - Loads report to a [SceneManager.SceneCallback].
 * - The screens decide whether a user sees ads at all (VIP / ad-free checks are theirs); the facade
 *   only answers for the scenes.
 * - An interstitial that is not ready falls back to the shared interstitial scene "134", an open ad
 *   to the shared open-ad scene "133", as the screens' readiness checks imply.
 *
 * The screens call the same thing under several names; each meaning has one body and the other
 * names are one-line delegates.
 */
object AdManager {

    private const val TAG = "AdManager"

    /** Shared scene an interstitial falls back to when its own scene has no ad. */
    private const val SHARED_INTERSTITIAL_SCENE = "134"

    /** Shared scene an open ad falls back to when its own scene has no ad. */
    private const val SHARED_OPEN_SCENE = "133"

    private var started = false
    private var topActivity: WeakReference<Activity>? = null

    /** Listener of the full-screen ad of each scene; events go to whatever is registered here. */
    private val fullScreenListeners = HashMap<String, AdListener>()

    /** Listener of the in-container ad of each scene. */
    private val bannerListeners = HashMap<String, BannerAdListener>()

    /** In-container shows waiting for their scene to load (scene -> container). */
    private val pendingBanners = HashMap<String, WeakReference<ViewGroup>>()

    /** Backup scene of each waiting in-container show (scene -> backup scene). */
    private val pendingBackups = HashMap<String, String>()

    /** Scene whose full-screen ad is on screen for each scene (scene -> shown scene). */
    private val shownTargets = HashMap<String, String>()

    private val pausedScenes = HashSet<String>()
    private val shownCounts = HashMap<String, Int>()

    // ---------------------------------------------------------------- start

    /** Initialises the ad SDK with the application context. */
    @JvmStatic
    fun prepare() {
        Plutus.getInstance().init(appContext())
    }

    /** Starts following the resumed activity, which full-screen ads are shown over. */
    @JvmStatic
    fun start() {
        if (started) return
        started = true
        val app = AppContextHolder.getApplication()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                topActivity = WeakReference(activity)
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (topActivity?.get() === activity) topActivity = null
            }
        })
    }

    // ---------------------------------------------------------------- scene state

    /** A scene is switched on when it names a scene; whether the user sees ads is the caller's check. */
    @JvmStatic
    fun isEnabled(sceneId: String): Boolean = sceneId.isNotBlank()

    @JvmStatic fun isAdEnabled(sceneId: String): Boolean = isEnabled(sceneId)
    @JvmStatic fun isSceneAdEnabled(sceneId: String): Boolean = isEnabled(sceneId)
    @JvmStatic fun isSceneEnabled(sceneId: String): Boolean = isEnabled(sceneId)
    @JvmStatic fun isSceneOpen(sceneId: String): Boolean = isEnabled(sceneId)
    @JvmStatic fun isBannerEnabled(sceneId: String): Boolean = isEnabled(sceneId)
    @JvmStatic fun isBannerAvailable(sceneId: String): Boolean = isEnabled(sceneId)
    @JvmStatic fun isPlacementAvailable(sceneId: String): Boolean = isEnabled(sceneId)

    /** The scene holds a loaded ad (it may be on screen already). */
    @JvmStatic
    fun isLoaded(sceneId: String): Boolean = scene(sceneId).isReady()

    @JvmStatic fun isAdLoaded(sceneId: String): Boolean = isLoaded(sceneId)
    @JvmStatic fun hasCache(sceneId: String): Boolean = isLoaded(sceneId)
    @JvmStatic fun isFlagSet(sceneId: String): Boolean = isLoaded(sceneId)

    /** The scene holds a loaded ad that is not on screen, so it can be shown now. */
    @JvmStatic
    fun isReady(sceneId: String): Boolean {
        val scene = scene(sceneId)
        return scene.isReady() && !scene.isShowing()
    }

    @JvmStatic fun isAdReady(sceneId: String): Boolean = isReady(sceneId)
    @JvmStatic fun isBannerReady(sceneId: String): Boolean = isReady(sceneId)
    @JvmStatic fun isPlacementReady(sceneId: String): Boolean = isReady(sceneId)
    @JvmStatic fun hasPreloadAd(sceneId: String): Boolean = isReady(sceneId)
    @JvmStatic fun canShow(sceneId: String): Boolean = isReady(sceneId)
    @JvmStatic fun isPlacementOn(sceneId: String): Boolean = isReady(sceneId)

    @JvmStatic
    fun isLoading(sceneId: String): Boolean = scene(sceneId).isLoading()

    @JvmStatic fun isAdLoading(sceneId: String): Boolean = isLoading(sceneId)
    @JvmStatic fun getInterstitalIsLoading(sceneId: String): Boolean = isLoading(sceneId)

    /** Keeps the number of ads shown so far for a scene (the detail page passes its own count). */
    @JvmStatic
    fun recordShown(sceneId: String, count: Int) {
        shownCounts[sceneId] = count
        LogUtil.log(TAG, "scene $sceneId shown count: $count")
    }

    // ---------------------------------------------------------------- load

    /**
     * Loads an ad for the scene. The callback hears the result; a scene that already holds an ad
     * reports success at once. A container waiting in [showBanner] gets the ad once it loads.
     */
    @JvmStatic
    fun load(sceneId: String, callback: SceneManager.SceneCallback?) {
        if (!isEnabled(sceneId)) {
            callback?.let { reportLoad(it, sceneId, false) }
            return
        }
        val scene = scene(sceneId)
        if (scene.isReady()) {
            callback?.let { reportLoad(it, sceneId, true) }
            return
        }
        scene.load(appContext(), object : AdSceneListener {
            override fun onLoaded() {
                callback?.let { reportLoad(it, sceneId, true) }
                onBannerSceneLoaded(sceneId, true)
            }

            override fun onLoadFailed(error: String) {
                LogUtil.log(TAG, "scene $sceneId failed to load: $error")
                callback?.let { reportLoad(it, sceneId, false) }
                onBannerSceneLoaded(sceneId, false)
            }
        })
    }

    @JvmStatic fun loadAd(sceneId: String, callback: SceneManager.SceneCallback?) = load(sceneId, callback)
    @JvmStatic fun preload(sceneId: String, callback: SceneManager.SceneCallback?) = load(sceneId, callback)
    @JvmStatic fun setFlag(sceneId: String, callback: SceneManager.SceneCallback?) = load(sceneId, callback)

    // ---------------------------------------------------------------- full-screen ads

    /** The view an open ad is shown in: the activity's content view. */
    @JvmStatic
    fun containerOf(activity: Activity): ViewGroup =
        activity.findViewById(android.R.id.content) ?: activity.window.decorView as ViewGroup

    /** The activity a full-screen ad is shown over. */
    @JvmStatic
    fun showContext(activity: Activity): Activity = activity

    /**
     * Shows the scene's full-screen ad over [activity] (or the resumed activity), or the
     * [backupSceneId] ad when the scene has none. The listener hears shown, clicked, rewarded and
     * closed, or show failed when no ad can be shown.
     */
    private fun showFullScreen(
        sceneId: String,
        activity: Activity?,
        container: ViewGroup?,
        listener: AdListener?,
        backupSceneId: String?
    ): Boolean {
        val targetId = when {
            isReady(sceneId) -> sceneId
            backupSceneId != null && isReady(backupSceneId) -> backupSceneId
            else -> null
        }
        val host = activity ?: topActivity?.get()
        if (targetId == null || host == null || host.isFinishing) {
            LogUtil.log(TAG, "scene $sceneId cannot show: ready=${targetId != null}, activity=${host != null}")
            listener?.let(::reportShowFailed)
            return false
        }
        if (listener != null) fullScreenListeners[sceneId] = listener else fullScreenListeners.remove(sceneId)
        shownTargets[sceneId] = targetId
        val shown = scene(targetId).show(host, container, object : AdSceneListener {
            override fun onShown() {
                AdShowMonitor.onAdShowing(true)
                fullScreenListeners[sceneId]?.let(::reportShown)
            }

            override fun onClicked() {
                fullScreenListeners[sceneId]?.onAdClicked()
            }

            override fun onRewarded() {
                fullScreenListeners[sceneId]?.let(::reportRewarded)
            }

            override fun onClosed() {
                AdShowMonitor.onAdShowing(false)
                shownTargets.remove(sceneId)
                fullScreenListeners.remove(sceneId)?.let(::reportClosed)
            }
        })
        if (!shown) {
            shownTargets.remove(sceneId)
            fullScreenListeners.remove(sceneId)?.let(::reportShowFailed)
        }
        return shown
    }

    @JvmStatic
    fun showAd(sceneId: String, listener: AdListener?): Boolean =
        showFullScreen(sceneId, null, null, listener, SHARED_INTERSTITIAL_SCENE)

    @JvmStatic fun showInterstitial(sceneId: String, listener: AdListener?): Boolean = showAd(sceneId, listener)
    @JvmStatic fun showInterstitalAd(sceneId: String, listener: AdListener?): Boolean = showAd(sceneId, listener)

    /** Shows the open ad of the scene in [container] (see [containerOf]). */
    @JvmStatic
    fun showAd(sceneId: String, container: ViewGroup, listener: AdListener?): Boolean =
        showFullScreen(sceneId, activityOf(container.context), container, listener, SHARED_OPEN_SCENE)

    /** Shows the open ad of the scene over [activity] (see [showContext]). */
    @JvmStatic
    fun show(sceneId: String, activity: Activity, listener: AdListener?): Boolean =
        showFullScreen(sceneId, activity, null, listener, SHARED_OPEN_SCENE)

    @JvmStatic
    fun showReward(sceneId: String, listener: AdListener?): Boolean =
        showFullScreen(sceneId, null, null, listener, null)

    @JvmStatic fun showRewardAd(sceneId: String, listener: AdListener?): Boolean = showReward(sceneId, listener)
    @JvmStatic fun showRewarded(sceneId: String, listener: AdListener?): Boolean = showReward(sceneId, listener)
    @JvmStatic fun showRewardedAd(sceneId: String, listener: AdListener?): Boolean = showReward(sceneId, listener)

    /** Shows the scene's full-screen native ad; the SDK lays it out itself, so [config] is only logged. */
    @JvmStatic
    fun showNative(sceneId: String, config: NativeAdConfig?, listener: AdListener?): Boolean {
        LogUtil.log(TAG, "showNative $sceneId with $config")
        return showReward(sceneId, listener)
    }

    /** Replaces (or with null drops) the listener that hears the scene's full-screen ad. */
    @JvmStatic
    fun setListener(sceneId: String, listener: AdListener?) {
        if (listener != null) fullScreenListeners[sceneId] = listener else fullScreenListeners.remove(sceneId)
    }

    /**
     * Closes the scene's ad if it is on screen. A given listener hears the close instead of the
     * one the show registered.
     */
    @JvmStatic
    fun hide(sceneId: String, listener: AdListener?) {
        if (listener != null) fullScreenListeners[sceneId] = listener
        val scene = scene(shownTargets[sceneId] ?: sceneId)
        if (scene.isShowing()) scene.close()
    }

    @JvmStatic fun hideAd(sceneId: String, listener: AdListener?) = hide(sceneId, listener)

    // ---------------------------------------------------------------- ads in a container

    /**
     * Puts the scene's ad (banner, MREC or native) into [container], or the [backupSceneId] ad when
     * the scene has none. When neither is ready the scene is loaded and the ad goes in once it
     * loads (and the scene is not paused). The listener is asked before the show (see
     * [BannerAdListener]) and hears loaded, shown, clicked and closed.
     */
    @JvmStatic
    @JvmOverloads
    fun showBanner(
        sceneId: String,
        listener: BannerAdListener?,
        container: ViewGroup,
        backupSceneId: String? = null
    ) {
        if (listener != null) bannerListeners[sceneId] = listener else bannerListeners.remove(sceneId)
        val targetId = when {
            isReady(sceneId) -> sceneId
            !backupSceneId.isNullOrEmpty() && isReady(backupSceneId) -> backupSceneId
            else -> null
        }
        if (targetId != null && !pausedScenes.contains(sceneId)) {
            pendingBanners.remove(sceneId)
            showInContainer(sceneId, targetId, container)
            return
        }
        pendingBanners[sceneId] = WeakReference(container)
        if (backupSceneId.isNullOrEmpty()) pendingBackups.remove(sceneId) else pendingBackups[sceneId] = backupSceneId
        if (targetId == null && !isLoading(sceneId)) {
            load(sceneId, null)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun loadBanner(sceneId: String, listener: BannerAdListener?, container: ViewGroup, backupSceneId: String? = null) =
        showBanner(sceneId, listener, container, backupSceneId)

    @JvmStatic
    @JvmOverloads
    fun showAd(sceneId: String, listener: BannerAdListener?, container: ViewGroup, backupSceneId: String? = null) =
        showBanner(sceneId, listener, container, backupSceneId)

    @JvmStatic
    fun showBannerAd(sceneId: String, listener: BannerAdListener?, container: ViewGroup, backupSceneId: String?) =
        showBanner(sceneId, listener, container, backupSceneId)

    @JvmStatic
    fun show(sceneId: String, listener: BannerAdListener?, container: ViewGroup, backupSceneId: String?) =
        showBanner(sceneId, listener, container, backupSceneId)

    /** A paused scene keeps a waiting container empty until [resume]. */
    @JvmStatic
    fun pause(sceneId: String) {
        pausedScenes.add(sceneId)
    }

    @JvmStatic fun pauseAd(sceneId: String) = pause(sceneId)
    @JvmStatic fun pauseBanner(sceneId: String) = pause(sceneId)

    /** Resumes the scene; an ad that loaded while it was paused goes into its container now. */
    @JvmStatic
    fun resume(sceneId: String) {
        if (!pausedScenes.remove(sceneId)) return
        val backupId = pendingBackups[sceneId]
        val targetId = when {
            isReady(sceneId) -> sceneId
            backupId != null && isReady(backupId) -> backupId
            else -> null
        }
        if (targetId != null) {
            val container = pendingBanners.remove(sceneId)?.get() ?: return
            showInContainer(sceneId, targetId, container)
        } else if (pendingBanners.containsKey(sceneId) && !isLoading(sceneId)) {
            load(sceneId, null)
        }
    }

    @JvmStatic fun resumeAd(sceneId: String) = resume(sceneId)
    @JvmStatic fun resumeBanner(sceneId: String) = resume(sceneId)

    /**
     * Drops the scene's ad and everything the facade keeps for it: the ad is destroyed, a waiting
     * container is forgotten, and the in-container listener hears onAdDestroyed and nothing more.
     */
    @JvmStatic
    fun release(sceneId: String) {
        pendingBanners.remove(sceneId)
        pendingBackups.remove(sceneId)
        pausedScenes.remove(sceneId)
        shownTargets.remove(sceneId)
        fullScreenListeners.remove(sceneId)
        bannerListeners.remove(sceneId)?.onAdDestroyed()
        scene(sceneId).destroy()
    }

    @JvmStatic fun releaseAd(sceneId: String) = release(sceneId)
    @JvmStatic fun destroy(sceneId: String) = release(sceneId)
    @JvmStatic fun destroyAd(sceneId: String) = release(sceneId)
    @JvmStatic fun destroyBanner(sceneId: String) = release(sceneId)
    @JvmStatic fun close(sceneId: String) = release(sceneId)

    private fun onBannerSceneLoaded(sceneId: String, loaded: Boolean) {
        val listener = bannerListeners[sceneId]
        if (!loaded) {
            if (pendingBanners.remove(sceneId) != null && listener != null) {
                reportLoadFailed(listener)
                reportShowFailed(listener)
            }
            return
        }
        listener?.let(::reportLoaded)
        if (pausedScenes.contains(sceneId)) return
        val container = pendingBanners.remove(sceneId)?.get() ?: return
        showInContainer(sceneId, sceneId, container)
    }

    private fun showInContainer(sceneId: String, targetId: String, container: ViewGroup) {
        val listener = bannerListeners[sceneId]
        if (listener != null && !mayShow(listener)) {
            LogUtil.log(TAG, "scene $sceneId: the host refused the ad")
            return
        }
        val activity = activityOf(container.context) ?: topActivity?.get()
        if (activity == null) {
            listener?.let(::reportShowFailed)
            return
        }
        val shown = scene(targetId).show(activity, container, object : AdSceneListener {
            override fun onShown() {
                bannerListeners[sceneId]?.let(::reportShown)
            }

            override fun onClicked() {
                bannerListeners[sceneId]?.let(::reportClicked)
            }

            override fun onClosed() {
                bannerListeners[sceneId]?.let(::reportClosed)
            }
        })
        if (!shown) listener?.let(::reportShowFailed)
    }

    // ---------------------------------------------------------------- reporting under every name

    private fun reportLoad(callback: SceneManager.SceneCallback, sceneId: String, loaded: Boolean) {
        val scene = SceneManager(sceneId)
        callback.onLoadResult(scene, loaded)
        callback.onResult(scene, loaded)
        callback.onSceneLoaded(scene, loaded)
    }

    private fun reportShown(l: AdListener) { l.onAdShown(); l.onAdShow(); l.onAdDisplayed(); l.onMrecAdShow() }
    private fun reportShowFailed(l: AdListener) { l.onAdShowFailed(); l.onAdFailed(); l.onMrecAdShowFailed() }
    private fun reportRewarded(l: AdListener) { l.onRewarded(); l.onRewardAdGetReward(); l.onUserRewarded() }
    private fun reportClosed(l: AdListener) { l.onAdClosed(); l.onAdClose(); l.onAdDismissed(); l.onAdHidden() }

    private fun reportLoaded(l: BannerAdListener) { l.onAdLoaded(); l.onLoadSuccess(); l.onBannerAdLoaded() }
    private fun reportLoadFailed(l: BannerAdListener) { l.onAdFailedToLoad(); l.onAdLoadFailed() }
    private fun reportShown(l: BannerAdListener) {
        l.onAdShown(); l.onAdShow(); l.onAdDisplayed(); l.onAdImpression(); l.onMrecAdShow(); l.onAdOpened()
    }
    private fun reportShowFailed(l: BannerAdListener) { l.onAdShowFailed(); l.onShowFailed(); l.onMrecAdShowFailed(); l.onAdFailed() }
    private fun reportClicked(l: BannerAdListener) { l.onAdClicked(); l.onAdClick() }
    private fun reportClosed(l: BannerAdListener) { l.onAdClosed(); l.onAdClose(); l.onAdFinishing() }

    private fun mayShow(l: BannerAdListener): Boolean =
        l.canShow() && l.canShowAd() && l.shouldShowAd() && l.shouldShowBanner() && l.isAdVisible() &&
            l.isAlive() && l.isHostAlive() && l.isPageActive() && !l.isPageHidden()

    // ---------------------------------------------------------------- helpers

    private fun scene(sceneId: String): AdScene = Plutus.getInstance().getScene(sceneId)

    private fun appContext(): Context = AppContextHolder.getContext()

    private fun activityOf(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
