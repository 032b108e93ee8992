package com.cydelor.iaa.sdk

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.cydelor.common.utils.LogUtil

/**
 * Tracks in-app-ad relevant activity: the user's country, how long each activity stays in the
 * foreground, and how many templates were entered in this process.
 */
object IaaActivityTracker {
    private const val TAG = "IaaActivityTracker"

    @Volatile
    var country: String = ""
        private set
    @Volatile
    var initialized: Boolean = false
        private set
    @Volatile
    var templateEnterCount: Int = 0
        private set

    private val resumedAt = HashMap<String, Long>()
    private val foregroundMillis = HashMap<String, Long>()

    @JvmStatic
    fun initCountry(context: Context, countryCode: String) {
        country = countryCode
        initialized = true
        LogUtil.d(TAG, "initCountry: $countryCode")
    }

    @JvmStatic
    fun updateCountry(countryCode: String) {
        if (countryCode.isNotEmpty()) country = countryCode
    }

    @JvmStatic
    @Synchronized
    fun onResumed(activity: Activity) {
        resumedAt[activity.javaClass.name] = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    @Synchronized
    fun onPaused(activity: Activity) {
        val name = activity.javaClass.name
        val start = resumedAt.remove(name) ?: return
        foregroundMillis[name] = (foregroundMillis[name] ?: 0L) + (SystemClock.elapsedRealtime() - start)
    }

    /** Foreground time so far of the activity class [name], in ms. */
    @JvmStatic
    @Synchronized
    fun getForegroundMillis(name: String): Long = foregroundMillis[name] ?: 0L

    @JvmStatic
    fun onTemplateEnter() {
        templateEnterCount++
        LogUtil.d(TAG, "onTemplateEnter: $templateEnterCount")
    }
}
