/*
 * Handles a produced video path. The loading dialog is hidden on every outcome. A null or empty
 * path only shows a failure toast. Otherwise the path is stored as both pending and result, single
 * mode is turned off, and the flow moves to the next step.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.edit.StringRes
import com.cydelor.common.utils.ToastUtils as ToastUtil

/** 处理结果路径：为空时提示，否则写回路径并进入下一步 */
internal class ContinueResultHandler(
    private val activity: AiPhotoVideoHugActivity
) : (String?) -> Unit {
    override fun invoke(videoPath: String?) {
        activity.dismissLoadingDialog()
        if (videoPath.isNullOrEmpty()) {
            ToastUtil.show(activity, activity.getString(StringRes.processFailed))
            return
        }
        activity.setPendingPath(videoPath)
        activity.setResultPath(videoPath)
        activity.setSingleMode(false)
        activity.jumpNext()
    }
}
