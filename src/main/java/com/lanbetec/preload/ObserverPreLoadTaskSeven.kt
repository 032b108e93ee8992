/*
 * Preload task whose fusionCallback is an ObserverSeven built from the application context and
 * launching intent; the activity must implement PreLoadListener.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.ObserverSeven
import re.ActivityCombineTaskBinding

class ObserverPreLoadTaskSeven(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        fusionCallback = ObserverSeven(this@ObserverPreLoadTaskSeven.appContext, activity.intent)
    }
}
