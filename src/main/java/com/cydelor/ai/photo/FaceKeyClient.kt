/*
 * Creates face key tasks and keeps them in tasks until they finish. Each task gets an
 * AiPhotoServer over the API service that the client creates on first use, the image URL and path,
 * and the callbacks registered so far. The state listener removes the task once its state reaches
 * BaseAiTask.STATE_DONE or higher.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiTask
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.base.BaseAiTask

class FaceKeyClient(private val mContext: Context, host: String) : BaseAiClient(mContext, host) {

    /**
     * States 7 and above remove the task and log under the AiPhotoClient tag; lower states are
     * ignored.
     */
    private val stateChangeListener = fun(state: Int, task: FaceKeyTask) {
        if (state >= BaseAiTask.STATE_DONE) {
            // The entry is looked up by value, because the listener receives the task rather than
            // its taskId.
            tasks.values.remove(task)
            Log.d("AiPhotoClient", "Remove task ${task.jobId}_${task.subId}")
        }
    }

    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiTask {
        val task = FaceKeyTask(mContext)
        if (aigcApiService == null) {
            aigcApiService = createAigcApiService(host)
        }

        // Mode, count and timeout go by position and must keep init's parameter order.
        task.init(AiPhotoServer(mContext, aigcApiService!!),
            aiFaceInitParam.imageUrl, aiFaceInitParam.imagePath, aiFaceInitParam.mode,
            aiFaceInitParam.count,  aiFaceInitParam.timeout, retryCount = aiFaceInitParam.retryCount)

        // 添加回调
        if (callbacks.size > 0) {
            task.addCallbacks(callbacks);
        }

        task.setStateChangeListener(stateChangeListener);
        // Reusing a taskId replaces the earlier task's entry.
        tasks[aiFaceInitParam.taskId] = task
        Log.d("AiPhotoClient", "New task ${aiFaceInitParam.taskId}")
        return task;
    }
}
