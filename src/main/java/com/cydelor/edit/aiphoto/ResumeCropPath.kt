/*
 * Runs the activity's current crop-path provider on the IO dispatcher and resumes the waiting
 * continuation with the file path, or null when no provider is set.
 */
package com.cydelor.edit.aiphoto

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.coroutines.resume

/**
 * Generate crop file on IO dispatcher.
 */
private suspend fun CoroutineScope.resumeCropPath(
    cont: CancellableContinuation<String?>,
    activity: AiToolVideoHugActivity
) {
    val rsp = async(Dispatchers.IO) {
        activity.getPathProvider()?.invoke()
    }
    cont.resume(rsp.await())
}
