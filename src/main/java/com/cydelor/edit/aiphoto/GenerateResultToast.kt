/*
 * Suspend callback that shows the generate-result toast string on the activity; the coroutine
 * scope it receives is not used.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.edit.StringRes
import kotlinx.coroutines.CoroutineScope
import com.cydelor.common.utils.ToastUtils as ToastUtil

internal class GenerateResultToast(
    private val activity: AiPhotoExpandComposeAct,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ToastUtil.show(activity, StringRes.generate_result_toast)
    }
}
