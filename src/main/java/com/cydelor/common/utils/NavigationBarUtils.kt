package com.cydelor.common.utils

import android.app.Activity
import android.util.DisplayMetrics

/** Whether the screen shows a navigation bar: the real display is taller than the app's window. */
object NavigationBarUtils {
    @JvmStatic
    fun hasNavigationBar(activity: Activity): Boolean {
        val display = activity.windowManager.defaultDisplay
        val real = DisplayMetrics()
        val usable = DisplayMetrics()
        display.getRealMetrics(real)
        display.getMetrics(usable)
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels
    }
}
