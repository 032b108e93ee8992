/*
 * Builds unified reference-to-video tasks. Each newTask call validates the init params and creates
 * the shared service if it is still missing. When downloading is wanted, it also creates a shared
 * Downloader if none exists yet. It then wires a fresh AiVideoUnifyTask to a new RefToVideoServer.
 * Created tasks are kept in mTaskMap under their taskId, and a state listener removes an entry
 * once a state of STATE_DONE or higher is reported.
 */
package com.cydelor.ai.reftovideo

import android.content.Context
import com.cydelor.ai.base.AiFaceClient
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.image2video.Image2VideoTask

internal class RefToVideoClient(mContext: Context, host: String) : AiFaceClient(mContext, host) {
    private val context = mContext

    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiFaceTask {
        checkParam(aiFaceInitParam)
        // The task type here never depends on the params; p2Type is still forwarded to initParams
        // below.
        val aiFaceTask = AiVideoUnifyTask(context)
        // The service and downloader are created once per client and then reused by every later
        // task.
        if (mService == null) {
            mService = createService(mHost)
        }
        if (aiFaceInitParam.needDownload && mDownloader == null) {
            mDownloader = Downloader(300000L, 300000L)
        }
        aiFaceTask.initParams(
            userId = aiFaceInitParam.userId,
            server = RefToVideoServer(context, mService!!),
            downloader = mDownloader,
            needDownload = aiFaceInitParam.needDownload,
            deviceToken = aiFaceInitParam.deviceToken,
            prompt = aiFaceInitParam.prompt,
            ratio = aiFaceInitParam.ratio,
            level = aiFaceInitParam.level,
            movementAmplitude = aiFaceInitParam.movementAmplitude,
            p2Type = aiFaceInitParam.p2Type,
            ifTest = aiFaceInitParam.ifTest,
            timeout = aiFaceInitParam.timeout,
            count = aiFaceInitParam.count,
            interval = aiFaceInitParam.interval,
            duration = aiFaceInitParam.durationOverride ?: aiFaceTask.getDefaultDuration() // 设置时长，如果 AiFaceInitParam 中指定了时长，则使用 指定值，否则使用 AiFaceTask 中的默认值。
        )
        // Client-held images reach the task only when the list is non-empty; otherwise setImages
        // is not called.
        if (mImages.size > 0) {
            aiFaceTask.setImages(mImages)
        }
        aiFaceTask.setStateListener(stateChangeListener)
        // A repeated taskId overwrites the earlier task's map entry.
        mTaskMap[aiFaceInitParam.taskId] = aiFaceTask
        return aiFaceTask
    }

    // 状态值 >= STATE_DONE 时从任务表中移除当前任务
    private val stateChangeListener: (Int, Image2VideoTask) -> Unit = { state, _ ->
        if (state >= BaseAiTask.STATE_DONE) {
            mTaskMap.remove(mCurrentParam!!.taskId)
        }
    }
}
