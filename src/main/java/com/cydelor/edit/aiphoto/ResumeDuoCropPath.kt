/*
 * Runs the crop-path provider stored at index on the IO dispatcher, off the calling thread, and
 * resumes the waiting continuation with its path, or null if that entry is empty.
 */
package com.cydelor.edit.aiphoto

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.coroutines.resume

/**
 * Generate crop file on IO dispatcher for Duo mode.
 */
private suspend fun CoroutineScope.resumeDuoCropPath(
    cont: CancellableContinuation<String?>,
    activity: AiToolVideoHugActivity,
    index: Int
) {
    val rsp = async(Dispatchers.IO) {
        activity.getPathProviders()[index]?.invoke()
    }
    cont.resume(rsp.await())
}
