package com.cydelor.base.util

import android.app.Activity

object ActivityUtil {
    /** True when the activity is gone or going: no view work should start on it. */
    @JvmStatic
    fun isActivityInvalid(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed
}
