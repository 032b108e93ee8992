package com.cydelor.base.recommend

import android.app.Activity
import java.lang.ref.WeakReference

/** The screen that recommendations are shown over: a detail screen attaches itself while it lives. */
object RecommendManager {
    private var host: WeakReference<Activity>? = null

    @JvmStatic
    fun attach(activity: Activity) {
        host = WeakReference(activity)
    }

    @JvmStatic
    fun detach(activity: Activity) {
        if (host?.get() === activity) host = null
    }

    @JvmStatic
    fun getHost(): Activity? = host?.get()

    /** Forgets the host before a recommended template opens its own detail screen. */
    @JvmStatic
    fun reset() {
        host = null
    }
}
