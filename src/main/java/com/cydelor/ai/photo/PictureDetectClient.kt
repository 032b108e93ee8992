/*
 * Creates picture detection tasks and tracks them in tasks by taskId. newTask binds a
 * PictureDetectTask to an AiPhotoServer over the client's shared API service, passes input path,
 * mode, count and timeout, and attaches the callbacks registered so far. The state listener
 * removes the task from tasks once it reports a finished state.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiTask
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.base.BaseAiTask

class PictureDetectClient(private val mContext: Context, host: String)
    : BaseAiClient(mContext, host) {

    /**
     * States 7 and above remove the task from tasks and are logged; lower states are ignored.
     */
    private val stateChangeListener = fun(state:Int, task:PictureDetectTask) {
        if (state >= BaseAiTask.STATE_DONE) {
            // Removal goes by value, because the listener receives the task and not its taskId.
            tasks.values.remove(task)
            Log.d("PictureDetectClient", "Remove task ${task.jobId}_${task.subId}")
        }
    }

    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiTask {
        val task = PictureDetectTask(mContext)
        if (aigcApiService == null) {
            aigcApiService = createAigcApiService(host)
        }

        // The timeout argument follows named arguments without a name; Kotlin accepts this only
        // while it stays in its own parameter position.
        task.init(aiFaceInitParam.inputPath, AiPhotoServer(mContext, aigcApiService!!),
            mode = aiFaceInitParam.mode, count =  aiFaceInitParam.count, aiFaceInitParam.timeout
        )

        // 添加回调
        if (callbacks.size > 0) {
            task.addCallbacks(callbacks);
        }

        task.setStateChangeListener(stateChangeListener);
        // A repeated taskId replaces the earlier task's entry.
        tasks[aiFaceInitParam.taskId] = task
        Log.d("PictureDetectClient", "New task ${aiFaceInitParam.taskId}")
        return task;
    }
}
