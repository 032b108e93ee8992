package com.cydelor.plutussdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.cydelor.common.utils.LogUtil
import event.AdTrackEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import log.AdLogger
import java.lang.ref.WeakReference

/**
 * What the ad SDK's parts share: the application context, the logger, the coroutine scope that
 * loads run in, the current activity, the request extras and the event sink.
 */
class AdContext @JvmOverloads constructor(
    context: Context,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) {

    companion object {
        private const val TAG = "[Plutus]AdContext"
    }

    val ctx: Context = context.applicationContext ?: context

    val logger = AdLogger()

    /** Added to the cached price when Admob is asked for a floor above it. */
    var priceIncrement: Double = 0.1

    /** Receives every event the SDK tracks (the app hands them on to its analytics). */
    var eventListener: ((AdTrackEvent) -> Unit)? = null

    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val activityTracker = ActivityTracker()
    private val requestConfig = Bundle()

    init {
        (ctx as? Application)?.registerActivityLifecycleCallbacks(activityTracker)
    }

    /** Runs a job in the SDK's scope. */
    fun launchJob(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    /** Runs a job in the SDK's scope and hands back its result. */
    fun <T> asyncJob(block: suspend CoroutineScope.() -> T): Deferred<T> = scope.async(block = block)

    /** Runs on the main thread (at once when already there). */
    fun launch(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    fun trackEvent(event: AdTrackEvent) {
        LogUtil.d(TAG, "track $event")
        eventListener?.invoke(event)
    }

    fun getActivityTracker(): ActivityTracker = activityTracker

    /** Extras every ad request carries (e.g. the consent flags); read on each request. */
    fun getRequestConfig(): Bundle = Bundle(requestConfig)

    fun putRequestConfig(key: String, value: String) {
        requestConfig.putString(key, value)
    }

    /**
     * Follows the resumed activity, so full-screen ads have an activity to show over.
     */
    class ActivityTracker : Application.ActivityLifecycleCallbacks {
        private var current: WeakReference<Activity>? = null

        fun getCurrentActivity(): Activity? = current?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

        fun setCurrentActivity(activity: Activity?) {
            current = activity?.let { WeakReference(it) }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = setCurrentActivity(activity)
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) = setCurrentActivity(activity)
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            if (current?.get() === activity) current = null
        }
    }
}
