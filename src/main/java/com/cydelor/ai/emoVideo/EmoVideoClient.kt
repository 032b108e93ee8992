/*
 * Creates EmoVideoTask instances: each is wired to a lazily built API service, a downloader when
 * needed and the client's interceptors, stored under its task id, and dropped by a shared state
 * listener once it reaches a finishing state.
 */
package com.cydelor.ai.emoVideo

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.downloader.Downloader

class EmoVideoClient(mContext: Context, host: String):BaseAiClient(mContext, host){

    private val context = mContext

    private val stateChangeListener = { state: Int, task: EmoVideoTask ->
        // states from 7 on end the task
        if (state >= BaseAiTask.STATE_DONE) {
            // Removal goes by value, since the listener receives the task but not its map key.
            tasks.values.remove(task)
            Log.d("emoVideoClient", "Remove task ${task.templateId + "_" + task.taskId}")
        }
    }

    override fun newTask(aiFaceInitParam: AiFaceInitParam): BaseAiTask {
        val task = EmoVideoTask(context)

        if (aigcApiService == null) {
            aigcApiService = createAigcApiService(host)
        }

        // The downloader is built once, on the first task that needs a download, and shared
        // afterwards.
        if (aiFaceInitParam.needsDownload() && downloader == null) {
            downloader = Downloader(connectTimeout, readTimeout)
        }
        task.initTask(
            aiFaceInitParam.imagePath,
            EmoVideoServer(context, aigcApiService!!),
            aiFaceInitParam.needsDownload(),
            downloader,
            aiFaceInitParam.templateId,
            aiFaceInitParam.emoType,
            aiFaceInitParam.musicPath,
            aiFaceInitParam.width,
            aiFaceInitParam.height,
            aiFaceInitParam.fps,
            aiFaceInitParam.duration,
            aiFaceInitParam.cropMode,
            aiFaceInitParam.extra
        )
        if (interceptors.isNotEmpty()) {
            task.setInterceptors(interceptors)
        }
        task.setStateChangeListener(stateChangeListener)
        // A repeated taskId replaces the earlier task in the map.
        val taskKey = aiFaceInitParam.taskId
        tasks[taskKey] = task
        Log.d("emoVideoClient", "New task $taskKey")
        return task
    }
}
