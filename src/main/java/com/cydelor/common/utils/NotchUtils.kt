package com.cydelor.common.utils

import android.app.Activity
import android.os.Build

/**
 * Display cutout ("notch") checks. From Android 9 the window's DisplayCutout is read; the compat
 * height is the status bar height, which covers the notch on devices that report none.
 */
object NotchUtils {

    /** True when the activity's window reports a display cutout (Android 9+ only). */
    @JvmStatic
    fun hasNotch(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        val cutout = activity.window?.decorView?.rootWindowInsets?.displayCutout ?: return false
        return cutout.boundingRects.isNotEmpty()
    }

    /** The top safe inset of the display cutout, or 0 when there is none. */
    @JvmStatic
    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0
        return activity.window?.decorView?.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
    }

    /** The status bar height from the system dimension, or 0 when it is not defined. */
    @JvmStatic
    fun getNotchHeightCompat(activity: Activity): Int {
        val res = activity.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
