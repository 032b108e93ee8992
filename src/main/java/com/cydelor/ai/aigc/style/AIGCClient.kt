/*
 * Builds style-based AIGC tasks, configures each one from an AiFaceInitParam and tracks it in the
 * inherited tasks map until it ends. The client holds one apiService and at most one downloader,
 * both created on first need and reused by later tasks. Each task gets its own AIGCServer wrapping
 * that apiService. The state listener installed on every task created here is what later takes it
 * back out of the map.
 */
package com.cydelor.ai.aigc.style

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
class AIGCClient(private val mContext: Context, host: String) :
    AiFaceClient(mContext, host) {
    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiFaceTask {
        val task = AIGCTask(mContext)
        if (apiService == null) {
            apiService = createApiService(baseUrl)
        }
        if (aiFaceInitParam.needDownload && downloader == null) {
            downloader = Downloader(downloadTimeout, downloadInterval)
        }
        // A null timeoutMs falls back to the task's defaultTimeout, so a param with timeoutMs =
        // null gets task.defaultTimeout, while a param with 30000 is passed as 30000.
        task.setup(
            AIGCServer(mContext, apiService!!),
            aiFaceInitParam.sourceUrl,
            aiFaceInitParam.extraHeaders,
            aiFaceInitParam.needDownload,
            downloader,
            aiFaceInitParam.styleId,
            aiFaceInitParam.styleCode,
            aiFaceInitParam.styleTag,
            aiFaceInitParam.level,
            aiFaceInitParam.region,
            aiFaceInitParam.duration,
            aiFaceInitParam.count,
            aiFaceInitParam.timeoutMs ?: task.defaultTimeout
        )
        if (taskListeners.size > 0) {
            task.addTaskListeners(taskListeners)
        }
        task.setStateChangeListener(stateChangeListener)
        val taskKey = aiFaceInitParam.taskKey
        tasks[taskKey] = task
        Log.d("AIGCClient", "New task $taskKey")
        return task
    }

    private val stateChangeListener: (Int, AIGCTask) -> Unit = { state, task ->
        if (state >= BaseAiTask.STATE_DONE) {
            // For states of 7 and above the task is removed from the tasks map and the rebuilt
            // key is logged.
            tasks.values.remove(task)
            Log.d("AIGCClient", "Remove task ${task.taskId + "_" + task.taskType}")
        }
    }
}
