/*
 * Creates and tracks face info tasks. newTask builds a FaceInfoTask over an AiPhotoServer that
 * wraps the client's shared API service. It gives the task both the image URL and the image path
 * from the parameters, attaches callbacks, and registers the task in tasks by taskId. The listener
 * drops the task from tasks when it reports a finished state.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiTask
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.base.BaseAiTask

class FaceInfoClient(private val mContext: Context,
                     host: String) : BaseAiClient(mContext, host) {

    /**
     * States 7 and above remove the task from tasks and are logged; lower states are ignored.
     */
    private val stateChangeListener = fun(state: Int, task: FaceInfoTask) {
        if (state >= BaseAiTask.STATE_DONE) {
            // Removal is by value, since the listener gets the task and not the key it was stored
            // under.
            tasks.values.remove(task)
            Log.d("FaceInfoClient", "Remove task ${task.jobId}_${task.subId}")
        }
    }

    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiTask {
        val task = FaceInfoTask(mContext)
        if (aigcApiService == null) {
            aigcApiService = createAigcApiService(host)
        }
        // Mode, count and timeout are passed by position, so they must stay in the order of init's
        // parameters.
        task.init(AiPhotoServer(mContext, aigcApiService!!),
            aiFaceInitParam.imageUrl, aiFaceInitParam.imagePath, aiFaceInitParam.mode,
            aiFaceInitParam.count,  aiFaceInitParam.timeout, retryCount = aiFaceInitParam.retryCount)

        // 添加回调
        if (callbacks.size > 0) {
            task.addCallbacks(callbacks)
        }

        task.setStateChangeListener(stateChangeListener);
        // A second task with the same taskId overwrites this entry.
        tasks[aiFaceInitParam.taskId] = task
        Log.d("FaceInfoClient", "New task ${aiFaceInitParam.taskId}")
        return task;
    }
}
