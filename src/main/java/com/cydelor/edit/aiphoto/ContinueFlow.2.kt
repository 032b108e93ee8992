/*
 * Resumes processing with the last frame's path, waiting up to three seconds first if it is still
 * pending.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.edit.StringRes
import kotlinx.coroutines.delay
import com.cydelor.common.utils.ToastUtils as ToastUtil

internal suspend fun AiPhotographEditActivity.toContinue() {
    // Wait a moment for the pending result before giving up.
    if (!lastFrameFlow.isCompleted) {
        showLoadingDialog()
        delay(3000)
        dismissLoadingDialog()
        if (!lastFrameFlow.isCompleted) {
            ToastUtil.show(this, getString(StringRes.processingNotReady))
            return
        }
    }
    // The result is completed by this point, so await returns without suspending.
    replacePath = lastFrameFlow.await()

    processSingle()
}
