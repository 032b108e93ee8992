package com.cydelor.ai.reftovideo

import android.content.Context
import com.cydelor.ai.base.AiFaceClient
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.image2video.Image2VideoTask

internal class RefToVideoClient(mContext: Context, host: String) : AiFaceClient(mContext, host) {
    private val context = mContext

    override fun createTask(aiFaceInitParam: AiFaceInitParam): AiFaceTask {
        checkParam(aiFaceInitParam)
        val aiFaceTask = AiVideoUnifyTask(context)
        // The service is created once and shared by every task this client creates; the `!!`
        // further down relies on this assignment.
        if (mService == null) {
            mService = createService(mHost)
        }
        // Built only when some task needs downloading, then reused by later tasks.
        if (aiFaceInitParam.needDownload() && mDownloader == null) {
            mDownloader = Downloader(300000L, 300000L)
        }
        aiFaceTask.initParams(
            userId = aiFaceInitParam.getUserId(),
            server = RefToVideoServer(context, mService!!),
            downloader = mDownloader,
            needDownload = aiFaceInitParam.needDownload(),
            deviceToken = aiFaceInitParam.getDeviceToken(),
            prompt = aiFaceInitParam.getPrompt(),
            ratio = aiFaceInitParam.getRatio(),
            level = aiFaceInitParam.getLevel(),
            movementAmplitude = aiFaceInitParam.getMovementAmplitude(),
            p2Type = aiFaceInitParam.getP2Type(),
            ifTest = aiFaceInitParam.isIfTest(),
            timeout = aiFaceInitParam.getTimeout(),
            count = aiFaceInitParam.getCount(),
            interval = aiFaceInitParam.getInterval(),
            duration = aiFaceInitParam.getDurationOverride() ?: aiFaceTask.getDefaultDuration() // 设置时长，如果 AiFaceInitParam 中指定了时长，则使用 指定值，否则使用 AiFaceTask 中的默认值。
        )
        // Images are attached only when the client holds some.
        if (mImages.size > 0) {
            aiFaceTask.setImages(mImages)
        }
        aiFaceTask.setStateListener(stateChangeListener)
        // The map is keyed by task id, so a repeated id replaces the earlier task.
        mTaskMap[aiFaceInitParam.getTaskId()] = aiFaceTask
        return aiFaceTask
    }

    // 状态值 >= 7 时从任务表中移除当前任务
    private val stateChangeListener: (Int, Image2VideoTask) -> Unit = { state, _ ->
        if (state >= 7) {
            mTaskMap.remove(mCurrentParam!!.getTaskId())
        }
    }
}
