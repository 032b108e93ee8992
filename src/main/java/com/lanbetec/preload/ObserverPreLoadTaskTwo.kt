/*
 * Preload task whose fusionCallback is an ObserverTwo built from application context and launching
 * intent; the activity must implement PreLoadListener.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.ObserverTwo
import re.ActivityCombineTaskBinding

class ObserverPreLoadTaskTwo(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        fusionCallback = ObserverTwo(this@ObserverPreLoadTaskTwo.appContext, activity.intent)
    }
}
