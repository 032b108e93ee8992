/*
 * Chooses the task kind per init param. Tasks other than AiVideoUnify share one Retrofit service
 * and one downloader held by the client, and each of these tasks gets its own Image2VideoServer.
 * The client's images and callbacks are copied into every new task of that kind.
 */
package com.cydelor.ai.image2video

import android.content.Context
import com.cydelor.ai.base.AiFaceClient
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.reftovideo.RefToVideoClient

/**
 * The image-to-video client the screens use: a task of type [P2Type.AiVideoUnify] is built by the
 * ref-to-video client (its own server and create call), every other type is an [Image2VideoTask]
 * on an [Image2VideoServer]. Tasks are kept by their key (see [createTask]).
 */
class Image2VideoClient(context: Context, host: String) : AiFaceClient(context, host) {
    /**
     * The ref-to-video client is built only when the first AiVideoUnify task is requested.
     */
    private val refToVideoClient by lazy { RefToVideoClient(clientContext, host) }

    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiFaceTask {
        checkParam(aiFaceInitParam)
        // This returns before the service or downloader is touched, so AiVideoUnify tasks never
        // create them.
        if (aiFaceInitParam.p2Type == P2Type.AiVideoUnify) {
            return refToVideoClient.createTask(aiFaceInitParam) as AiFaceTask
        }
        val task = Image2VideoTask(clientContext)
        // The service is created once and then reused by every later task.
        if (mService == null) {
            mService = createService(mHost)
        }
        // The downloader is created only when a task needs to download, and after that it is
        // shared.
        if (aiFaceInitParam.needDownload && mDownloader == null) {
            mDownloader = Downloader(connectTimeout, readTimeout)
        }
        // The duration is durationOverride when one is set, and otherwise the new task's own
        // default.
        task.initParams(
            userId = aiFaceInitParam.userId,
            server = Image2VideoServer(clientContext, mService!!),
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
            duration = aiFaceInitParam.durationOverride ?: task.getDefaultDuration()
        )
        // The images are handed over only when the client has some.
        if (mImages.isNotEmpty()) task.setImages(mImages)
        if (callbacks.isNotEmpty()) task.addTaskListeners(callbacks)
        return task
    }
}
