/*
 * Preload task whose fusionCallback is a TencentDrivenObserver built from the application context
 * and launching intent; the activity must implement PreLoadListener.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.TencentDrivenObserver
import re.ActivityCombineTaskBinding

class TencentPreLoadTask(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        fusionCallback = TencentDrivenObserver(this@TencentPreLoadTask.appContext, activity.intent)
    }
}
