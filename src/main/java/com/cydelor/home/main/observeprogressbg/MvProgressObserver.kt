package com.cydelor.home.main.observeprogressbg

import android.app.Activity
import android.view.View
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.view.FaceFusionProgressView

/**
 * Shows home's video progress bar while a face-combine or combine-edit job runs in the background;
 * a tap goes back to the running job.
 */
class MvProgressObserver(
    activity: Activity,
    progressView: FaceFusionProgressView,
    listener: MvProgressListener
) {
    init {
        val faceCombine = ComponentAutoEffectJob.isFaceCombineRunning()
        val combineEdit = ComponentAutoEffectJob.isCombineEditRunning()
        progressView.visibility = if (faceCombine || combineEdit) View.VISIBLE else View.GONE
        progressView.setOnClickListener {
            if (activity.isFinishing) return@setOnClickListener
            if (ComponentAutoEffectJob.isFaceCombineRunning()) listener.onFaceCombine()
            else if (ComponentAutoEffectJob.isCombineEditRunning()) listener.onCombineEdit()
        }
    }
}
