package com.cydelor.base.view.aitask

import android.app.Activity
import android.app.AlertDialog
import com.cydelor.base.R

/**
 * Tells that an AI task is still running, so a new one can't start; "View" runs [onView], which
 * goes back to the running task.
 */
class TaskStateAlterDialog(
    private val activity: Activity,
    private val type: DialogType,
    private val onView: () -> Unit
) {
    fun show() {
        if (activity.isFinishing || activity.isDestroyed) return
        val message = when (type) {
            DialogType.Running -> R.string.task_state_running
        }
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.task_state_view) { _, _ -> onView() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
