/*
 * Preload task whose fusionCallback is a FaceSwapPresenter built from the application context,
 * launching intent and view binding; the activity must implement PreLoadListener.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.FaceSwapPresenter
import re.ActivityCombineTaskBinding

class ObserverPreLoadTaskEight(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        fusionCallback = FaceSwapPresenter(this@ObserverPreLoadTaskEight.appContext, activity.intent, binding)
    }
}
