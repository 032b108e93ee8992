package com.cydelor.plutussdk.scene

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.channel.AdLoadListener
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.NativeAdConfig
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.concurrence.awaitResult
import com.cydelor.plutussdk.loader.AdWfLoader
import log.LogCategory

/**
 * What the app is told about a scene's ad, on the main thread.
 */
interface AdSceneListener {
    fun onLoaded() {}
    fun onLoadFailed(error: String) {}
    fun onShown() {}
    fun onClicked() {}
    fun onRewarded() {}
    fun onClosed() {}
}

/**
 * One ad scene (a place in the app that shows an ad, keyed by its scene id): loads its slot
 * through the waterfall loader into its cache, shows the best cached ad and reports the ad's
 * events to the listener of that show.
 */
open class SceneManager(val sceneId: String) {

    /**
     * Load and show results of a scene, as the screens receive them. A load result comes to
     * onLoadResult, onSceneLoaded and onResult; a show result to onShowResult.
     */
    interface SceneCallback {
        fun onLoadResult(scene: SceneManager, success: Boolean) {}
        fun onSceneLoaded(scene: SceneManager, success: Boolean) {}
        fun onResult(scene: SceneManager, result: Boolean) {}
        fun onShowResult(scene: SceneManager, isShown: Boolean) {}
    }

    companion object {
        private const val TAG = "[Plutus]Scene"
    }

    private val cache = AdCache()
    private var loader: AdWfLoader? = null
    private val pendingListeners = mutableListOf<AdSceneListener?>()

    @Volatile
    private var loading = false

    @Volatile
    private var showingUnit: AdUnit? = null

    /** The scene's format and slot (from the SDK's scene config). */
    val sceneInfo: SceneInfo
        get() = Plutus.getInstance().getSceneInfo(sceneId)

    private fun loader(): AdWfLoader {
        loader?.let { return it }
        val plutus = Plutus.getInstance()
        return AdWfLoader(plutus.requireContext(), plutus.getChlManager(), cache).also {
            it.setupSlot(sceneInfo)
            // Every unit the waterfall loads goes into this scene's cache.
            it.listener = object : AdLoadListener {
                override fun onAdLoaded(unit: AdUnit) = cache.add(unit)
            }
            loader = it
        }
    }

    /** Loads the scene's ad; the listener hears onLoaded or onLoadFailed once. */
    fun load(context: Context, listener: AdSceneListener? = null) {
        val plutus = Plutus.getInstance()
        plutus.init(context)
        val adContext = plutus.requireContext()
        if (isReady()) {
            adContext.launch { listener?.onLoaded() }
            return
        }
        synchronized(pendingListeners) {
            pendingListeners.add(listener)
            if (loading) return
            loading = true
        }
        val job = loader().loadAsync(emptyList())
        adContext.launchJob {
            val success = awaitResult(job) ?: false
            adContext.launch {
                val listeners = synchronized(pendingListeners) {
                    loading = false
                    pendingListeners.toList().also { pendingListeners.clear() }
                }
                val ready = success && isReady()
                adContext.logger.info(TAG, LogCategory.scene(), sceneInfo.slot.slotId, "scene $sceneId load finish, ready: $ready")
                listeners.forEach { if (ready) it?.onLoaded() else it?.onLoadFailed("scene $sceneId: no fill") }
            }
        }
    }

    /** Loads and reports to a screen's scene callback. */
    fun load(context: Context, callback: SceneCallback) {
        load(context, object : AdSceneListener {
            override fun onLoaded() = notifyLoad(callback, true)
            override fun onLoadFailed(error: String) = notifyLoad(callback, false)
        })
    }

    private fun notifyLoad(callback: SceneCallback, success: Boolean) {
        callback.onLoadResult(this, success)
        callback.onSceneLoaded(this, success)
        callback.onResult(this, success)
    }

    fun isReady(): Boolean = cache.peek() != null

    fun isLoading(): Boolean = loading

    fun isShowing(): Boolean = showingUnit != null

    /**
     * Shows the best cached ad: full-screen formats over the activity, banner and native ads in
     * the container (the activity's content when none is given). False when no ad is ready or the
     * show failed at once.
     */
    @JvmOverloads
    fun show(
        activity: Activity,
        container: ViewGroup? = null,
        listener: AdSceneListener? = null,
        nativeConfig: NativeAdConfig? = null,
    ): Boolean {
        val unit = cache.poll() ?: return false
        val plutus = Plutus.getInstance()
        plutus.requireContext().getActivityTracker().setCurrentActivity(activity)
        var returned = false
        showingUnit = unit
        unit.addStatusListener { u, status ->
            when (status) {
                AdUnit.Status.Showing -> listener?.onShown()
                AdUnit.Status.Clicked -> listener?.onClicked()
                AdUnit.Status.Rewarded -> listener?.onRewarded()
                AdUnit.Status.Closed -> {
                    if (showingUnit === u) showingUnit = null
                    u.release()
                    listener?.onClosed()
                }
                AdUnit.Status.ShowFailed -> {
                    if (showingUnit === u) showingUnit = null
                    u.release()
                    // A failure inside show() is answered by its return value.
                    if (returned) listener?.onClosed()
                }
                else -> {}
            }
        }
        unit.show(ShowParam(sceneId, activity, container, nativeConfig))
        returned = true
        if (unit.getStatus() == AdUnit.Status.ShowFailed) {
            showingUnit = null
            return false
        }
        return true
    }

    /** Closes the ad that shows; a rewarded ad pays its reward first. */
    fun close() {
        showingUnit?.close()
    }

    /** Drops the cached ads and the showing one; not ready afterwards. */
    fun destroy() {
        showingUnit?.let {
            showingUnit = null
            it.release()
        }
        cache.clear()
        synchronized(pendingListeners) { pendingListeners.clear() }
    }
}

/** The scene object the app holds (Plutus.getScene). */
class AdScene(sceneId: String) : SceneManager(sceneId)
