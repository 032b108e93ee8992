package com.cydelor.base.debug

import android.app.Activity
import com.cydelor.base.BaseAppConfig
import com.cydelor.common.utils.LogUtil

/**
 * Debug assembly hooks. Only a debug build (BaseAppConfig.isDebug) attaches the debug tools to
 * the home screen; the flags it can set (debug VIP, a forced home refresh, an extra server
 * channel) are off unless a test's own call sets them.
 */
object DebugAssemblyUtils {
    private const val TAG = "DebugAssemblyUtils"

    @Volatile
    @JvmStatic
    var debugVip: Boolean = false

    @Volatile
    @JvmStatic
    var forceRefresh: Boolean = false

    @Volatile
    private var serverChannelExtra: String? = null

    @JvmStatic
    fun install(activity: Activity) {
        if (BaseAppConfig.isDebug()) {
            LogUtil.debug(TAG, "debug tools attached to ${activity.javaClass.simpleName}")
        }
    }

    @JvmStatic
    fun attach(activity: Activity) = install(activity)

    /** Extra channel text a debug build adds to server requests; null in a release build. */
    @JvmStatic
    fun getServerChannelExtra(): String? = serverChannelExtra

    @JvmStatic
    fun isDebugVip(): Boolean = debugVip

    @JvmStatic
    fun isForceRefresh(): Boolean = forceRefresh

    @JvmStatic
    fun clearForceRefresh() {
        forceRefresh = false
    }
}
