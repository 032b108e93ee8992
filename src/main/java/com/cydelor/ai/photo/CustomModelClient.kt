/*
 * Creates and tracks custom model tasks. newTask builds a CustomModelTask bound to an
 * AiPhotoServer over the client's single API service, attaches the current callbacks, and stores
 * the task in tasks by taskId. The state listener removes the task again once it reaches a
 * finished state.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiTask
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.downloader.Downloader

class CustomModelClient(private val mContext: Context,
                        host: String) : BaseAiClient(mContext, host) {
    /**
     * States 7 and above remove the task from tasks and are logged; lower states are ignored.
     */
    private val stateChangeListener = fun(state: Int, task: CustomModelTask) {
        if (state >= BaseAiTask.STATE_DONE) {
            // The map is searched by value because only the task is passed in; the entry holding
            // it is dropped.
            tasks.values.remove(task)
            Log.d("CustomModelClient", "Remove task ${task.jobId}_${task.subId}")
        }
    }

    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiTask {
        val task = CustomModelTask(mContext)
        // The service is created on first use and shared by every task of this client; the !!
        // below depends on it.
        if (aigcApiService == null) {
            aigcApiService = createAigcApiService(host)
        }

        if (aiFaceInitParam.needDownload && downloader == null) {
            downloader = Downloader(connectTimeout, readTimeout)
        }

        // Only input path, mode, count, retry count and timeout are passed here; no cache,
        // download or extra parameters reach this task.
        task.init(AiPhotoServer(mContext, aigcApiService!!), aiFaceInitParam.inputPath, mode = aiFaceInitParam.mode,
            count =  aiFaceInitParam.count, retryCount = aiFaceInitParam.retryCount, timeout = aiFaceInitParam.timeout
        )

        // 添加回调
        if (callbacks.size > 0) {
            task.addCallbacks(callbacks)
        }

        // 设置状态改变监听器
        task.setStateChangeListener(stateChangeListener);

        // 将任务添加到任务管理器
        tasks[aiFaceInitParam.taskId] = task
        // If another task already used this taskId, its entry has just been replaced.
        Log.d("CustomModelClient", "New task ${aiFaceInitParam.taskId}")
        return task
    }
}
