/*
 * Runs the activity's pathProvider on Dispatchers.IO and resumes the continuation with the
 * returned path. The path is null when no provider is set.
 */
package com.cydelor.edit.aiphoto

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** 在 IO 线程通过 pathProvider 取裁剪结果路径，完成后恢复 [continuation] */
internal suspend fun CoroutineScope.resolveCropPath(
    activity: AiPhotoVideoHugActivity,
    continuation: CancellableContinuation<String?>
) {
    val path = async(Dispatchers.IO) { activity.pathProvider?.invoke() }.await()
    continuation.resume(path)
}
