/*
 * Preload task whose fusionCallback is a RefToVideoPresenter built from the application context
 * and launching intent; the constructor's cast throws without PreLoadListener.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.RefToVideoPresenter
import re.ActivityCombineTaskBinding

class ObserverPreLoadTaskOne(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        fusionCallback = RefToVideoPresenter(this@ObserverPreLoadTaskOne.appContext, activity.intent)
    }
}
