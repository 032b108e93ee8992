/*
 * Builds live portrait tasks that share one lazily created AIGC API service and receive the
 * client's registered callbacks.
 */
package com.cydelor.ai.liveportrait

import android.content.Context
import com.cydelor.ai.base.AiFaceClient
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.AiFaceServer

/** Creates [LivePortraitTask]s on the AIGC service of [host] (or the app's AI host). */
class LivePortraitClient(private val mContext: Context, host: String) : AiFaceClient(mContext, host) {
    override fun newTask(aiFaceInitParam: AiFaceInitParam): LivePortraitTask {
        // Created on the first newTask and then reused by every later task; the !! below relies on
        // this line.
        if (aigcApiService == null) aigcApiService = createAigcApiService(host)
        val task = LivePortraitTask(mContext)
        task.setup(AiFaceServer(mContext, aigcApiService!!))
        if (callbacks.isNotEmpty()) task.addTaskListeners(callbacks)
        return task
    }
}
