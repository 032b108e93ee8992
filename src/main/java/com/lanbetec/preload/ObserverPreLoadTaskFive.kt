/*
 * Preload task whose fusionCallback is an ObserverFive built from the application context and
 * launching intent; the activity must implement PreLoadListener.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.ObserverFive
import re.ActivityCombineTaskBinding

class ObserverPreLoadTaskFive(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        fusionCallback = ObserverFive(this@ObserverPreLoadTaskFive.appContext, activity.intent)
    }
}
