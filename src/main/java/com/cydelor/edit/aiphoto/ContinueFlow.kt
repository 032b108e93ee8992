package com.cydelor.edit.aiphoto

import com.cydelor.edit.StringRes
import kotlinx.coroutines.delay
import com.cydelor.common.utils.ToastUtils as ToastUtil

/**
 * Continue 按钮的下一步逻辑：
 * 1. lastFrameState 未完成时显示加载框并等待 3 秒，仍未完成则提示后返回；
 * 2. 取 lastFrameState 的结果写入 secondPath；
 * 3. 调 processSingle。
 *
 * 用到的成员：lastFrameState, showLoadingDialog, dismissLoadingDialog, setSecondPath, processSingle。
 */
internal suspend fun AiPhotoVideoHugActivity.continueFlow() {
    if (!lastFrameState.isCompleted) {
        showLoadingDialog()
        // This is one fixed 3-second wait with no polling. It runs in full even if the frame
        // finishes early.
        delay(3000)
        dismissLoadingDialog()
        if (!lastFrameState.isCompleted) {
            ToastUtil.show(this, getString(StringRes.frameNotReady))
            return
        }
    }
    val success = lastFrameState.await()
    setSecondPath(success)
    processSingle()
}
