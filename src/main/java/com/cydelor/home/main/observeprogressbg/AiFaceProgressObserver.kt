package com.cydelor.home.main.observeprogressbg

import android.app.Activity
import android.content.Context
import android.view.View
import com.cydelor.base.view.FaceFusionProgressView
import com.cydelor.base.view.aiface.AiFaceLauncher
import com.cydelor.base.view.aiface.AiFaceState

/**
 * Shows home's AI face progress bar while an AI face task runs in the background; a tap on it
 * opens the task's screen again.
 */
class AiFaceProgressObserver(
    private val activity: Activity,
    private val progressView: FaceFusionProgressView,
    private val listener: AiFaceProgressListener
) {
    fun attach(context: Context) {
        progressView.visibility = if (AiFaceState.isRunning()) View.VISIBLE else View.GONE
        progressView.setOnClickListener { AiFaceLauncher.launch(activity) }
    }
}
