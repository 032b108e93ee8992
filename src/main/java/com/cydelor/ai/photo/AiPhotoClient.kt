/*
 * Creates and tracks AI photo tasks. newTask reuses one API service for all tasks of this client,
 * and also one Downloader when a download is needed. It passes these to a new AiPhotoTask with the
 * caching, extra-parameter, timeout and retry settings, attaches the callbacks registered so far,
 * and records the task in tasks under its taskId. The state listener takes the task back out of
 * tasks once it reports a finished state, so finished tasks do not stay in the map.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiTask
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.downloader.Downloader

class AiPhotoClient(private val mContext: Context,
                    host: String) : BaseAiClient(mContext, host) {

    /**
     * States 7 and above remove the task from tasks and log; lower states are ignored.
     */
    private val stateChangeListener = fun(state: Int, task: AiPhotoTask) {
        if (state >= BaseAiTask.STATE_DONE) {
            // The entry is found by value because the listener receives the task and not its
            // taskId; at most one entry holding this task is removed.
            tasks.values.remove(task)
            Log.d("AiPhotoClient", "Remove task ${task.jobId}_${task.subId}")
        }
    }

    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiTask {
        val task = AiPhotoTask(mContext)
        // The service is created once and shared by later tasks; the !! below relies on this
        // assignment.
        if (aigcApiService == null) {
            aigcApiService = createAigcApiService(host)
        }

        // When needDownload is false the downloader is left as it is, possibly null, and is passed
        // to the task unchanged.
        if (aiFaceInitParam.needDownload && downloader == null) {
            downloader = Downloader(connectTimeout, readTimeout)
        }

        task.init(aiFaceInitParam.inputPath, AiPhotoServer(mContext, aigcApiService!!), aiFaceInitParam.cacheEnabled,
            aiFaceInitParam.needDownload, downloader, aiFaceInitParam.extraParams,
            mode = aiFaceInitParam.mode, count =  aiFaceInitParam.count, timeout = aiFaceInitParam.timeout,
            retryCount = aiFaceInitParam.retryCount
        )

        // 添加回调
        if (callbacks.size > 0) {
            // Only callbacks registered with the client before this call are handed to the task
            // here.
            task.addCallbacks(callbacks)
        }

        task.setStateChangeListener(stateChangeListener);
        // A repeated taskId replaces the earlier task's entry.
        tasks[aiFaceInitParam.taskId] = task
        Log.d("AiPhotoClient", "New task ${aiFaceInitParam.taskId}")
        return task;
    }
}
