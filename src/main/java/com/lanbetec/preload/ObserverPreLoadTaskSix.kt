/*
 * Preload task whose fusionCallback is an ObserverSix built from application context and launching
 * intent; the activity must implement PreLoadListener.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.ObserverSix
import re.ActivityCombineTaskBinding

class ObserverPreLoadTaskSix(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        fusionCallback = ObserverSix(this@ObserverPreLoadTaskSix.appContext, activity.intent)
    }
}
