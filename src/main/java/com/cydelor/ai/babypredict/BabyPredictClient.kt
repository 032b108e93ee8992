/*
 * Creates baby-prediction tasks backed by BabyPredictServer and tracks them in the inherited tasks
 * map. newTask reuses or lazily builds the apiService and downloader, passes the init params to
 * setup, attaches the client's listeners and a state listener, then files the task under its
 * taskKey. The state listener removes the task when it reaches STATE_DONE or beyond.
 */
package com.cydelor.ai.babypredict

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceClient
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.downloader.Downloader

/**
 * BabyPredict 的客户端对象，管理多个Task任务
 */
class BabyPredictClient(private val mContext: Context, host: String) :
    AiFaceClient(mContext, host) {
    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiFaceTask {
        val task = BabyPredictTask(mContext)
        if (apiService == null) {
            apiService = createApiService(baseUrl)
        }
        if (aiFaceInitParam.needDownload && downloader == null) {
            downloader = Downloader(downloadTimeout, downloadInterval)
        }
        task.setup(
            BabyPredictServer(mContext, apiService!!),
            aiFaceInitParam.sourceUrl,
            aiFaceInitParam.needDownload,
            downloader,
            aiFaceInitParam.styleId,
            aiFaceInitParam.styleCode,
            aiFaceInitParam.styleTag,
            aiFaceInitParam.level
        )
        // Shared listeners are attached only when at least one exists. The client's own state
        // listener is attached regardless, so removal from the map happens even with no listeners.
        if (taskListeners.size > 0) {
            task.addTaskListeners(taskListeners)
        }
        task.setStateChangeListener(stateChangeListener)
        val taskKey = aiFaceInitParam.taskKey
        tasks[taskKey] = task
        Log.d("BabyPredictClient", "New task $taskKey")
        return task
    }

    private val stateChangeListener: (Int, BabyPredictTask) -> Unit = { state, task ->
        if (state >= BaseAiTask.STATE_DONE) {
            // For states of 7 and above the finished task is dropped from the tasks map.
            tasks.values.remove(task)
            Log.d("BabyPredictClient", "Remove task ${task.taskId + "_" + task.taskType}")
        }
    }
}
