/*
 * Builds customize-style AIGC tasks and keeps them in the inherited tasks map until they finish.
 * newTask lazily creates the shared apiService and downloader, hands each task an AIGCServer plus
 * its init params, registers listeners and stores the task. stateChangeListener later removes it
 * once its state reaches BaseAiTask.STATE_DONE or higher.
 */
package com.cydelor.ai.aigc.customize

import android.content.Context
import android.util.Log
import com.cydelor.ai.aigc.AIGCServer
import com.cydelor.ai.base.AiFaceClient
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.downloader.Downloader

/**
 * AIGC 业务线的客户端对象，管理多个Task任务
 */
class AIGCCustomizeClient(private val mContext: Context, host: String) :
    AiFaceClient(mContext, host) {
    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiFaceTask {
        val task = AIGCCustomizeTask(mContext)
        if (apiService == null) {
            apiService = createApiService(baseUrl)
        }
        // The downloader is created only by the first task that needs downloading and is then
        // shared. A task without needDownload still receives whatever downloader already exists,
        // which may be null.
        if (aiFaceInitParam.needDownload && downloader == null) {
            downloader = Downloader(downloadTimeout, downloadInterval)
        }
        task.setup(
            AIGCServer(mContext, apiService!!),
            aiFaceInitParam.sourceUrl,
            aiFaceInitParam.extraParams,
            aiFaceInitParam.needDownload,
            downloader,
            aiFaceInitParam.styleId,
            aiFaceInitParam.styleCode,
            aiFaceInitParam.styleTag
        )
        if (taskListeners.size > 0) {
            task.addTaskListeners(taskListeners)
        }
        task.setStateChangeListener(stateChangeListener)
        val taskKey = aiFaceInitParam.taskKey
        // Storing under taskKey replaces any earlier task with the same key in the map.
        tasks[taskKey] = task
        Log.d("AIGCClient", "New task $taskKey")
        return task
    }

    private val stateChangeListener: (Int, AiFaceTask) -> Unit = { state, task ->
        // 状态值 >= 7 时从任务表中移除
        if (state >= BaseAiTask.STATE_DONE) {
            // The task is removed from tasks by value; the key rebuilt as taskId + "_" + taskType
            // is only logged.
            val key = task.taskId + "_" + task.taskType
            tasks.values.remove(task)
            Log.d("AIGCClient", "Remove task $key")
        }
    }
}
