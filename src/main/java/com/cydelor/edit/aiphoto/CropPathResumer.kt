package com.cydelor.edit.aiphoto

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.resumeCropPath(
    c: CancellableContinuation<String?>,
    activity: AiPhotographEditActivity,
) {
    // The crop itself runs off the calling dispatcher; its path resumes the waiting caller.
    val result = async(Dispatchers.IO) { activity.pathProvider?.invoke() }
    // Resumes with null when no path provider is set; await rethrows any failure from the crop.
    c.resume(result.await())
}
