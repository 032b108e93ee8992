// Stand-in for the template engine's auto-effect job (the engine's background face-combine /
// combine-edit task, not rebuilt): no task ever runs, so there is no result and nothing pending.
package com.cydelor.base.component

import android.util.Log
import android.view.ViewGroup
import com.cydelor.base.bean.TemplateItem
import java.io.Serializable

/** One element of an engine task: the effect image and the target image it was made from. */
class TaskElement(
    var localImageEffectPath: String? = null,
    var localImageTargetPath: String? = null,
) : Serializable {
    /** The effect image is used when it has a path. */
    fun valideEffectImage(): Boolean = !localImageEffectPath.isNullOrEmpty()
}

/** An engine task's result: its template and elements. */
class TaskInfo(
    var templateItem: TemplateItem? = null,
    var elementList: ArrayList<TaskElement>? = null,
)

object ComponentAutoEffectJob {
    private const val TAG = "ComponentAutoEffectJob"
    private var resultPending = false

    fun isEnabled(): Boolean = false

    fun attachTo(container: ViewGroup?) {
        Log.d(TAG, "attachTo: no engine, nothing attached")
    }

    fun onPause() {}

    fun isFaceCombineRunning(): Boolean = false

    fun isCombineEditRunning(): Boolean = false

    fun setResultPending(pending: Boolean) {
        resultPending = pending
    }

    fun getResultTaskInfo(): TaskInfo? = null

    fun getCombineEditTask(): TaskInfo? = null

    fun createTaskInfo(): TaskInfo? = null
}
