/*
 * Creates makeup tasks. newTask builds a MakeupPreTask around a MakeupServer that wraps the
 * client's API service, which is created on first use, and then attaches the client's callbacks.
 * The task is returned without being stored in tasks or given a state listener, so this client
 * does not track it.
 */
package com.cydelor.ai.makeupTask

import android.content.Context
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiTask
import com.cydelor.ai.base.BaseAiClient

class MakeupClient(private val mContext: Context, host: String): BaseAiClient(mContext, host) {
    override fun newTask(aiFaceInitParam: AiFaceInitParam): AiTask {
        val task = MakeupPreTask(mContext)
        if (aigcApiService == null) {
            aigcApiService = createAigcApiService(host)
        }

        // Only inputPath, mode and count come from the parameters; every other argument is a fixed
        // literal.
        task.init(
            aiFaceInitParam.inputPath,
            MakeupServer(mContext, aigcApiService!!),
            false,
            null,
            null,
            aiFaceInitParam.mode,
            aiFaceInitParam.count,
            0,
            "",
            false
        )

        // 添加回调
        if (callbacks.size > 0) {
            task.addCallbacks(callbacks)
        }

        return task;
    }
}
