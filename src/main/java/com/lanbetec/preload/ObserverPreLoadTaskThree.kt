/*
 * Preload task whose fusionCallback is an ObserverThree built from the application context and
 * launching intent; the activity must implement PreLoadListener.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.ObserverThree
import re.ActivityCombineTaskBinding

class ObserverPreLoadTaskThree(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        fusionCallback = ObserverThree(this@ObserverPreLoadTaskThree.appContext, activity.intent)
    }
}
