/*
 * Preload task whose fusionCallback is a TencentPhotoSwapPresenter built from the application
 * context, launching intent and view binding; the activity must implement PreLoadListener.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.TencentPhotoSwapPresenter
import re.ActivityCombineTaskBinding

class ObserverPreLoadTaskFour(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        fusionCallback = TencentPhotoSwapPresenter(this@ObserverPreLoadTaskFour.appContext, activity.intent, binding)
    }
}
