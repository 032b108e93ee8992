package com.cydelor.base

import com.cydelor.common.utils.LogUtil

/**
 * Cold-start bookkeeping: when the process started, whether the launch is still in progress
 * (until the home page shows after the splash), and whether an open ad has shown in this launch.
 */
class LaunchHelper private constructor() {

    /** An open ad has shown in this process; launch-time ads are then not considered again. */
    var isOpenAdShow = false

    var openAdShow: Boolean
        @JvmName("getOpenAdShowFlag") get() = isOpenAdShow
        @JvmName("setOpenAdShowFlag") set(value) { isOpenAdShow = value }

    /** Set when the guide-style page was seen, so home shows the enter ad itself. */
    var needSkipGuideOpenAct = false

    /** Logs the time since the process started for a launch point, while the launch is going on. */
    fun logTime(point: String) {
        if (!launching) return
        LogUtil.debug(TAG, "$point: ${System.currentTimeMillis() - startTime} ms (cold start: $coldStart)")
    }

    companion object {
        private const val TAG = "LaunchHelper"
        private val instance = LaunchHelper()

        @Volatile
        private var coldStart = false
        @Volatile
        private var startTime = 0L
        @Volatile
        private var launching = true

        @JvmStatic
        fun getInstance(): LaunchHelper? = instance

        @JvmStatic
        fun setColdStart(value: Boolean) { coldStart = value }

        @JvmStatic
        fun setStartTime(value: Long) { startTime = value }

        /** Ends the launch: later launch points are no longer timed. */
        @JvmStatic
        fun setLaunching(value: Boolean) { launching = value }

        @JvmStatic
        fun setSplashFinished(stillLaunching: Boolean) = setLaunching(stillLaunching)
    }
}
