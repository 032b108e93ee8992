package com.cydelor.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Holds the application and its context for code that has no context of its own, and counts the
 * started activities so that [isAppForeground] can tell whether the app is visible.
 * The application calls [init] once in onCreate.
 */
@SuppressLint("StaticFieldLeak")
object AppContextHolder {

    /** The application context; reading it before [init] throws. */
    @get:JvmName("appContextValue")
    lateinit var appContext: Context

    private var application: Application? = null

    @Volatile
    private var startedActivities = 0

    @JvmStatic
    fun init(app: Application) {
        if (application === app) return
        application = app
        appContext = app.applicationContext ?: app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                if (startedActivities > 0) startedActivities--
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    @JvmStatic
    fun isInitialized(): Boolean = ::appContext.isInitialized

    @JvmStatic
    fun getContext(): Context = appContext

    @JvmStatic
    fun getAppContext(): Context = appContext

    @JvmStatic
    fun get(): Context = appContext

    @JvmStatic
    fun getApp(): Context = appContext

    @JvmStatic
    fun getApplication(): Application = application ?: appContext as Application

    /** True while at least one activity of the app is started (visible). */
    fun isAppForeground(): Boolean = startedActivities > 0
}
